package app.coroutines;

import b5.n_2;
import b5.o_2;
import b5.t_2;

import d5.d_2;

import kotlinx.coroutines.internal.f_2;

import m5.l_2;
import m5.p_2;

/**
 * Starts coroutines in a cancellable way. If starting fails, the completion is resumed with the
 * failure and the exception is rethrown to the caller.
 */
public final class CoroutineStarters {

  /**
   * Resumes c with the failure, then rethrows e unchanged so the caller sees it too. This never
   * returns normally.
   */
  private static final void resumeWithException(d_2<?> c, Throwable e) {
    n_2.a_2 companion = n_2.d;
    c.h(n_2.a(o_2.a(e)));
    throw rethrow(e);
  }

  /**
   * Resumes the intercepted {@code completion} with {@code Unit}. Failures are reported to
   * {@code resultCompletion}.
   */
  public static final void startCoroutine(d_2<? super t_2> completion, d_2<?> resultCompletion) {
    try {
      n_2.a_2 companion = n_2.d;
      // Any throw here is reported to resultCompletion, not to completion.
      f_2.c(e5.b_2.b(completion), n_2.a(t_2.a), null, 2, null);
    } catch (Throwable e2) {
      resumeWithException(resultCompletion, e2);
    }
  }

  /**
   * Creates a coroutine from {@code block} with the given receiver and starts it through its
   * interceptor, calling {@code onCancellation} if it is cancelled.
   */
  public static final <R, T> void startCoroutineCancellable(
      p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver, d_2<? super T> completion, l_2<? super Throwable, t_2> onCancellation) {
    try {
      n_2.a_2 companion = n_2.d;
      // A failure while creating or starting the coroutine resumes completion with it and is then
      // rethrown.
      f_2.b(e5.b_2.b(e5.b_2.a(block, receiver, completion)), n_2.a(t_2.a), onCancellation);
    } catch (Throwable e) {
      resumeWithException(completion, e);
    }
  }

  /**
   * Variant of {@link #startCoroutineCancellable(p_2, Object, d_2, l_2)} where bit 4 of
   * {@code mask} drops the cancellation handler.
   */
  public static void startCoroutineCancellableWithDefaults(p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object marker) {
    // Any mask with the value-4 bit set drops the handler, e.g. 4 or 6 drop it and 3 keeps it.
    if ((mask & 4) != 0) {
      onCancellation = null;
    }
    startCoroutineCancellable(block, receiver, completion, onCancellation);
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

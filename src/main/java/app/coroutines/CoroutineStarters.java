package app.coroutines;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Starts coroutines in a cancellable way. If starting fails, the completion is resumed with the
 * failure and the exception is rethrown to the caller.
 */
public final class CoroutineStarters {

  /**
   * Resumes c with the failure, then rethrows e unchanged so the caller sees it too. This never
   * returns normally.
   */
  private static final void resumeWithException(Continuation<?> c, Throwable e) {
    c.resumeWith(ResultKt.createFailure(e));
    throw rethrow(e);
  }

  /**
   * Resumes the intercepted {@code completion} with {@code Unit}. Failures are reported to
   * {@code resultCompletion}.
   */
  public static final void startCoroutine(Continuation<? super Unit> completion, Continuation<?> resultCompletion) {
    try {
      // Any throw here is reported to resultCompletion, not to completion.
      DispatchedContinuationKt.resumeCancellableWith(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(completion), Unit.INSTANCE, null);
    } catch (Throwable e) {
      resumeWithException(resultCompletion, e);
    }
  }

  /**
   * Creates a coroutine from {@code block} with the given receiver and starts it through its
   * interceptor, calling {@code onCancellation} if it is cancelled.
   */
  public static final <R, T> void startCoroutineCancellable(
      Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
    try {
      // A failure while creating or starting the coroutine resumes completion with it and is then
      // rethrown.
      DispatchedContinuationKt.resumeCancellableWith(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)), Unit.INSTANCE, onCancellation);
    } catch (Throwable e) {
      resumeWithException(completion, e);
    }
  }

  /**
   * Variant of {@link #startCoroutineCancellable(Function2, Object, Continuation, Function1)} where bit 4 of
   * {@code mask} drops the cancellation handler.
   */
  public static void startCoroutineCancellableWithDefaults(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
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

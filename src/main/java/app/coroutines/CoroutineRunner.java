package app.coroutines;

import b5.n_2;
import b5.o_2;

import d5.d_2;

import f5.g_2;

import kotlinx.coroutines.internal.b0_2;
import kotlinx.coroutines.internal.w_2;

import m5.p_2;

import n5.s_2;

import v5.l1_2;

/**
 * Runs suspending blocks of code directly in the caller's thread.
 */
public final class CoroutineRunner {

  /**
   * Calls the specified suspending block with a given {@code receiver} and {@code completion} as
   * continuation, directly in the caller's thread, with the completion's context installed while
   * the block runs. If the block returns without suspending, the completion is resumed at once.
   */
  public static final <R, T> void startCoroutineUndispatched(
      p_2<? super R, ? super d_2<? super T>, ? extends Object> block,
      R receiver,
      d_2<? super T> completion) {
    final d_2 probeCompletion = g_2.a(completion);
    Object result;
    try {
      d5.g_2 context = completion.c();
      // oldValue must be handed back below; the restore runs in finally, so a throwing block still
      // leaves the caller's state as it was.
      Object oldValue = b0_2.c(context, null);
      try {
        result = ((p_2) s_2.c(block, 2)).e(receiver, probeCompletion);
      } finally {
        b0_2.a(context, oldValue);
      }
    } catch (Throwable e) {
      n_2.a_2 companion = n_2.d;
      result = o_2.a(e);
      probeCompletion.h(n_2.a(result));
      return;
    }
    // A suspended block resumes the completion itself later, so nothing more is done here.
    if (result == e5.b_2.c()) {
      return;
    }
    probeCompletion.h(n_2.a(result));
  }

  /**
   * Runs the block with the given scope as continuation and completes the scope with its result.
   * Returns the suspension marker if the block suspended or the scope still waits for children,
   * otherwise the final value; a failed completion is rethrown.
   */
  public static final <T, R> Object runScoped(
      w_2<? super T> scope,
      R receiver,
      p_2<? super R, ? super d_2<? super T>, ? extends Object> block) {
    Object result;
    Object obj;
    try {
      result = ((p_2) s_2.c(block, 2)).e(receiver, scope);
    } catch (Throwable cause) {
      // A throw is wrapped as a failed result, so the scope completes through the same path as a
      // normal value.
      result = new v5.p_2(cause, false, 2, null);
    }
    // The scope is completed only when the block did not suspend.
    if (result == e5.b_2.c() || (obj = scope.Z(result)) == l1_2.b) {
      return e5.b_2.c();
    }
    if (obj instanceof v5.p_2) {
      // The failure is thrown unchanged, checked exceptions included.
      throw rethrow(((v5.p_2) obj).a);
    }
    return l1_2.h(obj);
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

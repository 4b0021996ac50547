package app.coroutines;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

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
      Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
      R receiver,
      Continuation<? super T> completion) {
    final Continuation probeCompletion = DebugProbesKt.probeCoroutineCreated(completion);
    Object result;
    try {
      CoroutineContext context = completion.getContext();
      // oldValue must be handed back below; the restore runs in finally, so a throwing block still
      // leaves the caller's state as it was.
      Object oldValue = ThreadContextKt.updateThreadContext(context, null);
      try {
        result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probeCompletion);
      } finally {
        ThreadContextKt.restoreThreadContext(context, oldValue);
      }
    } catch (Throwable e) {
      result = ResultKt.createFailure(e);
      probeCompletion.resumeWith(result);
      return;
    }
    // A suspended block resumes the completion itself later, so nothing more is done here.
    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return;
    }
    probeCompletion.resumeWith(result);
  }

  /**
   * Runs the block with the given scope as continuation and completes the scope with its result.
   * Returns the suspension marker if the block suspended or the scope still waits for children,
   * otherwise the final value; a failed completion is rethrown.
   */
  public static final <T, R> Object runScoped(
      ScopeCoroutine<? super T> scope,
      R receiver,
      Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
    Object result;
    Object obj;
    try {
      result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
    } catch (Throwable cause) {
      // A throw is wrapped as a failed result, so the scope completes through the same path as a
      // normal value.
      result = new CompletedExceptionally(cause, false);
    }
    // The scope is completed only when the block did not suspend.
    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()
        || (obj = scope.makeCompletingOnce$kotlinx_coroutines_core(result)) == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
      return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
    if (obj instanceof CompletedExceptionally) {
      // The failure is thrown unchanged, checked exceptions included.
      throw rethrow(((CompletedExceptionally) obj).cause);
    }
    return JobSupportKt.unboxState(obj);
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

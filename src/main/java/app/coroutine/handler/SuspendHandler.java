/*
 * Declares a coroutine-style process step that takes a Continuation, and a plain consume step.
 */
package app.coroutine.handler;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface SuspendHandler {
    Object process(Object obj, Continuation<? super Unit> continuation);
    void consume(Object obj);
}

/*
 * Creates fixed-size thread pools wrapped so that callers cannot reconfigure them; the
 * single-thread variant is simply a pool of size one.
 */
package app.ipc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** An ExecutorFactory based on ThreadPoolExecutor. */
final class ThreadPoolExecutorFactory implements ExecutorFactory {
  ThreadPoolExecutorFactory() {}

  @Override
  public ExecutorService newSingleExecutor(ThreadFactory threadFactory, int priority) {
    return newExecutor(1, threadFactory, 1);
  }

  @Override
  public ExecutorService newExecutor(
      int corePoolSize, ThreadFactory threadFactory, int priority) {
    // Idle core threads are released after 60 seconds.
    ThreadPoolExecutor tpe =
        new ThreadPoolExecutor(
            corePoolSize,
            corePoolSize,
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            threadFactory);
    // Core size equals maximum and the queue has no bound, so extra tasks wait in the queue
    // instead of adding threads. With core timeout on, an idle pool shrinks to zero threads.
    tpe.allowCoreThreadTimeOut(true);
    return Executors.unconfigurableExecutorService(tpe);
  }
}

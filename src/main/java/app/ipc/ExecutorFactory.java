package app.ipc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/** Creates Executors from a thread factory. */
public interface ExecutorFactory {
  /**
   * Creates an executor with a single thread.
   */
  ExecutorService newSingleExecutor(ThreadFactory threadFactory, int priority);

  /**
   * Creates an executor with a pool of {@code corePoolSize} threads.
   */
  ExecutorService newExecutor(int corePoolSize, ThreadFactory threadFactory, int priority);
}

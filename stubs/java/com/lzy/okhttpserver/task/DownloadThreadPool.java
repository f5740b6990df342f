// Replacement for the download library's download thread pool: wraps the executor the downloads
// run on and lets the caller choose how many run at once.
package com.lzy.okhttpserver.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThreadPool {

    private static final int DEFAULT_POOL_SIZE = 3;

    private final ExecutorWithListener executor;

    public DownloadThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        executor = new ExecutorWithListener(DEFAULT_POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "download-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public ExecutorWithListener getExecutor() {
        return executor;
    }

    /** Sets how many downloads run at the same time (at least 1). */
    public void setCorePoolSize(int corePoolSize) {
        int size = Math.max(1, corePoolSize);
        synchronized (executor) {
            if (size > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(size);
                executor.setCorePoolSize(size);
            } else {
                executor.setCorePoolSize(size);
                executor.setMaximumPoolSize(size);
            }
        }
    }
}

/*
 * Lazily creates one shared cached thread pool and submits runnables to it; both methods lock on
 * the class, so the pool is created only once.
 */
package com.game.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolUtil {

    private static ExecutorService sThreadPool;

    private synchronized static ExecutorService getThreadPool() {
        if (sThreadPool == null) {
            sThreadPool = Executors.newCachedThreadPool();
        }
        return sThreadPool;
    }

    public synchronized static Future submitTask(Runnable runnable) {
        return getThreadPool().submit(runnable);
    }

}

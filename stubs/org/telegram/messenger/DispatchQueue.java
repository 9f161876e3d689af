/*
 * Stand-in for the messenger framework's dispatch queue: one named background thread that runs the
 * posted runnables in order, now or after a delay.
 */
package org.telegram.messenger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DispatchQueue {

    private final ScheduledExecutorService executor;

    public DispatchQueue(final String threadName) {
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, threadName);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    public void postRunnable(final Runnable runnable, long delay) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    FileLog.e("tmessages", e);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /** Ends the thread once the runnables already posted have run. */
    public void recycle() {
        executor.shutdown();
    }
}

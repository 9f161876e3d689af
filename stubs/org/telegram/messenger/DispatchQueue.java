/*
 * Stand-in for the messenger framework's dispatch queue: one named background thread with a
 * Looper that runs the posted runnables in order, now or after a delay.
 */
package org.telegram.messenger;

import android.os.Handler;
import android.os.HandlerThread;

public class DispatchQueue {

    private final Handler handler;

    public DispatchQueue(final String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.setDaemon(true);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    public void postRunnable(final Runnable runnable, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    FileLog.e("tmessages", e);
                }
            }
        }, delay);
    }

    /** Ends the thread once the runnables already posted have run. */
    public void recycle() {
        handler.getLooper().quitSafely();
    }
}

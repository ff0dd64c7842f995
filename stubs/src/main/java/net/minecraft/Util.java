// Stand-in for Minecraft's Util: the background executor for work off the server thread.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Util {
    private Util() {}

    private static final ThreadPoolExecutor BACKGROUND = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "Worker-Main");
                t.setDaemon(true);
                return t;
            });

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    /** Waits (up to a second) until the background work queued so far is done; the console calls it before a tick. */
    public static void awaitBackground() {
        long end = System.currentTimeMillis() + 1000;
        while ((BACKGROUND.getActiveCount() > 0 || !BACKGROUND.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
    }
}

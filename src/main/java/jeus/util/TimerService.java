/*
 * Hands out one shared daemon java.util.Timer, created lazily with double-checked locking on the
 * volatile field under the class lock. Once cancel has run, isCancel stays true, so every later
 * getTimer throws and no new timer is created. Callers must not schedule on the timer after
 * shutdown.
 */
package jeus.util;

public class TimerService {

    private static volatile java.util.Timer timer;
    private static volatile boolean isCancel = false;

    public static java.util.Timer getTimer() {
        if (isCancel) {
            throw new RuntimeException("this timer alreay is stopped");
        }

        if (timer == null) {
            synchronized (TimerService.class) {
                if (isCancel) {
                    throw new RuntimeException("this timer alreay is stopped");
                }
                if (timer == null) {
                    timer = new java.util.Timer(true);
                }
            }
        }

        return timer;
    }

    /** Stops the shared timer (see cancel). */
    public static void cancelTimer() {
        cancel();
    }

    public static void cancel() {
        isCancel = true;
        if (timer != null) {
            synchronized (TimerService.class) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    isCancel = true;
                }
            }
        }
    }
}

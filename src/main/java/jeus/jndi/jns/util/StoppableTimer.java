/*
 * Thread that calls TimerTimeout on its target every resolution milliseconds until finish clears
 * the volatile flag. The flag is checked again after each sleep, so no callback runs once the stop
 * is seen.
 */
package jeus.jndi.jns.util;

import jeus.util.TimerEnabled;

public class StoppableTimer extends Thread {
    private long resolution = 60000;

    private TimerEnabled object;

    private volatile boolean running = false;

    public StoppableTimer(long res, TimerEnabled obj) {
        resolution = res;
        object = obj;
    }

    public void run() {
        running = true;

        while (running) {
            try {
                Thread.sleep(resolution);
            } catch (InterruptedException ex) {
            }

            if (running) {
                object.TimerTimeout();
            }
        }// end while
    }

    public void finish() {
        running = false;
    }
}

/*
 * Thread that stays idle until setCurrentStatus first reports BEFORE_CONNECT, then sleeps the
 * timeout in milliseconds and ends. Status changes are made under statusLock, while the start flag
 * and its wake-up use startLock, so the two never block each other.
 */
package jeus.server.cluster;

public class ConnectionTimeOutMonitor extends Thread {
    private static final int INITIAL = 0;
    public static final int BEFORE_CONNECT = 1;
    public static final int AFTER_CONNECT = 2; 
    
    private long timeout;
    private int currentStatus;
    private Object statusLock;
    private Object startLock; 
    boolean running = true;
    private boolean started = false;
    
    public ConnectionTimeOutMonitor(long timeout) {
        this.timeout = timeout;
        currentStatus = INITIAL;
        statusLock = new Object();
        startLock = new Object();
    }
    
    public void run() {
        while (running) {
            try {
                synchronized (startLock) {
                    while (!started) {
                        startLock.wait();
                    }
                }
                sleep(timeout);
            } catch (InterruptedException ie) {
            	ie.printStackTrace();
            }
            
            synchronized (statusLock) {
                switch (currentStatus) {
                case BEFORE_CONNECT:
                    running = false;
                    return;
                case AFTER_CONNECT :
                    running = false;
                    return;
                case INITIAL :
                    running = false;
                    return;
                }
            }
        }
    }
    
    public void setCurrentStatus(int status) {
        synchronized(statusLock) {
            currentStatus = status;
        }
        // Only BEFORE_CONNECT starts the countdown; AFTER_CONNECT or a repeated call only updates
        // the status.
        if (currentStatus == BEFORE_CONNECT) {
            synchronized (startLock) {
                started = true;
                startLock.notify();
            }
        }
    }
    public int getCurrentStatus() {
        return currentStatus;
    }
}

package jeus.util;

/**
 * simple timer interface
 */
public interface TimerEnabled
{
    /**
     * Runs on the SimpleTimer thread. Periodic timers also call it once on exit.
     */
    void TimerTimeout() ;
}

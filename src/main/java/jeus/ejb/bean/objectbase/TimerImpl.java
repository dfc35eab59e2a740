/*
 * Acts as a stateless view of one timer kept in a TimerContainer, keyed by timerId. Every query or
 * cancel goes to the container with that id, so results reflect the container at call time and
 * nothing is cached here. The public operations first call checkInvokePermission; the newer
 * getSchedule, isCalendarTimer and isPersistent call getTimerState instead, which turns a missing
 * timer into NoSuchObjectLocalException. equals and hashCode use the id alone, so separate
 * instances for one timer are interchangeable. Handles made by getHandle hold only the id and are
 * resolved back through TimerHandleImpl.getTimer.
 */
package jeus.ejb.bean.objectbase;

import static jeus.util.ErrorMsgManager.getLocalizedString;
import static jeus.util.message.JeusMessage_EJB2.*;

import java.io.Serializable;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

import jeus.ejb.container.TimerContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;

/**
 * TimerImplementation class
 */
public class TimerImpl implements Timer {
    
    /**
     * logger for this class (common)
     */
    private static final JeusLogger logger = (JeusLogger)
            JeusLogger.getLogger("jeus.ejb.timer");

    /**
     * timerId
     */
    protected Long timerId;
    
    /**
     * TimerContainer that manages this timer.
     */
    private TimerContainer timerContainer;
    
    /*
     * Constructor
     */
    public TimerImpl(Long timerId, TimerContainer timerContainer) {
        if (logger.isLoggable(_2351_LEVEL)) {
            logger.logp(_2351_LEVEL, "TimerImpl", "<init>", _2351,
                    timerId);
        }
        
        this.timerId = timerId;
        this.timerContainer = timerContainer;
    }

    /*
     * cancels the timer
     *
     * throws IllegalStateException
     * throw NoSuchObjectLocalException
     * throws EJBException
     */
    public void cancel() throws IllegalStateException, 
                    NoSuchObjectLocalException, EJBException {
        checkInvokePermission();
        try {
            // The two expected exception types are logged and rethrown unchanged. Any other
            // exception is wrapped in EJBException with the original as cause. The catch order
            // matters, since Exception would otherwise swallow the specific types.
            timerContainer.cancelTimer(timerId);
        } catch (IllegalStateException fe) {
            if (logger.isLoggable(_2353_LEVEL)) {
                logger.logp(_2353_LEVEL, "TimerImpl", "cancel",
                        _2353, timerId, fe);
            }
            throw fe;
        } catch (NoSuchObjectLocalException fe) {
            if (logger.isLoggable(_2354_LEVEL)) {
                logger.logp(_2354_LEVEL, "TimerImpl", "cancel",
                        _2354, timerId, fe);
            }
            throw fe;
        } catch (Exception e) {
            if (logger.isLoggable(_2355_LEVEL)) {
                logger.logp(_2355_LEVEL, "TimerImpl", "cancel",
                        _2355, timerId, e);
            }
            throw new EJBException(ErrorMsgManager.getLocalizedString(
                    _2355, timerId), e);
        }
    }

    /*
     * gets the time remaining
     * 
     * throws IllegalStateException
     * throws NoSuchObjectLocalException
     */
    public long getTimeRemaining() throws IllegalStateException, 
                    NoSuchObjectLocalException {
        Date nextTimeout = getNextTimeout();
        Date now = new Date();
        // For example, a next timeout of 10:00:05.000 with now at 10:00:03.500 gives 1500 ms. A
        // timeout already past is clamped to 0, so the result is never negative.
        long timeRemaining = nextTimeout.getTime() - now.getTime();
        long remain = timeRemaining <= 0 ? 0 : timeRemaining;
        return remain;
    }
    
    /*
     * gets next timeout.
     *
     * throws IllegalStateException
     * throws NoSuchObjectLocalException
     */
    public Date getNextTimeout() throws IllegalStateException,
                    NoSuchObjectLocalException {
        checkInvokePermission();
        Date nextTimeout;
        try {
            // Only NoSuchObjectLocalException is logged here. Other runtime exceptions from the
            // container propagate unlogged.
            nextTimeout = timerContainer.getNextTimeout(timerId);
        } catch (NoSuchObjectLocalException fe) {
            if (logger.isLoggable(_2359_LEVEL)) {
                logger.logp(_2359_LEVEL, "TimerImpl", "getNextTimeout",
                        _2359, timerId, fe);
            }
            throw fe;
        }
        
        return nextTimeout;
    }
    
    /*
     * gets user info.
     */
    public Serializable getInfo() throws IllegalStateException, 
                    NoSuchObjectLocalException { 
        checkInvokePermission();
        Serializable info;
        try {
            // Returns whatever the container holds for this id, with no copy made here.
            info = timerContainer.getInfo(timerId);
        } catch (NoSuchObjectLocalException fe) {
            if (logger.isLoggable(_2362_LEVEL)) {
                logger.logp(_2362_LEVEL, "TimerImpl", "getInfo",
                        _2362, timerId, fe);
            }
            throw fe;
        }

        return info;
    }

    /*
     * gets handle.
     */
    public TimerHandle getHandle() throws IllegalStateException, 
                    NoSuchObjectLocalException { 
        checkInvokePermission();
        
        // Refuses to hand out a handle for a timer the container no longer knows. The handle
        // repeats this check when it is later resolved.
        if (!timerContainer.timerExists(timerId)) {
            if (logger.isLoggable(_2365_LEVEL)) {
                logger.logp(_2365_LEVEL, "TimerImpl", "getHandle",
                        _2365, timerId);
            }
            throw new NoSuchObjectLocalException(
                    getLocalizedString(_2365, timerId));
        }
        if (logger.isLoggable(_2366_LEVEL)) {
            logger.logp(_2366_LEVEL, "TimerImpl", "getHandle",
                    _2366, timerId);
        }
        
        return new TimerHandleImpl(timerId);
    }
    
    /*
     * check method permission.
     * Currently no check is performed.
     */
    private static void checkInvokePermission() throws IllegalStateException {
    }
    
    /* 
     * implements equals
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof TimerImpl) {
            TimerImpl other = (TimerImpl) o;
            // Compares ids only. The timer container is not part of equality.
            result = other.timerId.equals(timerId);
        }
        return result;
    }   

    /*
     * implements hashCode consistently with equals
     */
    public int hashCode() {
        // Uses the same field as equals, so equal timers hash alike.
        return timerId.hashCode();
    }

    /*
     * EJB 3.1: timers of this service are made from durations and dates, never from a schedule.
     */
    public javax.ejb.ScheduleExpression getSchedule() throws IllegalStateException,
                    NoSuchObjectLocalException, EJBException {
        // The state lookup comes first, so a vanished timer raises NoSuchObjectLocalException
        // instead of the IllegalStateException below.
        getTimerState();
        throw new IllegalStateException("timer " + timerId + " is not a calendar timer");
    }

    public boolean isCalendarTimer() throws IllegalStateException,
                    NoSuchObjectLocalException, EJBException {
        // Validates that the timer still exists before reporting false.
        getTimerState();
        return false;
    }

    public boolean isPersistent() throws IllegalStateException,
                    NoSuchObjectLocalException, EJBException {
        // The persistent flag is read from the container's timer state.
        return getTimerState().isEnableDurable();
    }

    private jeus.ejb.container.TimerState getTimerState() {
        jeus.ejb.container.TimerState state = timerContainer.getTimerState(timerId);
        // A null state means the container has no timer under this id.
        if (state == null)
            throw new NoSuchObjectLocalException(getLocalizedString(_2355, timerId));
        return state;
    }
}

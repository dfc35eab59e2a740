package jeus.ejb.timer.containers;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home of the timer entity bean: create and find durable timers, and select the timers
 * of a bean container or of this engine container.
 */
public interface TimerLocalHome extends EJBLocalHome {
    TimerLocal create(Long timerId, String containerId, Object timedObjectPrimaryKey, Date initialExpiration,
            long intervalDuration, Serializable info) throws CreateException;

    TimerLocal findByPrimaryKey(TimerPrimaryKey key) throws FinderException;

    Set selectTimerIdsByContainer(String containerId) throws FinderException;

    Set selectAllTimerIds() throws FinderException;

    Set selectTimersByContainer(String containerId) throws FinderException;

    Set selectAllTimersOwnedBy(String owner) throws FinderException;

    Set selectAllTimers() throws FinderException;
}

package jeus.ejb.timer.containers;

import java.io.Serializable;
import java.util.Date;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the CMP entity bean (TimerBean) that keeps a durable timer in the
 * database.
 */
public interface TimerLocal extends EJBLocalObject {
    Long getTimerId();

    String getOwnerId();

    String getContainerId();

    long getIntervalDuration();

    Date getCreationTime();

    Date getInitialExpiration();

    Date getLastExpiration();

    void setLastExpiration(Date lastExpiration);

    Serializable getInfo();

    Serializable getInfo(ClassLoader cl);

    Object getTimedObjectPrimaryKey();

    Object getTimedObjectPrimaryKey(ClassLoader cl);
}

package jeus.ejb.timer.containers;

import java.io.Serializable;

import jeus.server.enginecontainer.EngineContainer;

/**
  * Primary key for a timer: the timer id together with the name of the
  * owning engine container, so that timers created by different servers
  * with the same id are kept apart.
  */
public class TimerPrimaryKey implements Serializable {

    public Long timerId;
    /**
     * Defaults to this container's name, so a key built from an id alone names a local timer.
     */
    public String ownerId =  EngineContainer.containerName;

    public TimerPrimaryKey() { }

    public TimerPrimaryKey(Long primaryKey) {
        this.timerId = primaryKey;
    }

    public Long getTimerId() {
        return timerId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (other instanceof TimerPrimaryKey) {  
            TimerPrimaryKey tpk = (TimerPrimaryKey)other;
            // timerId must be non-null for equals and hashCode to work; a null one throws
            // NullPointerException.
            return tpk.timerId.equals(timerId) && tpk.ownerId.equals(ownerId);
        }

        return false;
    }

    public int hashCode() {
        return timerId.hashCode() ^ ownerId.hashCode();
    }

    public String toString() {
        // Owner "a" and id 42 give "a:42".
        return ownerId+":"+timerId;
    }
}

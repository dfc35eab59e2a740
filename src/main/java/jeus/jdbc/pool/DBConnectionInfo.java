/*
 * Serializable snapshot of one pooled connection's status for reporting: an active flag, id,
 * session id, request URI and elapsed time, with a text form from toString. Defaults of -1 for id
 * and time mark values that were never set. The string fields start empty and their setters turn
 * null into "", so getters never return null.
 */
package jeus.jdbc.pool;

import java.io.Serializable;

public final class DBConnectionInfo implements Serializable {

    private boolean active = false;
    private int connectionId = -1;
    private String sessionId = "";
    private String uri = "";
    private long elapsedTime = -1;

    public void setActive(boolean value) {
        active = value;
    }

    public void setConnectionId(int id) {
        connectionId = id;
    }

    /**
     * Turning null into "" keeps toString and getSessionId free of null.
     */
    public void setSessionId(String id) {
        sessionId = id;
        if (sessionId == null) {
            sessionId = "";
        }
    }

    public void setRequestURI(String uri) {
        this.uri = uri;
        if (this.uri == null) {
            this.uri = "";
        }
    }

    public void setElapsedTime(long time) {
        elapsedTime = time;
    }

    public boolean isActive() {
        return active;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getRequestURI() {
        return uri;
    }

    /**
     * A fresh instance given id 3 renders as "DBConnection[id=3, sid=, active=false, etime=-1,
     * uri=]".
     */
    public String toString() {
        return new StringBuffer("DBConnection[id=")
               .append(connectionId)
               .append(", sid=")
               .append(sessionId)
               .append(", active=")
               .append(active)
               .append(", etime=")
               .append(elapsedTime)
               .append(", uri=")
               .append(uri)
               .append("]")
               .toString();
    }
}

/*
 * Lets a listener receive the session it is installed on.
 */
package jeus.jms.common.jms.session;

public interface SessionAssignable {
    public void setSession(javax.jms.Session session);
}

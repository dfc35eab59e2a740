/*
 * Lets a session receive the ServerSessionImpl that wraps it, so it can reach its pool.
 */
package jeus.jms.common.jms.session;

public interface ServerSessionAssignable {
    public void setSeverSessionImpl(jeus.jms.common.jms.server.ServerSessionImpl _svrSession);
}

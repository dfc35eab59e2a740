package jeus.sessionmanager.session;

import javax.servlet.http.HttpSession;

import jeus.sessionmanager.SessionAttributeListener;

/**
 * A session of a web application.
 */
public interface WebSession extends Session, HttpSession {
    void setAttributeListenerSupport(SessionAttributeListener listenerSupport);
}

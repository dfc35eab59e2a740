package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * Told of each attribute that is added to, removed from or replaced in a web session.
 */
public interface SessionAttributeListener {
    void notifyAttributeAdded(Session session, String name, Object value);

    void notifyAttributeRemoved(Session session, String name, Object value);

    /**
     * @param oldValue the value that was replaced
     */
    void notifyAttributeReplaced(Session session, String name, Object oldValue);
}

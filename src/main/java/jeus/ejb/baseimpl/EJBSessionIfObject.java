package jeus.ejb.baseimpl;

import jeus.ejb.container3.SessionContainer;

/**
 * A client-view object of a session bean, bound to one session (one instance of a stateful bean)
 * while it is active.
 */
public interface EJBSessionIfObject extends EJBIfObject {
	void _activate(SessionContainer container, String sessionID);

	void _deactivate();

	String _getSessionID();
}

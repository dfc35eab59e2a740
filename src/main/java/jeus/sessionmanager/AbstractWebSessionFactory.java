/*
 * Extends session creation so that a web session built with a web session config receives that
 * config's attribute listener support. Any other combination returns the superclass's session
 * unchanged.
 */
package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.session.WebSession;

/**
 * The abstract class to provide the listener support.
 */
public abstract class AbstractWebSessionFactory extends AbstractSessionFactory {

	public Session createSession(SessionConfig config, Object param) {
		Session _session = super.createSession(config, param);
		if (_session instanceof WebSession && config instanceof WebSessionConfig) {
			WebSession session = (WebSession) _session;
			WebSessionConfig webSessionConfig = (WebSessionConfig) config;
			session.setAttributeListenerSupport(webSessionConfig.getAttributeListenerSupport());
			return session;
		}
		return _session;
	}
}

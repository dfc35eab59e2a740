/*
 * Supplies a DistributableWebSession for each allocation request, building it from the
 * SessionConfig passed in.
 */
package jeus.sessionmanager.distributed;

import jeus.sessionmanager.AbstractWebSessionFactory;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.session.DistributableWebSession;
import jeus.sessionmanager.session.Session;

public class DistributableWebSessionFactory extends AbstractWebSessionFactory {

	public Session allocateSession(SessionConfig config) {
		return new DistributableWebSession(config);
	}
}

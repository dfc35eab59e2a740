/*
 * A connection-level client facility that also registers sessions and reports whether it has been
 * started.
 */
package jeus.jms.client.facility.connection;

import jeus.jms.client.facility.ClientFacility;
import jeus.jms.client.facility.SessionRegistable;

public interface ConnectionFacility extends ClientFacility, SessionRegistable {

	public boolean isStarted();

}

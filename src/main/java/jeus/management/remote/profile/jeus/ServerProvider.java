package jeus.management.remote.profile.jeus;

import java.util.Map;

import com.sun.jmx.remote.generic.ProfileProviderException;
import com.sun.jmx.remote.generic.ProfileServer;
import com.sun.jmx.remote.generic.ProfileServerProvider;

import jeus.management.remote.security.JeusSecurityServerHandler;

/**
 * Provides the server side of the "JEUS/..." profiles of a JMXMP connection: the client's JEUS
 * subject is authenticated before the connection is accepted.
 */
public class ServerProvider implements ProfileServerProvider {

	public ProfileServer createProfile(String profile, Map environment) throws ProfileProviderException {
		return new JeusSecurityServerHandler(profile, environment);
	}
}

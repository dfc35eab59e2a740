package jeus.management.remote.profile.jeus;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import com.sun.jmx.remote.generic.ProfileClient;
import com.sun.jmx.remote.generic.ProfileClientProvider;
import com.sun.jmx.remote.generic.ProfileProviderException;

import jeus.management.remote.security.JeusSecurityClientHandler;

/**
 * Provides the client side of the "JEUS/..." profiles of a JMXMP connection. The environment
 * names the subject to send (jeus.subject, or jeus.subject.principal and credential); without
 * one the subject of the current thread is sent.
 */
public class ClientProvider implements ProfileClientProvider {

	public ProfileClient createProfile(String profile, Map environment) throws ProfileProviderException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		for (Iterator it = environment.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getKey() != null && entry.getValue() != null) {
				env.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		if (env.get(JeusSecurityClientHandler.JEUS_SUBJECT) == null
				&& env.get(JeusSecurityClientHandler.JEUS_SUBJECT_PRINCIPAL) == null) {
			JeusSecurityClientHandler.putSubject(env);
		}
		return new JeusSecurityClientHandler(profile, env);
	}
}

package jeus.management.remote.message;

import javax.management.remote.message.ProfileMessage;

/**
 * The message of the JEUS security profile of a JMXMP connection: the client sends its
 * serialized JEUS subject, the server answers whether the subject was authenticated.
 */
public class JeusSecurityMessage implements ProfileMessage {
	private static final long serialVersionUID = -6549613946127689567L;

	private final String profile;
	private byte[] subjectSerialized;
	private boolean authenticated;

	public JeusSecurityMessage(String profile, byte[] subjectSerialized) {
		this.profile = profile;
		this.subjectSerialized = subjectSerialized;
	}

	public String getProfileName() {
		return profile;
	}

	public byte[] getSubjectSerialized() {
		return subjectSerialized;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/** Clears the subject before the message goes back as the answer. */
	public void init() {
		subjectSerialized = null;
		authenticated = false;
	}
}

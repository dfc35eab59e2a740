/*
 * Serializable holder of credential entries keyed by string. The "PASSWORD" entry is also kept in
 * its own field, which starts as "NO_INFO". equals matches on a certificate when the other side
 * has one, and on the password otherwise.
 */
package jeus.security;

import java.io.Serializable;
import java.util.Hashtable;

public class Credential implements Serializable {
	private Hashtable cred;
	private String password = "NO_INFO";

	public Credential() {
		 cred = new Hashtable();
	}

	/**
	 * A null key throws NullPointerException. Info stored under "PASSWORD" must be a String, or
	 * the cast throws ClassCastException.
	 */
	public final void setInfo(String key, Object info) {
		if (key.equals("PASSWORD"))
			password = (String)info;
		cred.put(key, info);
	}

	/**
	 * "PASSWORD" is read from the field, so it returns "NO_INFO" rather than null until it is set.
	 */
	public final Object getInfo(String key) { 
		if (key.equals("PASSWORD"))
			return password;
		else
			return cred.get(key); 
	}
	
	public final boolean checkPassword(String input_pwd) {
		return input_pwd.equals(password);
	}

	public final boolean equals(Object t) {
		if (t instanceof Credential) {
			Credential other = (Credential)t;
			//check certificate!!
			Object cert = other.getInfo("CERTIFICATE");
			// Only the other side's certificate decides this branch. If only this object has a
			// certificate, the comparison falls back to passwords.
			if (cert != null) return cert.equals(this.getInfo("CERTIFICATE"));
			//not certificate, but password
			else
				return other.checkPassword(password);
		} else return false;
	}
}

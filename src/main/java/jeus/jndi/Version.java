/*
 * Holds the fixed JNDI module version text as a constant.
 */
package jeus.jndi;

public class Version {

	public static final String version = "JEUS JNDI version : 4.2.0.0";
	
}

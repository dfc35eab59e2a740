/*
 * Holds the security module's version label in one public constant.
 */
package jeus.security;

public class Version
{
	public final static String version = "JEUS Security version : 4.0.0.2 ";
}

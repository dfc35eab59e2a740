package jeus.security.acl.ldap;

/**
 * Connection settings for an LDAP directory.
 */

public class LDAPInfo {
	/**
	 * Defaults apply until a caller overrides them. principal and password start as null.
	 */
	public String root = "dc=sample.example";
	public String authenticationMode = "simple";
	public String principal;
	public String password;
	public int version;
	
}

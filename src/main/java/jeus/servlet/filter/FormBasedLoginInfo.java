package jeus.servlet.filter;

import java.io.Serializable;

/**
 * The state of a form based login kept in the session: the request that led to the login page,
 * to go back to after the login, and the user's credentials once they have passed.
 */
public class FormBasedLoginInfo implements Serializable {
	String orgURL;
	String queryString;
	String method;
	String username;
	String password;
	boolean passed;
}

/*
 * A serializable holder for login state: an original URL, a query string, a username and password,
 * and the security Subject, all in public fields with getters.
 */
package jeus.servlet.filter;

import java.io.Serializable;

import jeus.security.base.Subject;

public class LoginInfo implements Serializable
{
	public String orgURL;
	public String queryString;
	public String username;
	public String password;
	public Subject subject;

	public String getOriginalURL()
	{
		return orgURL;
	}

	public String getQueryString()
	{
		return queryString;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public Subject getSubject()
	{
		return subject;
	}

	/**
	 * Sets every field to null, including the password and Subject references.
	 */
	public void clear()
	{
		orgURL = null;
		queryString = null;
		username = null;
		password = null;
		subject = null;
	}
}

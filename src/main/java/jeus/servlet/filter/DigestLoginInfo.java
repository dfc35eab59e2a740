/*
 * Adds the values of an HTTP Digest authentication reply to the base login data; they are stored
 * in public fields, and each has a matching getter.
 */
package jeus.servlet.filter;

public class DigestLoginInfo extends LoginInfo
{
	public String realm;
	public String nonce;
	public String nc;
	public String cnonce;
	public String qop;
	public String uri;
	public String method;
	public String response;

	public String getRealm()
	{
		return realm;
	}

	public String getNonce()
	{
		return nonce;
	}

	public String getNc()
	{
		return nc;
	}

	public String getCnonce()
	{
		return cnonce;
	}

	public String getQop()
	{
		return qop;
	}

	public String getUri()
	{
		return uri;
	}

	public String getMethod()
	{
		return method;
	}

	public String getResponse()
	{
		return response;
	}

	/**
	 * Calls the base clear first, so that afterwards every field of both this class and LoginInfo
	 * is null.
	 */
	public void clear()
	{
		super.clear();

		realm = null;
		nonce = null;
		nc = null;
		cnonce = null;
		qop = null;
		uri = null;
		method = null;
		response = null;
	}
}

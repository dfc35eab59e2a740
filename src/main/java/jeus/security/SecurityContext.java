/*
 * Carries a caller's identity as two principals, a run-as one and a calling one, together with a
 * credential and a password. It also turns the pair of names into a compact byte form and back.
 * getBytes writes one length byte followed by "runName:callName", one byte per character, and
 * caches the result in byteData. The setters clear that cache, and the byte-array constructor
 * reads the same form back. Missing names fall back to "guest" in most constructors and in the
 * principal getters.
 */
package jeus.security;

import java.io.Serializable;
import java.security.Principal;

public class SecurityContext implements Serializable
{
	boolean debug = false;
	// Principal & Credential

	private Principal runPrincipal;
	private Principal callPrincipal;

	private String runName;
	private String callName;

	private Credential credential;
	private String password;

	private byte[] byteData;
	/**
	 * Returned by getBytes when either name is unset; this single array is shared by every
	 * instance and every caller.
	 */
	private static byte[] nullCtx= {-1};

	
	public SecurityContext()
	{
		runPrincipal = new PrincipalImpl("guest");
		callPrincipal = new PrincipalImpl("guest");
		
		runName = new String("guest");
		callName = new String("guest");
		credential = JeusSecurityManager.DefaultCredential;
	}

	/**
	 * Shares the other context's principals, credential and password rather than copying them.
	 * byteData is left null, so getBytes rebuilds it. Reading through the getters can replace a
	 * null principal in ctx with a guest one.
	 */
	public SecurityContext(SecurityContext ctx)
	{
		runPrincipal = ctx.getRunPrincipal();
		callPrincipal = ctx.getCallPrincipal();

		runName = ctx.getRunName();
		callName = ctx.getCallName();

		credential = ctx.getCredential();
		password = ctx.getPassword();
	}
	
	public SecurityContext(Principal principal)
	{
		if (principal == null) runPrincipal = new PrincipalImpl("guest");
		else runPrincipal = principal;
		
		runName = runPrincipal.getName();
		credential = JeusSecurityManager.DefaultCredential;

		// callName is still null at this point, so the calling identity always starts as a copy of
		// the run identity.
		if (callName == null)
		{
			callName = new String(runName);
			callPrincipal = new PrincipalImpl(callName);
		}
	}

	public SecurityContext(String username)
	{
		
		if (username == null) runName = "guest";
		else runName = username;
		
		runPrincipal = new PrincipalImpl(runName);

		if (callName == null)
		{
			callName = new String(runName);
			callPrincipal = new PrincipalImpl(callName);
		}

		// Unlike the other constructors, this one leaves credential null.
		password = "NO_INFO";
	}

	public SecurityContext(Principal principal, Credential cred)
	{
		if (principal == null) runPrincipal = new PrincipalImpl("guest");
		else runPrincipal = principal;

		runName = runPrincipal.getName();

		credential = cred;
		// cred must be non-null; the password is read from its "PASSWORD" entry and cast to
		// String.
		password = (String)(cred.getInfo("PASSWORD"));

		if (callName == null)
		{
			callName = new String(runName);
			callPrincipal = new PrincipalImpl(callName);
		}
	}

	/**
	 * Create Security Context from byte array.  
	 * The byte array has to be at least 1 byte long because of the 1 byte length field
	 */
	public SecurityContext(byte[] data)
	{
		// data must be at least one byte long. The leading length byte is skipped and never
		// checked against the number of bytes that follow.
		byte[] tmpByte = new byte[data.length - 1];

		for (int i = 0; i < tmpByte.length; i++)
		{
			tmpByte[i] = data[i + 1];
		}

		String userName = bytesToString(tmpByte);

		try
		{
			// runName:callName
			int pos = userName.indexOf(':');

			// A missing colon, or one at position 0, makes the whole text both names. For example,
			// "alice" gives run and call "alice", and ":bob" gives ":bob" for both, while
			// "alice:bob" splits into run "alice" and call "bob".
			if (pos <= 0)
			{
				runName = new String(userName);
				runPrincipal = new PrincipalImpl(runName);

				callName = new String(userName);
				callPrincipal = new PrincipalImpl(callName);

				// credential is always null in this constructor, so the default credential is
				// used; password stays null.
				if (credential == null) credential = JeusSecurityManager.DefaultCredential;
			} else {
				runName = userName.substring(0, pos);
				runPrincipal = new PrincipalImpl(runName);

				callName = userName.substring(pos + 1);
				callPrincipal = new PrincipalImpl(callName);

				if (credential == null) credential = JeusSecurityManager.DefaultCredential;
			}	
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This function returns only run-as Principal.
	 */
	
	public Principal getUserPrincipal()
	{
		return runPrincipal;
	}

	public void setRunPrincipal(Principal p)
	{
		// p must be non-null. Clearing byteData makes the next getBytes reflect the new name.
		runPrincipal = p;
		runName = runPrincipal.getName();
		byteData = null;
	}

	public void setCallPrincipal(Principal p)
	{
		callPrincipal = p;
		callName = callPrincipal.getName();
		byteData = null;
	}

	public Principal getRunPrincipal()
	{
		// Lazily substitutes a guest principal and updates runName to match; getCallPrincipal does
		// the same for the calling side.
		if (runPrincipal == null)
		{
			runName = new String("guest");
			runPrincipal = new PrincipalImpl(runName);
		}

		return runPrincipal;
	}

	public Principal getCallPrincipal()
	{
		if (callPrincipal == null)	
		{
			callName = new String("guest");
			callPrincipal = new PrincipalImpl(callName);
		} 

		return callPrincipal;
	}

	public String getRunName()
	{
		return runName;
	}

	public String getCallName()
	{
		return callName;
	}

	public Credential getCredential()
	{
		return credential;
	}

	public String getPassword()
	{
		return password;
	}

	public byte[] getBytes() 
	{
		if (byteData != null) return byteData;			// already got it
		if (runName == null || callName == null) return nullCtx;	// not initialized yet!  

		// runName:callName
		String	userName = new StringBuffer().append(runName).append(":").append(callName).toString();
	
		byte	userBytes[] = stringToBytes(userName);
		byte	retByte[] = new byte[userBytes.length + 1];

		// For "alice:bob" this gives 10 bytes: the value 9 followed by the nine character codes.
		// Casting the length to byte keeps only its low eight bits.
		retByte[0] = (byte) userBytes.length;	// length of byte array

		System.arraycopy(userBytes, 0, retByte, 1, userBytes.length);

		byteData = retByte;
		return byteData;
	}

	/**
	 * Maps each byte to one char; stringToBytes does the reverse, and characters up to 127 survive
	 * the round trip unchanged.
	 */
	protected static String bytesToString(byte[] bytes){
		char chars[] = new char[bytes.length];

		for(int i = 0; i < bytes.length; i++)
			chars[i] = (char)bytes[i];
		return new String(chars);
	}

	/**
	 * Keeps only the low eight bits of each char, so the byte count always equals the string
	 * length.
	 */
	protected static byte[] stringToBytes(String s){
		int i = s.length();
		char chars[] = new char[i];
		s.getChars(0, i, chars, 0);
		byte bytes[] = new byte[i];

		for(int j = 0; j < i; j++)
			bytes[j] = (byte)chars[j];
		return bytes;
	}
}

/*
 * Chooses how a password is encoded or decoded. A type equal to "3des" in any letter case goes to
 * TripleDES. Every other value, null included, goes to Base64Coder, so both directions must be
 * called with the same type.
 */
package jeus.security.util;

import jeus.util.JeusException;

public class Encryption 
{
    public final static String TRIPLE_DES = "3des";
    
    /**
     * Default EncriptionType is Base64
     */
    public static String encode(String encriptionType, String password)
    {
	if ((encriptionType != null) && encriptionType.equalsIgnoreCase(TRIPLE_DES))
	    return TripleDES.encode(password);
	else
	    return Base64Coder.encode(password);
    }

    /**
     * Default Encryption Type is Base64
     */
    public static String decode(String encriptionType, String encodedPassword) throws JeusException
    {
	if ((encriptionType != null) && encriptionType.equalsIgnoreCase(TRIPLE_DES))
	    return TripleDES.decode(encodedPassword);
	else
	    return Base64Coder.decode(encodedPassword);
    }
}

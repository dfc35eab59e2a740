/*
 * Authenticates a registry user by encrypting the credential before the inherited checks finish.
 * authenticate runs the inherited preProcess on the raw credential, encrypts it, then passes the
 * encrypted form to the inherited postProcess, whose result is returned. The encryptor comes from
 * CryptorFactory on each call.
 */
package jeus.webservices.uddi.auth;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jeus.webservices.uddi.cryptor.Cryptor;
import jeus.webservices.uddi.cryptor.CryptorFactory;
import jeus.webservices.uddi.cryptor.DefaultCryptor;

import org.apache.juddi.error.RegistryException;

import java.util.Base64;

public class CryptedXMLDocAuthenticator extends XMLDocAuthenticator
{
	public String authenticate(String userID, String credential) throws RegistryException
	{
		// Stays null only if postProcess returns null; an exception from any step propagates
		// instead.
		String resultUserID = null;
		preProcess(userID, credential);
		String encryptedCredential = encrypt(credential);
		resultUserID = postProcess(userID, encryptedCredential);
		
		return resultUserID;
	}
		
	
	private String encrypt(String str) throws RegistryException
	{
		try
		{
			// When the factory hands back a DefaultCryptor, its output is Base64-encoded once more
			// from the string's platform-default-charset bytes. Output from any other cryptor is
			// returned unchanged.
			Cryptor myCryptor = CryptorFactory.getCryptor();
			
			if( myCryptor instanceof DefaultCryptor )
			{
				String key = myCryptor.encrypt(str);		
				return Base64.getEncoder().encodeToString(key.getBytes());
			}
			
			return myCryptor.encrypt(str);
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
			throw new RegistryException(e.getMessage());
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
			throw new RegistryException(e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			throw new RegistryException(e.getMessage());
		}
		catch (InvalidAlgorithmParameterException e)
		{
			e.printStackTrace();
			throw new RegistryException(e.getMessage());
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
			throw new RegistryException(e.getMessage());
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
			throw new RegistryException(e.getMessage());
		}
	}
}

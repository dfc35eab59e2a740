/*
 * Encrypts and decrypts password strings with DESede, using one shared Cipher created at class
 * load. The secret key is kept as a serialized object in config/security/security.key under
 * JEUS_HOME. encode creates and stores a new key if that file is missing, while decode refuses to
 * run without it. Ciphertext becomes text by writing each byte as four decimal digits, and decode
 * reverses that before decrypting. main encrypts and decrypts each argument and prints all three
 * values.
 */
package jeus.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import jeus.util.JeusException;
import jeus.util.JeusProperties;

/**
 * DESede algorithm encoder little adapter
 */
public class TripleDES
{
	private static final String FS = System.getProperty("file.separator");
	private static Cipher desEdeCipher;

	/**
	 * If getInstance fails, the error is only printed and desEdeCipher stays null. This later
	 * shows up in the NullPointerException branch of decode, or as an IllegalStateException from
	 * encode.
	 */
	static
	{
		try
		{
			desEdeCipher = Cipher.getInstance("DESede");

		} catch (Exception e)
		{
			e.printStackTrace();	
		}
	}

	public static void main(String[] args)
	{
		try
		{
			SecretKey desEdeKey = getSecureKey(false);
	
			if (args.length > 0)
			{
				for (int i=0; i < args.length; i++)
				{
					String ciphertext = encode(desEdeKey, args[i]);
					String decodedText =  decode(desEdeKey, ciphertext);
					System.out.println("[" + args[i] + "] --> [" + ciphertext + "] --> [" + decodedText + "]");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the given encoded password.
	 *
	 * @param encodedPassword the password to be decoded
	 *
	 * @return the decoded result
	 *
	 * @throws JeusException if the SecurityKey doesn't exist, the Cipher can not be found
	 *         or the SecurityKey can not decode the password
	 */
	public static String decode(String encodedPassword) throws JeusException
	{
		SecretKey desEdeKey = getSecureKey(true);

		if (desEdeKey == null)
		{
			throw new JeusException("[ERROR] Fail to decode the password. Because security.key file  does not exist! : " + encodedPassword);
		}

		return decode(desEdeKey, encodedPassword);
	}

	/**
	 * Encodes the password.
	 *
	 * @param password the password to be encoded
	 * @return the encoded result
	 */
	public static String encode(String password)
	{
		SecretKey desEdeKey = null;
		// Passing false lets getSecureKey generate and save a key on first use. It returns null if
		// reading an existing key file fails, and that null is handed to the cipher.
		desEdeKey = getSecureKey(false);
		return encode(desEdeKey, password);
	}

	/**
	 * Synchronized because the one static Cipher is re-initialised on every call; interleaved init
	 * and doFinal calls from two threads would mix modes or keys. The digit text is converted back
	 * to bytes first, and the result is decoded with the platform default charset, matching
	 * encode.
	 */
	private static synchronized String decode(SecretKey desEdeKey, String encodedPassword) throws JeusException
	{
		byte[] decodedText = null;
		String decodedString = null;

		try
		{
			desEdeCipher.init(Cipher.DECRYPT_MODE, desEdeKey);
			decodedText = desEdeCipher.doFinal(stringToByteArray(encodedPassword)); // Crypto Exception
		}
		catch (NullPointerException e)
		{
			throw new JeusException("[ERROR] Fail to decode the password. Because the Cipher can not be found. : " + encodedPassword);

		}
		catch (BadPaddingException e)
		{
			throw new JeusException("[ERROR] Fail to decode the password. Because the SecurityKey can not decode this password. : " + encodedPassword);
		}
		catch (Exception e)
		{
			throw new JeusException("[ERROR] Fail to decode the password. : " + encodedPassword);
		}

		decodedString = new String(decodedText);
		return decodedString;
	}

	/**
	 * Uses the same class-wide lock as decode; password.getBytes uses the platform default
	 * charset.
	 */
	private static synchronized String encode(SecretKey desEdeKey, String password)
	{
		byte[] ciphertext = null;

		try
		{
			desEdeCipher.init(Cipher.ENCRYPT_MODE, desEdeKey);
			ciphertext = desEdeCipher.doFinal(password.getBytes()); // Crypto Exception
		}
		catch (Exception e)
		{
			throw new IllegalStateException("[ERROR] Fail to encode the password.", e);
		}

		String encodedString = byteArrayToString(ciphertext);
		return encodedString;
	}

	private static SecretKey getSecureKey(boolean forceToExist)
	{
		SecretKey desEdeKey = null;
		String jeushome = JeusProperties.JEUS_HOME;
		File keyFile = new File(jeushome + FS + "config" + FS + "security" + FS + "security.key");

		// With forceToExist true, a missing file yields null instead of a new key.
		if(!keyFile.exists() && forceToExist)
			return null;

		try
		{
			if(keyFile.exists()) // already exists
			{
				FileInputStream fileIn = new FileInputStream(keyFile);
				try
				{
					ObjectInputStream objectIn = new ObjectInputStream(fileIn);
					desEdeKey = (SecretKey)objectIn.readObject();
				}
				finally
				{
					fileIn.close();
				}
			}

			else
			{
				KeyGenerator keygen = KeyGenerator.getInstance("DESede");
				// The new key is assigned before the file is written, so it is still returned if
				// writing fails.
				desEdeKey = keygen.generateKey();
				FileOutputStream fileOs = new FileOutputStream(keyFile);
				try
				{
					ObjectOutputStream objectOs = new ObjectOutputStream(fileOs);
					objectOs.writeObject(desEdeKey);
					objectOs.flush();
				}
				finally
				{
					fileOs.close();
				}
			}
		}
		catch (Exception e)
		{
			// Errors are only printed; the caller gets whatever key was obtained, possibly null.
			e.printStackTrace();
		}

		return desEdeKey;
	}

	/**
	 * Each byte becomes four digits: a sign flag (1 for negative), then the hundreds, tens and
	 * units of the magnitude. For example, -56 gives "1056" and 127 gives "0127". -128 gives
	 * "1128" because the magnitude is held in an int. The output is always four times as long as
	 * the input.
	 */
	public static String byteArrayToString(byte[] byteArray)
	{
		StringBuffer stBuffer = new StringBuffer();

		for(int i=0; i< byteArray.length;i++)
		{
			int full = byteArray[i];
			byte a = 0;

			if(full < 0)
			{
				a = 1;
				full = 0-full;
			}
			byte b = (byte)(full/100);
			byte c = (byte)((full-b*100)/10);
			byte d = (byte)(full-b*100-c*10);
			stBuffer.append(a);
			stBuffer.append(b);
			stBuffer.append(c);
			stBuffer.append(d);
		}
		String st = stBuffer.toString();
		return st;
	}

	/**
	 * Reads the string in four-character groups and ignores any trailing partial group. "1056"
	 * gives 56, negated to -56, and "1128" gives -128 after the byte cast. Any non-digit character
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static byte[] stringToByteArray(String st)
	{
		int length = st.length();
		byte[] byteArray = new byte[length/4];

		for(int i=0; i< length/4; i++)
		{
			byte a = Integer.valueOf(st.substring(i*4, i*4+1)).byteValue();
			byte b = Integer.valueOf(st.substring(i*4+1, i*4+2)).byteValue();
			byte c = Integer.valueOf(st.substring(i*4+2, i*4+3)).byteValue();
			byte d = Integer.valueOf(st.substring(i*4+3, i*4+4)).byteValue();

			int full =  b*100+c*10+d;

			if (a==1) full = 0-full;
			byteArray[i]= (byte)full;
		}
		return byteArray;
	}
}

/*
 * Encrypts and decrypts password strings with a Triple DES (DESede) key stored as a serialized
 * SecretKey file. By default the file is config/security/security.key under JEUS_HOME, or it is at
 * a path the caller gives. Encoding creates and saves a new key when the file is missing, while
 * decoding refuses to run without it. One static Cipher serves every call, so the keyed encode and
 * decode are synchronized around its init and doFinal. Ciphertext is carried as decimal text, four
 * digits per byte, by byteArrayToString and stringToByteArray.
 */
package jeus.security.util;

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

public class TripleDES 
{
	private static final String FS = System.getProperty("file.separator");
	/**
	 * Stays null if no DESede cipher is available. Decode then reports the missing cipher, and
	 * encode throws IllegalStateException.
	 */
	private static Cipher desEdeCipher;
	
	static
	{
		try
		{
			desEdeCipher = Cipher.getInstance("DESede");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Round-trips each argument with the default key and prints the plain, encoded and decoded
	 * text. Running it creates the key file if it is missing.
	 */
	public static void main(String[] args) 
	{
		try
		{
			SecretKey desEdeKey = getSecureKey(false);
			if(args.length>0)
			{
				for(int i=0; i<args.length; i++)
				{
					String ciphertext = encode(desEdeKey, args[i]);
					String decodedText = decode(desEdeKey, ciphertext);
					System.out.println("[" + args[i] + "] --> [" + ciphertext + "] --> [" + decodedText + "]");
				}
			}
			else
			{
				System.out.println(" Usage : there should be one or more strings to encrypt.");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * With forceToExist true, getSecureKey returns null rather than generating a key, because a
	 * freshly generated key could not decrypt text encoded under another key.
	 */
	public static String decode(String encodedPassword) throws JeusException 
	{
		SecretKey desEdeKey = getSecureKey(true);
		if(desEdeKey==null)
		{
			throw new JeusException("[ERROR] Fail to decode the password. " +
					"Because security.key file  does not exist! : " + encodedPassword);
		}
		return decode(desEdeKey, encodedPassword);
	}

	public static String decode(String secretKeyPath, String encodedPassword) throws JeusException 
	{
		SecretKey desEdeKey = getSecureKey(secretKeyPath, true);
		if(desEdeKey==null)
		{
			throw new JeusException("[ERROR] Fail to decode the password. " +
					"Because security.key file  does not exist! : " + encodedPassword);
		}
		return decode(desEdeKey, encodedPassword);
	}
		
	public static String encode(String password) 
	{
		SecretKey desEdeKey = getSecureKey(false);
		return encode(desEdeKey, password);
	}
	
	/**
	 * The text is turned back into bytes first, so a string with a non-digit character fails with
	 * NumberFormatException and is reported by the generic message. The result uses the platform
	 * default charset, matching getBytes in encode.
	 */
	private static synchronized String decode(SecretKey desEdeKey, String encodedPassword) throws JeusException
	{
		byte[] decodedText = null;		
		try
		{
			desEdeCipher.init(Cipher.DECRYPT_MODE, desEdeKey);
			decodedText = desEdeCipher.doFinal(stringToByteArray(encodedPassword));
		}
		catch (NullPointerException npe)
		{
			throw new JeusException("[ERROR] Fail to decode the password. " +
					"Because the Cipher can not be found. : " + encodedPassword);
		}
		catch(BadPaddingException bpe)
		{
			throw new JeusException("[ERROR] Fail to decode the password. " +
					"Because the SecurityKey can not decode this password. : " + encodedPassword);			
		}
		catch(Exception ex)
		{
			throw new JeusException("[ERROR] Fail to decode the password. : " + encodedPassword);
		}		
		return new String(decodedText);
	}
	
	private static synchronized String encode(SecretKey desEdeKey, String password)
	{
		byte[] ciphertext = null;
		try
		{
			desEdeCipher.init(Cipher.ENCRYPT_MODE, desEdeKey);
			ciphertext =  desEdeCipher.doFinal(password.getBytes());
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("[ERROR] Fail to encode the password.", ex);
		}
		return byteArrayToString(ciphertext);
	}
	
	/**
	 * When the file is missing and forceToExist is false, a new DESede key is generated and
	 * written to that path so that later decodes find it. Any read, write or generation error is
	 * printed, and null is returned.
	 */
	private static SecretKey getSecureKey(String secretKeyPath, boolean forceToExist)
	{
		SecretKey desEdeKey = null;
		File keyFile = new File(secretKeyPath);
		if(!keyFile.exists() && forceToExist)
		{
			return null;
		}
		try
		{
			if(keyFile.exists()) 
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
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return desEdeKey;
	}	
	
	/**
	 * Same as the path overload, but uses the fixed security.key location under JEUS_HOME.
	 */
	private static SecretKey getSecureKey(boolean forceToExist)
	{
		SecretKey desEdeKey = null;
		String jeushome = JeusProperties.JEUS_HOME;
		File keyFile = new File(jeushome + FS + "config" + FS + "security" + FS + "security.key");
		if(!keyFile.exists() && forceToExist)
		{
			return null;
		}
		try
		{
			if(keyFile.exists()) 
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
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return desEdeKey;
	}
	
	/**
	 * Each byte becomes four digits: a sign flag (1 for negative) followed by the absolute value
	 * as hundreds, tens and units. Examples: 127 gives 0127, -56 gives 1056, and -128 gives 1128,
	 * because the negation is done in int and cannot overflow a byte. The output is always four
	 * times as long as the input.
	 */
	public static String byteArrayToString(byte[] byteArray)
	{
		StringBuffer stBuffer = new StringBuffer();
		for(int i=0; i<byteArray.length; i++)
		{
			int full = byteArray[i];
			byte sign = 0;
			if(full<0)
			{
				sign = 1;
				full = 0-full;
			}
			byte hundreds = (byte)(full/100);
			byte tens = (byte)((full-hundreds*100)/10);
			byte units = (byte)(full-hundreds*100-tens*10);
			stBuffer.append(sign);
			stBuffer.append(hundreds);
			stBuffer.append(tens);
			stBuffer.append(units);
		}
		return stBuffer.toString();
	}
	
	/**
	 * Reverses byteArrayToString one group of four at a time, and characters past the last full
	 * group are ignored. For 1128, full is 128, which is negated to -128 and fits a byte. A sign
	 * digit other than 1 is treated as positive.
	 */
	public static byte[] stringToByteArray(String st)
	{
		int length = st.length();
		byte[] byteArray = new byte[length/4];
		for(int i=0; i<(length/4); i++)
		{
			byte sign = Integer.valueOf(st.substring(i*4, i*4+1)).byteValue();
			byte hundreds = Integer.valueOf(st.substring(i*4+1, i*4+2)).byteValue();
			byte tens = Integer.valueOf(st.substring(i*4+2, i*4+3)).byteValue();
			byte units = Integer.valueOf(st.substring(i*4+3, i*4+4)).byteValue();
			
			int full = hundreds*100 + tens*10 + units;			
			if(sign==1)
			{
				full = 0-full;
			}
			byteArray[i] = (byte)full;
		}
		return byteArray;
	}
}

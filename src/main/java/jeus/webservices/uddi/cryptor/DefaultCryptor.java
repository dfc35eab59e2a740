/*
 * Builds one password-derived key and one salt-and-count parameter set when constructed, then
 * reuses them for every call. Each encrypt or decrypt creates its own Cipher from them. The String
 * methods wrap the byte methods: UTF-8 for the text, ISO-8859-1 for the ciphertext.
 */
package jeus.webservices.uddi.cryptor;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based (PBEWithMD5AndDES) encryption of the UDDI registry's credentials. The String
 * forms map each byte to one character (ISO-8859-1), so a text survives encrypt and decrypt.
 * It serves both the registry's own authenticators and jUDDI (as its "juddi.cryptor").
 */
public class DefaultCryptor implements Cryptor, org.apache.juddi.cryptor.Cryptor {
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final byte[] SALT = {(byte) 0x4a, (byte) 0x45, (byte) 0x55, (byte) 0x53,
			(byte) 0x55, (byte) 0x44, (byte) 0x44, (byte) 0x49};
	private static final int COUNT = 20;
	private static final char[] PASSWORD = "jeus-uddi-registry".toCharArray();

	/**
	 * Set only in the constructor and read after that, so calls on one instance share no mutable
	 * state apart from these.
	 */
	private SecretKey key;
	private PBEParameterSpec parameters;

	public DefaultCryptor() throws NoSuchAlgorithmException, InvalidKeySpecException {
		key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(PASSWORD));
		parameters = new PBEParameterSpec(SALT, COUNT);
	}

	private byte[] crypt(int mode, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		// A new Cipher per call because a Cipher keeps per-operation state; sharing one would let
		// concurrent calls interfere.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key, parameters);
		return cipher.doFinal(data);
	}

	public byte[] encrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		return crypt(Cipher.ENCRYPT_MODE, data);
	}

	public String encrypt(String text) throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		try {
			// UTF-8 turns any text into bytes; ISO-8859-1 then maps each ciphertext byte 0–255 to
			// exactly one char (byte 0xE9 becomes U+00E9), so decrypt's getBytes("ISO-8859-1")
			// recovers the same bytes.
			return new String(encrypt(text.getBytes("UTF-8")), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8 and ISO-8859-1, so this is not expected to be
			// reached.
			throw new IllegalStateException(e);
		}
	}

	public byte[] decrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		return crypt(Cipher.DECRYPT_MODE, data);
	}

	public String decrypt(String text) throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		try {
			// Reverses encrypt(String) step by step: chars back to ciphertext bytes, decrypt, then
			// the UTF-8 bytes back to text.
			return new String(decrypt(text.getBytes("ISO-8859-1")), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

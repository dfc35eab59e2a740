package jeus.webservices.uddi.cryptor;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * cryptor interface
 */
public interface Cryptor {
    /**
     * encrypt
     *
     * @param data
     * @return
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public byte[] encrypt(byte[] data) 
        throws NoSuchPaddingException, NoSuchAlgorithmException, 
        	InvalidAlgorithmParameterException, 
        	InvalidKeyException, IllegalBlockSizeException, BadPaddingException;
    
    /**
     * 
     * @param text
     * @return
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String encrypt(String text)
        throws NoSuchPaddingException, NoSuchAlgorithmException, 
        	InvalidAlgorithmParameterException, 
        	InvalidKeyException, IllegalBlockSizeException, BadPaddingException;
    
    /**
     * decrypt
     *
     * @param data
     * @return
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public byte[] decrypt(byte[] data)
        throws NoSuchPaddingException, NoSuchAlgorithmException, 
        	InvalidAlgorithmParameterException, 
        	InvalidKeyException, IllegalBlockSizeException, BadPaddingException;
    
    /**
     * 
     * @param text
     * @return
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String decrypt(String text)
        throws NoSuchPaddingException, NoSuchAlgorithmException, 
        	InvalidAlgorithmParameterException, 
        	InvalidKeyException, IllegalBlockSizeException, BadPaddingException;
}

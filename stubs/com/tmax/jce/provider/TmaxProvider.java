// Stand-in for the maker's JCE provider com.tmax.jce.provider.TmaxProvider (not served by any registry).
package com.tmax.jce.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * The JCE provider the secret keys of the password encryption are made and used with. It
 * registers the ciphers and key generators the code asks for (DES, DESede, AES) and hands the
 * work to the JDK's providers.
 */
public class TmaxProvider extends Provider {
    private static final String[] ALGORITHMS = {"DES", "DESede", "AES"};

    public TmaxProvider() {
        super("TmaxProvider", 1.0, "JEUS ciphers (DES, DESede, AES) through the JDK providers");
        for (int i = 0; i < ALGORITHMS.length; i++) {
            put("Cipher." + ALGORITHMS[i], getClass().getName() + "$" + ALGORITHMS[i] + "Cipher");
            put("KeyGenerator." + ALGORITHMS[i], getClass().getName() + "$" + ALGORITHMS[i] + "KeyGenerator");
        }
    }

    /** A cipher that uses the JDK's cipher of the same transformation. */
    abstract static class DelegatingCipher extends CipherSpi {
        private final String algorithm;
        private String mode;
        private String padding;
        private Cipher cipher;

        DelegatingCipher(String algorithm) {
            this.algorithm = algorithm;
        }

        private Cipher cipher() {
            if (cipher == null) {
                String transformation = mode == null && padding == null ? algorithm
                        : algorithm + "/" + (mode == null ? "ECB" : mode) + "/" + (padding == null ? "PKCS5Padding" : padding);
                try {
                    cipher = Cipher.getInstance(transformation);
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e.toString());
                } catch (NoSuchPaddingException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
            return cipher;
        }

        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            this.mode = mode;
        }

        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            this.padding = padding;
        }

        protected int engineGetBlockSize() {
            return cipher().getBlockSize();
        }

        protected int engineGetOutputSize(int inputLen) {
            return cipher().getOutputSize(inputLen);
        }

        protected byte[] engineGetIV() {
            return cipher().getIV();
        }

        protected AlgorithmParameters engineGetParameters() {
            return cipher().getParameters();
        }

        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            cipher().init(opmode, key, random);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher().init(opmode, key, params, random);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher().init(opmode, key, params, random);
        }

        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return cipher().update(input, offset, len);
        }

        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) throws ShortBufferException {
            return cipher().update(input, offset, len, output, outOffset);
        }

        protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
            return cipher().doFinal(input, offset, len);
        }

        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher().doFinal(input, offset, len, output, outOffset);
        }
    }

    /** A key generator that uses the JDK's key generator of the same algorithm. */
    abstract static class DelegatingKeyGenerator extends KeyGeneratorSpi {
        private final KeyGenerator generator;

        DelegatingKeyGenerator(String algorithm) {
            try {
                generator = KeyGenerator.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e.toString());
            }
        }

        protected void engineInit(SecureRandom random) {
            generator.init(random);
        }

        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            generator.init(params, random);
        }

        protected void engineInit(int keysize, SecureRandom random) {
            generator.init(keysize, random);
        }

        protected SecretKey engineGenerateKey() {
            return generator.generateKey();
        }
    }

    public static final class DESCipher extends DelegatingCipher {
        public DESCipher() {
            super("DES");
        }
    }

    public static final class DESedeCipher extends DelegatingCipher {
        public DESedeCipher() {
            super("DESede");
        }
    }

    public static final class AESCipher extends DelegatingCipher {
        public AESCipher() {
            super("AES");
        }
    }

    public static final class DESKeyGenerator extends DelegatingKeyGenerator {
        public DESKeyGenerator() {
            super("DES");
        }
    }

    public static final class DESedeKeyGenerator extends DelegatingKeyGenerator {
        public DESedeKeyGenerator() {
            super("DESede");
        }
    }

    public static final class AESKeyGenerator extends DelegatingKeyGenerator {
        public AESKeyGenerator() {
            super("AES");
        }
    }
}

/*
 * Holds process-wide cipher keys: init sets the directory and drops the cached keys,
 * cacheEncryptionInfo loads or creates security.key, and encode and decode dispatch on the
 * algorithm name to Base64, a MessageDigest or a Cipher with the stored key. The key file is a
 * serialized Hashtable with "keys" (algorithm to raw key bytes) and "protected", plus "salt" and
 * "check" once protected. Protection wraps each raw key with AES under a PBKDF2 key from the
 * master password, which setMasterPassword or inputMasterPassword must supply before protected
 * keys can be read.
 */
package jeus.security.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import jeus.security.base.DecryptionException;
import jeus.security.base.EncryptionException;
import jeus.util.JeusRuntimeException;

/**
 * Encrypts and decrypts the passwords of the configuration files, written "{algorithm}value".
 * The algorithms are base64 (an encoding), the digests SHA, SHA-256 and MD5 (one way) and the
 * ciphers DES, DESede and AES, whose secret keys are kept in the file security.key of the
 * security directory of the node. The keys may be protected by a master password.
 */
public class EncryptionUtil {
    public static final String SECRET_KEY_FILENAME = "security.key";

    /**
     * Spellings passed to KeyGenerator and Cipher; cipherName maps any case of a name to these.
     */
    private static final String[] CIPHERS = {"DES", "DESede", "AES"};

    private static final String[] DIGESTS = {"SHA", "SHA-256", "MD5"};

    /**
     * Null until init; getSecretKeyPath then uses the working directory.
     */
    private static String securityDirPath;

    /**
     * When null, the default providers supply the ciphers and key generators.
     */
    private static Provider provider;

    /** algorithm -> SecretKey, once read */
    private static Map keys;

    /**
     * The plain master password; null when the keys are unprotected or no password has been given
     * yet.
     */
    private static String masterPassword;

    public static synchronized void init(String securityDirPath) {
        EncryptionUtil.securityDirPath = securityDirPath;
        // Dropping the cache makes the next getKey reread the key file from the new directory.
        keys = null;
    }

    /** The ciphers are taken from the provider. */
    public static synchronized void init(String securityDirPath, Provider provider) {
        init(securityDirPath);
        EncryptionUtil.provider = provider;
    }

    public static boolean checkAlgorithm(String algorithm) {
        if (algorithm == null) {
            return false;
        }
        if (algorithm.equalsIgnoreCase("base64") || isDigestAlgorithm(algorithm)) {
            return true;
        }
        return cipherName(algorithm) != null;
    }

    public static boolean isDigestAlgorithm(String algorithm) {
        for (int i = 0; i < DIGESTS.length; i++) {
            if (DIGESTS[i].equalsIgnoreCase(algorithm)) {
                return true;
            }
        }
        return false;
    }

    /** The MessageDigest name of a digest algorithm. */
    public static String getDigestName(String algorithm) {
        // SHA becomes SHA-1 and others are upper-cased: "sha-256" gives "SHA-256", "md5" gives
        // "MD5".
        return algorithm.equalsIgnoreCase("SHA") ? "SHA-1" : algorithm.toUpperCase();
    }

    private static String cipherName(String algorithm) {
        for (int i = 0; i < CIPHERS.length; i++) {
            if (CIPHERS[i].equalsIgnoreCase(algorithm)) {
                return CIPHERS[i];
            }
        }
        return null;
    }

    public static String getSecretKeyPath() {
        // With no directory set, the key file is ./security.key in the working directory.
        return (securityDirPath == null ? "." : securityDirPath) + File.separator + SECRET_KEY_FILENAME;
    }

    // ------------------------------------------------------------------------ the key file

    private static Hashtable readKeyFile() throws Exception {
        File file = new File(getSecretKeyPath());
        if (!file.exists()) {
            // A missing file yields null, which cacheEncryptionInfo takes as the cue to generate
            // new keys.
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            return (Hashtable) in.readObject();
        } finally {
            in.close();
        }
    }

    private static void writeKeyFile(Hashtable content) throws Exception {
        File file = new File(getSecretKeyPath());
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            out.writeObject(content);
        } finally {
            out.close();
        }
    }

    /** Whether the secret keys are protected by a master password. */
    public static boolean isProtected() {
        try {
            Hashtable content = readKeyFile();
            return content != null && Boolean.TRUE.equals(content.get("protected"));
        } catch (Exception e) {
            // An unreadable or corrupt key file counts as unprotected.
            return false;
        }
    }

    private static SecretKey masterKey(String password, byte[] salt) throws Exception {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // 10000 PBKDF2-HMAC-SHA256 iterations over the salt derive a 128-bit key, used as the AES
        // key that wraps the cipher keys.
        byte[] raw = f.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 128)).getEncoded();
        return new SecretKeySpec(raw, "AES");
    }

    /**
     * SHA-256 of the salt followed by the UTF-8 password; stored as "check" so a password can be
     * verified without unwrapping any key.
     */
    private static byte[] check(String password, byte[] salt) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(salt);
        return md.digest(password.getBytes("UTF-8"));
    }

    /**
     * Reads the secret keys of the key file, making the file with new keys if there is none.
     * Protected keys are read only once the master password is set.
     */
    public static synchronized void cacheEncryptionInfo() {
        try {
            Hashtable content = readKeyFile();
            if (content == null) {
                content = new Hashtable();
                Hashtable raw = new Hashtable();
                for (int i = 0; i < CIPHERS.length; i++) {
                    // Each cipher gets a fresh key of the generator's default size, from the
                    // configured provider if there is one.
                    KeyGenerator g = provider == null ? KeyGenerator.getInstance(CIPHERS[i])
                            : KeyGenerator.getInstance(CIPHERS[i], provider);
                    raw.put(CIPHERS[i], g.generateKey().getEncoded());
                }
                content.put("keys", raw);
                // New files start unprotected; initMasterPassword adds protection later.
                content.put("protected", Boolean.FALSE);
                writeKeyFile(content);
            }
            Map result = new Hashtable();
            Hashtable raw = (Hashtable) content.get("keys");
            boolean prot = Boolean.TRUE.equals(content.get("protected"));
            // Protected keys with no known master password leave keys null, so getKey fails until
            // setMasterPassword and a reread.
            if (prot && masterPassword == null) {
                keys = null;
                return;
            }
            Cipher unwrap = null;
            if (prot) {
                unwrap = Cipher.getInstance("AES");
                // The unwrap key is derived again from the stored salt, so the same password
                // always gives the same key.
                unwrap.init(Cipher.DECRYPT_MODE, masterKey(masterPassword, (byte[]) content.get("salt")));
            }
            for (Iterator iter = raw.keySet().iterator(); iter.hasNext();) {
                String alg = (String) iter.next();
                byte[] bytes = (byte[]) raw.get(alg);
                if (unwrap != null) {
                    bytes = unwrap.doFinal(bytes);
                }
                // Each SecretKeySpec takes the algorithm name stored in the file, which getKey
                // later looks up by cipher name.
                result.put(alg, new SecretKeySpec(bytes, alg));
            }
            keys = result;
        } catch (Exception e) {
            // Any failure, a failed unwrap included, becomes an unchecked JeusRuntimeException
            // naming the key path.
            throw new JeusRuntimeException("Failed to read the secret keys of " + getSecretKeyPath(), e);
        }
    }

    /**
     * Protects the secret keys with a master password the user enters twice.
     */
    public static synchronized void initMasterPassword() {
        try {
            System.out.print("New master password: ");
            char[] first = SecurePasswordReader.readPasswordSecurely();
            System.out.print("Confirm the master password: ");
            char[] second = SecurePasswordReader.readPasswordSecurely();
            // An empty or mismatched entry ends the whole process with status 1 instead of
            // throwing.
            if (first == null || first.length == 0 || !Arrays.equals(first, second)) {
                System.err.println("[ERROR] The master passwords are empty or do not match.");
                System.exit(1);
            }
            protect(new String(first));
        } catch (Exception e) {
            throw new JeusRuntimeException("Failed to protect the secret keys of " + getSecretKeyPath(), e);
        }
    }

    private static void protect(String password) throws Exception {
        // Loads the current keys first so they are rewrapped, not replaced; keys that are already
        // protected need the old master password, which is asked for if unknown.
        cacheEncryptionInfo();
        if (keys == null) {
            inputMasterPassword(System.out, System.err);
            cacheEncryptionInfo();
        }
        // A fresh random 16-byte salt each time means rewrapping gives a different PBKDF2 key and
        // check value even for the same password.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        Cipher wrap = Cipher.getInstance("AES");
        wrap.init(Cipher.ENCRYPT_MODE, masterKey(password, salt));
        Hashtable raw = new Hashtable();
        for (Iterator iter = keys.keySet().iterator(); iter.hasNext();) {
            String alg = (String) iter.next();
            raw.put(alg, wrap.doFinal(((SecretKey) keys.get(alg)).getEncoded()));
        }
        Hashtable content = new Hashtable();
        content.put("keys", raw);
        content.put("protected", Boolean.TRUE);
        content.put("salt", salt);
        content.put("check", check(password, salt));
        // The unwrapped keys stay cached and still match the rewritten file, which the new
        // masterPassword now opens.
        writeKeyFile(content);
        masterPassword = password;
    }

    /**
     * Asks for the master password of the protected keys; after three wrong answers the process
     * ends.
     */
    public static void inputMasterPassword(PrintStream out, PrintStream err) {
        // Three tries; each wrong or unreadable answer prints an error, and after the third the
        // process exits.
        for (int i = 0; i < 3; i++) {
            out.print("Master password: ");
            out.flush();
            try {
                char[] answer = SecurePasswordReader.readPasswordSecurely();
                if (answer != null && masterPasswordValidation(new String(answer))) {
                    // setMasterPassword also clears keys, so the next getKey unwraps the file with
                    // this password.
                    setMasterPassword(new String(answer));
                    return;
                }
            } catch (Exception e) {
                err.println(e.getMessage());
            }
            err.println("[ERROR] The master password is incorrect.");
        }
        err.println("[ERROR] Unable to use the secret keys in " + getSecretKeyPath() + ".");
        System.exit(1);
    }

    public static boolean masterPasswordValidation(String password) {
        try {
            Hashtable content = readKeyFile();
            // A missing or unprotected key file rejects every password, so inputMasterPassword
            // cannot succeed against it.
            if (content == null || !Boolean.TRUE.equals(content.get("protected"))) {
                return false;
            }
            // MessageDigest.isEqual compares the stored check with the SHA-256 recomputed from
            // this password and the stored salt.
            return MessageDigest.isEqual((byte[]) content.get("check"), check(password, (byte[]) content.get("salt")));
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void setMasterPassword(String password) {
        masterPassword = password;
        // Clearing keys forces cacheEncryptionInfo to unwrap again with the new password on the
        // next getKey.
        keys = null;
    }

    /** The master password of the protected keys, null if they are not protected. */
    public static String getPasswordForSecretKey() {
        return masterPassword;
    }

    private static synchronized SecretKey getKey(String cipher) throws Exception {
        if (keys == null) {
            // Lazy load, which also creates the key file with fresh keys if none exists.
            cacheEncryptionInfo();
        }
        // Still null after loading only when the file is protected and masterPassword is unset.
        if (keys == null) {
            throw new Exception("the secret keys of " + getSecretKeyPath() + " are protected and no master password is given");
        }
        SecretKey key = (SecretKey) keys.get(cipher);
        if (key == null) {
            throw new Exception("no secret key for " + cipher + " in " + getSecretKeyPath());
        }
        return key;
    }

    private static Cipher getCipher(String cipher) throws Exception {
        // A bare name such as "AES" leaves mode and padding to the provider's default.
        return provider == null ? Cipher.getInstance(cipher) : Cipher.getInstance(cipher, provider);
    }

    // ------------------------------------------------------------------------ coding

    public static String encode(String algorithm, String plain) throws EncryptionException {
        // Unknown names throw before any work; null fails here too, since checkAlgorithm rejects
        // it.
        if (!checkAlgorithm(algorithm)) {
            throw new EncryptionException("Failed to encrypt: unknown algorithm " + algorithm);
        }
        try {
            if (algorithm.equalsIgnoreCase("base64")) {
                return Base64Coder.encode(plain);
            }
            if (isDigestAlgorithm(algorithm)) {
                // Digests are one way: the Base64 of the hash of the UTF-8 bytes, with no key
                // involved.
                return Base64Coder.byteArrayToBase64(MessageDigest.getInstance(getDigestName(algorithm)).digest(plain.getBytes("UTF-8")));
            }
            String name = cipherName(algorithm);
            Cipher c = getCipher(name);
            c.init(Cipher.ENCRYPT_MODE, getKey(name));
            // Cipher output is binary, so it is returned Base64-encoded; decode reverses both
            // steps with the same stored key.
            return Base64Coder.byteArrayToBase64(c.doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new EncryptionException("Failed to encrypt with " + algorithm + ": " + e.getMessage(), e);
        }
    }

    public static String decode(String algorithm, String text) throws DecryptionException {
        if (!checkAlgorithm(algorithm)) {
            throw new DecryptionException("Failed to decrypt: unknown algorithm " + algorithm);
        }
        if (isDigestAlgorithm(algorithm)) {
            // Digest values cannot be reversed, so decode refuses them outright.
            throw new DecryptionException("Failed to decrypt: " + algorithm + " is a one-way digest");
        }
        try {
            if (algorithm.equalsIgnoreCase("base64")) {
                return Base64Coder.decode(text);
            }
            String name = cipherName(algorithm);
            Cipher c = getCipher(name);
            c.init(Cipher.DECRYPT_MODE, getKey(name));
            // Text that is not Base64 fails in base64ToByteArray with IllegalArgumentException,
            // which is wrapped as a DecryptionException like any cipher failure.
            return new String(c.doFinal(Base64Coder.base64ToByteArray(text)), "UTF-8");
        } catch (Exception e) {
            throw new DecryptionException("Failed to decrypt with " + algorithm + ": " + e.getMessage(), e);
        }
    }

    public static String decryptPassword(String algorithm, String text) throws DecryptionException {
        return decode(algorithm, text);
    }

    /**
     * The plain password of a "{algorithm}value" password; any other value is the password
     * itself.
     */
    public static String decryptPassword(String password) throws DecryptionException {
        if (password == null || !password.startsWith("{")) {
            return password;
        }
        int end = password.indexOf('}');
        // A string such as "{abc" with no closing brace is returned unchanged.
        if (end < 0) {
            return password;
        }
        String algorithm = password.substring(1, end);
        // An unknown prefix such as "{x}y" also passes through unchanged, so a plain password may
        // start with a brace; "{AES}..." decrypts with the AES key.
        if (!checkAlgorithm(algorithm)) {
            return password;
        }
        // A digest prefix such as "{SHA}..." reaches decode and throws there.
        return decryptPassword(algorithm, password.substring(end + 1));
    }

    public static String decryptPasswordForClientContainer(String password) {
        try {
            return decryptPassword(password);
        } catch (DecryptionException e) {
            // Wraps the checked exception so callers need no throws clause.
            throw new JeusRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The password written for a configuration file: "{base64}..."; a password already written
     * "{algorithm}..." stays as it is.
     */
    public static String encryptPassword(String password) {
        if (password == null) {
            return null;
        }
        if (password.startsWith("{")) {
            int end = password.indexOf('}');
            // A known prefix, as in "{DES}xyz", is kept as it is, so encoded passwords are not
            // encoded twice.
            if (end > 0 && checkAlgorithm(password.substring(1, end))) {
                return password;
            }
        }
        // Anything else becomes Base64 of its UTF-8 bytes: "abc" becomes "{base64}YWJj".
        return "{base64}" + Base64Coder.encode(password);
    }
}

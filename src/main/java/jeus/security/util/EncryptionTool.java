/*
 * Command-line entry point that base64-encodes, hashes, encrypts or converts a text given in the
 * arguments and prints the result. main sets up a client context and checks the arguments and the
 * algorithm. For any algorithm but base64 it loads the domain's security directory, and it obtains
 * the master password when the secret keys are protected. It then dispatches to base64, a SHA
 * hash, an encrypt-then-decrypt round trip, or re-encryption of old cipher text. Most failures
 * print a message and exit with status 1.
 */
package jeus.security.util;

import com.tmax.jce.provider.TmaxProvider;

import java.security.MessageDigest;

import jeus.client.container.ClientContext;
import jeus.client.container.ClientContextImpl;
import jeus.security.base.DecryptionException;
import jeus.security.base.EncryptionException;
import jeus.server.DomainContext;
import jeus.server.JeusEnvironment;
import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;
import jeus.util.ErrorMsgManager;
import jeus.util.console.EncryptionConsole;
import jeus.util.message.JeusMessage_Security;

public class EncryptionTool {
	public static void main(String[] args) {
        ClientContext clientContext = new ClientContextImpl();
        JeusEnvironment.init(clientContext, JeusEnvironment.ContextType.ClientContext);
        EncryptionConsole command = new EncryptionConsole();
        if (!command.checkArguments(args)) {
            return;
        }

        String algorithm = command.getCipherAlgorithm();

        // An unsupported algorithm prints three messages and exits with status 1 before any domain
        // work.
        if (!EncryptionUtil.checkAlgorithm(algorithm)) {
            System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._127, algorithm));
            System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._128));
            System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._129));
            System.exit(1);
        }

        // Base64 needs no keys, so the domain lookup and EncryptionUtil.init are skipped for it. A
        // missing domain or several matching domains end the program with status 1.
        if (!algorithm.equalsIgnoreCase("base64")) {
            String domainName = command.getDomainName();
            String domainDirPath = null;
            DomainContext domain = null;
            try {
                domain = clientContext.createDomainContext(domainName, domainDirPath);
                clientContext.checkDomainDIR();
            } catch (DomainNotExistException domainNotExist) {
                System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._130));
                System.exit(1);
            } catch (MultipleDomainsException multiDomainEx) {
                System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._131));
                System.exit(1);
            }

            // The domain's security directory and a JCE provider are passed in, so key material is
            // read from that directory.
            EncryptionUtil.init(domain.getSecurityDirPath(), new TmaxProvider());
        }

        // In protect mode, keys that are not yet protected get a new master password. Otherwise
        // the existing one must be supplied, from the jeus.security.master system property or by
        // prompting. A wrong property value is logged and the program exits with status 1.
        if (command.isProtectMode()) {
            if (!EncryptionUtil.isProtected()) {
                EncryptionUtil.initMasterPassword();
            } else {
                String master = System.getProperty("jeus.security.master");

                if (master == null) {
                    EncryptionUtil.inputMasterPassword(System.out, System.err);
                } else {
                    if (EncryptionUtil.masterPasswordValidation(master)) {
                        EncryptionUtil.setMasterPassword(master);
                    } else {
                        if (LoggerUtil.logger.isLoggable(JeusMessage_Security._53_LEVEL)) {
                            LoggerUtil.logger.log(JeusMessage_Security._53_LEVEL, "[ERROR] The master password is incorrect. Unable to use the secret keys in {0}.", EncryptionUtil.getSecretKeyPath());
                        }
                        System.exit(1);
                    }
                }
            }
        } else {
            // Outside protect mode, protected keys matter only for cipher algorithms. Base64 and
            // SHA run here and return at once, skipping convert mode. In this branch base64 always
            // encodes, whatever the decode flag says.
            if (EncryptionUtil.isProtected()) {
                if (algorithm.equalsIgnoreCase("base64")) {
                    processBase64(command.getText(), false);
                    return;
                } else if (algorithm.equalsIgnoreCase("SHA")) {
                    shaExecute(command.getText());
                    return;
                } else {
                    String master = System.getProperty("jeus.security.master");
                    if (master == null) {
                        EncryptionUtil.inputMasterPassword(System.out, System.err);
                    } else {
                        if (EncryptionUtil.masterPasswordValidation(master)) {
                            EncryptionUtil.setMasterPassword(master);
                        } else {
                            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._53_LEVEL)) {
                                LoggerUtil.logger.log(JeusMessage_Security._53_LEVEL, "[ERROR] The master password is incorrect. Unable to use the secret keys in {0}.", EncryptionUtil.getSecretKeyPath());
                            }
                            System.exit(1);
                        }
                    }
                }
            }
        }

        // Convert mode decrypts the given old cipher text and prints it re-encrypted with the same
        // algorithm. A failure prints the stack trace and exits with status 1.
        if (command.isConvertMode()) {
            try {
                convertOldCipherTextToNewCipherText(null, algorithm, command.getText());
            } catch (jeus.security.base.SecurityException e) {
                e.printStackTrace();
                System.exit(1);
            }
        } else {
            // Encryption info is cached before any encode or decode call in the dispatch below.
            EncryptionUtil.cacheEncryptionInfo();
            if (algorithm.equalsIgnoreCase("base64")) {
                processBase64(command.getText(), command.isDecodeMode());
            } else if (algorithm.equalsIgnoreCase("SHA")) {
                shaExecute(command.getText());
            } else {
                encrypt(algorithm, command.getText());
            }
        }
    }

    private static void processBase64(String text, boolean decodeMode) {
        if (decodeMode) {

            System.out.println(Base64Coder.decode(text));
        } else {
            System.out.println(Base64Coder.encode(text));
        }
    }

    private static void shaExecute(String plain_password) {
        try {
            // The "sha" name is resolved by MessageDigest. The digest of the UTF-8 bytes is
            // Base64-encoded and printed together with the plain text.
            MessageDigest msgDigest = MessageDigest.getInstance("sha");
            byte[] passBytes = plain_password.getBytes("UTF-8");
            byte[] hash = msgDigest.digest(passBytes);
            String passwordHash = MessageDigestUtil.encodeBase64(hash);
            System.out.println("[sha] : [" + plain_password + "] --> [" + passwordHash + "]");
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Encrypts the text, then decrypts the result again and prints both steps, so the output shows
     * the full round trip. Any exception prints one generic message and exits with status 1.
     */
    private static void encrypt(String algorithm, String plain_password) {
        try {
            String encodedPassword = EncryptionUtil.encode(algorithm, plain_password);
            System.out.println("[" + algorithm + "] : [" + plain_password + "] --> [encode:" + encodedPassword + "]");

            String decodePassword = EncryptionUtil.decode(algorithm, encodedPassword);
            System.out.println("[" + algorithm + "] : [" + encodedPassword + "] --> [decode:" + decodePassword + "]");
        } catch (Exception e) {
            System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._132));
            System.exit(1);
        }
    }

    /**
     * Caches encryption info before converting and returns the new cipher text. keyPath is not
     * read here.
     */
    public static String convertOldCipherTextToNewCipherText(String keyPath, String algorithm, String oldCipherText) throws jeus.security.base.SecurityException {
        EncryptionUtil.cacheEncryptionInfo();
        return convertCipherText(algorithm, oldCipherText);
    }

    /**
     * Decrypts the Base64 old cipher text, stripping trailing bytes where needed, then encrypts
     * the plain text again. If length % 8 is 7, the last 7 bytes are dropped: 23 bytes leave 16.
     * Otherwise the whole array is tried first. On failure, arrays shorter than 8 bytes rethrow.
     * Longer ones drop the last 8 bytes and retry: 24 bytes leave 16. If that retry fails too, the
     * first exception is rethrown.
     */
    private static String convertCipherText(String algorithm, String oldCipherText) throws jeus.security.base.SecurityException {
        String plainPassword;
        byte[] encryptedPassword = Base64Coder.base64ToByteArray(oldCipherText);

        if (encryptedPassword.length % 8 == 7) {
            byte[] realPassword = new byte[encryptedPassword.length - 7];
            System.arraycopy(encryptedPassword, 0, realPassword, 0, realPassword.length);
            try {
                plainPassword = EncryptionUtil.decryptPassword(algorithm, Base64Coder.byteArrayToBase64(realPassword));
            } catch (DecryptionException e) {
                System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._133));
                throw e;
            }
        } else {
            try {
                plainPassword = EncryptionUtil.decryptPassword(algorithm, Base64Coder.byteArrayToBase64(encryptedPassword));
            } catch (DecryptionException e) {
                if (encryptedPassword.length < 8) {
                    System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._133));
                    throw e;
                }
                byte[] realPassword = new byte[encryptedPassword.length - 8];
                System.arraycopy(encryptedPassword, 0, realPassword, 0, realPassword.length);
                try {
                    plainPassword = EncryptionUtil.decryptPassword(algorithm, Base64Coder.byteArrayToBase64(realPassword));
                } catch (DecryptionException ef) {
                    System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._133));
                    throw e;
                }
            }

        }
        System.out.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._134));
        try {
            String encodedPassword = EncryptionUtil.encode(algorithm, plainPassword);
            System.out.println("[before:" + oldCipherText + "] --> [after:" + encodedPassword + "]");
            return encodedPassword;
        } catch (EncryptionException e) {
            System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._135));
            throw e;
        }
    }
}

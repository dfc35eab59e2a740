/*
 * Gathers JAAS credentials for a subject and installs that subject as the current CSIv2 security
 * context. A JKS keystore is loaded once when the class is initialized, and certificate chains
 * from it become X509CertificateCredential public credentials. Username and password become
 * PasswordCredential private credentials. The JAAS order matters: initialize stores the subject;
 * login() or an overload adds credentials and sets the authenticated flag; commit clears the
 * context and pushes the subject; logout pops it. Every login variant needs the subject from
 * initialize, and commit drops that reference afterwards.
 */
package jeus.ejb.interop.csi.login;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jeus.ejb.interop.csi.EJBCSISecurityManager;
import jeus.security.JeusSecurityManager;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.Logger;

/**
 * This class represents JAAS LoginModule of CSIV2 SAS service.
 * It gathers security tokens (user/password, X.509 certificates)
 * and sets them into the current thread's security context.
 */

public class EJBCSILoginModule implements LoginModule {
    /**
     * Separator used only to build the default keystore path.
     */
    private static final String fs = System.getProperty("file.separator");
    private static KeyStore ks = null;

    static {
        // An exception from createKeyStore here escapes the static initializer, so class
        // initialization fails and the class cannot be used.
        ks = createKeyStore(System.getProperty("jeus.security.keystore"),
                System.getProperty("jeus.security.keypass"));
    }

    private Subject subject;
    /**
     * Set by any login variant that added a credential; it decides whether commit pushes a context
     * and whether logout pops one.
     */
    private boolean authenticated = false;

    /**
     * A null keyfile falls back to jeus.home/config/<local host name>/keystore, so with
     * jeus.home=/opt/jeus and host node1 the path is /opt/jeus/config/node1/keystore.
     */
    private static KeyStore createKeyStore(String keyfile, String keypass) {
        try {
            if (keyfile == null)
                keyfile = new StringBuffer().append(System.getProperty("jeus.home")).
                        append(fs).append("config").append(fs).
                        append(JeusProperties.getLocalInetAddress().getHostName()).
                        append(fs).append("keystore").toString();
            // fall back to the default passphrase when none is given
            if (keypass == null)
                keypass = "jeuskeypass";

            KeyStore ks = KeyStore.getInstance("JKS");
            char[] passphrase = keypass.toCharArray();
            FileInputStream fin = new FileInputStream(keyfile);
            try {
                ks.load(fin, passphrase);
            } finally {
                // Closed in finally so the file handle is released even when load rejects the
                // passphrase or format.
                fin.close();
            }
            return ks;
        } catch (Throwable t) {
            Logger.log(3738, t, 3);
            throw new RuntimeException(t.getMessage());
        }
    }

    public void login(String username, String password) throws Exception {
        // Authentication throws on bad credentials before anything is added, leaving the subject
        // and flag unchanged; the credential gets an empty realm.
        JeusSecurityManager.authenticate(username, password);
        PasswordCredential cred = new PasswordCredential(username, password, "");
        subject.getPrivateCredentials().add(cred);
        authenticated = true;
    }

    /**
     * Perform X.509 certificate based authentication (also known as SSL client authentication)
     *
     * @param aliasName name of an X.509 cert inside the keystore
     * @param ks        KeyStore object, or null to use the default keystore
     */
    public void login(String aliasName, KeyStore ks) throws Exception {
        if (ks == null)
            ks = EJBCSILoginModule.ks;
        // Null here means the alias has no certificate chain entry, which this overload turns into
        // a LoginException.
        Certificate[] chain = ks.getCertificateChain(aliasName);
        if (chain != null) {
            X509Certificate[] certchain = new X509Certificate[chain.length];
            for (int i = 0; i < chain.length; i++)
                certchain[i] = (X509Certificate) chain[i];
            X509CertificateCredential pc =
                    new X509CertificateCredential(certchain);
            subject.getPublicCredentials().add(pc);
            authenticated = true;
        } else
            throw new LoginException(ErrorMsgManager.getLocalizedString(3778, aliasName));
    }

    /**
     * Perform X.509 certificate based authentication (also known as SSL client authentication)
     */
    public void login(String aliasName, String keyStoreFileName, String passphrase) throws Exception {
        // Loads a fresh keystore on every call; nothing is cached in the static field.
        KeyStore serverKs = createKeyStore(keyStoreFileName, passphrase);
        login(aliasName, serverKs);
    }

    public void initialize(Subject subject,
                           CallbackHandler callbackHandler,
                           Map sharedState,
                           Map options) {
        // The callback handler, shared state and options are ignored.
        this.subject = subject;
    }

    /**
     * Certificate and password sources are independent, so both, one or neither credential may be
     * added; true is returned even when neither property is set.
     */
    public boolean login() throws LoginException {
        try {
            String aliasName = System.getProperty("jeus.ejb.csi.certalias");
            if (aliasName != null) {
                Certificate[] chain = ks.getCertificateChain(aliasName);
                // Unlike login(String, KeyStore), an unknown alias is skipped silently.
                if (chain != null) {
                    X509Certificate[] certchain = new X509Certificate[chain.length];
                    for (int i = 0; i < chain.length; i++) {
                        certchain[i] = (X509Certificate) chain[i];
                    }
                    X509CertificateCredential pc = new X509CertificateCredential(certchain);
                    subject.getPublicCredentials().add(pc);
                    authenticated = true;
                }
            }

            String username = System.getProperty("jeus.ejb.csi.username");
            String realm = System.getProperty("jeus.ejb.csi.realm");
            if (realm == null)
                realm = "";
            String password = System.getProperty("jeus.ejb.csi.password");
            if (username != null && password != null) {
                PasswordCredential cred = new PasswordCredential(username, password, realm);
                subject.getPrivateCredentials().add(cred);
                authenticated = true;
            }

            return true;
        } catch (Exception e) {
            Logger.log(3739, e, 3);
            throw new LoginException(e.toString());
        }
    }

    public boolean commit() throws LoginException {
        if (authenticated) {
            // Clearing first leaves this subject as the only context on the stack.
            EJBCSISecurityManager.clearSecurityContext();
            EJBCSISecurityManager.pushSecurityContext(subject);
        }
        // Cleared whether or not authentication happened, so a further login needs a new
        // initialize.
        subject = null;
        return true;
    }

    public boolean abort() throws LoginException {
        // Resets the flag only; credentials already added stay on the subject.
        authenticated = false;
        return true;
    }

    public boolean logout() throws LoginException {
        if (authenticated) {
            // Pops only when commit would have pushed.
            EJBCSISecurityManager.popSecurityContext();
        }
        return true;
    }
}

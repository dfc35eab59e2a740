package jeus.security.auth.login;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jeus.security.JeusSecurityManager;
import jeus.util.JeusProperties;
import jeus.util.Logger;

/**
 * Login module that loads certificate chains from a JKS keystore into the security manager's
 * public credentials and can add a PasswordCredential from system properties. login() only reports
 * whether init loaded anything.
 */
public class CertificateLoginModule implements LoginModule {
	boolean        debug      = false;
	private static final String fs = System.getProperty("file.separator");
	/**
	 * Static, so shared by every instance; commit sets it to null for all of them.
	 */
	private static KeyStore ks = null;
	/** The subject to be returned. */
	private Subject subject;

	/** Indicates whether or not the user information was processed OK */
	private boolean authenticated = false;

	/** Get the subject returned by this login */
	public Subject getSubject() {
		return subject;
	}

	/** Creates the module with a new empty subject */
	public CertificateLoginModule() {
		initialize (new Subject(), null, null, null);
	}
	    
	/** Creates the module with the given subject */
	public CertificateLoginModule(Subject subject){
		initialize (subject, null, null, null);
	}

	/** Stores the subject; the other arguments are ignored */  
	public void initialize(Subject subject,
			CallbackHandler callbackHandler,
			Map sharedState,
			Map options) {
		this.subject = subject;
	}
	    
	/** Check the username and password of the user.
	 * @return always false */  
	public boolean login(String username, String password) throws LoginException{
		boolean  result = false;
	 	return result;
	}

	/** Check for the existence of the X509Certificate in the public
	 * credentials held by the security manager. Every matching credential
	 * is added to the subject's public credentials.
	 * @param cert The certificate with which we wish to compare the
	 * certificates in the public certificate credentials
	 * @return true if the certificate exists
	 */
	public boolean login(X509Certificate cert) throws LoginException{
		boolean  result = false;
		try {
			// Each public credential is cast to X509CertificateCredential; any other type fails
			// the cast and surfaces as a LoginException. The loop does not stop at the first
			// match, so every matching credential is added.
			Object[] objs = JeusSecurityManager.getPublicCredentials();

			X509CertificateCredential pubCredential = null;
			for (int i=0; i < objs.length; i++) {
				pubCredential = (X509CertificateCredential)objs[i];
				if (pubCredential.contains(cert)) {
					result = true;
					subject.getPublicCredentials().add(pubCredential);
				}
			}
			return result;
		} catch (Exception e) {
			throw new LoginException(e.toString());
		}
	}


	/** Initialize the keystore with an alias only. Use the alias to
	 * retrieve the cert and cert chain.
	 * If the properties configured for "keystore" or "keypass" are null
	 * then keystore is initialized to a default of the JEUS_CONFIG_HOME
	 * directory concatenated with the local host name concatenated with
	 * "keystore". The "keypass" will default to "jeuskeypass"
	 * @param alias The alias to be used to retrieve certificates.
	 * @return true once the keystore has been loaded
	 */
	public boolean init(String alias) throws LoginException{
		try {
			// The system properties override the defaults, e.g.
			// JEUS_CONFIG_HOME/<hostname>/keystore with password "jeuskeypass".
			String keyfile = System.getProperty("jeus.security.keystore");
			if (keyfile == null) 
				keyfile = JeusProperties.JEUS_CONFIG_HOME 
					+ fs + JeusProperties.getLocalInetAddress().getHostName() 
					+ fs + "keystore";
			String keypass = System.getProperty("jeus.security.keypass");
			if (keypass == null)  keypass = "jeuskeypass";

			// A LoginException from the three-argument init is rethrown unchanged; anything else,
			// such as a host name lookup failure, is logged and wrapped.
			return init(alias, keyfile, keypass);
		} catch (LoginException e) {
			throw e;
		} catch (Exception e) {
			Logger.log(3739, e, 3);
			throw new LoginException(e.toString());
		}
    }

    /** Initialize the Jeus certificate store, which is a combination of 
     * keystore and truststore. The certificate chain of the given alias, or
     * of every alias if none is given, is added to the public credentials.
     * The default certificate store is $JEUS_CONFIG_HOME/<hostname>/keystore
     * and the default password is "jeuskeypass". If client
     * PasswordCredential related JVM PROPS are set, then a PasswordCredential
     * instance is created and added to the private credentials.
     * @param alias The alias to be used to retrieve certificates.
     * @param keyfile, e.g. key store file
     * @param keypass, e.g. key store password
     * @return true once the keystore has been loaded
     */
    public boolean init(String alias, String keyfile, String keypass) throws LoginException{
		FileInputStream fin=null;
		char[] passphrase=null;

		try {
            ks = KeyStore.getInstance("JKS");
            // Null arguments get the same defaults as init(String), so this overload can be called
            // directly.
            if (keyfile == null) keyfile = 
                    JeusProperties.JEUS_CONFIG_HOME + fs +  
                        JeusProperties.getLocalInetAddress().getHostName() + 
                                                        fs + "keystore";
            if (keypass == null) keypass = "jeuskeypass";

            fin = new FileInputStream(keyfile);
            passphrase = keypass.toCharArray();
            try {
                ks.load(fin, passphrase);
            } finally {
                fin.close();
            }

            if (alias != null){ 
            	// An alias without a certificate chain leaves authenticated unchanged, but init
            	// still returns true.
            	Certificate[] chain = ks.getCertificateChain(alias);
                if (chain != null) {
                    // Each entry must be an X509Certificate; any other type fails the cast and
                    // becomes a LoginException.
                    X509Certificate[] certchain = new X509Certificate[chain.length];
                    for (int i=0; i < chain.length; i++) 
                        certchain[i] = (X509Certificate)chain[i];
                    X509CertificateCredential pc = new X509CertificateCredential(certchain);
                    JeusSecurityManager.addPublicCredentials(pc);
                    authenticated = true;
		}    
            } else {
            	Certificate[] chain;
                for (Enumeration aliasEnum = ks.aliases(); aliasEnum.hasMoreElements(); ) {
                    alias = (String)(aliasEnum.nextElement());
                    chain = ks.getCertificateChain(alias);
                    if (chain != null) {
                        X509Certificate[] certchain = new X509Certificate[chain.length];
                        for (int i=0; i < chain.length; i++) 
                            certchain[i] = (X509Certificate)chain[i];
                        X509CertificateCredential pc = new X509CertificateCredential(certchain);
                        JeusSecurityManager.addPublicCredentials(pc);
                        authenticated = true;
                    }    
		}    
            }

            // client PasswordCredential
            String username = System.getProperty("jeus.ejb.csi.username");
            String realm = System.getProperty("jeus.ejb.csi.realm");
            String password = System.getProperty("jeus.ejb.csi.password");
            // Both username and password are required; realm may be null.
            if (username != null && password != null) {
                PasswordCredential cred = new PasswordCredential(username, password, realm);
                JeusSecurityManager.addPrivateCredentials(cred);
                authenticated = true; 
            }

            // True even when nothing was added; login() is what reports whether anything was
            // loaded.
            return true;
        } catch (Exception e) {
            Logger.log(3739, e, 3);
            e.printStackTrace();
            throw new LoginException(e.toString());
		}
    }

 
	/** After the login has completed this method can be called
	 * to associate the client payload subject with the current thread
	 * @return always true
	 */
	public boolean commit() throws LoginException {
		// The subject is pushed only if init loaded something. After commit, subject and keystore
		// are null, so getSubject returns null and getCert throws LoginException.
		if (authenticated)
			JeusSecurityManager.pushSecurityContext(subject);
		subject = null;
		ks  = null;
		return true;
	}

	/** Called to abort the authentication. Reset the local authenticated
	 * flag to false. 
	 */
	public boolean abort() throws LoginException {
		authenticated = false;
		return true;
	}

	/** Succeeds only if credentials were loaded by init.
	 * @return false if nothing was loaded or the abort method has
	 * previously been invoked
	 */
	public boolean login() throws LoginException {
		if (authenticated) return true;
		else               return false;
	}


	/** Disassociate the client subject with the currently running thread
	 * @return always true
	 */
	public boolean logout() throws LoginException {
		// Pops only when commit would have pushed, so push and pop stay paired.
		if (authenticated)
			JeusSecurityManager.popSecurityContext();
		return true;
	}

	/** Retrieve the first public credential of the subject as a certificate.
	 * A credential that login(cert) added gives the first certificate of its chain.
	 *
	 * @return the X509Certificate or null if the subject has no public
	 * credentials
	 */
	public X509Certificate getCert() throws LoginException {
		try {
			Set         credentialsHash = subject.getPublicCredentials();
			if (credentialsHash == null) {
				return null;
			}
			int ss = credentialsHash.size();
			if (ss == 0) {
				return null;
			}
			Object[] obj = credentialsHash.toArray();
			// Takes the first element in the set's iteration order. An element that is neither an
			// X509CertificateCredential nor an X509Certificate fails the cast and surfaces as
			// LoginException.
			X509Certificate cert = obj[0] instanceof X509CertificateCredential
					? ((X509CertificateCredential)obj[0]).getCertChain()[0] : (X509Certificate)obj[0];
			return cert;
		} catch (Exception e) {
			throw new LoginException(e.toString());
		}
	}
}

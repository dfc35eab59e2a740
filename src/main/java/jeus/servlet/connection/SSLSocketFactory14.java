/*
 * Builds the SSL server socket factory from the connection descriptor. init reads the client-auth
 * mode and protocol, loads the key and trust stores into managers, initializes an SSLContext with
 * them, and stores its server socket factory in sslProxy. The client-auth flags set during init
 * are applied later to each server socket by configureClientAuth, so init has to run before
 * sockets are configured.
 */
package jeus.servlet.connection;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;

public class SSLSocketFactory14 extends  SSLSocketFactory {

	private boolean requireClientAuth = false;
	private boolean wantClientAuth = false;
	
	private static String defaultKeystoreType = "JKS";
	
	public SSLSocketFactory14 (ConnectionDescriptor connDesc) {
		super (connDesc);
	}
	
	protected void init() throws IOException {
		
		try {
			String clientAuthStr = connDesc.getClientAuth ();
		    // The match is case-insensitive: "true" or "yes" require a client certificate and
		    // "want" only requests one. Any other value, including null, leaves both flags false.
		    if ("true".equalsIgnoreCase(clientAuthStr) ||
		    "yes".equalsIgnoreCase(clientAuthStr)) {
		    	requireClientAuth = true;
		    } else if ("want".equalsIgnoreCase(clientAuthStr)) {
		    	wantClientAuth = true;
		    }
	
	
		    String protocol = connDesc.getSslProtocol();
		    // When no protocol is configured, the context falls back to "TLS".
		    if (protocol == null) {
		    	protocol = "TLS";
		    }
	
	
		    // create desired SSL context based on directives from the descriptor
		    SSLContext context = SSLContext.getInstance (protocol);
	
	
		    // init SSL context
		    context.init  (getKeyManagers(connDesc.getKeyStoreType(),
		    		connDesc.getKeyManagementAlgorithm(),
		    		connDesc.getKeyStoreFile(),
		    		connDesc.getKeyStorePass(),
		    		connDesc.getKeyAlias()
		    ),
		    getTrustManagers(connDesc.getTrustStoreType(),
		    		connDesc.getTrustManagementAlgorithm(),
		    		connDesc.getTrustStoreFile(),
		    		connDesc.getTrustStorePass()
		    ),
		    new SecureRandom());
	
	
		    sslProxy = context.getServerSocketFactory();
		} catch (Exception e) {
			// Any other checked or runtime exception becomes an IOException that carries only its
			// message.
			if (e instanceof IOException) throw (IOException) e;
			throw new IOException (e.getMessage());
		}
	}

	private KeyManager[] getKeyManagers(String keystoreType,
			String algorithm, String path, String pass, String keyAlias)
			throws Exception {

		// load keys
		KeyManager[] kms = null;
		KeyStore ks = getStore (keystoreType, path, pass);

		// Checking here, before the factory is built, makes a wrong alias fail at startup with the
		// alias named in the message.
		if (keyAlias != null) {
			if (!ks.isKeyEntry(keyAlias)) {
				throw new IOException("key alias is no entry. alias=" + keyAlias);
			}
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
		// The keystore password doubles as the key password, so pass must not be null.
		kmf.init (ks, pass.toCharArray ());
		kms = kmf.getKeyManagers ();

		if (keyAlias != null) {
			// JKS keeps aliases in lower case, so an alias such as "MyKey" becomes "mykey" before
			// JSSEKeyManager looks it up.
			if (defaultKeystoreType.equals(keystoreType)) {
				keyAlias = keyAlias.toLowerCase();
			}
			for (int i = 0; i < kms.length; i++) {
				// Each manager is wrapped so the server presents the key under the given alias;
				// the cast requires X509 key managers.
				kms[i] = new JSSEKeyManager ((X509KeyManager) kms[i], keyAlias);
			}
		}

		return kms;
	}

	protected TrustManager[] getTrustManagers(String truststoreType,
			String algorithm,  String path, String pass)
			throws Exception {

		TrustManager[] tms = null;
		KeyStore trustStore = getStore (truststoreType, path, pass);

		// When no trust store is loaded the method returns null, which SSLContext.init treats as a
		// request for the platform default trust managers.
		if (trustStore != null) {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
			tmf.init (trustStore);
			tms = tmf.getTrustManagers ();
		}

		return tms;
	}

	protected void configureClientAuth (SSLServerSocket socket) {
		// The "want" setting takes precedence. Otherwise setNeedClientAuth(requireClientAuth)
		// either demands a certificate or, with false, turns client authentication off.
		if (wantClientAuth) {
			socket.setWantClientAuth(wantClientAuth);
		} else {
			socket.setNeedClientAuth(requireClientAuth);
		}
	}
	
	protected void configureClientAuth (SSLSocket socket) {
		
	}

}

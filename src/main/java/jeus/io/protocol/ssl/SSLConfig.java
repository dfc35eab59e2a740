/*
 * Holds the SSL settings of one endpoint and turns them into a JSSE SSLContext. Setters only
 * record values, and several of them ignore null so that a default stays in place. getSSLContext
 * loads the key store and trust store files, builds key managers and trust managers from them, and
 * caches the resulting context. The two configure methods then apply the mode, client
 * authentication and cipher suites to each socket or engine. A clone drops the cached context, so
 * a copy edited after cloning builds its own context.
 */
package jeus.io.protocol.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import jeus.util.properties.JeusSslProperties;

/**
 * The SSL settings of a listener or a client: key store and trust store, the alias of the key to
 * use, protocol, cipher suites (comma-separated) and client authentication. getSSLContext builds
 * the SSL context from them once.
 */
public class SSLConfig implements Cloneable {

	public enum ClientAuth {
		NONE, WANT, NEED
	}

	private String keyAlias;
	private String protocol = "TLS";
	private String cipherSuites;
	private String crlsFile;
	private String keyStoreFile;
	private String keyStorePassphrase;
	private String keyStoreKeyPassphrase;
	private String keyStoreType = "JKS";
	/**
	 * Taken from the installed providers when the object is made. setKeyManagementAlgorithm only
	 * replaces it with a non-null value.
	 */
	private String keyManagementAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
	private String trustStoreFile;
	private String trustStorePassphrase;
	private String trustStoreType = "JKS";
	private String trustManagementAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	private ClientAuth clientAuth = ClientAuth.NONE;
	private boolean useClientMode = false;
	/**
	 * Null until the first successful getSSLContext call. After that it is cached, so setters
	 * called later do not change it.
	 */
	private SSLContext sslContext;

	public SSLConfig() {
	}

	/**
	 * The settings of the javax.net.ssl system properties, or null when neither a key store nor a
	 * trust store is set there.
	 */
	public static SSLConfig createWithSystemProperties() {
		// Either property alone is enough to build a config. The values used come from
		// JeusSslProperties, not from these properties directly, and the result always runs in
		// client mode.
		if (System.getProperty("javax.net.ssl.keyStore") == null && System.getProperty("javax.net.ssl.trustStore") == null)
			return null;
		SSLConfig config = new SSLConfig();
		config.setKeyStoreFile(JeusSslProperties.SSL_KEY_STORE_PATH);
		config.setKeyStorePassphrase(JeusSslProperties.SSL_KEY_STORE_PASSWORD);
		// The key passphrase is the same as the store passphrase, because the system properties
		// give only one of them.
		config.setKeyStoreKeyPassphrase(JeusSslProperties.SSL_KEY_STORE_PASSWORD);
		config.setKeyStoreType(JeusSslProperties.SSL_KEY_STORE_TYPE);
		config.setKeyManagementAlgorithm(JeusSslProperties.SSL_KEY_MANAGEMENT_ALGO);
		config.setTrustStoreFile(JeusSslProperties.SSL_TRUST_STORE_PATH);
		config.setTrustStorePassphrase(JeusSslProperties.SSL_TRUST_STORE_PASSWORD);
		config.setTrustStoreType(JeusSslProperties.SSL_TRUST_STORE_TYPE);
		config.setTrustManagementAlgorithm(JeusSslProperties.SSL_TRUST_MANAGEMENT_ALGO);
		config.setUseClientMode(true);
		return config;
	}

	/**
	 * Synchronized so that threads racing on the first call build the context once. A failure
	 * leaves sslContext null, so the next call tries again.
	 */
	public synchronized SSLContext getSSLContext() throws IOException {
		if (sslContext == null) {
			try {
				KeyManager[] keyManagers = null;
				// load gives null when no file is set or the path is not a regular file.
				// keyManagers then stays null, and SSLContext.init uses its provider default in
				// its place.
				KeyStore keyStore = load(keyStoreFile, keyStoreType, keyStorePassphrase);
				if (keyStore != null) {
					KeyManagerFactory kmf = KeyManagerFactory.getInstance(keyManagementAlgorithm);
					// The key passphrase falls back to the store passphrase. For example, with
					// only keyStorePassphrase set, it both unlocks the store and recovers the
					// keys.
					String keyPass = keyStoreKeyPassphrase != null ? keyStoreKeyPassphrase : keyStorePassphrase;
					kmf.init(keyStore, keyPass == null ? null : keyPass.toCharArray());
					keyManagers = kmf.getKeyManagers();
					// Only X509KeyManager entries are wrapped, so a manager of another type keeps
					// choosing its own alias.
					if (keyAlias != null) {
						for (int i = 0; i < keyManagers.length; i++) {
							if (keyManagers[i] instanceof X509KeyManager)
								keyManagers[i] = new AliasKeyManager((X509KeyManager) keyManagers[i], keyAlias);
						}
					}
				}
				TrustManager[] trustManagers = null;
				KeyStore trustStore = load(trustStoreFile, trustStoreType, trustStorePassphrase);
				// Revocation checking needs both a loaded trust store and an existing CRL file. If
				// the CRL file is absent, the plain branch below is taken instead.
				if (trustStore != null && crlsFile != null && new File(crlsFile).isFile()) {
					// the peers' certificates are also checked against the revocation lists
					InputStream in = new FileInputStream(crlsFile);
					Collection<? extends CRL> crls;
					try {
						crls = CertificateFactory.getInstance("X.509").generateCRLs(in);
					} finally {
						in.close();
					}
					// An X509CertSelector with no criteria matches any target certificate. The
					// trust anchors come from the trust store.
					PKIXBuilderParameters params = new PKIXBuilderParameters(trustStore, new X509CertSelector());
					params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(crls)));
					params.setRevocationEnabled(true);
					// This branch always uses PKIX, so trustManagementAlgorithm is not used when
					// CRLs are checked.
					TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
					tmf.init(new CertPathTrustManagerParameters(params));
					trustManagers = tmf.getTrustManagers();
				} else if (trustStore != null) {
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(trustManagementAlgorithm);
					tmf.init(trustStore);
					trustManagers = tmf.getTrustManagers();
				}
				// A null protocol cannot come through setProtocol, but the check still keeps TLS
				// as the fallback.
				SSLContext context = SSLContext.getInstance(protocol == null ? "TLS" : protocol);
				// A null SecureRandom makes the context use the default source of randomness.
				context.init(keyManagers, trustManagers, null);
				sslContext = context;
			} catch (GeneralSecurityException e) {
				// Every JSSE or key store setup error surfaces as one IOException that keeps the
				// original as its cause.
				throw new IOException("cannot make the SSL context: " + e.getMessage(), e);
			}
		}
		return sslContext;
	}

	/**
	 * Returns null instead of failing on a missing file, so an unset store and a wrong path behave
	 * the same. A null type means the platform default store type.
	 */
	private static KeyStore load(String file, String type, String passphrase) throws IOException, GeneralSecurityException {
		if (file == null || !new File(file).isFile())
			return null;
		KeyStore store = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
		InputStream in = new FileInputStream(file);
		try {
			store.load(in, passphrase == null ? null : passphrase.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}

	/**
	 * Applies the mode, client authentication and cipher suites to a socket of this configuration.
	 */
	public void configure(SSLSocket socket) {
		// Client authentication is applied only in server mode. NONE leaves the socket's own
		// settings as they are.
		socket.setUseClientMode(useClientMode);
		if (!useClientMode) {
			if (clientAuth == ClientAuth.NEED)
				socket.setNeedClientAuth(true);
			else if (clientAuth == ClientAuth.WANT)
				socket.setWantClientAuth(true);
		}
		// The list is split on commas, with whitespace around each one dropped. For example, " A ,
		// B " gives ["A", "B"], while a blank string keeps the default suites.
		if (cipherSuites != null && cipherSuites.trim().length() > 0)
			socket.setEnabledCipherSuites(cipherSuites.trim().split("\\s*,\\s*"));
	}

	public void configure(SSLEngine engine) {
		// The rules are the same as for sockets, applied here to an SSLEngine used by the
		// non-blocking I/O path.
		engine.setUseClientMode(useClientMode);
		if (!useClientMode) {
			if (clientAuth == ClientAuth.NEED)
				engine.setNeedClientAuth(true);
			else if (clientAuth == ClientAuth.WANT)
				engine.setWantClientAuth(true);
		}
		if (cipherSuites != null && cipherSuites.trim().length() > 0)
			engine.setEnabledCipherSuites(cipherSuites.trim().split("\\s*,\\s*"));
	}

	public Object clone() {
		try {
			// This is a shallow copy. The string and enum fields are immutable, so sharing them
			// between copies is harmless.
			SSLConfig copy = (SSLConfig) super.clone();
			copy.sslContext = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}

	public boolean isNeedClientAuth() {
		return clientAuth == ClientAuth.NEED;
	}

	public ClientAuth getClientAuth() {
		return clientAuth;
	}

	public void setClientAuth(ClientAuth clientAuth) {
		this.clientAuth = clientAuth;
	}

	public boolean isUseClientMode() {
		return useClientMode;
	}

	public void setUseClientMode(boolean useClientMode) {
		this.useClientMode = useClientMode;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public void setProtocol(String protocol) {
		// A null protocol is ignored, so the previous value (TLS by default) stays.
		if (protocol != null)
			this.protocol = protocol;
	}

	public void setCipherSuites(String cipherSuites) {
		this.cipherSuites = cipherSuites;
	}

	/**
	 * The file of certificate revocation lists to check peers against.
	 */
	public void setCRLsFile(String crlsFile) {
		this.crlsFile = crlsFile;
	}

	public void setKeyStoreFile(String keyStoreFile) {
		this.keyStoreFile = keyStoreFile;
	}

	public void setKeyStorePassphrase(String keyStorePassphrase) {
		this.keyStorePassphrase = keyStorePassphrase;
	}

	public void setKeyStoreKeyPassphrase(String keyStoreKeyPassphrase) {
		this.keyStoreKeyPassphrase = keyStoreKeyPassphrase;
	}

	public void setKeyStoreType(String keyStoreType) {
		// A null type is ignored, so JKS or the previously set type remains.
		if (keyStoreType != null)
			this.keyStoreType = keyStoreType;
	}

	public void setKeyManagementAlgorithm(String keyManagementAlgorithm) {
		if (keyManagementAlgorithm != null)
			this.keyManagementAlgorithm = keyManagementAlgorithm;
	}

	public void setTrustStoreFile(String trustStoreFile) {
		this.trustStoreFile = trustStoreFile;
	}

	public void setTrustStorePassphrase(String trustStorePassphrase) {
		this.trustStorePassphrase = trustStorePassphrase;
	}

	public void setTrustStoreType(String trustStoreType) {
		if (trustStoreType != null)
			this.trustStoreType = trustStoreType;
	}

	public void setTrustManagementAlgorithm(String trustManagementAlgorithm) {
		if (trustManagementAlgorithm != null)
			this.trustManagementAlgorithm = trustManagementAlgorithm;
	}

	/**
	 * Picks the configured key alias for this side of a connection.
	 */
	private static class AliasKeyManager implements X509KeyManager {
		private final X509KeyManager delegate;
		private final String alias;

		AliasKeyManager(X509KeyManager delegate, String alias) {
			this.delegate = delegate;
			this.alias = alias;
		}

		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return delegate.getClientAliases(keyType, issuers);
		}

		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			// Returns the configured alias whatever key types or issuers the peer asks for. The
			// delegate then supplies the chain and key for that alias.
			return alias;
		}

		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return delegate.getServerAliases(keyType, issuers);
		}

		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return alias;
		}

		/**
		 * The parameter alias hides the field here, so the delegate is asked for exactly the alias
		 * JSSE passes in.
		 */
		public X509Certificate[] getCertificateChain(String alias) {
			return delegate.getCertificateChain(alias);
		}

		public PrivateKey getPrivateKey(String alias) {
			return delegate.getPrivateKey(alias);
		}
	}
}

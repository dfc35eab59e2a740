/*
 * Wraps the X509KeyManager of the key store for JSSE, fixing which key the server side presents,
 * while the client-side alias choice and every key and certificate lookup go to the wrapped
 * manager.
 */
package jeus.servlet.connection;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * A key manager that always presents the configured server key alias and hands everything else
 * to the key manager of the key store.
 */
public final class JSSEKeyManager implements X509KeyManager {
	private X509KeyManager delegate;
	private String serverKeyAlias;

	public JSSEKeyManager(X509KeyManager mgr, String serverKeyAlias) {
		this.delegate = mgr;
		this.serverKeyAlias = serverKeyAlias;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		// Ignores the key type, the issuers and the socket; the private key and chain for this
		// alias are then looked up through getPrivateKey and getCertificateChain, which both go to
		// the wrapped manager.
		return serverKeyAlias;
	}

	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		return delegate.chooseClientAlias(keyType, issuers, socket);
	}

	public X509Certificate[] getCertificateChain(String alias) {
		return delegate.getCertificateChain(alias);
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return delegate.getClientAliases(keyType, issuers);
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return delegate.getServerAliases(keyType, issuers);
	}

	public PrivateKey getPrivateKey(String alias) {
		return delegate.getPrivateKey(alias);
	}
}

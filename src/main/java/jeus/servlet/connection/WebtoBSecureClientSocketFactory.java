/*
 * Builds a JSSE client socket factory from the TLS settings of a connection descriptor and opens
 * secure connections with it. create must run before connect, because connect uses the factory
 * that create stores. create always loads the trust store, but loads the key store only when a key
 * store file is set. It then initializes an SSLContext of the configured protocol from those
 * managers. Both store streams are closed in finally, whether or not setup succeeds.
 */
package jeus.servlet.connection;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;

public class WebtoBSecureClientSocketFactory {
    private final ConnectionDescriptor connectionDescriptor;
    private javax.net.ssl.SSLSocketFactory jsseSslSocketFactory;

    WebtoBSecureClientSocketFactory(ConnectionDescriptor connectionDescriptor) {
        this.connectionDescriptor = connectionDescriptor;
    }

    public void create()
            throws IOException, KeyStoreException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyManagementException {
        // Opened before the try, so a missing trust store file throws here and there is nothing to
        // close yet.
        FileInputStream trustStoreFin = new FileInputStream(connectionDescriptor.getTrustStoreFile());
        FileInputStream keyStoreFin = null;
        try {
            if (connectionDescriptor.getKeyStoreFile() != null) {
                keyStoreFin = new FileInputStream(connectionDescriptor.getKeyStoreFile());
            }

            KeyStore trustStore = KeyStore.getInstance(connectionDescriptor.getTrustStoreType());
            // A null trust store password string would throw NullPointerException at toCharArray.
            trustStore.load(trustStoreFin, connectionDescriptor.getTrustStorePass().toCharArray());

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(connectionDescriptor.getTrustManagementAlgorithm());
            tmf.init(trustStore);

            KeyManagerFactory kmf = null;
            if (keyStoreFin != null) {
                KeyStore keyStore = KeyStore.getInstance(connectionDescriptor.getKeyStoreType());
                keyStore.load(keyStoreFin, connectionDescriptor.getKeyStorePass().toCharArray());

                kmf = KeyManagerFactory.getInstance(connectionDescriptor.getKeyManagementAlgorithm());
                // The key store password is reused as the key password, so the private keys must
                // be protected by the same password as the store.
                kmf.init(keyStore, connectionDescriptor.getKeyStorePass().toCharArray());

            }

            SSLContext ctx = SSLContext.getInstance(connectionDescriptor.getSslProtocol());
            // A null KeyManager array makes SSLContext fall back to the installed default key
            // manager. A null SecureRandom selects the default implementation.
            ctx.init((kmf != null) ? kmf.getKeyManagers() : null, tmf.getTrustManagers(), null);

            this.jsseSslSocketFactory = ctx.getSocketFactory();
        }
        finally {
            try {
                trustStoreFin.close();
            } catch (IOException ignored) {
            }
            if (keyStoreFin != null) {
                try {
                    keyStoreFin.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public java.net.Socket connect(String pHost, int pPort) throws IOException {
        // createSocket connects immediately; the TLS handshake runs on first I/O or on an explicit
        // startHandshake.
        return this.jsseSslSocketFactory.createSocket(pHost, pPort);
    }
}

/*
 * Builds a UnifiedTransportConfig for a server listener from its descriptor ListenerType, using
 * the transport factory registered as "unification". Plain listener settings are copied first.
 * Only when the listener has an ssl element is an SSLConfig assembled from the ServerSslType, with
 * each unset field falling back to a JeusSslProperties default and each configured password
 * decrypted through EncryptionUtil.
 */
package jeus.server.config;

import java.net.InetSocketAddress;

import jeus.descriptor.DomainDescriptorException;
import jeus.io.protocol.ssl.SSLConfig;
import jeus.security.base.DecryptionException;
import jeus.security.util.EncryptionUtil;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.unification.UnifiedTransportConfig;
import jeus.transport.unification.UnifiedTransportFactory;
import jeus.transport.unification.UnifiedTransportIoType;
import jeus.util.properties.JeusSslProperties;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ServerSslType;

/**
 *         The <code>TransportConfigHelper</code> is to create transport
 *         configuration from JEUS deployment descriptor.
 *
 */
public class TransportConfigHelper {
	public static UnifiedTransportConfig createTransportConfig(ListenerType listenerType)
			throws TransportException, DomainDescriptorException {
		// The casts assume the "unification" factory hands back UnifiedTransportFactory and
		// UnifiedTransportConfig instances.
		UnifiedTransportFactory transportFactory = (UnifiedTransportFactory) TransportFactory
				.getTransportFactory("unification");
		UnifiedTransportConfig config = (UnifiedTransportConfig) transportFactory.createTransportConfig();

		config.setName(listenerType.getName());
		config.setBackLog(listenerType.getBacklog());
		config.setReservedThreads(listenerType.getReservedThreadNum());
		// Integer division by 1000 truncates: a descriptor value of 2500 becomes 2, and anything
		// below 1000 becomes 0.
		config.setReadTimeout(listenerType.getReadTimeout() / 1000);

		config.setSelectTimeout(listenerType.getSelectTimeout());

		// The keep-alive timeout is pushed only when present, so an unset element leaves the
		// config's own value in place.
		if (listenerType.isSetKeepAliveTimeout()) {
			config.setKeepAliveTimeout(listenerType.getKeepAliveTimeout());
		}

		config.setPort(listenerType.getListenPort());
		// Without a listen address, the host name becomes the text form of the wildcard address
		// held by an InetSocketAddress built on port 0.
		config.setHostName(listenerType.isSetListenAddress() ? listenerType.getListenAddress()
				: new InetSocketAddress(0).getAddress().getHostAddress());

		config.setSelectors(listenerType.getSelectors());
		config.setUseDualSelector(listenerType.getUseDualSelector());
		config.setIoType(listenerType.getUseNio().booleanValue() ? UnifiedTransportIoType.NON_BLOCKING
				: UnifiedTransportIoType.BLOCKING);

		if (listenerType.isSetSsl()) {
			ServerSslType sslType = listenerType.getSsl();
			SSLConfig sslConfig = new SSLConfig();

			// Matching ignores case: "true" or "TRUE" gives NEED, "want" gives WANT, and any other
			// value, such as "false", leaves the SSLConfig's client-auth setting untouched.
			if (sslType.isSetClientAuth()) {
				if (sslType.getClientAuth().equalsIgnoreCase("true")) {
					sslConfig.setClientAuth(SSLConfig.ClientAuth.NEED);
				} else if (sslType.getClientAuth().equalsIgnoreCase("want")) {
					sslConfig.setClientAuth(SSLConfig.ClientAuth.WANT);
				}
			}

			sslConfig.setKeyAlias(sslType.getKeyAlias());
			sslConfig.setProtocol(sslType.getSslProtocol());
			sslConfig.setCipherSuites(sslType.getCipherSuite());
			sslConfig.setCRLsFile(sslType.getCrlFile());
			sslConfig.setKeyStoreFile(sslType.isSetKeystoreFile() ? sslType.getKeystoreFile()
					: JeusSslProperties.SSL_KEY_STORE_PATH);

			try {
				// Decryption happens here, so the SSLConfig receives plain-text passphrases, while
				// a JeusSslProperties default is used as it is.
				String keyStorePassword = sslType.isSetKeystorePass() ? EncryptionUtil.decryptPassword(sslType.getKeystorePass())
						: JeusSslProperties.SSL_KEY_STORE_PASSWORD;

				sslConfig.setKeyStorePassphrase(keyStorePassword);
				// When no key password is set, the key passphrase reuses the already decrypted
				// keystore password rather than a separate default.
				sslConfig.setKeyStoreKeyPassphrase(sslType.isSetKeystoreKeypassword()
						? EncryptionUtil.decryptPassword(sslType.getKeystoreKeypassword()) : keyStorePassword);
				sslConfig.setTrustStorePassphrase(sslType.isSetTruststorePass()
						? EncryptionUtil.decryptPassword(sslType.getTruststorePass())
						: JeusSslProperties.SSL_TRUST_STORE_PASSWORD);
			} catch (DecryptionException e) {
				// A failure in any of the three decryptions surfaces as this single exception, and
				// no SSLConfig is attached to the transport config.
				throw new DomainDescriptorException("[ERROR] Unable to decrypt the configured password.");
			}

			sslConfig.setKeyStoreType(
					sslType.isSetKeystoreType() ? sslType.getKeystoreType() : JeusSslProperties.SSL_KEY_STORE_TYPE);
			sslConfig.setKeyManagementAlgorithm(
					sslType.isSetKeyManagementAlgorithm() ? sslType.getKeyManagementAlgorithm()
							: JeusSslProperties.SSL_KEY_MANAGEMENT_ALGO);
			sslConfig.setTrustStoreFile(sslType.isSetTruststoreFile() ? sslType.getTruststoreFile()
					: JeusSslProperties.SSL_TRUST_STORE_PATH);
			sslConfig.setTrustStoreType(
					sslType.isSetTruststoreType() ? sslType.getTruststoreType() : JeusSslProperties.SSL_TRUST_STORE_TYPE);
			sslConfig.setTrustManagementAlgorithm(
					sslType.isSetTrustManagementAlgorithm() ? sslType.getTrustManagementAlgorithm()
							: JeusSslProperties.SSL_TRUST_MANAGEMENT_ALGO);

			config.setSSLConfig(sslConfig);
		}

		return config;
	}
}

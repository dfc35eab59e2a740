/*
 * A deprecated credential mapping service that maps a certificate credential to a subject name by
 * finding its alias in a JKS trust store. doCreate must run first to load the store, because
 * doGetSubjectName reads it. The handles method accepts only Certificate credentials.
 */
package jeus.security.impl.credmap;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.management.ObjectName;

import jeus.security.base.ServiceException;
import jeus.security.spi.CredentialMappingService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.NameAndPathUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.properties.JeusSslProperties;

@Deprecated
public class JKSCertificateCredentialMappingService extends CredentialMappingService {
	private KeyStore trustStore;

	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
		try {
			// A truststore property takes precedence over the SSL default path. When both are
			// absent, the path is built from the base security directory, then the domain name,
			// then "truststore".
			String filename = getProperty("truststore") != null ? getProperty("truststore") : JeusSslProperties.SSL_TRUST_STORE_PATH;
			// The property value is decrypted before use, and a null result falls back to the SSL
			// default password.
			String passwordFromProperty = EncryptionUtil.decryptPassword(getProperty("truststore-password"));
			String truststorepwd = passwordFromProperty != null ? passwordFromProperty : JeusSslProperties.SSL_TRUST_STORE_PASSWORD;
			if (filename == null) {
				String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
				filename = baseDir +
						NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName()) +
						"truststore";
			}
			FileInputStream fis = new FileInputStream(filename);
			try {
				trustStore = KeyStore.getInstance("JKS");
				trustStore.load(fis, truststorepwd.toCharArray());
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			// Any failure, from opening the file to a wrong password, is rethrown as a
			// ServiceException that names this class.
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._32,
					this.getClass().getName()), e);
		}
	}

	protected void doDestroy() {
	}

	public void doRegisterMBean(ObjectName parent) {

	}

	protected String doGetSubjectName(Object credential) throws ServiceException, jeus.security.base.SecurityException {
		try {
			// KeyStore returns the alias of an entry whose certificate matches, or null when none
			// does.
			return trustStore.getCertificateAlias((Certificate) credential);
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._72), e);
		}
	}

	protected boolean handles(Object credential) {
		return credential instanceof Certificate;
	}
}

/*
 * Verifies a proof subject's passwords against reference passwords after passing each reference
 * password through a configurable credential factory. doCreate builds and configures the factory
 * from service properties. doVerifyCredentials then locks the shared factory, feeds in each
 * reference password and takes back the factory's output. It returns on the first proof password
 * that output implies, and throws SecurityException if none matches.
 */
package jeus.security.impl.verification;

import java.util.Iterator;

import javax.management.ObjectName;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.CustomPasswordFactory;
import jeus.security.resource.Password;
import jeus.security.spi.CredentialVerificationService;
import jeus.security.util.InstanceMaker;

public class CustomPasswordVerificationService extends CredentialVerificationService {

	/**
	 * Only doCreate assigns this, so verification depends on doCreate having run; all verifying
	 * threads share it, which is why each conversion locks on it.
	 */
	private CredentialFactory credFactory;
	private Password passwordImpl;
	/**
	 * Name of the factory property that is reset after each conversion; defaults to password.
	 */
	private String passwordPropertyKey;

	protected void doVerifyCredentials(Subject refSub, Subject proofSub) throws ServiceException, jeus.security.base.SecurityException {
		for (Iterator refs = refSub.getPrivateCredentials(Password.class).iterator(); refs.hasNext();) {
			Password ref = (Password) refs.next();
			// the shared factory converts the stored password into its hashed/encoded form
			synchronized (credFactory) {
				((CustomPasswordFactory)credFactory).setPassword(ref.getPassword());
				try {
					ref = (Password) credFactory.getCredential();
				} catch (CredentialFactoryException cfe) {
					// A reference password the factory cannot convert is skipped, and the finally
					// block still runs before the loop moves on.
					continue;
				} finally {
					// Runs on success and failure alike while the lock is still held, so the next
					// conversion starts from a reset property.
					credFactory.setProperty(passwordPropertyKey, "");
				}
			}
			for (Iterator proofs = proofSub.getPrivateCredentials(Password.class).iterator(); proofs.hasNext();) {
				Password proof = (Password) proofs.next();
				if (ref.implies(proof)) {
					return;
				}
			}
		}
		throw new jeus.security.base.SecurityException();
	}

	protected boolean handles(Subject refSubject, Subject proofSubject) {
		return (refSubject != null && refSubject.getPrivateCredentials(Password.class).size() > 0
			&& proofSubject != null && proofSubject.getPrivateCredentials(Password.class).size() > 0);
	}

	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
		String hashAlgorithm = getProperty("hash-algorithm", "none");
		String encoding = getProperty("encoding", "base64");
		String hashCharset = getProperty("hash-charset");
		// The configured class must be a CustomPasswordFactory, because doVerifyCredentials casts
		// the instance to that type.
		String cfClazz = getProperty("credential-factory-classname", "jeus.security.resource.CustomPasswordFactory");
		passwordPropertyKey = getProperty("password-keyname", "password");
		try {
			credFactory = (CredentialFactory) InstanceMaker.makeInstance(cfClazz, null);
			credFactory.setProperty("hash-algorithm", hashAlgorithm);
			credFactory.setProperty("encoding", encoding);
			// An absent or empty hash-charset is not passed to the factory at all.
			if (hashCharset != null && !hashCharset.equals("")) {
				credFactory.setProperty("hash-charset", hashCharset);
			}
		} catch (Exception e) {
			// A ServiceException raised while creating the factory passes through unchanged; any
			// other exception is wrapped with the class name.
			if (e instanceof ServiceException) {
				throw (ServiceException) e;
			}
			throw new ServiceException("Failed to create the credential factory " + cfClazz, e);
		}
	}

	protected void doDestroy() {
	}

	public void doRegisterMBean(ObjectName parent) {};
}

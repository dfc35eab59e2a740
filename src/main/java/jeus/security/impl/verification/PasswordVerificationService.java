/*
 * Verifies Password credentials by direct comparison, with no hashing or encoding of the stored
 * values. The proof passes if any reference password implies any of its passwords; otherwise
 * SecurityException is thrown. The lifecycle hooks do nothing.
 */
package jeus.security.impl.verification;

import java.util.Iterator;

import javax.management.ObjectName;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.security.spi.CredentialVerificationService;

/**
 * PasswordVerificationService verifies Password credentials.
 *
 * @see jeus.security.resource.Password
 */
public class PasswordVerificationService extends CredentialVerificationService {

	/**
	 * Tries every reference and proof pair, so the work grows with the product of the two counts;
	 * the first implying pair ends the search.
	 */
	protected void doVerifyCredentials(Subject refSub, Subject proofSub) throws ServiceException, jeus.security.base.SecurityException {
		for (Iterator refs = refSub.getPrivateCredentials(Password.class).iterator(); refs.hasNext();) {
			Password ref = (Password) refs.next();
			for (Iterator proofs = proofSub.getPrivateCredentials(Password.class).iterator(); proofs.hasNext();) {
				Password proof = (Password) proofs.next();
				if (ref.implies(proof)) {
					return;
				}
			}
		}
		throw new jeus.security.base.SecurityException();
	}

	/**
	 * Both subjects must be non-null and each must hold at least one Password private credential.
	 */
	protected boolean handles(Subject refSubject, Subject proofSubject) {
		return (refSubject != null && refSubject.getPrivateCredentials(Password.class).size() > 0
			&& proofSubject != null && proofSubject.getPrivateCredentials(Password.class).size() > 0);
	}

	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
	}

	protected void doDestroy() {
	}

	public void doRegisterMBean(ObjectName parent) {};
}

/*
 * Takes part only when the reference subject holds at least one Password and the proof subject at
 * least one DigestCredential, both among private credentials. Verification tries every pairing of
 * a digest credential with a password. It returns at the first pair that verifies, and throws
 * SecurityException when none does.
 */
package jeus.security.impl.verification;

import java.util.Iterator;

import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.security.resource.PasswordWithMD5Factory;
import jeus.security.spi.CredentialVerificationService;

/**
 * Verifies the answer of an HTTP digest login against the passwords of the subject.
 *
 * @see jeus.security.resource.PasswordWithMD5Factory
 */
public class PasswordWithMD5VerificationService extends CredentialVerificationService {
    protected boolean handles(Subject refSubject, Subject proofSubject) {
        return refSubject != null && refSubject.getPrivateCredentials(Password.class).size() > 0
                && proofSubject != null
                && proofSubject.getPrivateCredentials(PasswordWithMD5Factory.DigestCredential.class).size() > 0;
    }

    protected void doVerifyCredentials(Subject refSub, Subject proofSub) throws ServiceException, SecurityException {
        // The reference subject's principal name, or null when it has none. It is passed to verify
        // as is.
        String user = refSub.getPrincipal() == null ? null : refSub.getPrincipal().getName();
        for (Iterator proofs = proofSub.getPrivateCredentials(PasswordWithMD5Factory.DigestCredential.class).iterator(); proofs.hasNext();) {
            PasswordWithMD5Factory.DigestCredential proof = (PasswordWithMD5Factory.DigestCredential) proofs.next();
            for (Iterator refs = refSub.getPrivateCredentials(Password.class).iterator(); refs.hasNext();) {
                // Each digest is checked against the plain text of each stored password. For
                // example, two proofs and three passwords allow up to six verify calls.
                if (proof.verify(user, ((Password) refs.next()).getPlainPassword())) {
                    return;
                }
            }
        }
        // Reached only when no pair verified, including when the proof set was empty at this
        // point.
        throw new SecurityException("Digest authentication failed for " + user);
    }

    protected void doCreate() {
    }

    protected void doDestroy() {
    }
}

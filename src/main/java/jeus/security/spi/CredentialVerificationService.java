package jeus.security.spi;

import java.util.Iterator;

import jeus.security.base.Domain;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

/**
 * Verifies that the credentials of a proof subject (given at login) prove the reference subject
 * (of the repository), e.g. a password or a certificate.
 */
public abstract class CredentialVerificationService extends Service {
    public final Class getType() {
        return CredentialVerificationService.class;
    }

    /** Whether this service knows the kind of credentials the two subjects carry. */
    protected abstract boolean handles(Subject refSubject, Subject proofSubject);

    /** Returns when the proof is good, throws a SecurityException otherwise. */
    protected abstract void doVerifyCredentials(Subject refSubject, Subject proofSubject) throws ServiceException, SecurityException;

    /**
     * The proof is good when a service of the domain that handles the two subjects accepts it.
     * With no such service the proof fails.
     */
    public static void verifyCredentials(Subject refSubject, Subject proofSubject) throws ServiceException, SecurityException {
        SecurityException failure = null;
        for (Iterator iter = Domain.getCurrentDomain().getServices(CredentialVerificationService.class).iterator(); iter.hasNext();) {
            CredentialVerificationService s = (CredentialVerificationService) iter.next();
            if (!s.handles(refSubject, proofSubject)) {
                continue;
            }
            try {
                s.doVerifyCredentials(refSubject, proofSubject);
                return;
            } catch (SecurityException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
        throw new SecurityException("Failed to verify credentials: no credential verification service handles the credentials of "
                + (proofSubject == null ? null : proofSubject.getPrincipal()));
    }
}

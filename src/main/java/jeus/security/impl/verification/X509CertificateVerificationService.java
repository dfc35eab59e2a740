/*
 * Takes part whenever the proof subject presents an X509Certificate as a public credential, even
 * without a reference subject. The presented certificates are checked one by one. The first
 * certificate that is outside its validity period, or outside the reference set, ends verification
 * with a SecurityException.
 */
package jeus.security.impl.verification;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.CredentialVerificationService;

/**
 * Verifies the client certificates a subject presents: each must be valid now and, when the
 * reference subject holds certificates, be one of them.
 */
public class X509CertificateVerificationService extends CredentialVerificationService {
    protected boolean handles(Subject refSubject, Subject proofSubject) {
        return proofSubject != null && proofSubject.getPublicCredentials(X509Certificate.class).size() > 0;
    }

    protected void doVerifyCredentials(Subject refSub, Subject proofSub) throws ServiceException, SecurityException {
        // With no reference subject, or no certificates in it, only the validity period is
        // checked.
        Set references = refSub == null ? null : refSub.getCredentials(X509Certificate.class);
        for (Iterator iter = proofSub.getPublicCredentials(X509Certificate.class).iterator(); iter.hasNext();) {
            X509Certificate cert = (X509Certificate) iter.next();
            try {
                // Checks against the current time; an expired or not yet valid certificate fails.
                cert.checkValidity();
            } catch (Exception e) {
                throw new SecurityException("The certificate of " + cert.getSubjectX500Principal() + " is not valid: " + e.getMessage(), e);
            }
            // contains uses X509Certificate equality, which compares the encoded forms. A reissued
            // certificate with the same subject is therefore not a match.
            if (references != null && !references.isEmpty() && !references.contains(cert)) {
                throw new SecurityException("The certificate of " + cert.getSubjectX500Principal() + " is not a certificate of the subject");
            }
        }
    }

    protected void doCreate() {
    }

    protected void doDestroy() {
    }
}

/*
 * Checks the X509Certificate public credentials of the proof subject against the X509Certificates
 * of the reference subject. doVerifyCredentials hands each proof certificate to
 * compareX509Certificate, which compares serialized bytes through compareBinary. A self-issued
 * match must also verify against the reference key. The first match returns normally, and
 * otherwise SecurityException is thrown; the create, destroy and MBean registration hooks do
 * nothing.
 */
package jeus.security.impl.verification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.management.ObjectName;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Certificate;
import jeus.security.spi.CredentialVerificationService;
import jeus.security.util.Arrays;

/**
 * Accepts a proof certificate only if it serializes byte for byte like a reference certificate and,
 * when self-issued, its signature verifies with that reference certificate's public key.
 */
public class JeusCertificateVerificationService extends CredentialVerificationService {

    protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
    }

    protected void doDestroy() {
    }

    public void doRegisterMBean(ObjectName parent) {
    };

    /**
     * Accepts Certificate as well as X509Certificate credentials here, but a proof holding only
     * Certificate credentials finds nothing to compare in doVerifyCredentials and is rejected; the
     * reference subject is not examined.
     */
    protected boolean handles(Subject refSubject, Subject proofSubject) {
        return (proofSubject != null && ((proofSubject.getPublicCredentials(Certificate.class).size() > 0) || (proofSubject
                .getPublicCredentials(X509Certificate.class).size() > 0)));
    }

    protected void doVerifyCredentials(Subject refSub, Subject proofSub) throws ServiceException, jeus.security.base.SecurityException {
        for (Iterator iter = proofSub.getPublicCredentials(X509Certificate.class).iterator(); iter.hasNext();) {
            // Every X509Certificate public credential of the proof subject is compared.
            X509Certificate cert = (X509Certificate) iter.next();
            if (compareX509Certificate(refSub, cert))
                return;
        }
        // Reached when the proof has no X509Certificate credentials or none of them matched.
        throw new jeus.security.base.SecurityException();
    }

    /**
     * Returns true for the first reference certificate that matches. A serialization or signature
     * failure against one reference is printed and the loop moves on to the next, so that
     * reference never counts as a match.
     */
    private boolean compareX509Certificate(Subject refSub, X509Certificate cert) {
        for (Iterator iter = refSub.getPublicCredentials(X509Certificate.class).iterator(); iter.hasNext();) {
            X509Certificate refCert = (X509Certificate) iter.next();
            try {
                // Binary equality is checked first; a self-issued certificate, the only one its own
                // key signs, must also pass the signature check for a match.
                if (compareBinary(refCert, cert)) {
                    if (cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal()))
                        cert.verify(refCert.getPublicKey());
                    return true;
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uses Java object serialization into buffers that start at 4096 bytes and grow as needed,
     * then compares the two arrays; an IOException from writing goes to the caller.
     */
    private boolean compareBinary(X509Certificate refCert, X509Certificate cert) throws IOException {
        ByteArrayOutputStream bytesOutputRef = new ByteArrayOutputStream(4096);
        ObjectOutputStream outputRef = new ObjectOutputStream(bytesOutputRef);
        outputRef.writeObject(refCert);
        outputRef.flush();
        outputRef.close();
        byte[] refCertBytes = bytesOutputRef.toByteArray();

        ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream(4096);
        ObjectOutputStream output = new ObjectOutputStream(bytesOutput);
        output.writeObject(cert);
        output.flush();
        output.close();
        byte[] certBytes = bytesOutput.toByteArray();

        return Arrays.compareByteArrays(refCertBytes, certBytes);
    }
}

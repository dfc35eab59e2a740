/*
 * Verifies certificates by scanning every public credential of the proof subject and keeping only
 * X509Certificate instances. Each is matched against the reference subject's X509 credentials:
 * compareX509Certificate compares serialized forms through compareBinary and checks the signature
 * of a self-issued match with the reference key. The first success returns, and otherwise
 * SecurityException is thrown; the lifecycle and MBean hooks are empty.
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

/**
 * Matches a presented certificate against reference certificates by serialized bytes, then a
 * self-issued one by signature.
 */
public class SunCertificateVerificationService extends CredentialVerificationService {

  protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
  }

  protected void doDestroy() {
  }

  public void doRegisterMBean(ObjectName parent) {
  };

  /**
   * Only Certificate public credentials on the proof subject qualify; the reference subject is not
   * examined.
   */
  protected boolean handles(Subject refSubject, Subject proofSubject) {
    return (proofSubject != null && (proofSubject.getPublicCredentials(Certificate.class).size() > 0));
  }

  protected void doVerifyCredentials(Subject refSub, Subject proofSub) throws ServiceException, jeus.security.base.SecurityException {
    for (Iterator iter = proofSub.getPublicCredentials().iterator(); iter.hasNext();) {
      // Public credentials of the proof subject that are not X509Certificates are skipped.
      Object credential = iter.next();
      if (!(credential instanceof X509Certificate))
        continue;
      X509Certificate cert = (X509Certificate) credential;
      if (compareX509Certificate(refSub, cert))
        return;
    }
    throw new jeus.security.base.SecurityException();
  }

  private boolean compareX509Certificate(Subject refSub, X509Certificate cert) {
    // Reference certificates come from getCredentials, whereas the proof side reads
    // getPublicCredentials.
    for (Iterator iter = refSub.getCredentials(X509Certificate.class).iterator(); iter.hasNext();) {
      X509Certificate refCert = (X509Certificate) iter.next();
      try {
        if (compareBinary(refCert, cert)) {
          // Equal to the reference certificate, so its key is the presented one's; only a
          // self-issued certificate is signed by it, a CA-issued one is accepted by the match.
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
   * Compares the two certificates' Java-serialized bytes one by one; an IOException goes to the
   * caller.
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

    // Checking lengths first means the loop below only ever indexes arrays of equal size.
    if (refCertBytes.length != certBytes.length)
      return false;

    for (int i = 0; i < certBytes.length; i++) {
      if (refCertBytes[i] != certBytes[i])
        return false;
    }

    return true;
  }
}

package jeus.ejb.interop.csi.login;

import java.io.Serializable;
import java.security.cert.X509Certificate;

/**
 * The certificate chain a CSIv2 client identifies itself with; kept among the public
 * credentials of the client's subject.
 */
public class X509CertificateCredential implements Serializable {
    private static final long serialVersionUID = 1L;
    private final X509Certificate[] certChain;

    public X509CertificateCredential(X509Certificate[] certChain) {
        this.certChain = certChain == null ? new X509Certificate[0] : certChain;
    }

    public X509Certificate[] getX509CertificateChain() {
        return certChain.clone();
    }

    /** Whether the chain holds the certificate. */
    public boolean contains(X509Certificate cert) {
        for (int i = 0; i < certChain.length; i++)
            if (certChain[i].equals(cert))
                return true;
        return false;
    }

    public boolean equals(Object o) {
        return o instanceof X509CertificateCredential
                && java.util.Arrays.equals(certChain, ((X509CertificateCredential) o).certChain);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(certChain);
    }
}

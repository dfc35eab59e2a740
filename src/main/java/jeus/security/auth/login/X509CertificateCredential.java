/*
 * Wraps an X.509 certificate chain as a credential. Two credentials are equal when their chains
 * hold equal certificates in the same order.
 */
package jeus.security.auth.login;

import java.security.cert.X509Certificate;

public class X509CertificateCredential {
    private X509Certificate[] certChain;
    /**
     * This is the sum of the certificates' hash codes, computed once in the constructor. The chain
     * array is stored as passed, so later changes to it do not update this sum.
     */
    private int hashCode=0;

    public X509Certificate[] getCertChain() {return certChain;}

    public X509CertificateCredential(X509Certificate[] certChain) {
        this.certChain = certChain;
        for (int i = 0; i < certChain.length; i++)
            hashCode += certChain[i].hashCode();
    }
    public X509Certificate[] getX509CertificateChain() {
        return this.certChain;
    }

    public boolean equals(Object o) {
        if (o instanceof X509CertificateCredential) {
            X509CertificateCredential pc =  (X509CertificateCredential)o;
            X509Certificate[] certs = pc.getX509CertificateChain();
            if (certs.length != certChain.length)
                return false;
            for (int i = 0; i < certs.length; i++) {
                if (! certs[i].equals(certChain[i]))
                    return false;
            }
            return true;
        } else
            return false;
    }

    public int hashCode() {return this.hashCode;}

    /** Check to see if the input certificate exists in the certificate
     * chain for this public certificate credential.
     */
    public boolean contains (X509Certificate cert) {
        // Compares cert with every position in the chain, not only the first, using equals.
        for (int i = 0; i < certChain.length; i++)
            if (certChain[i].equals(cert))
                return true;
        return false;
    }
}

/*
 * Builds a CA-issued certificate with the running JDK's keytool in a temporary folder. It then
 * checks that two certificate verification services accept a subject whose only public credential
 * is that certificate when the reference subject holds the same one. Each test makes its own
 * keystore, and keytool runs as separate processes, so the timeouts cover process starts and key
 * generation.
 */
package jeus.security.impl.verification;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import jeus.security.base.Subject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A presented certificate equal to a reference certificate matches, also when a CA issued it.
 */
public class SunCertificateVerificationServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test(timeout = 120000)
    public void caIssuedCertificateEqualToTheReferenceMatches() throws Exception {
        X509Certificate cert = caIssuedCertificate(dir.getRoot());
        // Nothing is asserted, so the test passes only if this call returns without throwing.
        new SunCertificateVerificationService().doVerifyCredentials(subject(cert), subject(cert));
    }

    @Test(timeout = 120000)
    public void twinServiceMatchesTheCaIssuedCertificateToo() throws Exception {
        X509Certificate cert = caIssuedCertificate(dir.getRoot());
        new JeusCertificateVerificationService().doVerifyCredentials(subject(cert), subject(cert));
    }

    /**
     * Wraps the certificate as the only public credential of an otherwise empty subject, the form
     * both services receive here.
     */
    private static Subject subject(X509Certificate cert) {
        Subject subject = new Subject();
        subject.getPublicCredentials().add(cert);
        return subject;
    }

    /** A certificate for CN=user that keytool signs with the key of CN=ca. */
    private static X509Certificate caIssuedCertificate(File dir) throws Exception {
        // All files live in the per-test folder, so each test starts with no alias already in the
        // keystore.
        String store = new File(dir, "ks.jks").getPath();
        String req = new File(dir, "user.csr").getPath();
        String cer = new File(dir, "user.cer").getPath();
        keytool(dir, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=ca", "-keystore", store);
        keytool(dir, "-genkeypair", "-alias", "user", "-keyalg", "RSA", "-dname", "CN=user", "-keystore", store);
        // The user's request is then signed with the ca key, so the resulting certificate's issuer
        // is CN=ca rather than the self-signed CN=user.
        keytool(dir, "-certreq", "-alias", "user", "-file", req, "-keystore", store);
        keytool(dir, "-gencert", "-alias", "ca", "-infile", req, "-outfile", cer, "-keystore", store);
        FileInputStream in = new FileInputStream(cer);
        try {
            // Reads the certificate that the -gencert step wrote.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            in.close();
        }
    }

    private static void keytool(File dir, String... args) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        pb.command().addAll(java.util.Arrays.asList(args));
        // Store type and both passwords are appended to every call, so keytool never needs to
        // prompt on its standard input.
        pb.command().addAll(java.util.Arrays.asList("-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit"));
        // Output and errors go to keytool.txt, which each call overwrites, so only the last call's
        // output remains.
        Process p = pb.redirectErrorStream(true).redirectOutput(new File(dir, "keytool.txt")).start();
        // Each step reads files the previous step wrote, which is why the call waits, up to 60
        // seconds, for keytool to end.
        p.waitFor(60, TimeUnit.SECONDS);
    }
}

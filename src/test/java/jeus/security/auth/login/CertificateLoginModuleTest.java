/*
 * Generates a fresh RSA key pair with the JDK keytool in a temporary JKS keystore and loads its
 * self-signed certificate. It registers the certificate as a public credential with
 * JeusSecurityManager, then logs in a CertificateLoginModule built over an empty JAAS Subject with
 * it.
 */
package jeus.security.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;

import jeus.security.JeusSecurityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * After a certificate login the module gives back the certificate of the subject.
 */
public class CertificateLoginModuleTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test(timeout = 60000)
    public void getCertAfterLoginGivesTheCertificate() throws Exception {
        File store = new File(dir.getRoot(), "keystore");
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "c", "-keyalg", "RSA", "-dname", "CN=c", "-storetype", "JKS",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).redirectOutput(new File(dir.getRoot(), "keytool.txt")).start();
        // The exit value is not checked; if keytool failed, opening the store below throws
        // instead. Waiting at most 50 seconds keeps the whole test inside its 60 second timeout.
        p.waitFor(50, TimeUnit.SECONDS);
        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(store);
        try {
            ks.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        X509Certificate cert = (X509Certificate) ks.getCertificate("c");
        // The certificate is registered before the module logs in with that same instance.
        JeusSecurityManager.addPublicCredentials(new X509CertificateCredential(new X509Certificate[]{cert}));

        CertificateLoginModule module = new CertificateLoginModule(new Subject());
        assertTrue(module.login(cert));
        // assertEquals uses X509Certificate equals, which compares the encoded forms.
        assertEquals(cert, module.getCert());
    }
}

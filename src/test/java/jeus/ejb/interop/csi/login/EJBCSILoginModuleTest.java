/*
 * Before the class runs, keytool creates a JKS keystore with one RSA key pair under alias client,
 * and the system properties the login module reads are pointed at it. The test then checks that
 * each login and commit adds exactly one X.509 certificate credential to a fresh subject. The
 * properties are cleared once the class finishes.
 */
package jeus.ejb.interop.csi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CSIv2 client login module over a keystore made here with the JDK's keytool: the
 * certificate named by jeus.ejb.csi.certalias goes into the subject of each login.
 */
public class EJBCSILoginModuleTest {
    @BeforeClass
    public static void makeKeystore() throws Exception {
        File keystore = new File(Files.createTempDirectory("csi").toFile(), "keystore");
        // keytool is taken from the running JDK's java.home, so no PATH lookup is needed; its
        // error output is merged into standard output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=client", "-storetype", "JKS",
                "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        // The merged output is drained to end of stream so keytool cannot block on a full pipe
        // before waitFor.
        while (p.getInputStream().read() != -1) {
        }
        // A non-zero exit means the keystore was not created, and the whole class fails here.
        assertEquals(0, p.waitFor());
        System.setProperty("jeus.security.keystore", keystore.getPath());
        System.setProperty("jeus.security.keypass", "changeit");
        System.setProperty("jeus.ejb.csi.certalias", "client");
    }

    @AfterClass
    public static void clearProperties() {
        // Cleared so that later test classes in the same JVM do not see the temporary keystore.
        System.clearProperty("jeus.security.keystore");
        System.clearProperty("jeus.security.keypass");
        System.clearProperty("jeus.ejb.csi.certalias");
    }

    @Test
    public void everyCertificateLoginFindsTheCertificate() throws Exception {
        // Two rounds, each with a new module and subject, show that the certificate is found on
        // every login, not only the first.
        for (int i = 0; i < 2; i++) {
            Subject subject = new Subject();
            EJBCSILoginModule module = new EJBCSILoginModule();
            module.initialize(subject, null, null, null);
            assertTrue(module.login());
            assertTrue(module.commit());
            // Exactly one credential: the certificate is added once per commit.
            assertEquals(1, subject.getPublicCredentials(X509CertificateCredential.class).size());
            module.logout();
        }
    }
}

/*
 * Checks that identity assertion by subject key identifier tells two certificates apart. keytool
 * runs as a child process and writes two RSA key pairs into one JKS store in a temporary folder.
 * The test then loads the store, configures a DefaultIdentityAssertionService with the SKI
 * attribute type, and requires that the two certificates map to unequal identities.
 */
package jeus.security.impl.atn;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Identity assertion by the subject key identifier of a certificate.
 */
public class DefaultIdentityAssertionServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Key identifiers that differ only in bytes that are not text give different users. */
    @Test(timeout = 120000)
    public void distinctKeyIdentifiersGiveDistinctUsers() throws Exception {
        // Both key pairs go into this one store, so a single load below yields both certificates.
        String store = new File(dir.getRoot(), "ks.jks").getPath();
        keytool("-genkeypair", "-alias", "a", "-keyalg", "RSA", "-dname", "CN=a", "-ext", "2.5.29.14=04:03:80:ff:41", "-keystore", store);
        keytool("-genkeypair", "-alias", "b", "-keyalg", "RSA", "-dname", "CN=b", "-ext", "2.5.29.14=04:03:81:fe:41", "-keystore", store);
        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(store);
        try {
            // The password must match the -storepass that keytool() appends to every call.
            ks.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }

        DefaultIdentityAssertionService service = new DefaultIdentityAssertionService();
        // Points at a file the test never creates in the temporary folder.
        service.setProperty("filename-cert-user-map", new File(dir.getRoot(), "no-map.xml").getPath());
        service.setProperty("cert-attr-type", "SKI");
        // Properties are set before create(), which reads them.
        service.create();
        assertFalse(service.doIdentity(ks.getCertificate("a")).equals(service.doIdentity(ks.getCertificate("b"))));
    }

    private void keytool(String... args) throws Exception {
        // Uses keytool from the running JRE's bin directory, so the test does not depend on PATH.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        pb.command().addAll(java.util.Arrays.asList(args));
        pb.command().addAll(java.util.Arrays.asList("-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit"));
        // Output and errors go to one file, so an unread pipe cannot fill up and block keytool.
        Process p = pb.redirectErrorStream(true).redirectOutput(new File(dir.getRoot(), "keytool.txt")).start();
        // Waits at most 60 seconds per call. The exit value is not read.
        p.waitFor(60, TimeUnit.SECONDS);
    }
}

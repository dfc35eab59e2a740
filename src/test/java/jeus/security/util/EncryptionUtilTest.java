/*
 * Initializes the encryption utility on a temporary folder and round-trips one password through
 * several ciphers, both bare and in the "{algorithm}value" form, and through Password checks. It
 * then reinitializes on the same folder to show the stored keys are reused, compares a SHA digest
 * with a fixed value, and shows that an unknown algorithm and decrypting a digest raise errors.
 * Values without a known algorithm prefix pass through decryptPassword unchanged.
 */
package jeus.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tmax.jce.provider.TmaxProvider;

import jeus.security.base.DecryptionException;
import jeus.security.base.EncryptionException;
import jeus.security.resource.Password;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The password encryption of the configuration files ("{algorithm}value"), with the secret keys
 * of the node's security.key.
 */
public class EncryptionUtilTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void passwordsGoThroughEveryAlgorithm() throws Exception {
        // Only this first init names a provider; the later calls give just the folder.
        EncryptionUtil.init(dir.getRoot().getAbsolutePath(), new TmaxProvider());
        String[] ciphers = {"base64", "DES", "DESede", "AES"};
        for (int i = 0; i < ciphers.length; i++) {
            String encoded = EncryptionUtil.encode(ciphers[i], "jeus secret");
            // Even for base64, the encoded text must not contain the plain text.
            assertFalse(ciphers[i], encoded.contains("jeus secret"));
            assertEquals(ciphers[i], "jeus secret", EncryptionUtil.decryptPassword("{" + ciphers[i] + "}" + encoded));
            // a stored password proves what decrypts to it
            assertTrue(ciphers[i], new Password(ciphers[i], encoded).implies(new Password("jeus secret")));
        }
        // After the loop the key file exists in the folder, which the reinitialization below
        // depends on.
        assertTrue(new java.io.File(dir.getRoot(), "security.key").exists());

        // the keys are kept: a new start decrypts what the last one encrypted
        String aes = EncryptionUtil.encode("AES", "again");
        // Reinitializing on the same folder must load the saved keys; new keys would fail the
        // decode below.
        EncryptionUtil.init(dir.getRoot().getAbsolutePath());
        assertEquals("again", EncryptionUtil.decode("AES", aes));

        String sha = EncryptionUtil.encode("SHA", "jeusadmin");
        // A digest of a fixed input is deterministic, so it can be compared with a fixed string.
        assertEquals("/PDSH6jVKR2G0YB4bX0AARYSoYk=", sha);
        assertTrue(Password.fromPasswordInfo("{SHA}" + sha).implies(new Password("jeusadmin")));
        assertFalse(Password.fromPasswordInfo("{SHA}" + sha).implies(new Password("jeus")));
        // A value with no brace prefix is returned as it is.
        assertEquals("plain", EncryptionUtil.decryptPassword("plain"));
    }

    @Test
    public void wrongAlgorithmsAndDigestsFail() throws Exception {
        EncryptionUtil.init(dir.getRoot().getAbsolutePath());
        try {
            EncryptionUtil.encode("ROT13", "x");
            fail("an unknown algorithm encrypted");
        } catch (EncryptionException expected) {
        }
        try {
            // SHA is a one-way digest, so decoding it must throw instead of returning.
            EncryptionUtil.decode("SHA", EncryptionUtil.encode("SHA", "x"));
            fail("a digest was decrypted");
        } catch (DecryptionException expected) {
        }
        // a value of an unknown algorithm is a plain password
        assertEquals("{ROT13}x", EncryptionUtil.decryptPassword("{ROT13}x"));
        // Without an algorithm, encryptPassword uses base64, as the expected prefix shows.
        assertEquals("{base64}" + Base64Coder.encode("pw"), EncryptionUtil.encryptPassword("pw"));
    }
}

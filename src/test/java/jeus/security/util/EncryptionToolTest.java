/*
 * Runs the encryption tool in a child JVM with the test's own JVM flags and class path, the
 * domains home pointing at a temporary folder, the given text on its standard input and its
 * combined output captured to a file. Each run waits up to 60 seconds and returns the exit code,
 * leaving the output in a field for the assertions. One test covers encrypting with a newly made
 * domain key, refusing an unknown algorithm, protecting the keys with a master password and
 * reusing them; the other checks that -convert exits with 1 on values that do not decrypt.
 */
package jeus.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The password encryption tool started as a program on the secret keys of a domain: it encrypts
 * with a key it makes, protects the keys with a master password read from the standard input, and
 * refuses an unknown algorithm and a wrong master password.
 */
public class EncryptionToolTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Holds the last run's output; it also serves as the assertion message, so a failure shows
     * what the tool printed.
     */
    private String output;

    private int run(String input, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // Passing the parent's JVM arguments on keeps the test run's system properties and agents
        // in the child.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        // Points the tool at the temporary folder, so the keys it writes land there.
        command.add("-Djeus.domains.home=" + dir.getRoot().getAbsolutePath());
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), EncryptionTool.class.getName()));
        command.addAll(Arrays.asList(args));
        File out = new File(dir.getRoot(), "out.txt");
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        // The input is written and the stream closed before waiting, so a tool that reads to the
        // end of its input sees that end instead of blocking.
        p.getOutputStream().write(input.getBytes("UTF-8"));
        p.getOutputStream().close();
        // Fails instead of hanging if the tool does not exit within 60 seconds, for example while
        // waiting for more input.
        assertTrue("the tool hung", p.waitFor(60, TimeUnit.SECONDS));
        output = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        return p.exitValue();
    }

    @Test(timeout = 240000)
    public void encryptsWithTheKeysOfTheDomain() throws Exception {
        new File(dir.getRoot(), "domain1").mkdirs();
        // Exit 0 with the decode marker shows the value was encrypted and decrypted back; the key
        // file under the domain's config/security shows where the key was made.
        assertEquals(output, 0, run("", "-domain", "domain1", "AES", "jeusadmin"));
        assertTrue(output, output.contains("[decode:jeusadmin]"));
        assertTrue(new File(dir.getRoot(), "domain1/config/security/security.key").exists());

        // An unknown algorithm must end with exit code 1 and be named in the output.
        assertEquals(output, 1, run("", "ROT13", "jeusadmin"));
        assertTrue(output, output.contains("ROT13"));

        // Two lines of input are given to -protect; later runs without -protect get one line, and
        // a wrong master password exits with 1.
        assertEquals(output, 0, run("mymaster\nmymaster\n", "-protect", "DESede", "jeusadmin"));
        assertTrue(output, output.contains("[decode:jeusadmin]"));
        assertEquals(output, 1, run("wrong\n", "DESede", "jeusadmin"));
        assertEquals(output, 0, run("mymaster\n", "DESede", "jeusadmin"));
        assertTrue(output, output.contains("[decode:jeusadmin]"));
    }

    @Test(timeout = 240000)
    public void aCipherTextThatDoesNotDecryptFailsTheConversion() throws Exception {
        new File(dir.getRoot(), "domain1").mkdirs();
        // 12 and 3 bytes: no block cipher decrypts them
        assertEquals(output, 1, run("", "-convert", "AES", "AAAAAAAAAAAAAAAA"));
        assertEquals(output, 1, run("", "-convert", "AES", "AAAA"));
        assertFalse(output, output.contains("NegativeArraySizeException"));
    }
}

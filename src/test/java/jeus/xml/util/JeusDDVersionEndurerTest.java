/*
 * Checks that JeusDDVersionEndurer.updateJeusDD rewrites an old jeus-web-dd file into the newer
 * layout and moves some settings into a properties file. It also checks that other files are left
 * alone, whether the target is the source itself or a separate file. The arguments are the source
 * path, the target path and the properties path.
 */
package jeus.xml.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class JeusDDVersionEndurerTest {
    /**
     * An old-style descriptor containing context-version, fast-deploy, distributable,
     * jsessionid-name and a default request encoding.
     */
    private static final String OLD_WEB_DD = "<?xml version=\"1.0\"?>\n"
            + "<jeus-web-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">\n"
            + "  <context-path>/hello</context-path>\n"
            + "  <context-version>2</context-version>\n"
            + "  <fast-deploy>true</fast-deploy>\n"
            + "  <session-config>\n"
            + "    <distributable>true</distributable>\n"
            + "    <session-cookie><jsessionid-name>MYSESSION</jsessionid-name></session-cookie>\n"
            + "  </session-config>\n"
            + "  <encoding><request-encoding><forced>UTF-8</forced><default>EUC-KR</default></request-encoding></encoding>\n"
            + "</jeus-web-dd>\n";

    @Test
    public void upgradesAnOldWebDescriptor() throws Exception {
        File dir = Files.createTempDirectory("ddupgrade").toFile();
        File dd = new File(dir, "jeus-web-dd.xml");
        Files.write(dd.toPath(), OLD_WEB_DD.getBytes("UTF-8"));
        File props = new File(dir, "deployment.properties");

        // Source and target are the same path, so the descriptor is converted in place. The
        // properties file does not exist beforehand.
        JeusDDVersionEndurer.updateJeusDD(dd.getPath(), dd.getPath(), props.getPath());

        String converted = new String(Files.readAllBytes(dd.toPath()), "UTF-8");
        assertFalse(converted.contains("context-version"));
        assertFalse(converted.contains("distributable"));
        // The jsessionid-name value must reappear in an element whose name ends in cookie-name.
        // The check matches any prefix on that name.
        assertTrue(converted.contains("cookie-name>MYSESSION<"));
        assertFalse(converted.contains("jsessionid-name"));
        assertTrue(converted.contains("<forced>UTF-8</forced>"));
        // The forced encoding is kept, and the default encoding EUC-KR is dropped.
        assertFalse(converted.contains("EUC-KR"));
        assertTrue(converted.contains("<context-path>/hello</context-path>"));

        Properties p = new Properties();
        FileInputStream in = new FileInputStream(props);
        p.load(in);
        in.close();
        // These values are moved into the properties. fast-deploy is checked only here and not for
        // absence from the XML.
        assertEquals("2", p.getProperty("context-version"));
        assertEquals("true", p.getProperty("fast-deploy"));
        assertEquals("true", p.getProperty("distributable"));
    }

    @Test
    public void leavesOtherFilesAlone() throws Exception {
        File dir = Files.createTempDirectory("ddupgrade").toFile();
        File other = new File(dir, "web.xml");
        Files.write(other.toPath(), "<web-app/>".getBytes("UTF-8"));
        // A null properties path is accepted for a file that is not a JEUS descriptor.
        JeusDDVersionEndurer.updateJeusDD(other.getPath(), other.getPath(), null);
        assertEquals("<web-app/>", new String(Files.readAllBytes(other.toPath()), "UTF-8"));
    }

    @Test
    public void leavesTheTargetOfAnotherFileAlone() throws Exception {
        File dir = Files.createTempDirectory("ddupgrade").toFile();
        File other = new File(dir, "web.xml");
        Files.write(other.toPath(), "<web-app/>".getBytes("UTF-8"));
        File target = new File(dir, "converted.xml");
        Files.write(target.toPath(), "<old/>".getBytes("UTF-8"));
        // The target already holds "<old/>" and must keep it, so a source that is not a JEUS
        // descriptor writes nothing to the target, not even a copy of itself.
        JeusDDVersionEndurer.updateJeusDD(other.getPath(), target.getPath(), null);
        assertEquals("<old/>", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }
}

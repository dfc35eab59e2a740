/*
 * Checks that a domain configured with the default audit service writes failed logins to its audit
 * log. The test copies the shipped configuration and replaces security-manager.xml with one for
 * SYSTEM_DOMAIN only, pointing the audit file into the temporary folder. It then logs in once with
 * a wrong password and once with the right one. It uninstalls and reads the log.
 */
package jeus.security.impl.auditlog;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A domain whose security-manager configuration names the default audit service writes the
 * failed logins of its subjects to its audit log.
 */
public class BasicAuditLogFileServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Runs even if an assertion fails midway, so no installed security leaks into later tests.
     */
    @After
    public void uninstall() throws Exception {
        SecurityTestSupport.uninstall();
    }

    @Test
    public void failedLoginsAreAudited() throws Exception {
        File root = dir.getRoot();
        SecurityTestSupport.copyShippedConfiguration(root);
        // Overwrites the copied security-manager.xml; every other copied file stays as shipped.
        FileWriter w = new FileWriter(new File(root, "security-manager.xml"));
        w.write("<security-manager xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><security-domains><security-domain>"
                + "<name>SYSTEM_DOMAIN</name><audit><default-audit-service><config-file>"
                + "<filename>audit.log</filename><filepath>" + root.getAbsolutePath() + "</filepath>"
                + "</config-file></default-audit-service></audit></security-domain></security-domains></security-manager>");
        w.close();
        SecurityTestSupport.install(root);

        try {
            LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "guess"));
            // Reached only if the wrong password was accepted.
            fail("a wrong password logged in");
        } catch (jeus.security.base.SecurityException expected) {
        }
        LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
        // Uninstalled before reading, so the audit service is stopped before its file is read.
        SecurityTestSupport.uninstall();

        // The file sits in a directory named after the domain under the configured filepath.
        String log = new String(Files.readAllBytes(new File(root, "SYSTEM_DOMAIN/audit.log").toPath()), "UTF-8");
        // The log text is the failure message, so a failing run shows what was written.
        assertTrue(log, log.contains("security.authentication.failed"));
        assertTrue(log, log.contains("administrator"));
    }
}

/*
 * Checks that with the JACC service named in security-manager.xml, permission checks follow the
 * domain's policies.xml. The test copies the shipped configuration and rewrites
 * security-manager.xml so SYSTEM_DOMAIN names only the JACC authorization service, then installs
 * it. The jeus.server control permission is checked twice. Before any login the check must throw.
 * After logging in as administrator it must pass.
 */
package jeus.security.impl.azn;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Subject;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A security domain whose security-manager.xml names the JACC service: the policies.xml of the
 * domain goes to the JACC policy provider, which then decides the checks.
 */
public class JACCAuthorizationServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void uninstall() throws Exception {
        SecurityTestSupport.uninstall();
    }

    /**
     * Limits the test to 60 seconds.
     */
    @Test(timeout = 60000)
    public void theJaccProviderDecidesWithThePoliciesOfTheDomain() throws Exception {
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        // Replaces the copied security-manager.xml; the copied policies.xml is left as shipped.
        Files.write(new File(dir.getRoot(), "security-manager.xml").toPath(),
                ("<security-manager xmlns='http://www.tmaxsoft.com/xml/ns/jeus'><security-domains><security-domain>"
                        + "<name>SYSTEM_DOMAIN</name><authorization><jacc-service/></authorization>"
                        + "</security-domain></security-domains></security-manager>").getBytes("UTF-8"));
        SecurityTestSupport.install(dir.getRoot());

        ResourcePermission control = new ResourcePermission("jeus.server", "control");
        try {
            LoginService.checkPermission(control);
            // Reached only if the check passed for the subject in place before any login.
            fail("the anonymous subject holds a checked permission");
        } catch (jeus.security.base.SecurityException expected) {
        }
        LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
        // Throws, failing the test, unless the policies give administrator this permission.
        LoginService.checkPermission(control);
    }
}

/*
 * Installs the shipped security configuration into a fresh temporary folder before each test and
 * uninstalls it afterwards, so each test starts with no subject logged in. One test checks that a
 * wrong password is refused and leaves the anonymous subject current, that the shipped
 * administrator password logs in, and that logout returns to the anonymous subject. The other
 * checks that a resource permission is refused to the anonymous subject and granted once the
 * administrator has logged in.
 */
package jeus.security.impl.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jeus.security.SecurityTestSupport;
import jeus.security.base.AnonymousSubject;
import jeus.security.base.Subject;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The security system of a node manager: subjects log in against the accounts.xml of their domain
 * and are authorized by its policies.xml.
 */
public class StandaloneJeusSecurityInstallerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void install() throws Exception {
        // Copying comes first so that install finds the configuration files in the folder it is
        // given.
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        SecurityTestSupport.install(dir.getRoot());
    }

    @After
    public void uninstall() throws Exception {
        // Uninstalling after every test keeps one test's installed system and login from carrying
        // into the next.
        SecurityTestSupport.uninstall();
    }

    @Test
    public void loginChecksThePasswordOfTheAccounts() throws Exception {
        try {
            LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "wrong"));
            fail("a wrong password logged in");
        } catch (jeus.security.base.SecurityException expected) {
        }
        // A failed login must leave the current subject anonymous, not partly logged in.
        assertTrue(AnonymousSubject.isAnonymous(LoginService.getCurrentSubject()));

        LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
        assertEquals("administrator", LoginService.getCurrentPrincipal().getName());
        LoginService.logout();
        assertTrue(AnonymousSubject.isAnonymous(LoginService.getCurrentSubject()));
    }

    @Test
    public void authorizationFollowsThePolicies() throws Exception {
        // Only the resource name and action are given here; whether they are allowed comes from
        // the installed policies.
        ResourcePermission p = new ResourcePermission("jeus.server", "control");
        try {
            LoginService.checkPermission(p);
            fail("the anonymous subject holds a checked permission");
        } catch (jeus.security.base.SecurityException expected) {
        }
        LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
        // Nothing is asserted: checkPermission refuses by throwing, so returning normally is the
        // pass.
        LoginService.checkPermission(p);
    }
}

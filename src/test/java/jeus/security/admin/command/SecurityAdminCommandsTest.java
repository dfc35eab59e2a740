/*
 * Each test gets a fresh copy of the shipped configuration in a temporary folder, installed before
 * the test and uninstalled after. Each test starts logged in as administrator through
 * LoginPasswordCommand. Commands are called directly with run and a Map of option names to values
 * built by args. Their effect is checked through LoginService logins and permission checks,
 * through command results, or through the saved accounts file.
 */
package jeus.security.admin.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Subject;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The subject, group and policy commands of the security console, run by the administrator.
 */
public class SecurityAdminCommandsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void install() throws Exception {
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        SecurityTestSupport.install(dir.getRoot());
        // The commands in every test run as this administrator login, so it follows install and
        // comes before the test body.
        new LoginPasswordCommand().run(args("username", "administrator", "password", "jeusadmin"));
    }

    @After
    public void uninstall() throws Exception {
        SecurityTestSupport.uninstall();
    }

    /**
     * Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last name. Every value is a String, so a command needing an array gets it put into the
     * map afterwards.
     */
    private static Map args(String... nameValues) {
        Map m = new HashMap();
        for (int i = 0; i < nameValues.length; i += 2) {
            m.put(nameValues[i], nameValues[i + 1]);
        }
        return m;
    }

    /**
     * Any exception from login counts as a refusal. On success it logs out again at once, so each
     * check leaves no extra login behind.
     */
    private static boolean canLogIn(String user, String password) {
        try {
            LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", user, password));
            LoginService.logout();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void subjectsArePasswordedLockedAndSaved() throws Exception {
        new AddSubjectCommand().run(args("username", "scott"));
        try {
            // A second add of the same name must throw, and any exception type is accepted.
            new AddSubjectCommand().run(args("username", "scott"));
            fail("a subject was added twice");
        } catch (Exception expected) {
        }
        new SetPasswordCommand().run(args("username", "scott", "password", "tiger"));
        assertTrue(canLogIn("scott", "tiger"));
        new SetPasswordCommand().run(args("username", "scott", "password", "lion"));
        assertTrue("the old password still works", !canLogIn("scott", "tiger"));

        new LockSubjectCommand().run(args("username", "scott"));
        assertTrue("a locked subject logged in", !canLogIn("scott", "lion"));
        new UnlockSubjectCommand().run(args("username", "scott"));
        assertTrue(canLogIn("scott", "lion"));

        Map expires = args("username", "scott");
        // expires takes an array of Strings, unlike the other options. The date lies in the past,
        // so the subject is expired at once.
        expires.put("expires", new String[]{"2001-01-01"});
        new SetSubjectExpirationCommand().run(expires);
        assertTrue("an expired subject logged in", !canLogIn("scott", "lion"));
        new ClearSubjectExpirationCommand().run(args("username", "scott"));
        assertTrue(canLogIn("scott", "lion"));

        // Save takes no options. The file read back is the copy under the temporary folder that
        // install pointed the configuration at.
        new SaveSubjectCommand().run(new HashMap());
        String saved = new String(Files.readAllBytes(new File(dir.getRoot(), "SYSTEM_DOMAIN/accounts.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("<name>scott</name>"));
    }

    @Test
    public void rolesGiveResourcePermissions() throws Exception {
        new AddSubjectCommand().run(args("username", "scott"));
        new SetPasswordCommand().run(args("username", "scott", "password", "tiger"));
        // The fail message below treats this permission as one of the Administrator role. scott
        // holds no role yet, so the first check must throw.
        ResourcePermission p = new ResourcePermission("jeus.server", "control");

        LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "scott", "tiger"));
        try {
            LoginService.checkPermission(p);
            fail("scott holds a permission of the Administrator role");
        } catch (jeus.security.base.SecurityException expected) {
        }
        LoginService.logout();

        // The role takes effect at the next login without reinstalling. The String result of
        // AuthorizeRoleCommand is then compared exactly.
        new AssignRoleCommand().run(args("role", "Administrator", "principal", "scott"));
        LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "scott", "tiger"));
        LoginService.checkPermission(p);
        assertEquals("The current Subject is in the role Administrator",
                new AuthorizeRoleCommand().run(args("role", "Administrator")));
    }

    @Test
    public void groupsHoldTheirMembers() throws Exception {
        new AddSubjectCommand().run(args("username", "scott"));
        new AddGroupCommand().run(args("groupname", "operators"));
        new AddUserToGroupCommand().run(args("groupname", "operators", "username", "scott"));
        // IsMemberCommand returns a Boolean, compared by equals with Boolean.TRUE and
        // Boolean.FALSE.
        assertEquals(Boolean.TRUE, new IsMemberCommand().run(args("groupname", "operators", "username", "scott")));
        new RemoveUserFromGroupCommand().run(args("groupname", "operators", "username", "scott"));
        assertEquals(Boolean.FALSE, new IsMemberCommand().run(args("groupname", "operators", "username", "scott")));
    }
}

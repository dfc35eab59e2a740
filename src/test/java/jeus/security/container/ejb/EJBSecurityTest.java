package jeus.security.container.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.security.jacc.EJBMethodPermission;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Policy;
import jeus.security.base.Subject;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RoleImpl;
import jeus.security.resource.RolePermission;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The method permissions of a deployed EJB module, checked for the callers of its beans.
 */
public class EJBSecurityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void install() throws Exception {
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        SecurityTestSupport.install(dir.getRoot());
    }

    @After
    public void uninstall() throws Exception {
        SecurityTestSupport.uninstall();
    }

    @Test
    public void onlyTheRolesOfAMethodMayCallIt() throws Exception {
        Policy ejbPolicy = new Policy();
        ejbPolicy.getResourcePolicy("bank", true).addPermission(new EJBMethodPermission("Account", "deposit,Remote,int"),
                new Object[]{new RoleImpl("teller")}, false, false);
        ejbPolicy.getRolePolicy().addPermission(new RolePermission("teller"),
                new Object[]{new PrincipalImpl("administrator")}, false, false);
        EJBSecurity.addEJBPolicyToApp(ejbPolicy, null, "SYSTEM_DOMAIN", null);

        EJBSecurity.loginEJBSubject(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin").serialize());
        EJBSecurity.setEJBSecurityContext("bank", null, new Object[]{new Integer(5)}, null);
        try {
            EJBSecurity.checkEJBMethodPermission(new EJBMethodPermission("Account", "deposit,Remote,int"));
            assertEquals("administrator", EJBSecurity.getEJBCallerPrincipal().getName());
            try {
                EJBSecurity.checkEJBMethodPermission(new EJBMethodPermission("Account", "withdraw,Remote,int"));
                fail("a method without permission was allowed");
            } catch (jeus.security.base.SecurityException expected) {
            }
        } finally {
            EJBSecurity.clearEJBSecurityContext();
        }
    }
}

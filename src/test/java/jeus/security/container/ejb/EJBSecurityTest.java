/*
 * Installs security from a copy of the shipped configuration around each test. Both tests add a
 * Policy for an application to EJBSecurity and log a caller in by passing a serialized Subject to
 * loginEJBSubject. They then open a security context under the application's name and check
 * EJBMethodPermission objects, which throw jeus.security.base.SecurityException when denied.
 * clearEJBSecurityContext runs in finally, so a failed assertion leaves no context open for the
 * next check or test.
 */
package jeus.security.container.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.security.jacc.EJBMethodPermission;

import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.security.SecurityTestSupport;
import jeus.security.base.Policy;
import jeus.security.base.Subject;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RoleImpl;
import jeus.security.resource.RolePermission;
import jeus.security.spi.LoginService;
import jeus.xml.binding.j2ee.EjbJar;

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
        // The spec lists method name, interface and parameter types. Only deposit with one int
        // parameter on the Remote interface is granted, and only to teller.
        ejbPolicy.getResourcePolicy("bank", true).addPermission(new EJBMethodPermission("Account", "deposit,Remote,int"),
                new Object[]{new RoleImpl("teller")}, false, false);
        ejbPolicy.getRolePolicy().addPermission(new RolePermission("teller"),
                new Object[]{new PrincipalImpl("administrator")}, false, false);
        // Added under SYSTEM_DOMAIN, the domain the caller logs in to below.
        EJBSecurity.addEJBPolicyToApp(ejbPolicy, null, "SYSTEM_DOMAIN", null);

        EJBSecurity.loginEJBSubject(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin").serialize());
        // The first argument names the resource policy bank added above.
        EJBSecurity.setEJBSecurityContext("bank", null, new Object[]{new Integer(5)}, null);
        try {
            EJBSecurity.checkEJBMethodPermission(new EJBMethodPermission("Account", "deposit,Remote,int"));
            // Once the check passes, the caller principal is the logged-in subject's name.
            assertEquals("administrator", EJBSecurity.getEJBCallerPrincipal().getName());
            try {
                // withdraw appears nowhere in the policy, so it is refused even for a teller.
                EJBSecurity.checkEJBMethodPermission(new EJBMethodPermission("Account", "withdraw,Remote,int"));
                fail("a method without permission was allowed");
            } catch (jeus.security.base.SecurityException expected) {
            }
        } finally {
            EJBSecurity.clearEJBSecurityContext();
        }
    }

    /**
     * The method-permission and exclude-list of an ejb-jar.xml, added as EJBServer deploys the
     * module: the administrator (role Administrator in the application's role mapping) may call
     * the named method,
     * an anonymous caller may not, nobody calls the excluded one, and a bean no method-permission
     * names is open to all.
     */
    @Test
    public void theMethodPermissionsOfEjbJarXmlDecideWhoCalls() throws Exception {
        String xml = "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><enterprise-beans>"
                + "<session><ejb-name>Teller</ejb-name></session><session><ejb-name>Clock</ejb-name></session></enterprise-beans>"
                + "<assembly-descriptor><security-role><role-name>Administrator</role-name></security-role>"
                + "<method-permission><role-name>Administrator</role-name><method><ejb-name>Teller</ejb-name>"
                + "<method-name>*</method-name></method></method-permission><exclude-list><method><ejb-name>Teller</ejb-name>"
                + "<method-name>close</method-name></method></exclude-list></assembly-descriptor></ejb-jar>";
        // The descriptor is parsed from the string by the deployment descriptor reader.
        EjbJar ejbJar = (EjbJar) new EjbDeploymentDescriptorFile().getDeploymentDescriptor(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
        Policy application = new Policy();
        application.getRolePolicy().addPermission(new RolePermission("Administrator"),
                new Object[]{new PrincipalImpl("administrator")}, false, false);
        // This overload takes the application name and the parsed EjbJar. The application policy
        // maps role Administrator to principal administrator.
        EJBSecurity.addEJBPolicyToApp("bank2", ejbJar, null, application, null);

        EJBMethodPermission deposit = new EJBMethodPermission("Teller", "deposit,Remote,int");
        EJBSecurity.loginEJBSubject(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin").serialize());
        EJBSecurity.setEJBSecurityContext("bank2", null, null, null);
        try {
            EJBSecurity.checkEJBMethodPermission(deposit);
            try {
                // The exclude-list entry for close wins over the wildcard method-permission that
                // covers every Teller method.
                EJBSecurity.checkEJBMethodPermission(new EJBMethodPermission("Teller", "close,Remote,"));
                fail("an excluded method was allowed");
            } catch (jeus.security.base.SecurityException expected) {
            }
        } finally {
            EJBSecurity.clearEJBSecurityContext();
            // Logging out here leaves no subject, so the next context has no caller.
            LoginService.logout();
        }
        // an anonymous caller
        EJBSecurity.setEJBSecurityContext("bank2", null, null, null);
        try {
            // Clock must pass without any login. deposit, granted only through the role, must then
            // be refused.
            EJBSecurity.checkEJBMethodPermission(new EJBMethodPermission("Clock", "now,Remote,"));
            try {
                EJBSecurity.checkEJBMethodPermission(deposit);
                fail("a caller without the role was allowed");
            } catch (jeus.security.base.SecurityException expected) {
            }
        } finally {
            EJBSecurity.clearEJBSecurityContext();
        }
    }
}

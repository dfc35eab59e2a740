/*
 * Starts JMX for node1, installs the shipped security configuration, registers the security MBeans
 * under a new J2EEServer MBean and logs in as administrator. All checks then go through the MBean
 * server: the service MBean lists the domains, the subject MBean lists and adds subjects, and the
 * policy MBean returns a policy. The added subject is read back through the authentication
 * repository. The after-method uninstalls the security system.
 */
package jeus.security.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEServer;
import jeus.security.SecurityTestSupport;
import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.LoginService;
import jeus.server.service.SecurityMBeanCreateService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The security system registers its MBeans under its server (as SecurityMBeanCreateService does):
 * the service with its domains, and per domain the subjects and policies, which a management
 * client reads and changes through the MBean server.
 */
public class SecurityMBeansTest {
    static {
        // Set once when the class loads, before the test initializes JMX with the same node name.
        System.setProperty("jeus.net.hostname", "node1");
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void uninstall() throws Exception {
        SecurityTestSupport.uninstall();
    }

    /**
     * The wildcard allows any further keys besides jeusType; the assertion fails with the found
     * names if there are zero or several matches, so a duplicate registration is caught here.
     */
    private static ObjectName one(MBeanServer server, String jeusType) throws Exception {
        Set names = server.queryNames(new ObjectName("JEUS:jeusType=" + jeusType + ",*"), null);
        assertEquals(names.toString(), 1, names.size());
        return (ObjectName) names.iterator().next();
    }

    @Test
    public void subjectsAndPoliciesAreManagedThroughTheMBeans() throws Exception {
        // JMX is initialized first so the MBean server exists when the security MBeans are
        // registered below.
        JMXManager.init(null, "node1", true);
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        SecurityTestSupport.install(dir.getRoot());
        // The security MBeans are registered with the object name of a freshly created server
        // MBean as their parent.
        SecurityMBeanCreateService.getInstance().createMBean("SecurityService", J2EEServer.createMBean("node1_default", null, null).getObjectName());
        LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));

        MBeanServer server = JMXManager.getMbeanServer();
        // SecurityDomains is read as an array of strings, and the check looks for the shipped
        // domain's name key inside them.
        String[] domains = (String[]) server.getAttribute(one(server, "SecurityService"), "SecurityDomains");
        assertTrue(java.util.Arrays.toString(domains), java.util.Arrays.toString(domains).contains("name=SYSTEM_DOMAIN"));

        ObjectName subjects = one(server, "SecuritySubject");
        assertTrue(((Set) server.getAttribute(subjects, "SubjectNames")).contains("administrator"));
        // The signature names the Subject class, so the MBean server selects the addSubject
        // operation that takes a Subject.
        server.invoke(subjects, "addSubject", new Object[] {Subject.makeSubject("scott", "tiger", true)},
                new String[] {Subject.class.getName()});
        // Reading back through the repository service rather than the MBean shows the addition
        // reached the installed security system.
        assertEquals("scott", AuthenticationRepositoryService.getSubject("scott").getPrincipal().getName());

        ObjectName policies = one(server, "SecurityPolicy");
        Set ids = (Set) server.getAttribute(policies, "PolicyIds");
        // Takes whichever policy id the set yields first; the assertion holds if that policy's
        // text mentions Administrator.
        Object policy = server.invoke(policies, "getPolicy", new Object[] {ids.iterator().next()}, new String[] {String.class.getName()});
        assertTrue(String.valueOf(policy), String.valueOf(policy).contains("Administrator"));
    }
}

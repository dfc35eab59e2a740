/*
 * Installs security from a copy of the shipped configuration before each test and removes it
 * after. The constraint tests unmarshal a web.xml string with the JAXB context for
 * jeus.xml.binding.j2ee, then pair it with an application Policy mapping role Administrator to
 * principal administrator. They register both with addServletPolicyToApp, open a security context
 * per application name, check WebResourcePermission objects, and clear the context in finally. The
 * login tests call loginServletCaller with a user name and password or with a certificate chain
 * made by keytool in the temporary folder. They read the result through getServletUserPrincipal.
 */
package jeus.security.container.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.security.jacc.WebResourcePermission;
import javax.xml.bind.JAXBContext;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Policy;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RolePermission;
import jeus.xml.binding.j2ee.WebAppType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The checks the web container calls: the security constraints of a web.xml guard its URLs, and a
 * client certificate logs in the user its common name names.
 */
public class ServletSecurityTest {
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

    @Test(timeout = 60000)
    public void constraintsOfTheWebXmlGuardTheirUrls() throws Exception {
        String webXml = "<web-app xmlns='http://java.sun.com/xml/ns/javaee' version='2.5'>"
                + "<security-constraint><web-resource-collection><web-resource-name>admin</web-resource-name>"
                + "<url-pattern>/admin/*</url-pattern></web-resource-collection>"
                + "<auth-constraint><role-name>Administrator</role-name></auth-constraint></security-constraint>"
                + "<security-role><role-name>Administrator</role-name></security-role></web-app>";
        WebAppType webApp = (WebAppType) JAXBContext.newInstance("jeus.xml.binding.j2ee").createUnmarshaller()
                .unmarshal(new StringReader(webXml));
        Policy application = new Policy();
        application.getRolePolicy().addPermission(new RolePermission("Administrator"),
                new Object[]{new PrincipalImpl("administrator")}, false, false);
        // The name shop keys the policy for setServletSecurityContext below; the domain is
        // SYSTEM_DOMAIN and the remaining arguments are null.
        ServletSecurity.addServletPolicyToApp("shop", webApp, null, application, "SYSTEM_DOMAIN", null, null, null, null);

        ServletSecurity.setServletSecurityContext("shop", null);
        try {
            ServletSecurity.checkServletAccessPermission(new WebResourcePermission("/index.html", "GET"));
            try {
                ServletSecurity.checkServletAccessPermission(new WebResourcePermission("/admin/users", "GET"));
                fail("an anonymous caller passed the constraint");
            } catch (jeus.security.base.SecurityException expected) {
            }
        } finally {
            ServletSecurity.clearServletSecurityContext();
        }

        // Logging in before the context is set makes administrator the caller for the next check.
        // The login is left for uninstall to clear.
        ServletSecurity.loginServletCaller("SYSTEM_DOMAIN", "administrator", "jeusadmin");
        ServletSecurity.setServletSecurityContext("shop", null);
        try {
            ServletSecurity.checkServletAccessPermission(new WebResourcePermission("/admin/users", "GET"));
        } finally {
            ServletSecurity.clearServletSecurityContext();
        }
    }

    /** A role check in an unknown domain fails and leaves the caller logged in. */
    @Test(timeout = 60000)
    public void aFailedRoleCheckKeepsTheCaller() throws Exception {
        // Logged in first so the final assertion can show the caller outlived the failed check.
        ServletSecurity.loginServletCaller("SYSTEM_DOMAIN", "administrator", "jeusadmin");
        try {
            // NO_SUCH_DOMAIN is not among the domains the install set up, which list only
            // SYSTEM_DOMAIN, so the check must throw. Any exception type counts.
            ServletSecurity.checkServletRolePermission("default", "NO_SUCH_DOMAIN", "nobody", "Administrator");
            fail("the role check in an unknown domain passed");
        } catch (Exception expected) {
        }
        // The principal is still administrator, so the failure neither logged the caller out nor
        // replaced it.
        assertEquals("administrator", ServletSecurity.getServletUserPrincipal().getName());
    }

    /**
     * A constraint naming one method guards that method alone, and two constraints on one pattern
     * guard the methods either names, all of them where one names none.
     */
    @Test(timeout = 60000)
    public void theMethodsOfTheConstraintsOfAPatternAddUp() throws Exception {
        String webXml = "<web-app xmlns='http://java.sun.com/xml/ns/javaee' version='2.5'>"
                + "<security-constraint><web-resource-collection><web-resource-name>a</web-resource-name>"
                + "<url-pattern>/admin/*</url-pattern><http-method>GET</http-method></web-resource-collection>"
                + "<auth-constraint><role-name>Administrator</role-name></auth-constraint></security-constraint>"
                + "<security-constraint><web-resource-collection><web-resource-name>b</web-resource-name>"
                + "<url-pattern>/admin/*</url-pattern></web-resource-collection>"
                + "<auth-constraint><role-name>Administrator</role-name></auth-constraint></security-constraint>"
                + "<security-constraint><web-resource-collection><web-resource-name>c</web-resource-name>"
                + "<url-pattern>/shop/*</url-pattern><http-method>POST</http-method></web-resource-collection>"
                + "<auth-constraint><role-name>Administrator</role-name></auth-constraint></security-constraint>"
                + "<security-role><role-name>Administrator</role-name></security-role></web-app>";
        WebAppType webApp = (WebAppType) JAXBContext.newInstance("jeus.xml.binding.j2ee").createUnmarshaller()
                .unmarshal(new StringReader(webXml));
        Policy application = new Policy();
        application.getRolePolicy().addPermission(new RolePermission("Administrator"),
                new Object[]{new PrincipalImpl("administrator")}, false, false);
        ServletSecurity.addServletPolicyToApp("shop2", webApp, null, application, "SYSTEM_DOMAIN", null, null, null, null);

        ServletSecurity.setServletSecurityContext("shop2", null);
        try {
            // GET on /shop/cart is not named by c, so an anonymous caller passes.
            ServletSecurity.checkServletAccessPermission(new WebResourcePermission("/shop/cart", "GET"));
            // Each pair is a URL and a method needing Administrator: POST on the cart through c,
            // and GET on users through a and b. POST on users is guarded by b alone, which shows a
            // does not narrow b to GET.
            String[][] guarded = {{"/shop/cart", "POST"}, {"/admin/users", "GET"}, {"/admin/users", "POST"}};
            for (int i = 0; i < guarded.length; i++) {
                try {
                    ServletSecurity.checkServletAccessPermission(new WebResourcePermission(guarded[i][0], guarded[i][1]));
                    fail("an anonymous caller passed the constraint on " + guarded[i][1] + " " + guarded[i][0]);
                } catch (jeus.security.base.SecurityException expected) {
                }
            }
        } finally {
            ServletSecurity.clearServletSecurityContext();
        }
    }

    @Test(timeout = 120000)
    public void aClientCertificateLogsInTheUserItNames() throws Exception {
        try {
            // A start of -3d with a validity of 1 day gives a certificate that ended two days ago,
            // so it is refused even though it names a known user.
            ServletSecurity.loginServletCaller("SYSTEM_DOMAIN", new X509Certificate[]{certificate("CN=administrator", "-3d", 1)});
            fail("an expired certificate logged in");
        } catch (jeus.security.base.SecurityException expected) {
        }
        try {
            // CN=nobody names no user of the domain, so even a valid certificate fails.
            ServletSecurity.loginServletCaller("SYSTEM_DOMAIN", new X509Certificate[]{certificate("CN=nobody", null, 2)});
            fail("the certificate of an unknown user logged in");
        } catch (jeus.security.base.SecurityException expected) {
        }
        // Neither failed attempt leaves a principal behind.
        assertNull(ServletSecurity.getServletUserPrincipal());

        // A current certificate whose common name is administrator logs that user in without a
        // password.
        ServletSecurity.loginServletCaller("SYSTEM_DOMAIN", new X509Certificate[]{certificate("CN=administrator", null, 2)});
        assertEquals("administrator", ServletSecurity.getServletUserPrincipal().getName());
    }

    /** A self-signed certificate that keytool makes. */
    private X509Certificate certificate(String dname, String startDate, int days) throws Exception {
        // nanoTime gives every call its own keystore file, so no store already holds alias c when
        // keytool writes it.
        File store = new File(dir.getRoot(), "cert" + System.nanoTime() + ".p12");
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "c", "-keyalg", "RSA", "-keysize", "2048", "-dname", dname, "-validity", String.valueOf(days),
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
        // keytool's -startdate moves the start of validity. A relative value such as -3d sets it
        // three days back, and the days count from there.
        if (startDate != null) {
            pb.command().add("-startdate");
            pb.command().add(startDate);
        }
        Process p = pb.redirectErrorStream(true).redirectOutput(new File(dir.getRoot(), "keytool.txt")).start();
        // The exit value is not read; if keytool failed, opening the missing store file below
        // throws.
        p.waitFor(60, TimeUnit.SECONDS);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(store);
        try {
            ks.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        // For a generated key pair, getCertificate on alias c returns its self-signed certificate.
        return (X509Certificate) ks.getCertificate("c");
    }
}

/*
 * Checks that when client security is installed for two domains, a subject made in the first
 * domain carries that domain's name. Server security is installed from the shipped configuration,
 * and its environment names Handler as the JAAS callback handler. Client security is then
 * installed for CLIENT_A and CLIENT_B. With CLIENT_A current, SubjectFactoryService must return a
 * subject of CLIENT_A. Security is uninstalled in a finally block.
 */
package jeus.security.impl.installer;

import static org.junit.Assert.assertEquals;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.spi.SubjectFactoryService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JeusClientSecurityInstallerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Public and static, so it can be created from its class name. It fills the first callback as
     * the name and the second as the password, and relies on that order.
     */
    public static class Handler implements CallbackHandler {
        public void handle(Callback[] callbacks) {
            ((NameCallback) callbacks[0]).setName("user1");
            ((PasswordCallback) callbacks[1]).setPassword("password1".toCharArray());
        }
    }

    /** With two domains, the subjects of the first domain are made in the first domain. */
    @Test
    public void eachDomainMakesItsOwnSubjects() throws Exception {
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        Environment env = SecurityTestSupport.install(dir.getRoot());
        try {
            // Set after install, on the returned server environment, by class name.
            env.jaasCallbackHandler = Handler.class.getName();
            Environment client = new Environment();
            client.domains = new String[]{"CLIENT_A", "CLIENT_B"};
            // Installs client security for both domains listed in the client environment.
            new JeusClientSecurityInstaller().installSecurityClient(client);
            Domain.setCurrentDomain("CLIENT_A");
            try {
                assertEquals("CLIENT_A", SubjectFactoryService.getSubject().getDomainName());
            } finally {
                // Unset in a finally block, so a failing assertion still leaves no current domain.
                Domain.unsetCurrentDomain();
            }
        } finally {
            // Runs even when client installation throws.
            SecurityTestSupport.uninstall();
        }
    }
}

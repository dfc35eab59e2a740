package jeus.management.remote.jeusmp;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.GenericConnector;
import javax.management.remote.jmxmp.JMXMPConnector;

import jeus.management.JMXManager;
import jeus.management.remote.security.JeusSecurityClientHandler;
import jeus.security.spi.LoginService;

/**
 * The connector a JMX manager publishes in JNDI (mgmt/rmbs/&lt;name&gt;). Only its address
 * travels; connect authenticates with the JEUS security profile as the current subject and, for
 * a manager on the one port of a server (the URL path /JEUSMP_&lt;name&gt;), connects through that
 * port.
 */
public class JeusMPConnector extends JMXMPConnector {
    private static final long serialVersionUID = 1L;

    private final JMXServiceURL url;

    public JeusMPConnector(JMXServiceURL address) throws IOException {
        super(address);
        url = address;
    }

    /** The address of the connector server. */
    public JMXServiceURL getAddress() {
        return url;
    }

    public void connect(Map env) throws IOException {
        Map<String, Object> all = JMXManager.profileEnvironment();
        if (url.getURLPath().startsWith(JMXManager.URL_PATH_PREFIX)) {
            all.put(GenericConnector.MESSAGE_CONNECTION,
                    new OneSocketNonblockingConnection(url.getHost(), url.getPort(), url.getURLPath(), 0));
        }
        if (env != null) {
            all.putAll(env);
        }
        if (!all.containsKey(JeusSecurityClientHandler.JEUS_SUBJECT)
                && !all.containsKey(JeusSecurityClientHandler.JEUS_SUBJECT_PRINCIPAL)) {
            try {
                all.put(JeusSecurityClientHandler.JEUS_SUBJECT, LoginService.getCurrentSubject());
            } catch (Exception e) {
                throw new IOException("no subject to connect to " + url + " with", e);
            }
        }
        super.connect(all);
    }
}

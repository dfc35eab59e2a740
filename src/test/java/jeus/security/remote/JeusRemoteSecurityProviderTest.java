package jeus.security.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jeus.security.Credential;
import jeus.security.acl.User;
import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The node's server starts its JEUS 4 security manager and the remote security provider (base
 * port + 7); a RemoteSystemRealm of a client checks passwords and reads groups through it.
 */
public class JeusRemoteSecurityProviderTest {
    static {
        ServerTestSupport.freePorts();
        // the node's name, as the README's start command sets it: its realm is config/node1/file-realm.xml
        System.setProperty("jeus.net.hostname", "node1");
    }

    @AfterClass
    public static void stop() throws Exception {
        ServerTestSupport.stop();
    }

    @Test(timeout = 120000)
    public void theServerServesItsRealmToRemoteClients() throws Exception {
        ServerTestSupport.start();

        RemoteSystemRealm client = new RemoteSystemRealm("127.0.0.1", JeusPort.JeusBase);
        assertTrue(client.authenticate(new User("administrator"), password("jeusadmin")));
        assertFalse(client.authenticate(new User("administrator"), password("wrong")));
        assertEquals("Administrators", client.getGroup("Administrators").getName());
    }

    private static Credential password(String password) {
        Credential c = new Credential();
        c.setInfo("PASSWORD", password);
        return c;
    }
}

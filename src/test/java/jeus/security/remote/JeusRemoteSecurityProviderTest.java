package jeus.security.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jeus.security.Credential;
import jeus.security.acl.Resource;
import jeus.security.acl.Role;
import jeus.security.acl.User;
import jeus.security.util.ObjectVector;
import jeus.security.util.RoleHashSet;
import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The node's server starts its older (v4) security manager and the remote security provider (base
 * port + 7); a RemoteSystemRealm of a client checks passwords and reads groups through it.
 */
public class JeusRemoteSecurityProviderTest {
    static {
        ServerTestSupport.freePorts();
        // the node's name, as the README's start command sets it: its realm is config/node1/file-realm.xml
        System.setProperty("jeus.net.hostname", "node1");
    }

    @BeforeClass
    public static void start() throws Exception {
        ServerTestSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        ServerTestSupport.stop();
    }

    @Test(timeout = 120000)
    public void theServerServesItsRealmToRemoteClients() throws Exception {
        RemoteSystemRealm client = new RemoteSystemRealm("127.0.0.1", JeusPort.JeusBase);
        assertTrue(client.authenticate(new User("administrator"), password("jeusadmin")));
        assertFalse(client.authenticate(new User("administrator"), password("wrong")));
        assertEquals("Administrators", client.getGroup("Administrators").getName());
    }

    @Test(timeout = 60000)
    public void theRealmsOwnQueriesAreAnswered() throws Exception {
        RemoteSystemRealm client = new RemoteSystemRealm("127.0.0.1", JeusPort.JeusBase);
        assertTrue(client.existUser("administrator"));
        assertTrue(client.checkUserCredential(new User("administrator"), password("jeusadmin")));
        // the role sets of a principal come over the wire
        client.addRole("tester", "");
        client.assignRole("administrator", "tester");
        assertTrue(((RoleHashSet) client.getRoleHashSets("administrator").get(0)).contains(new Role("tester")));
    }

    /** Unknown names and unprotected resources get their negative answer, a failing query its failure; no call waits. */
    @Test(timeout = 60000)
    public void unknownNamesGetNegativeAnswers() throws Exception {
        RemoteSystemRealm client = new RemoteSystemRealm("127.0.0.1", JeusPort.JeusBase);
        assertFalse(client.existUser("nobody"));
        assertFalse(client.checkUserCredential(new User("administrator"), password("wrong")));
        assertFalse(client.existGroup("nogroup"));
        assertNull(client.getParentGroup("Administrators"));
        assertFalse(client.isProtectedResource(new Resource(1, "nothing", "read")));
        // the realm fails on the groups of administrator's group: the failure is answered too
        assertTrue(client.getCurrentRolesOfGroup("administrator", new ObjectVector()));
    }

    /** A change the security manager refuses is answered with its failure too: the call returns instead of waiting. */
    @Test(timeout = 60000)
    public void aRefusedChangeIsAnswered() throws Exception {
        RemoteSystemRealm client = new RemoteSystemRealm("127.0.0.1", JeusPort.JeusBase);
        // the realm never adds a user named guest
        client.addUser("guest", "guestpassword");
        assertTrue(client.existUser("administrator"));
    }

    private static Credential password(String password) {
        Credential c = new Credential();
        c.setInfo("PASSWORD", password);
        return c;
    }
}

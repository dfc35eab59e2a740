package jeus.jndi.jns.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.ServiceUnavailableException;

import jeus.jndi.jns.common.ClusterManager;
import jeus.jndi.jns.local.JNSLocal;
import jeus.util.JeusPort;
import jeus.util.oneport.OnePortServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The naming server as the JNDI service starts it, on the JNDI port of the node (the one port),
 * and clients in the same JVM that reach it over the network through JNSContextFactory.
 */
public class JNSServerTest {
    private static int port;
    private static int oldBasePort;
    private static JNSServer server;

    @BeforeClass
    public static void exportServer() throws Exception {
        oldBasePort = JeusPort.JeusBase;
        port = OnePortServer.getInstance().start(0, 10, null);
        JeusPort.setBasePort(port);
        server = JNSServer.getJNSServer(null);
        server.export();
    }

    @AfterClass
    public static void unexportServer() throws Exception {
        JNSLocal.down();
        server.unexport();
        OnePortServer.getInstance().stop();
        JeusPort.setBasePort(oldBasePort);
    }

    private static Context context(String providerUrl) throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        env.put(Context.PROVIDER_URL, providerUrl);
        return new InitialContext(env);
    }

    @Test
    public void clientBindsLooksUpListsAndUnbindsOverTheNetwork() throws Exception {
        Context ctx = context("127.0.0.1:" + port);
        ctx.bind("jdbc/ds", "the data source");
        assertEquals("the data source", ctx.lookup("jdbc/ds"));
        ctx.rebind("jdbc/ds", "another data source");
        assertEquals("another data source", ctx.lookup("jdbc/ds"));

        NamingEnumeration list = ctx.list("jdbc");
        assertEquals("ds", ((NameClassPair) list.next()).getName());
        assertTrue(!list.hasMore());

        ctx.unbind("jdbc/ds");
        try {
            ctx.lookup("jdbc/ds");
            fail("still bound");
        } catch (NameNotFoundException expected) {
        }
    }

    @Test
    public void clusterContextSkipsTheServersThatFailed() throws Exception {
        ServerSocket free = new ServerSocket(0);
        String dead = "127.0.0.1:" + free.getLocalPort();
        free.close();
        try {
            context(dead + "," + dead);
            fail("connected to no server");
        } catch (ServiceUnavailableException expected) {
        }
        try {
            assertTrue(ClusterManager.isFailedServer(dead));

            Context ctx = context(dead + ",127.0.0.1:" + port);
            ctx.bind("cluster/name", "value");
            assertEquals("value", ctx.lookup("cluster/name"));
        } finally {
            ClusterManager.addCluster(dead);
        }
    }
}

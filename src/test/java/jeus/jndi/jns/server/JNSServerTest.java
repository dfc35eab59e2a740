/*
 * Starts the naming server once for the class on the one-port server, bound to a free port, and
 * checks it through contexts whose provider URL names that port. It covers binding operations from
 * this JVM, a child JVM that reads and adds bindings, and a cluster URL whose first server is
 * dead. The base port is saved before the run and restored after it. Teardown stops the local
 * client, unexports the server and stops the one-port server, in turn.
 */
package jeus.jndi.jns.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
        // Port 0 lets the one-port server choose a free port. That port is made the base port
        // before the naming server is created and exported.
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
        // Only the one binding ds lives under jdbc.
        assertTrue(!list.hasMore());

        ctx.unbind("jdbc/ds");
        try {
            ctx.lookup("jdbc/ds");
            fail("still bound");
        } catch (NameNotFoundException expected) {
        }
    }

    /** The client of the other JVM: looks up and lists what the test bound, binds its answer. */
    public static class OtherJvmClient {
        /**
         * Runs in the child process and prints each result for the parent to read, including the
         * NameNotFoundException for a misspelled name.
         */
        public static void main(String[] args) throws Exception {
            Context ctx = context(args[0]);
            System.out.println("looked up: " + ctx.lookup("shared/greeting"));
            NamingEnumeration list = ctx.list("shared");
            System.out.println("listed: " + ((NameClassPair) list.next()).getName());
            try {
                ctx.lookup("shared/greting");
            } catch (NameNotFoundException e) {
                System.out.println("not bound: shared/greting");
            }
            ctx.bind("remote/answer", Integer.valueOf(42));
            JNSLocal.down();
        }
    }

    @Test
    public void clientInAnotherJvmSeesAndAddsBindings() throws Exception {
        context("127.0.0.1:" + port).bind("shared/greeting", "hello");
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // The child gets this JVM's arguments and class path so it loads the same classes; its one
        // argument is the provider URL.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(OtherJvmClient.class.getName());
        command.add("127.0.0.1:" + port);
        File output = File.createTempFile("client", ".txt");
        // Output and errors go to one temporary file. A non-zero exit fails the test before the
        // file is read.
        Process client = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        assertEquals(0, client.waitFor());

        String shown = new String(Files.readAllBytes(output.toPath()), "UTF-8");
        // The whole output becomes the assertion message, so any error the child printed shows
        // when the test fails.
        assertTrue(shown, shown.contains("looked up: hello") && shown.contains("listed: greeting")
                && shown.contains("not bound: shared/greting"));
        // The binding the child made is visible from this JVM, so it lives in the server rather
        // than in the child.
        assertEquals(Integer.valueOf(42), context("127.0.0.1:" + port).lookup("remote/answer"));
    }

    @Test
    public void clusterContextSkipsTheServersThatFailed() throws Exception {
        // Takes a port that was free and closes it, so nothing listens there.
        ServerSocket free = new ServerSocket(0);
        String dead = "127.0.0.1:" + free.getLocalPort();
        free.close();
        try {
            // Both addresses in the list are the dead one, so the context cannot be created.
            context(dead + "," + dead);
            fail("connected to no server");
        } catch (ServiceUnavailableException expected) {
        }
        try {
            // The failed attempt has left the address marked as failed in ClusterManager.
            assertTrue(ClusterManager.isFailedServer(dead));

            // The dead address comes first; the context passes over it and binds through the live
            // server.
            Context ctx = context(dead + ",127.0.0.1:" + port);
            ctx.bind("cluster/name", "value");
            assertEquals("value", ctx.lookup("cluster/name"));
        } finally {
            // Runs even when an assertion above fails.
            ClusterManager.addCluster(dead);
        }
    }
}

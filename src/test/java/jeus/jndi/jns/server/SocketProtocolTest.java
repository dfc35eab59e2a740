/*
 * Drives the naming server's socket protocol by hand. Each test starts an Acceptor on the JNDI
 * port derived from a free base port, connects a socket, and sends the opening MAGIC message
 * before setting up the reader. Each test reads the server's first reply before anything else.
 * call sends a request with an id and checks that the reply carries the same id. Teardown closes
 * the socket and destroys the acceptor and the DirService, so bindings do not reach the next test.
 */
package jeus.jndi.jns.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.naming.NameNotFoundException;

import jeus.jndi.jns.common.ClusterInfo;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.Message;
import jeus.util.JeusPort;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The socket protocol of the naming server (Acceptor, Receiver, ServiceHandler): a local client
 * announces itself with the magic number, then binds and looks up names over the connection.
 */
public class SocketProtocolTest {
    private static final int MAGIC = 970380;
    private Acceptor acceptor;
    private Socket socket;
    private RMISerializer os;
    private RMIDeserializer is;

    @Before
    public void start() throws Exception {
        ServerSocket free = new ServerSocket(0);
        // JeusPort.JNDI is read only after setBasePort, so it follows the new base.
        JeusPort.setBasePort(free.getLocalPort());
        free.close();
        acceptor = new Acceptor(new ClusterInfo("127.0.0.1", JeusPort.JNDI));
        acceptor.init(JeusPort.JNDI, 10, 8192);
        acceptor.setDaemon(true);
        acceptor.start();
        // The acceptor thread may not be listening yet. A refused connection is retried every 100
        // ms, and the 52nd refusal is rethrown, about five seconds in.
        for (int i = 0; socket == null; i++) {
            try {
                socket = new Socket("127.0.0.1", JeusPort.JNDI);
            } catch (java.net.ConnectException e) {
                if (i > 50)
                    throw e;
                Thread.sleep(100);
            }
        }
        // A ten-second read timeout makes a missing reply fail the read instead of waiting for the
        // test's timeout.
        socket.setSoTimeout(10000);
        os = new RMISerializer(new BufferedOutputStream(socket.getOutputStream()));
        MessageSender.sendMessage(os, new Message(MAGIC, 102, 0, null, null));
        is = new RMIDeserializer(socket.getInputStream());
    }

    @After
    public void stop() throws Exception {
        socket.close();
        acceptor.destroy();
        DirService.getDirService().destroy();
    }

    private Message call(int id, int code, Object first, Object second) throws Exception {
        MessageSender.sendMessage(os, new Message(Integer.valueOf(id), code, new Environment(), first, second));
        Message res = (Message) is.readObject();
        // A reply with another id fails the test, so every request must get exactly its own reply
        // before the next one is sent.
        assertEquals(Integer.valueOf(id), res.getMsgID());
        return res;
    }

    @Test(timeout = 30000)
    public void aLocalClientBindsAndLooksUpOverTheSocket() throws Exception {
        Message ack = (Message) is.readObject();
        assertEquals(104, ack.getCode());
        // The reply to the opening message carries the socket ID, which starts with the client's
        // address and a colon.
        String socketID = (String) ack.getFirstObject();
        assertTrue(socketID, socketID.startsWith("127.0.0.1:"));

        assertEquals(Message.OK, call(1, Message.BIND, "oldname", "value").getCode());
        Message found = call(2, Message.LOOKUP, "oldname", null);
        assertEquals(Message.OK, found.getCode());
        assertEquals("value", found.getFirstObject());
        // a direct binding of this server is what a connecting server gets replicated first
        assertEquals("oldname", DirService.getDirService().getDirectBindingNames()[0]);

        // A lookup of an unbound name comes back as FAIL, with the NameNotFoundException as its
        // first object.
        Message missing = call(3, Message.LOOKUP, "none", null);
        assertEquals(Message.FAIL, missing.getCode());
        assertTrue(missing.getFirstObject() instanceof NameNotFoundException);
    }

    @Test(timeout = 30000)
    public void aReplicaFromAnotherServerIsAppliedAndAcknowledged() throws Exception {
        is.readObject();
        Environment env = new Environment();
        // With direct binding off, the replica is bound but is not listed among the server's
        // direct bindings, as the last assertion checks.
        env.setDirectBind(false);
        MessageSender.sendMessage(os, new Message(Integer.valueOf(7), Message.REPLICATE, env, "copied", "v"));
        Message ack = (Message) is.readObject();
        assertEquals(Message.OK, ack.getCode());
        assertEquals("v", DirService.getDirService().lookup("copied"));
        assertEquals(0, DirService.getDirService().getDirectBindingNames().length);
    }

    @Test(timeout = 30000)
    public void destroyStopsTheAcceptorOnThePortItWasGiven() throws Exception {
        is.readObject();
        // Moving the base port moves JeusPort.JNDI, so destroy has to stop the acceptor on the
        // port given to init, not on the current default.
        JeusPort.setBasePort(JeusPort.JNDI + 1); // the default port is no longer the acceptor's
        acceptor.destroy();
        acceptor.join(10000);
        assertFalse(acceptor.isAlive());
    }
}

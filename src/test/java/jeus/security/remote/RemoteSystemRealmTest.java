/*
 * Uses a bare ServerSocket as a stub security node to check how RemoteSystemRealm's waiting
 * callers behave when the connection drops or a wakeup comes early. The stub reads one request in
 * the realm's framing, three ints and then an object, and then either closes or answers with the
 * request id and a result. Each realm is given the stub's port minus 7, since the realm connects 7
 * above the base port it gets. Latches order the steps between the test thread, the stub and the
 * caller thread.
 */
package jeus.security.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import jeus.security.Constant;
import jeus.security.Message;

import org.junit.Test;

public class RemoteSystemRealmTest {
    /** The security node closes the connection before it answers: the waiting caller returns. */
    @Test(timeout = 60000)
    public void aDroppedConnectionWakesTheWaitingCaller() throws Exception {
        // Port 0 lets the system choose a free port.
        final ServerSocket server = new ServerSocket(0);
        Thread node = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    // ObjectInputStream's constructor blocks until the peer's stream header
                    // arrives, so this side sends its own header first to keep both ends from
                    // waiting on each other.
                    new ObjectOutputStream(s.getOutputStream()).flush();
                    ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                    // magic number, kind, request id and the request
                    in.readInt();
                    in.readInt();
                    in.readInt();
                    in.readObject();
                    // Closes without answering, so the caller can only return by noticing the
                    // dropped connection.
                    s.close();
                } catch (Exception e) {
                }
            }
        };
        node.start();
        // The realm adds 7 to the base port, so a stub on 40007, for example, is reached with
        // 40000.
        final RemoteSystemRealm realm = new RemoteSystemRealm("127.0.0.1", server.getLocalPort() - 7);
        Thread caller = new Thread() {
            public void run() {
                try {
                    // Runs in its own thread so that a hung call cannot block the test itself;
                    // exceptions are swallowed because only returning matters.
                    realm.getPassword("user1");
                } catch (Exception e) {
                }
            }
        };
        // As a daemon, a caller still stuck after the test does not keep the JVM alive.
        caller.setDaemon(true);
        caller.start();
        // Gives the caller 10 seconds; a thread still alive afterwards fails the assertion below.
        caller.join(10000);
        server.close();
        assertFalse("the caller still waits", caller.isAlive());
    }

    /** A caller woken before the answer comes goes on waiting for it. */
    @Test(timeout = 60000)
    public void aCallerWokenBeforeTheAnswerWaitsForIt() throws Exception {
        ServerSocket server = new ServerSocket(0);
        // received signals that the stub has read the request; answer holds back the stub's reply
        // until the test releases it.
        CountDownLatch received = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        node(server, received, answer, "secret").start();
        final RemoteSystemRealm realm = new RemoteSystemRealm("127.0.0.1", server.getLocalPort() - 7);
        // The test keeps the message so it can notify on its monitor below, waking a caller that
        // waits on it before any answer exists.
        final Message message = new Message(Constant.OP_GETPASSWORD, "user1");
        // A one-element array lets the anonymous thread hand its result back to the test.
        final Object[] result = new Object[1];
        Thread caller = new Thread() {
            public void run() {
                try {
                    result[0] = realm.queryMessage(message);
                } catch (Exception e) {
                }
            }
        };
        caller.setDaemon(true);
        caller.start();
        // Waiting here ensures the request was sent before the early wakeup.
        received.await();
        // notifyAll requires holding the message's monitor, hence the synchronized block.
        synchronized (message) {
            message.notifyAll();
        }
        // Gives a wrongly woken caller one second to return; if it does, result stays null and the
        // final assertion fails.
        caller.join(1000);
        // Only now does the stub send its answer, tagged with the request id it read.
        answer.countDown();
        caller.join(10000);
        server.close();
        assertEquals("secret", result[0]);
    }

    /** A call whose connection drops before the answer fails; it is not taken for done. */
    @Test(timeout = 60000)
    public void aDroppedConnectionFailsTheCall() throws Exception {
        ServerSocket server = new ServerSocket(0);
        // A zero-count answer latch lets the stub go on at once, and a null result makes it close
        // instead of answering.
        node(server, new CountDownLatch(1), new CountDownLatch(0), null).start();
        // addUser must report false when the connection drops before any reply.
        assertFalse(new RemoteSystemRealm("127.0.0.1", server.getLocalPort() - 7).addUser("user1", "pw"));
        server.close();
    }

    /** A security node that reads one request, then answers it once let go, or closes if it has no answer. */
    private static Thread node(final ServerSocket server, final CountDownLatch received, final CountDownLatch answer,
            final Object result) {
        // The stub is returned unstarted, so each test decides when it begins accepting.
        Thread node = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                    out.flush();
                    ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                    in.readInt();
                    in.readInt();
                    // The third int is the request id; the reply echoes it so the realm can match
                    // it to the waiting call.
                    int requestID = in.readInt();
                    in.readObject();
                    // Counted down only after the whole request is read, so the test knows the
                    // caller has finished sending.
                    received.countDown();
                    answer.await();
                    // A null result means closing without an answer, the dropped-connection case.
                    if (result == null) {
                        s.close();
                        return;
                    }
                    // The reply is the request id followed by the result object, flushed so it
                    // leaves at once.
                    out.writeInt(requestID);
                    out.writeObject(result);
                    out.flush();
                } catch (Exception e) {
                }
            }
        };
        node.setDaemon(true);
        return node;
    }
}

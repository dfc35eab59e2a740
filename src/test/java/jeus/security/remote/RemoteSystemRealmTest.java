package jeus.security.remote;

import static org.junit.Assert.assertFalse;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class RemoteSystemRealmTest {
    /** The security node closes the connection before it answers: the waiting caller returns. */
    @Test(timeout = 60000)
    public void aDroppedConnectionWakesTheWaitingCaller() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        Thread node = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    new ObjectOutputStream(s.getOutputStream()).flush();
                    ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                    // magic number, kind, request id and the request
                    in.readInt();
                    in.readInt();
                    in.readInt();
                    in.readObject();
                    s.close();
                } catch (Exception e) {
                }
            }
        };
        node.start();
        final RemoteSystemRealm realm = new RemoteSystemRealm("127.0.0.1", server.getLocalPort() - 7);
        Thread caller = new Thread() {
            public void run() {
                try {
                    realm.getPassword("user1");
                } catch (Exception e) {
                }
            }
        };
        caller.setDaemon(true);
        caller.start();
        caller.join(10000);
        server.close();
        assertFalse("the caller still waits", caller.isAlive());
    }
}

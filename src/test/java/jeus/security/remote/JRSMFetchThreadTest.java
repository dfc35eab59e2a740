package jeus.security.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.math.BigDecimal;
import java.net.Socket;

import jeus.security.Constant;
import jeus.security.Message;
import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

import org.junit.Test;

/**
 * The remote security provider (base port + 7) reads the requests of RemoteSystemRealm, without a
 * booted node: the security manager answers its defaults.
 */
public class JRSMFetchThreadTest {
    static {
        ServerTestSupport.freePorts();
    }

    /** A request of the security messages' classes is answered; one that holds another class is not read. */
    @Test(timeout = 60000)
    public void aRequestHoldingAnotherClassIsNotRead() throws Exception {
        JeusRemoteSecurityProvider provider = new JeusRemoteSecurityProvider();
        provider.export();
        try {
            Socket socket = new Socket("127.0.0.1", JeusPort.RemoteSecurity);
            socket.setSoTimeout(30000);
            RMISerializer out = new RMISerializer(new BufferedOutputStream(socket.getOutputStream()));
            RMIDeserializer in = new RMIDeserializer(new BufferedInputStream(socket.getInputStream()));
            send(out, 1, new Message(Constant.OP_AUTHENTICATE, "administrator", "jeusadmin"));
            assertEquals(1, in.readInt());
            in.readObject();
            send(out, 2, new Message(Constant.OP_AUTHENTICATE, "administrator", "jeusadmin", new BigDecimal(1)));
            try {
                in.readInt();
                fail("the request was read and answered");
            } catch (EOFException closed) {
            }
            socket.close();
        } finally {
            provider.unexport();
        }
    }

    /** As RemoteSystemRealm writes a request. */
    private static void send(RMISerializer out, int requestID, Message message) throws Exception {
        out.writeInt(JRSMFetchThread.SECURITY_MAGIC);
        out.writeInt(3);
        out.writeInt(requestID);
        out.writeObject(message);
        out.flush();
        out.reset();
    }
}

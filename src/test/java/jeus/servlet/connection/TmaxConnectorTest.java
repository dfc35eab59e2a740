/*
 * Checks that TmaxConnector's nested TMMHandler, while connecting, files a recovered xid under the
 * handler index that the xid's transaction id carries. A peer thread accepts one connection on a
 * free local port, reads a header and answers with a header and a twelve-byte body. The test
 * builds a TmaxConnector without running its constructor and sets its descriptor. It attaches a
 * TMMHandler by reflection and calls the handler's private connect. After connect, the peer thread
 * is joined and the socket closed, then the connector's xid vector is inspected.
 */
package jeus.servlet.connection;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxUtil;

import org.junit.Test;

public class TmaxConnectorTest {

    /**
     * Shared by the peer's reply and the recovered xid, so both name the same domain.
     */
    static final int DOMAIN = 5;

    /** Reports one pending xid of DOMAIN whose head names handler 2. */
    public static class PendingXAResource implements XAResource {
        /**
         * The descriptor is ignored; only recover returns data, and the connector finds this class
         * through the descriptor's XA resource class name.
         */
        public PendingXAResource(ConnectionDescriptor desc) {
        }

        public Xid[] recover(int flag) {
            // The first int of the eight-byte transaction id packs DOMAIN above bit 22 and the
            // handler number 2 below it: 5 << 22 | 2 = 20971520 + 2 = 20971522.
            final byte[] gtrid = new byte[8];
            TmaxUtil.writeInt(gtrid, (DOMAIN << 22) | 2, 0);
            return new Xid[] { new Xid() {
                public int getFormatId() { return 1; }
                public byte[] getGlobalTransactionId() { return gtrid; }
                public byte[] getBranchQualifier() { return new byte[4]; }
            } };
        }

        /**
         * The remaining XA calls do nothing, since the test only needs recover.
         */
        public void commit(Xid xid, boolean onePhase) {}
        public void end(Xid xid, int flags) {}
        public void forget(Xid xid) {}
        public int getTransactionTimeout() { return 0; }
        public boolean isSameRM(XAResource xares) { return false; }
        public int prepare(Xid xid) { return XA_OK; }
        public void rollback(Xid xid) {}
        public boolean setTransactionTimeout(int seconds) { return false; }
        public void start(Xid xid, int flags) {}
    }

    @Test
    public void recoveredXidIsFiledUnderTheHandlerItNames() throws Exception {
        // One header layout serves the peer both for reading the request and for building the
        // reply, so their field offsets agree.
        final TmaxHeader h = TmaxUtil.VER4_HEADER;
        // Port 0 makes the system choose a free port, read back later for the descriptor.
        final ServerSocket server = new ServerSocket(0);
        Thread tmm = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    InputStream in = s.getInputStream();
                    // The connector's request header is consumed before the reply is written, so
                    // the reply follows the request on the stream.
                    TmaxUtil.recvHeader(h, in);
                    byte[] reply = TmaxUtil.makeHeader(h, 1101);
                    // The reply carries 3 in the rcode field, DOMAIN in the second etc field and
                    // 12 as the body length, which matches the twelve zero bytes written after it.
                    TmaxUtil.writeInt(reply, 3, h.RCODE_OFFSET());
                    TmaxUtil.writeInt(reply, DOMAIN, h.ETC2_OFFSET());
                    TmaxUtil.writeInt(reply, 12, h.SVCILEN_OFFSET());
                    OutputStream out = s.getOutputStream();
                    out.write(reply);
                    out.write(new byte[12]);
                    out.flush();
                } catch (Exception e) {
                    // A failure here is only printed; the test then fails through connect or the
                    // assertions.
                    e.printStackTrace();
                }
            }
        };
        tmm.start();

        ConnectionDescriptor desc = new ConnectionDescriptor();
        desc.setWebServerAddress("127.0.0.1");
        desc.setPort(String.valueOf(server.getLocalPort()));
        desc.setServerName("svr");
        desc.setTmaxVersion("40");
        desc.setXAResourceClass(PendingXAResource.class.getName());

        // allocateInstance makes a TmaxConnector without running any constructor, so only the
        // fields set below hold values.
        Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        Object unsafe = uf.get(null);
        TmaxConnector connector = (TmaxConnector) unsafe.getClass()
                .getMethod("allocateInstance", Class.class).invoke(unsafe, TmaxConnector.class);
        connector.connDesc = desc;
        // The handler class is nested and not visible here, so its constructor, which takes the
        // enclosing connector, is reached by reflection.
        Class handlerClass = Class.forName(TmaxConnector.class.getName() + "$TMMHandler");
        Constructor c = handlerClass.getDeclaredConstructor(new Class[] { TmaxConnector.class });
        c.setAccessible(true);
        Object handler = c.newInstance(new Object[] { connector });
        Field hf = TmaxConnector.class.getDeclaredField("tmmHandler");
        hf.setAccessible(true);
        // Stores the handler in the connector's tmmHandler field, so code that reaches it through
        // the connector finds this instance.
        hf.set(connector, handler);
        Method connect = handlerClass.getDeclaredMethod("connect", new Class[] { ConnectionDescriptor.class });
        connect.setAccessible(true);
        // The finally waits up to five seconds for the peer thread and closes the listening socket
        // even if connect throws.
        try {
            connect.invoke(handler, new Object[] { desc });
        } finally {
            tmm.join(5000);
            server.close();
        }

        // The vector holds one inner vector per handler index: slot 0 stays empty and slot 2, the
        // index named by the xid's low bits, holds the one recovered xid.
        Vector xids = connector.getXidVector();
        assertEquals(0, ((Vector) xids.elementAt(0)).size());
        assertEquals(1, ((Vector) xids.elementAt(2)).size());
    }
}

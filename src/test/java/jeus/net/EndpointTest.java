/*
 * Checks a request-reply exchange between two Endpoints that meet on the one-port server. The
 * server endpoint is exported under the virtual id "echo". Its listener stores the client's
 * connect data, sends "welcome" back in the same control packet, and answers each message with
 * "echo:" before it. The client connects with "hello", then writes "ping" and waits for the reply.
 * The finally block unexports both endpoints and stops the shared OnePortServer singleton, so
 * later tests can start it again.
 */
package jeus.net;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.Socket;

import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.helper.MsgSync;
import jeus.net.impl.NodeInfo;
import jeus.util.oneport.OnePortServer;

import org.junit.Test;

/**
 * A client endpoint connects to a server endpoint registered on the one port under its virtual id:
 * the connect data reaches the accepting listener, whose answer comes back, and a request gets
 * its reply.
 */
public class EndpointTest {

	@Test
	public void requestReplyThroughTheOnePort() throws Exception {
		// Port 0 lets the system choose a free port. The returned value is the actual port that
		// both NodeInfos use.
		int port = OnePortServer.getInstance().start(0, 10, null);
		// One-element arrays let the anonymous listeners hand values back, since local variables
		// they capture cannot be reassigned.
		final Object[] connectData = new Object[1];
		Endpoint server = new Endpoint("echo", new IOComponentCreator(1, "IO-echo"), new NodeInfo("127.0.0.1", port, "echo"),
				new ContentHandlerCreator(), new ConnectionListenerFactory() {
					public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
						return new AcceptorConnectionListenerSupport() {
							public void connectionAllowed(SocketStream s, NetworkControlPacket packet, int type, Object data)
									throws IOException {
								connectData[0] = data;
								packet.setData("welcome");
								s.write(packet);
							}

							public void receiveMessage(Object message, SocketStream s, Object controlInfo) throws Exception {
								s.writeReply("echo:" + message);
							}
						};
					}
				}, null);
		server.export();
		final Object[] answer = new Object[1];
		Endpoint client = new Endpoint("client", new IOComponentCreator(2, "IO-client"), new NoListenID(),
				new ContentHandlerCreator(), new ConnectionListenerFactory() {
					public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
						return new ConnectionListenerSupport() {
							public void connectionAccepted(SocketStream s, int type, Object data) {
								answer[0] = data;
							}
						};
					}
				}, null);
		try {
			// The asserts right after this call expect the connect handshake to have completed, in
			// both directions, by the time getSocketStream returns.
			SocketStream stream = client.getSocketStream(new NodeInfo("127.0.0.1", port, "echo"), 1, "hello", 5000, 5000);
			assertEquals("hello", connectData[0]);
			assertEquals("welcome", answer[0]);
			// MsgSync collects the reply to this one write. waitReply gives up after 5000 ms.
			MsgSync reply = new MsgSync(5000);
			stream.write("ping", reply);
			assertEquals("echo:ping", reply.waitReply());
		} finally {
			client.unexport();
			server.unexport();
			OnePortServer.getInstance().stop();
		}
	}
}

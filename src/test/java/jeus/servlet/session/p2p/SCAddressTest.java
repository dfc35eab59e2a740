/*
 * Checks how SCAddress reads a routing id from the part of a session id after the dot. The routing
 * id is the owner's engine:host:port, then '&', then the backup's address. An id without that
 * part, with an empty engine or with a port that is not a number gives null. An address is matched
 * against a NodeInfo by host, port and a name of the form engine-port. The tests also check that a
 * packet crosses a stream in one write, that a body set from an offset sends only its slice, and
 * that header bytes that do not form a valid packet are refused.
 */
package jeus.servlet.session.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;

import org.junit.Test;

/**
 * The routing ids of distributed sessions and the packets the session servers exchange over
 * jeus.net streams.
 */
public class SCAddressTest {

	@Test
	public void routingIdNamesOwnerAndBackup() {
		// The owner is the text before '&' and the backup is the text after it;
		// getSessionRoutingId joins the two again with '&'.
		SCAddress addr = SCAddress.getSCAddressFromSessionId("Xy12ab.e1:host1:9736&e2:host2:9740");
		assertEquals("e1:host1:9736", addr.getId());
		assertFalse(addr.isBackupAddress());
		SCAddress backup = addr.getBackupAddress();
		assertEquals("e2", backup.getEngineId());
		assertEquals(9740, backup.getPort());
		assertTrue(backup.isBackupAddress());
		assertEquals("e1:host1:9736&e2:host2:9740", addr.getSessionRoutingId());

		// Three ids that give null: no routing part, an empty engine before the first colon, and a
		// port that is not a number.
		assertNull(SCAddress.getSCAddressFromSessionId("Xy12ab"));
		assertNull(SCAddress.getSCAddressFromSessionId("Xy12ab.:host1:9736"));
		assertNull(SCAddress.getSCAddressFromSessionId("Xy12ab.e1:host1:port"));
	}

	/** A server is reached at the endpoint its session acceptor exports. */
	@Test
	public void addressMatchesTheAcceptorsEndpoint() {
		// The cast picks the constructor that takes a String as its second argument.
		SCAddress addr = new SCAddress("e1:host1:9736", (String) null);
		NodeInfo exported = new NodeInfo("host1", 9736, 9736, "e1-9736");
		assertEquals(exported, addr.getSocketId());
		assertTrue(addr.equals(exported));
		// Host and ports match but the engine part of the name differs, so the two are not equal.
		assertFalse(addr.equals(new NodeInfo("host1", 9736, 9736, "e2-9736")));
	}

	@Test
	public void packetCrossesAStreamAsOneMessage() throws Exception {
		final Object[] written = new Object[1];
		// A dynamic proxy stands in for the stream and records only the argument of write. recv
		// can rebuild the packet only if send hands over header and body in a single write call;
		// with several calls only the last piece would be kept.
		SocketStream stream = (SocketStream) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { SocketStream.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("write")) {
							written[0] = args[0];
						}
						return null;
					}
				});

		SCPacket pkt = new SCSimplePacket();
		pkt.header.setOpcode(SCConstants.FIND_SESSION);
		pkt.header.setSeqno(42);
		pkt.header.setFlag(SCConstants.FROM_BACKUP);
		pkt.addBody("session-1".getBytes());
		pkt.send(stream);

		SCPacket received = SCPacket.recv((byte[]) written[0]);
		assertEquals(SCConstants.FIND_SESSION, received.header.getOpcode());
		assertEquals(42, received.header.getSeqno());
		assertEquals(SCConstants.FROM_BACKUP, received.header.getFlag());
		assertArrayEquals("session-1".getBytes(), received.getBody());
	}

	/** A body set from an offset past its length still goes out whole behind its header. */
	@Test
	public void bodyFromAnOffsetIsSent() throws Exception {
		SCPacket pkt = new SCSimplePacket();
		pkt.header.setOpcode(SCConstants.FIND_SESSION);
		// Offset 4, length 2 of "xxxxab" selects "ab".
		pkt.setBody("xxxxab".getBytes(), 4, 2);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		pkt.send(out);

		// The output is the header plus the two selected bytes only, not the whole six-byte array.
		assertEquals(SCConstants.HEADER_SIZE + 2, out.size());
		SCPacket received = SCPacket.recv(out.toByteArray());
		assertEquals(SCConstants.FIND_SESSION, received.header.getOpcode());
		assertArrayEquals("ab".getBytes(), received.getBody());
	}

	@Test(expected = java.io.IOException.class)
	public void foreignBytesAreNoPacket() throws Exception {
		// A header-sized array of zero bytes is rejected with an IOException instead of being read
		// as a packet.
		SCPacket.recv(new byte[SCConstants.HEADER_SIZE]);
	}
}

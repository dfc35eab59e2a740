/*
 * Runs the SNMP agent in-process on a free UDP port and queries it with hand-built SNMPv2c
 * packets. startAgent registers two JTAResource MBeans with different timeouts before the agent
 * starts. The tests expect the last OID component to pick the first or second MBean of that kind:
 * GET on .1 returns 60000, and GETNEXT from .1 moves to .2. request encodes the request with the
 * agent's own Ber helper and decodes the answer with it. It is also used by the node-level SNMP
 * test.
 */
package jeus.management.snmp.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.management.JMXManager;
import jeus.management.snmp.agent.SnmpAgentImpl.Ber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SnmpAgentImplTest {
	/**
	 * Standard MBean pair: JMX matches Transactions to TransactionsMBean by name and exposes
	 * ActiveTimeout as a read-only attribute.
	 */
	public interface TransactionsMBean {
		long getActiveTimeout();
	}

	public static class Transactions implements TransactionsMBean {
		private final long timeout;

		Transactions(long timeout) {
			this.timeout = timeout;
		}

		public long getActiveTimeout() {
			return timeout;
		}
	}

	private static final String ACTIVE_TIMEOUT = "1.3.6.1.4.1.14586.100.30.3";

	/**
	 * Kept so that stopAgent can unregister exactly the MBeans that startAgent registered.
	 */
	private final ObjectName[] names = new ObjectName[2];
	private SnmpAgentImpl agent;

	@Before
	public void startAgent() throws Exception {
		MBeanServer server = JMXManager.getMbeanServer();
		names[0] = new ObjectName("JEUS:j2eeType=JTAResource,name=container1,J2EEServer=container1");
		names[1] = new ObjectName("JEUS:j2eeType=JTAResource,name=container2,J2EEServer=container2");
		server.registerMBean(new Transactions(60000), names[0]);
		server.registerMBean(new Transactions(30000), names[1]);

		// Binding port 0 gets a free UDP port from the system. The probe closes before the agent
		// binds the same number.
		DatagramSocket probe = new DatagramSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		JMXManagerDescriptor desc = new JMXManagerDescriptor();
		desc.setSNMPAdaptorPort(port);
		agent = new SnmpAgentImpl("node1", desc);
		agent.start();
	}

	@After
	public void stopAgent() throws Exception {
		agent.stop();
		// Registering a name that is already taken throws InstanceAlreadyExistsException, so the
		// next test's startAgent needs these names gone.
		for (ObjectName name : names) {
			JMXManager.getMbeanServer().unregisterMBean(name);
		}
	}

	/** Sends one v2c request to the agent on the port and returns the varbinds of the answer as {oid, tag, text}. */
	static Object[] request(int port, int pduType, String oid) throws Exception {
		// Varbind is SEQUENCE(OID, NULL), the form a request takes before any value is known. The
		// PDU carries request-id 7 and zero error-status and error-index.
		byte[] bind = Ber.tlv(0x30, Ber.concat(Ber.oid(SnmpAgentImpl.parseOid(oid)), Ber.tlv(0x05, new byte[0])));
		byte[] pdu = Ber.tlv(pduType, Ber.concat(Ber.integer(7), Ber.integer(0), Ber.integer(0), Ber.tlv(0x30, bind)));
		// Version integer 1 is SNMPv2c, followed by the community string as an OCTET STRING.
		byte[] message = Ber.tlv(0x30, Ber.concat(Ber.integer(1), Ber.tlv(0x04, "public".getBytes("US-ASCII")), pdu));
		DatagramSocket socket = new DatagramSocket();
		try {
			// Without a timeout, receive would block forever if the agent never answers. With it,
			// the test fails after 5 seconds.
			socket.setSoTimeout(5000);
			socket.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), port));
			byte[] buffer = new byte[4096];
			DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
			socket.receive(answer);
			// Trims the buffer to the received length so that decoding stops at the packet's end,
			// not at the 4096-byte buffer's end.
			Ber msg = new Ber(Arrays.copyOf(buffer, answer.getLength()), 0).enter(0x30);
			msg.readInteger();
			msg.readBytes(0x04);
			Ber response = msg.enter(0xA2);
			// The response must echo request-id 7 and carry error-status 0. The error-index is
			// read only to move past it.
			assertEquals(7, response.readInteger());
			assertEquals(0, response.readInteger());
			response.readInteger();
			Ber binds = response.enter(0x30).enter(0x30);
			int[] answered = binds.readOid();
			int tag = binds.peekTag();
			// Text is decoded only for OCTET STRING values. Exception tags such as 0x81 come back
			// with null text.
			String text = tag == 0x04 ? new String(binds.readBytes(0x04), "UTF-8") : null;
			return new Object[] {answered, Integer.valueOf(tag), text};
		} finally {
			socket.close();
		}
	}

	@Test
	public void answersTheAttributeOfTheNthMBeanOfAKind() throws Exception {
		Object[] first = request(agent.getPort(), 0xA0, ACTIVE_TIMEOUT + ".1");
		assertEquals("60000", first[2]);

		// GETNEXT walks from the first MBean to the second
		Object[] next = request(agent.getPort(), 0xA1, ACTIVE_TIMEOUT + ".1");
		assertArrayEquals(SnmpAgentImpl.parseOid(ACTIVE_TIMEOUT + ".2"), (int[]) next[0]);
		assertEquals("30000", next[2]);
	}

	@Test
	public void reportsAnInstanceThatDoesNotExist() throws Exception {
		// Index 3 is beyond the two registered MBeans, so the expected tag is 0x81, the SNMPv2
		// noSuchInstance exception.
		Object[] missing = request(agent.getPort(), 0xA0, ACTIVE_TIMEOUT + ".3");
		assertEquals(Integer.valueOf(0x81), missing[1]);
	}
}

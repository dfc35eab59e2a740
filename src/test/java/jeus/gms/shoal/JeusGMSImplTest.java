/*
 * Runs a two-member Shoal group across two JVMs: the test JVM joins as server1 with no cluster,
 * and main, started in a child java process with the same flags and class path, joins as server2
 * of cluster1. Membership events go into the events queue and messages for component "reply" into
 * the replies queue, both read with timeouts. properties builds each member's settings from three
 * free ports. startBoth waits for both joins before a test runs, and stopBoth kills the child and
 * stops server1.
 */
package jeus.gms.shoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jeus.gms.JEUSGMSException;
import jeus.gms.JeusGMS;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.MessageNotification;
import jeus.gms.listener.OrderedMessageListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.net.impl.NodeInfo;

/**
 * Two servers of one domain group over Shoal: server1 in this JVM and server2 (of cluster1) in a
 * second one, as Shoal keeps one member of a group per JVM. The loopback interface takes no
 * multicast here, so both bind to 127.0.0.1 and find each other over TCP at free ports (Shoal's
 * virtual multicast).
 */
public class JeusGMSImplTest {

	private static final String GROUP = "domain1_1";
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
	private final BlockingQueue<MessageNotification> replies = new LinkedBlockingQueue<MessageNotification>();
	private JeusGMSImpl gms;
	private Process other;

	/**
	 * ports[0] and ports[1] are the TCP ports of server1 and server2 and ports[2] the multicast
	 * port; member picks its own port as both ends of the TCP range, and both members list both
	 * TCP URIs.
	 */
	static Properties properties(String[] ports, int member, int serverPort) {
		Properties p = new Properties();
		p.setProperty("BIND_INTERFACE_ADDRESS", "127.0.0.1");
		p.setProperty("MULTICASTPORT", ports[2]);
		p.setProperty("TCPSTARTPORT", ports[member]);
		p.setProperty("TCPENDPORT", ports[member]);
		p.setProperty("VIRTUAL_MULTICAST_URI_LIST", "tcp://127.0.0.1:" + ports[0] + ",tcp://127.0.0.1:" + ports[1]);
		// Short discovery and failure-detection times keep join and failure events within the
		// tests' poll timeouts.
		p.setProperty("DISCOVERY_TIMEOUT", "3000");
		p.setProperty("FAILURE_DETECTION_TIMEOUT", "1000");
		p.setProperty("FAILURE_DETECTION_RETRIES", "2");
		p.setProperty("SERVER_HOST", "127.0.0.1");
		// SERVER_PORT comes back as the base port in a join's NodeInfo, which startBoth checks as
		// 9736 and 9836.
		p.setProperty("SERVER_PORT", String.valueOf(serverPort));
		return p;
	}

	/** server2: echoes each "echo" message back to its sender's "reply", leaves on a line of stdin. */
	public static void main(String[] args) throws Exception {
		// The child receives the three ports as args, so index 1 is its own TCP port.
		final JeusGMSImpl member = new JeusGMSImpl(GROUP, "server2", "cluster1", properties(args, 1, 9836));
		member.registerListener(new OrderedMessageListener() {
			public String getComponentName() {
				return "echo";
			}

			public void processMessage(MessageNotification n) {
				try {
					// Sends the same bytes to the sender's reply component; a failure is only
					// printed, so the test sees it as a reply poll timing out.
					member.sendMessage("reply", n.getMemberToken(), n.getMessage());
				} catch (JEUSGMSException e) {
					e.printStackTrace();
				}
			}
		});
		member.start();
		// Blocks until the test writes a line to the child's stdin, then stops the member so the
		// group sees a planned shutdown, not a failure.
		new BufferedReader(new InputStreamReader(System.in)).readLine();
		member.stop();
		System.exit(0);
	}

	@Before
	public void startBoth() throws Exception {
		// Each port is found by binding port 0 and closing at once; it stays free only until
		// something else takes it.
		String[] ports = new String[3];
		for (int i = 0; i < ports.length; i++) {
			ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			ports[i] = String.valueOf(s.getLocalPort());
			s.close();
		}
		gms = new JeusGMSImpl(GROUP, "server1", null, properties(ports, 0, 9736));
		gms.registerListener(new MembershipListener() {
			public String getComponentName() {
				return "ManagedServerManager";
			}

			// Returning false makes server1 hear its own join as well, which startBoth reads
			// first.
			public boolean ignoreLoopback() {
				return false;
			}

			public void processJoin(JoinNotification n) {
				events.add(n);
			}

			public void processPlannedShutdown(PlannedShutdownNotification n) {
				events.add(n);
			}

			public void processFailure(FailureNotification n) {
				events.add(n);
			}
		});
		gms.registerListener(new OrderedMessageListener() {
			public String getComponentName() {
				return "reply";
			}

			public void processMessage(MessageNotification n) {
				replies.add(n);
			}
		});
		gms.start();
		// this member's own join first, as the listener does not ignore the loopback
		JoinNotification join = (JoinNotification) events.poll(1, TimeUnit.SECONDS);
		assertEquals("server1", join.getMemberToken());
		assertEquals(9736, join.getSourceNodeInfo().getBasePort());

		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// The child gets this JVM's input arguments and class path and runs this class's main with
		// the ports as its arguments.
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), getClass().getName()));
		command.addAll(Arrays.asList(ports));
		new File("target").mkdirs();
		// Output goes to target/gms-server2.log, so the child never blocks writing to an unread
		// pipe.
		other = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/gms-server2.log")).start();
		// 60 seconds covers the child JVM's start plus discovery before server2's join arrives.
		Object event = events.poll(60, TimeUnit.SECONDS);
		assertTrue("no join of server2: " + event, event instanceof JoinNotification);
		join = (JoinNotification) event;
		assertEquals("server2", join.getMemberToken());
		assertEquals(9836, join.getSourceNodeInfo().getBasePort());
	}

	@After
	public void stopBoth() throws Exception {
		// other is null only when startBoth failed before starting the child.
		if (other != null)
			other.destroyForcibly();
		if (gms != null)
			gms.stop();
	}

	@Test(timeout = 120000)
	public void twoServersSeeEachOtherMessageAndLeave() throws Exception {
		assertEquals("[server1, server2]", gms.getCurrentCoreMembers().toString());
		// The unique ID of server2's system advertisement is its NodeInfo, carrying the bound
		// host.
		NodeInfo node = (NodeInfo) gms.getSystemAdvertisementForMember("server2").getID().getUniqueID();
		assertEquals("127.0.0.1", node.getHost());
		assertTrue(gms.getPIDFromSystemAdvertisement("server2") > 0);

		// the cluster's group holds server2 alone
		JeusGMS cluster = gms.getSubGMS("cluster1");
		assertEquals("[server2]", cluster.getCurrentCoreMembers().toString());
		assertNull(cluster.getSystemAdvertisementForMember("server1"));

		// Reaches server2's echo listener, which sends the same bytes back to server1's reply
		// listener.
		gms.sendMessage("echo", "server2", "ping".getBytes("UTF-8"));
		MessageNotification reply = replies.poll(30, TimeUnit.SECONDS);
		assertNotNull("no reply from server2", reply);
		assertEquals("server2", reply.getMemberToken());
		assertEquals("ping", new String(reply.getMessage(), "UTF-8"));

		// to all: this member included
		gms.sendMessage("reply", "all".getBytes("UTF-8"));
		// The broadcast is delivered to server1's own reply listener, so the reply's member token
		// is server1.
		reply = replies.poll(30, TimeUnit.SECONDS);
		assertEquals("server1", reply.getMemberToken());
		assertEquals("all", new String(reply.getMessage(), "UTF-8"));

		OutputStream in = other.getOutputStream();
		// A newline ends the child's readLine, so it stops its member and exits.
		in.write('\n');
		in.flush();
		Object event = events.poll(60, TimeUnit.SECONDS);
		assertTrue("no planned shutdown of server2: " + event, event instanceof PlannedShutdownNotification);
		assertEquals("server2", ((PlannedShutdownNotification) event).getMemberToken());
		assertTrue(other.waitFor(30, TimeUnit.SECONDS));
		assertEquals("[server1]", gms.getCurrentCoreMembers().toString());
		try {
			// Sending to a member no longer in the group throws JEUSGMSException.
			gms.sendMessage("echo", "server2", new byte[1]);
			fail("a message to a member that left was sent");
		} catch (JEUSGMSException expected) {
		}
	}

	@Test(timeout = 120000)
	public void aServerThatDiesIsToldAsFailedOnce() throws Exception {
		// Killed without stop(), so server2 never announces leaving and only failure detection can
		// report it.
		other.destroyForcibly();
		Object event = events.poll(60, TimeUnit.SECONDS);
		assertTrue("no failure of server2: " + event, event instanceof FailureNotification);
		assertEquals("server2", ((FailureNotification) event).getMemberToken());
		// No second event within 3 seconds, so the failure is reported once.
		assertNull(events.poll(3, TimeUnit.SECONDS));
		// Once server2 has failed, the PID lookup gives -1, where a member present gives a
		// positive PID.
		assertEquals(-1, gms.getPIDFromSystemAdvertisement("server2"));
	}
}

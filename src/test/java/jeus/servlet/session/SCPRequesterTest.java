/*
 * Builds a minimal servlet container through the batch JSP compiler's CompileManager, then a
 * clustered session container for group G. It then points an SCPRequester at a local ServerSocket
 * that plays a cluster node. A peer thread on that socket reads one int over object streams and
 * answers with the int plus one, then records the next raw read. The test checks that connect
 * fills its three one-element arrays with a socket and streams on which that exchange works. It
 * also checks that closing the socket reaches the peer as end of stream.
 */
package jeus.servlet.session;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.SessionClusterDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.jsp.compiler.batch.CompileManager;
import jeus.servlet.util.RMISerializer;
import jeus.util.RMIDeserializer;

import org.junit.Test;

public class SCPRequesterTest {

	static {
		try {
			// Set in a static initializer so jeus.home points at a fresh directory before any test
			// method runs.
			System.setProperty("jeus.home", Files.createTempDirectory("jeus-home-scp").toFile().getAbsolutePath());
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * connect hands the caller the connected socket and its streams: the caller talks to the
	 * node through them, and closing the socket ends the node's connection.
	 */
	@Test(timeout = 60000)
	public void connectHandsBackSocketAndStreams() throws Exception {
		// A context group of the batch JSP compiler's container, which needs no server.
		Constructor make = CompileManager.class.getDeclaredConstructor();
		// getDeclaredConstructor finds the no-argument constructor whatever its access, and
		// setAccessible lets newInstance call it.
		make.setAccessible(true);
		CompileManager manager = (CompileManager) make.newInstance();
		manager.initConstants("scp_servlet_engine1", true, false);
		manager.setConfigByXML(false);
		ContextGroupDescriptor group = new ContextGroupDescriptor();
		group.setGroupName("G");
		WebMainDescriptorJB desc = new WebMainDescriptorJB();
		desc.addContextGroupDescriptor("G", group);
		manager.setWebContainerDescriptor(desc);
		manager.startContainer(true);

		// A backlog of one, bound to the loopback address only: the single requester connection is
		// the only one expected.
		final ServerSocket node = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final int[] got = new int[2];
		Thread peer = new Thread() {
			public void run() {
				try {
					Socket s = node.accept();
					ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
					// Each side's ObjectInputStream constructor blocks until it reads the other
					// side's stream header, so the peer writes and flushes its own header before
					// opening its input; otherwise the two sides could wait on each other.
					out.flush();
					ObjectInputStream in = new ObjectInputStream(s.getInputStream());
					got[0] = in.readInt();
					out.writeInt(got[0] + 1);
					out.flush();
					// This is a raw read after the object exchange; the test closes its socket
					// next, so the read returns -1, which got[1] then holds.
					got[1] = s.getInputStream().read();
					s.close();
				} catch (IOException e) {
				}
			}
		};
		peer.start();
		String port = String.valueOf(node.getLocalPort());
		SessionManager sm = new SessionContainerClustered(manager.getContextGroup("G"), 30,
				new SessionClusterDescriptor()).getSessionManager();
		// The node id this node reports is handed to the requester below.
		VirtualClusterNode vnode = new VirtualClusterNode(new String[] { "127.0.0.1", port, "G", "1" },
				new int[] { 1, 0 }, "me", sm);
		SCPRequester requester = new SCPRequester("127.0.0.1", node.getLocalPort(), vnode.getNodeId(), "me", vnode);

		Socket[] socket = new Socket[1];
		RMIDeserializer[] in = new RMIDeserializer[1];
		RMISerializer[] out = new RMISerializer[1];
		// The arrays serve as out-parameters: connect fills index 0 of each one.
		requester.connect(socket, in, out);
		out[0].writeInt(41);
		out[0].flush();
		// The peer adds one to what it read, so 41 sent comes back as 42.
		assertEquals(42, in[0].readInt());
		socket[0].close();
		// The join comes before got is checked, so the peer thread's writes to the array are
		// visible here; if the peer hit an IOException, got stays zero and the assertions fail.
		peer.join();
		node.close();
		assertEquals(41, got[0]);
		assertEquals(-1, got[1]);
		manager.getClassLoadManager().destroy();
	}
}

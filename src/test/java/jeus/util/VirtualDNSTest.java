package jeus.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The node takes its name from vhost.xml: the entry of its own address and base port names it;
 * the other entries map virtual names to real hosts and ports, and unknown names stay themselves.
 */
public class VirtualDNSTest {
	static {
		try {
			File config = Files.createTempDirectory("config").toFile();
			Files.write(new File(config, "vhost.xml").toPath(), ("<virtual-hosts xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
					+ "<enable>true</enable>"
					+ "<host><name>127.0.0.1:9736</name><virtual-name>node1</virtual-name></host>"
					+ "<host><name>backuphost:9800</name><virtual-name>node2</virtual-name></host>"
					+ "</virtual-hosts>").getBytes("UTF-8"));
			System.setProperty("jeus.config.home", config.getPath());
			System.setProperty("jeus.net.hostname", "localhost");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void nodeIsNamedFromVhostXml() {
		assertEquals("node1", VirtualDNS.LOCAL_VIRTUALNAME);
		assertEquals("node2", VirtualDNS.getVirtualHostName("backuphost:9800"));
		assertEquals("backuphost:9800", VirtualDNS.getRealNodeName("node2"));
		assertEquals(9800, VirtualDNS.getNodeInfo("node2").getBasePort());
		// a name that vhost.xml does not hold is a real host on the base port
		assertEquals("otherhost", VirtualDNS.getVirtualHostName("otherhost:9736"));
		assertEquals("otherhost:" + JeusPort.JeusBase, VirtualDNS.getRealNodeName("otherhost"));
	}
}

package jeus.jms.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Hashtable;

import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.jms.server.mbean.JMSResource;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.util.JeusProperties;
import jeus.util.VirtualDNS;

/**
 * A JMS engine for the tests: its JMSMain.xml written under the configuration home, started the
 * way JMSServer starts it once the licence check has passed (its JMSResource under a parent MBean,
 * the factories and destinations bound in the naming of the process), and reached by clients
 * through JNDI and the service port.
 */
public class TestEngine {
	static {
		// JMSConfig reads the engine's JMSMain.xml under jeus.home
		if (System.getProperty("jeus.home") == null)
			System.setProperty("jeus.home", new File(".").getAbsolutePath());
	}

	private static J2EEManagedObject domain;

	private final String name;
	private final File dir;
	private JMSResource resource;

	/**
	 * @param storage the storage element of JMSMain.xml (file-storage or db-storage), or null for
	 *                an engine without persistence
	 */
	public TestEngine(String name, String storage, String[] queues, String[] topics) throws IOException {
		this.name = name;
		dir = new File(JeusProperties.JEUS_CONFIG_HOME + File.separator + VirtualDNS.LOCAL_VIRTUALNAME, name);
		dir.mkdirs();
		int port;
		ServerSocket free = new ServerSocket(0);
		try {
			port = free.getLocalPort();
		} finally {
			free.close();
		}
		StringBuffer destinations = new StringBuffer();
		for (int i = 0; i < queues.length; i++)
			destinations.append("<destination><name>").append(queues[i]).append("</name><type>queue</type></destination>\n");
		for (int i = 0; i < topics.length; i++)
			destinations.append("<destination><name>").append(topics[i]).append("</name><type>topic</type></destination>\n");
		FileWriter out = new FileWriter(new File(dir, "JMSMain.xml"));
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<jms-server xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">\n"
					+ (storage == null ? "" : "<storage>" + storage + "</storage>\n")
					+ "<thread-pool><max>20</max><keep-alive-time>60000</keep-alive-time><min>2</min></thread-pool>\n"
					+ "<service-config><name>jms</name><client-limit>100</client-limit><port>" + port
					+ "</port><server-address>127.0.0.1</server-address></service-config>\n"
					+ "<connection-factory><name>ConnectionFactory</name><type>nonxa</type></connection-factory>\n"
					+ destinations
					+ "</jms-server>\n");
		} finally {
			out.close();
		}
	}

	/** The naming and the MBean server of the process the engine runs in. */
	public static synchronized void installServerProcess() throws Exception {
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		if (domain == null) {
			JMXManager.init(null, "node1", true);
			domain = J2EEDomain.createMBean("jmstest", null, null);
		}
	}

	/** Leaves the naming of the process as the other tests expect it. */
	public static void uninstallServerProcess() {
		JNDIClientFactory.setJNDIClient(null);
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	public void start() throws Exception {
		start(domain.getObjectName());
	}

	/** Starts the engine under the given parent MBean (a container's J2EEServer, say). */
	public void start(ObjectName parent) throws Exception {
		resource = new JMSResource(name, parent);
		resource.start();
	}

	public void shutdown() {
		if (resource != null)
			resource.shutdown();
		resource = null;
	}

	public JMSResource getResource() {
		return resource;
	}

	/** Shuts the engine down and removes its configuration. */
	public void remove() {
		shutdown();
		new File(dir, "JMSMain.xml").delete();
		dir.delete();
		// the node directory too, when the test made it
		dir.getParentFile().delete();
	}

	public static Object lookup(String name) throws NamingException {
		return new InitialContext().lookup(name);
	}
}

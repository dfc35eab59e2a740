/*
 * Writes a small resource adapter's ra.xml and jeus-connector-dd.xml under target/test-rar, reads
 * them once into a ConnectorPair, and tests the pool limits, transaction sharing, the pool's timer
 * thread and the work manager against them. The adapter classes are nested here and named in
 * ra.xml by their binary names, so they load from the test's class loader. Counter is a handle
 * that counts on a shared CounterConnection, and CounterFactory counts the physical connections it
 * makes, which lets the tests tell a reused connection from a new one.
 */
package jeus.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.resource.spi.ResourceAdapterAssociation;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkRejectedException;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

import jeus.connector.work.WorkManager;
import jeus.deploy.archivist.FileArchive;
import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.JCAResource;
import jeus.management.j2ee.statistics.JCAConnectionPoolStatsImpl;
import jeus.management.j2ee.statistics.JCAWorkManagerStatsImpl;
import jeus.xml.binding.connectorHelper.ConnectionDefinitionsDescriptor;
import jeus.xml.binding.connectorHelper.ConnectorPair;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A small resource adapter, deployed from its ra.xml and jeus-connector-dd.xml: its outbound
 * connections come from the connector pool the way the naming factory hands them out, and the
 * adapter's work runs on the module's work manager.
 */
public class ConnectorPoolTest {
	/**
	 * Read once before all tests; each test builds its own pool, resource or work manager from it.
	 */
	private static ConnectorPair pair;

	@BeforeClass
	public static void descriptors() throws Exception {
		File dir = new File("target/test-rar/counter");
		new File(dir, "META-INF").mkdirs();
		// Nested classes have binary names of the form Outer$Inner, which is the form ra.xml needs
		// to name them.
		String prefix = ConnectorPoolTest.class.getName() + "$";
		// The start config-property of 100 reaches CounterFactory through setStart, as the first
		// test checks.
		write(new File(dir, "META-INF/ra.xml"), "<connector xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"1.6\">"
				+ "<vendor-name>test</vendor-name><eis-type>counter</eis-type><resourceadapter-version>1.0</resourceadapter-version>"
				+ "<resourceadapter><resourceadapter-class>" + prefix + "CounterAdapter</resourceadapter-class>"
				+ "<outbound-resourceadapter><connection-definition>"
				+ "<managedconnectionfactory-class>" + prefix + "CounterFactory</managedconnectionfactory-class>"
				+ "<config-property><config-property-name>start</config-property-name>"
				+ "<config-property-type>java.lang.Integer</config-property-type><config-property-value>100</config-property-value></config-property>"
				+ "<connectionfactory-interface>" + prefix + "CounterSource</connectionfactory-interface>"
				+ "<connectionfactory-impl-class>" + prefix + "CounterSource</connectionfactory-impl-class>"
				+ "<connection-interface>" + prefix + "Counter</connection-interface>"
				+ "<connection-impl-class>" + prefix + "Counter</connection-impl-class>"
				+ "</connection-definition><transaction-support>NoTransaction</transaction-support>"
				+ "<reauthentication-support>false</reauthentication-support></outbound-resourceadapter>"
				+ "</resourceadapter></connector>");
		// The pool holds at most 2 connections, and a request beyond that waits with wait-timeout
		// 300 and one trial before failing; the first test expects at least 250 ms to pass. The
		// work manager gets 1 to 2 workers.
		write(new File(dir, "META-INF/jeus-connector-dd.xml"), "<jeus-connector-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
				+ "<module-name>counter</module-name><use-workmanager>true</use-workmanager>"
				+ "<worker-pool><min>1</min><max>2</max></worker-pool>"
				+ "<connection-pool><export-name>eis/counter</export-name><pool-management>"
				+ "<wait-connection><wait-connection>true</wait-connection><wait-timeout>300</wait-timeout><max-wait-trial>1</max-wait-trial><max-waiter-count>5</max-waiter-count></wait-connection>"
				+ "<min>1</min><max>2</max></pool-management></connection-pool></jeus-connector-dd>");
		pair = ConnectorPair.getDescriptor(new FileArchive(dir), "counter");
	}

	private static void write(File file, String text) throws Exception {
		PrintWriter out = new PrintWriter(new FileOutputStream(file));
		out.print(text);
		out.close();
	}

	@Test
	public void outboundConnectionsComeFromThePoolUpToItsMaximum() throws Exception {
		ConnectionDefinitionsDescriptor outbound = (ConnectionDefinitionsDescriptor) pair.getAllOutbounds().next();
		assertEquals("eis/counter", outbound.getExportName());
		// The resource MBean is created under this domain's object name, so JMX and the domain are
		// set up first.
		JMXManager.init(null, "node1", true);
		J2EEManagedObject domain = J2EEDomain.createMBean("connector_test", null, null);
		CounterAdapter ra = new CounterAdapter();
		JCAResource resource = (JCAResource) JCAResource.createMBean("counter", domain.getObjectName(), ra, pair, null,
				getClass().getClassLoader(), true);
		// Deploy runs before the lookup below, which finds the pool by its export name
		// eis/counter.
		resource.deploy();
		// as the naming factory (ConnectorFactory) hands out the connection factory of a deployed module
		ManagedConnectionPool pool = resource.getJCAConnectionFactory("eis/counter").getConnectionPool();
		CounterFactory mcf = (CounterFactory) pool.getManagedConnectionFactory();
		assertEquals(Integer.valueOf(100), mcf.getStart());
		// The factory holds the same adapter instance that was given to the resource.
		assertSame(ra, mcf.adapter);
		// Going through a ManagedConnectionManager sends getConnection to the pool rather than
		// down the unmanaged createConnectionFactory() path.
		CounterSource source = (CounterSource) mcf.createConnectionFactory(new ManagedConnectionManager(pool, true, null));

		Counter first = source.getConnection();
		Counter second = source.getConnection();
		// Each handle sits on its own physical connection starting at 100, so both first calls
		// give 101 and two connections were created.
		assertEquals(101, first.next());
		assertEquals(101, second.next());
		assertEquals(2, mcf.created.get());
		// With both connections in use at max 2, the third request must wait before it fails; the
		// elapsed time shows it waited rather than failing at once.
		long start = System.currentTimeMillis();
		try {
			source.getConnection();
			fail("a third connection beyond the maximum");
		} catch (ResourceException expected) {
			assertTrue(System.currentTimeMillis() - start >= 250);
		}

		// Closing the handle fires CONNECTION_CLOSED to the pool's listener, which frees the
		// physical connection for the next request.
		first.close();
		Counter third = source.getConnection();
		// The freed connection is reused: same physical object, its value goes from 101 to 102,
		// and created stays 2.
		assertSame(first.physical, third.physical);
		assertEquals(102, third.next());
		assertEquals(2, mcf.created.get());
		third.close();
		second.close();
		resource.undeploy();
	}

	@Test
	public void aConnectionSharesItsTransactionWithTheSameSubject() throws Exception {
		ConnectionDefinitionsDescriptor outbound = (ConnectionDefinitionsDescriptor) pair.getAllOutbounds().next();
		// Built directly, without deploying, over a fresh CounterFactory.
		ManagedConnectionPool pool = new ManagedConnectionPool("counter", outbound, new CounterFactory(),
				getClass().getClassLoader(), Counter.class);
		pool.getPoolStats().initStatsMonitor(new JCAConnectionPoolStatsImpl("counter"));
		Subject subject = new Subject();
		subject.getPrivateCredentials().add(new PasswordCredential("scott", "tiger".toCharArray()));
		// as the acquirer asks the handler that holds the local transaction
		ManagedConnectionHandler handler = pool.createManagedConnectionHandler(null, subject);
		handler.setShareable(true);
		assertTrue(handler.canShareTransaction(null, subject));
		pool.destroy();
	}

	/** The timer of the pool's timed shrink ends with the pool, and comes back if the pool is enabled again. */
	@Test
	public void destroyEndsThePoolTimer() throws Exception {
		ConnectionDefinitionsDescriptor outbound = (ConnectionDefinitionsDescriptor) pair.getAllOutbounds().next();
		ManagedConnectionPool pool = new ManagedConnectionPool("counter", outbound, new CounterFactory(),
				getClass().getClassLoader(), Counter.class);
		// A pooled timeout gives the pool a timed shrink, whose thread is named Connector Timer.
		pool.setPooledTimeout(60000);
		pool.destroy();
		// Each thread with that name gets up to 5 s to end; one still alive fails the test.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Connector Timer")) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
		// Enabling the destroyed pool again must start a new timer thread.
		pool.setEnabled();
		assertTrue(Thread.getAllStackTraces().keySet().toString().contains("Connector Timer"));
		pool.destroy();
	}

	@Test
	public void workOfTheAdapterRunsOnTheWorkManager() throws Exception {
		// The work manager takes its sizes from worker-pool (min 1, max 2).
		WorkManager wm = new WorkManager(pair.getWorkManagerDesc());
		wm.init(new JCAWorkManagerStatsImpl());
		CounterAdapter ra = new CounterAdapter();
		// Starting the adapter calls CounterAdapter.start, which schedules its work on this
		// manager through the bootstrap context.
		new ManagedResourceAdapter(pair, ra, getClass().getClassLoader()).start(ConnectorBootstrapContext.getContext(wm));
		// The latch counts down in the work's run; 5 s bounds the wait, and a thread other than
		// the test's shows the work ran on a worker.
		assertTrue(ra.done.await(5, TimeUnit.SECONDS));
		assertTrue(ra.worker != Thread.currentThread());
		wm.shutdown();
		try {
			// After shutdown, scheduling is refused with WorkRejectedException.
			wm.scheduleWork(ra.work);
			fail("a work was accepted after the shutdown");
		} catch (WorkRejectedException expected) {
		}
	}

	// ---- the resource adapter

	public interface CounterSource {
		Counter getConnection() throws ResourceException;
	}

	/** The connection handle: counts on its physical connection. */
	public static class Counter {
		/**
		 * Set when a handle is made and reassigned by associateConnection.
		 */
		CounterConnection physical;

		public int next() {
			// Pre-increment: a physical connection starting at 100 returns 101 on its first call.
			return ++physical.value;
		}

		public void close() {
			// Reports to the physical connection, which notifies the pool's listeners.
			physical.closed(this);
		}
	}

	public static class CounterAdapter implements javax.resource.spi.ResourceAdapter {
		/**
		 * Counted down once, when the work runs.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * volatile so the test thread sees the value written by the worker thread.
		 */
		volatile Thread worker;
		final Work work = new Work() {
			public void run() {
				worker = Thread.currentThread();
				done.countDown();
			}

			public void release() {
			}
		};

		public void start(BootstrapContext ctx) {
			try {
				// start declares no checked exception, so a scheduling failure is rethrown
				// unchecked.
				ctx.getWorkManager().scheduleWork(work);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public void stop() {
		}

		public void endpointActivation(MessageEndpointFactory f, ActivationSpec s) throws ResourceException {
			throw new NotSupportedException();
		}

		public void endpointDeactivation(MessageEndpointFactory f, ActivationSpec s) {
		}

		public XAResource[] getXAResources(ActivationSpec[] specs) {
			return null;
		}
	}

	public static class CounterFactory implements ManagedConnectionFactory, ResourceAdapterAssociation {
		/**
		 * Count of physical connections made; the tests compare it to tell reuse from creation.
		 */
		final AtomicInteger created = new AtomicInteger();
		javax.resource.spi.ResourceAdapter adapter;

		public javax.resource.spi.ResourceAdapter getResourceAdapter() {
			return adapter;
		}

		public void setResourceAdapter(javax.resource.spi.ResourceAdapter ra) {
			adapter = ra;
		}

		/**
		 * Replaced by the ra.xml config-property value through setStart.
		 */
		private Integer start = Integer.valueOf(0);
		private PrintWriter log;

		public Integer getStart() {
			return start;
		}

		public void setStart(Integer start) {
			this.start = start;
		}

		public Object createConnectionFactory(ConnectionManager cm) {
			return new Source(cm);
		}

		/** Unmanaged: each connection is a new physical one. */
		public Object createConnectionFactory() {
			return new Source(new ConnectionManager() {
				public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo info) throws ResourceException {
					// Each call makes a new physical connection, so nothing is ever reused on this
					// path.
					return mcf.createManagedConnection(null, info).getConnection(null, info);
				}
			});
		}

		class Source implements CounterSource, javax.resource.Referenceable {
			private final ConnectionManager cm;
			private javax.naming.Reference reference;

			Source(ConnectionManager cm) {
				this.cm = cm;
			}

			public Counter getConnection() throws ResourceException {
				// The connection manager supplies the handle; with the pool behind it, this may
				// sit on a reused physical connection.
				return (Counter) cm.allocateConnection(CounterFactory.this, null);
			}

			public void setReference(javax.naming.Reference reference) {
				this.reference = reference;
			}

			public javax.naming.Reference getReference() {
				return reference;
			}
		}

		public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) {
			created.incrementAndGet();
			// Every physical connection starts counting from the configured start value.
			return new CounterConnection(start.intValue());
		}

		public ManagedConnection matchManagedConnections(Set set, Subject subject, ConnectionRequestInfo info) {
			Iterator it = set.iterator();
			// Any candidate matches, so the first in the set is reused; an empty set gives null,
			// which under the JCA contract asks for a new connection.
			return it.hasNext() ? (ManagedConnection) it.next() : null;
		}

		public void setLogWriter(PrintWriter out) {
			log = out;
		}

		public PrintWriter getLogWriter() {
			return log;
		}
	}

	public static class CounterConnection implements ManagedConnection {
		int value;
		private final List listeners = new ArrayList();
		private PrintWriter log;

		CounterConnection(int value) {
			this.value = value;
		}

		public Object getConnection(Subject subject, ConnectionRequestInfo info) {
			// Each call makes a fresh handle bound to this physical connection.
			Counter handle = new Counter();
			handle.physical = this;
			return handle;
		}

		void closed(Counter handle) {
			ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
			event.setConnectionHandle(handle);
			// Iterates over a copy so a listener may remove itself during the callback.
			for (Object l : new ArrayList(listeners))
				((ConnectionEventListener) l).connectionClosed(event);
		}

		public void destroy() {
		}

		public void cleanup() {
		}

		/**
		 * Moves an existing handle onto this physical connection.
		 */
		public void associateConnection(Object connection) {
			((Counter) connection).physical = this;
		}

		public void addConnectionEventListener(ConnectionEventListener listener) {
			listeners.add(listener);
		}

		public void removeConnectionEventListener(ConnectionEventListener listener) {
			listeners.remove(listener);
		}

		public XAResource getXAResource() throws ResourceException {
			// Neither XA nor local transactions are offered, in line with NoTransaction in ra.xml.
			throw new NotSupportedException();
		}

		public LocalTransaction getLocalTransaction() throws ResourceException {
			throw new NotSupportedException();
		}

		public ManagedConnectionMetaData getMetaData() throws ResourceException {
			throw new NotSupportedException();
		}

		public void setLogWriter(PrintWriter out) {
			log = out;
		}

		public PrintWriter getLogWriter() {
			return log;
		}
	}
}

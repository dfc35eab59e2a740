/*
 * Runs a persistence unit through the container with a recording provider in place of a real JPA
 * implementation. Naming is local, and jdbc/orders is bound to an in-memory H2 data source. The
 * transaction manager starts once for the class. Each proxy from recorder appends "tag.method" to
 * the shared calls list, so the tests assert the exact sequence of calls the container makes.
 * clear resets that list and lastInfo before each test. descriptor filters the parsed XML down to
 * the units a test wants.
 */
package jeus.persistence.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;
import javax.persistence.TransactionRequiredException;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.persistence.spi.ProviderUtil;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.Service;
import jeus.jndi.jns.server.DirService;
import jeus.management.j2ee.DeploymentException;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerTest;
import jeus.transaction.TxHelper;
import jeus.xml.binding.j2ee.Persistence;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A persistence unit of a module as the container runs it: persistence.xml read, its data source
 * found in the naming service, the provider given what the descriptor says, and container-managed
 * entity managers bound to the JTA transaction. The provider is the one piece from outside (no
 * JPA implementation is on the test class path): it records what the container asks of it.
 */
public class PersistenceUnitsTest {
	static {
		// Only set when missing, so a value given on the command line is kept.
		if (System.getProperty("jeus.category") == null)
			System.setProperty("jeus.category", "0");
	}

	/**
	 * Shared by every recording proxy and cleared between tests. It is synchronized so that adds
	 * stay consistent if they come from more than one thread.
	 */
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set by createContainerEntityManagerFactory, so a test can inspect what the container passed
	 * in.
	 */
	static PersistenceUnitInfo lastInfo;

	public static class RecordingProvider implements PersistenceProvider {
		/**
		 * Only the container path is used here. This method and getProviderUtil return null.
		 */
		public EntityManagerFactory createEntityManagerFactory(String emName, Map map) {
			return null;
		}

		public EntityManagerFactory createContainerEntityManagerFactory(PersistenceUnitInfo info, Map map) {
			lastInfo = info;
			return (EntityManagerFactory) recorder(EntityManagerFactory.class, "emf");
		}

		public ProviderUtil getProviderUtil() {
			return null;
		}
	}

	static Object recorder(Class type, final String tag) {
		return Proxy.newProxyInstance(PersistenceUnitsTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				// Object methods are answered without recording, so hashCode and equals work by
				// identity and toString returns the tag. Only interface calls reach the calls
				// list.
				if (m.getDeclaringClass() == Object.class)
					return m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : m.getName().equals("equals") ? (Object) (proxy == args[0]) : tag;
				calls.add(tag + "." + m.getName());
				if (m.getName().equals("createEntityManager"))
					return recorder(EntityManager.class, "em");
				// The return-type check picks the createQuery overloads that return Query.
				// Overloads returning TypedQuery get null.
				if (m.getName().equals("createQuery") && m.getReturnType() == Query.class)
					return recorder(Query.class, "query");
				if (m.getName().equals("isOpen"))
					return Boolean.TRUE;
				// Other boolean methods return false and everything else returns null, so a call
				// with a primitive return other than boolean would fail on unboxing.
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	/**
	 * The broken unit names jdbc/missing, which startNamingAndTransactions never binds, so loading
	 * it must fail.
	 */
	private static final String PERSISTENCE_XML = "<persistence xmlns='http://java.sun.com/xml/ns/persistence' version='2.0'>"
			+ "<persistence-unit name='orders'>"
			+ "<provider>" + RecordingProvider.class.getName() + "</provider>"
			+ "<jta-data-source>jdbc/orders</jta-data-source>"
			+ "<class>example.Order</class>"
			+ "<properties><property name='schema' value='create'/></properties>"
			+ "</persistence-unit>"
			+ "<persistence-unit name='broken'>"
			+ "<provider>" + RecordingProvider.class.getName() + "</provider>"
			+ "<jta-data-source>jdbc/missing</jta-data-source>"
			+ "</persistence-unit>"
			+ "</persistence>";

	@BeforeClass
	public static void startNamingAndTransactions() throws Exception {
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while the JVM runs, not just
		// while a connection is open.
		ds.setURL("jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1");
		new InitialContext().rebind("jdbc/orders", ds);
		TransactionManagerTest.startTM(Files.createTempDirectory("jpa-tmlog").toFile());
	}

	@AfterClass
	public static void stop() {
		// Teardown shuts down transactions, then destroys naming and clears what was set up, so
		// later test classes start without these bindings.
		TMService.shutdown();
		DirService.getDirService().destroy();
		Service.clearLocalBindings();
		JNDIClientFactory.setJNDIClient(null);
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	@Before
	public void clear() {
		calls.clear();
		lastInfo = null;
	}

	private static Persistence descriptor(String... unitNames) throws Exception {
		Persistence all = PersistenceDescriptorReader.read(new ByteArrayInputStream(PERSISTENCE_XML.getBytes("UTF-8")));
		List<String> wanted = Arrays.asList(unitNames);
		// Iterator.remove avoids the ConcurrentModificationException that removing through the
		// list during the loop would throw. For example, descriptor("broken") keeps only the
		// broken unit.
		for (java.util.Iterator<Persistence.PersistenceUnit> it = all.getPersistenceUnit().iterator(); it.hasNext();)
			if (!wanted.contains(it.next().getName()))
				it.remove();
		return all;
	}

	@Test
	public void unitIsLoadedAndItsManagedEntityManagerFollowsTheTransaction() throws Exception {
		File root = new File("target/orders-ejb.jar");
		PersistenceUnits units = new PersistenceUnits("orders-ejb.jar", root, descriptor("orders"));
		units.load(getClass().getClassLoader());

		// Each field of lastInfo comes from the descriptor or the module root, and the JTA data
		// source must be the bound H2 one, since it yields a connection.
		assertTrue(units.isInitialized());
		assertEquals("orders", lastInfo.getPersistenceUnitName());
		assertEquals(PersistenceUnitTransactionType.JTA, lastInfo.getTransactionType());
		assertEquals(Arrays.asList("example.Order"), lastInfo.getManagedClassNames());
		assertEquals("create", lastInfo.getProperties().getProperty("schema"));
		assertEquals("2.0", lastInfo.getPersistenceXMLSchemaVersion());
		assertEquals(root.toURI().toURL(), lastInfo.getPersistenceUnitRootUrl());
		DataSource ds = lastInfo.getJtaDataSource();
		Connection c = ds.getConnection();
		c.close();
		// the factory is tried once with an entity manager made and closed at once
		assertEquals(Arrays.asList("emf.createEntityManager", "em.close"), calls);

		PersistenceUnit unit = units.getPersistenceUnit("orders");
		// calls is cleared after this call and the later list starts with emf.createEntityManager,
		// so the test expects no entity manager to be created until the transaction needs one.
		EntityManager em = unit.createManagedEntityManager(PersistenceContextType.TRANSACTION, null);
		calls.clear();
		try {
			em.persist("an order");
			fail("persist outside a transaction");
		} catch (TransactionRequiredException expected) {
		}
		// The application may not close a container-managed entity manager. The expected result is
		// IllegalStateException.
		try {
			em.close();
			fail("the application closed a container-managed entity manager");
		} catch (IllegalStateException expected) {
		}

		UserTransaction ut = TxHelper.getUserTransaction();
		ut.begin();
		em.persist("an order");
		em.flush();
		// While the transaction is active, the unit exposes the context bound to it. After commit
		// it must be null again.
		EntityManager inTx = unit.getTxAssociatedPersistenceContext();
		assertNotNull(inTx);
		ut.commit();
		// one context for the transaction, joined, used twice, closed when the transaction ended
		assertEquals(Arrays.asList("emf.createEntityManager", "em.joinTransaction", "em.persist", "em.flush", "em.close"), calls);
		assertEquals(null, unit.getTxAssociatedPersistenceContext());

		units.close();
		// Closing the units must close the factory the provider created.
		assertTrue(calls.contains("emf.close"));
	}

	@Test
	public void queryOutsideATransactionLeavesNothingManaged() throws Exception {
		PersistenceUnits units = new PersistenceUnits("orders-ejb.jar", new File("target/orders-ejb.jar"), descriptor("orders"));
		units.load(getClass().getClassLoader());
		EntityManager em = units.getPersistenceUnit("orders").createManagedEntityManager(PersistenceContextType.TRANSACTION, null);
		calls.clear();

		em.createQuery("select o from Order o").getResultList();

		// what the query loaded is detached at once, as after a find
		assertEquals(Arrays.asList("emf.createEntityManager", "em.createQuery", "query.getResultList", "em.clear"), calls);
		units.close();
	}

	@Test
	public void unitWithAnUnknownDataSourceFailsTheDeployment() throws Exception {
		PersistenceUnits units = new PersistenceUnits("broken.jar", new File("target/broken.jar"), descriptor("broken"));
		// load must throw DeploymentException whose message names the missing JNDI name, and it
		// must leave no unit initialized or kept.
		try {
			units.load(getClass().getClassLoader());
			fail("deployed with a data source that is not bound");
		} catch (DeploymentException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("jdbc/missing"));
		}
		assertFalse(units.isInitialized());
		assertEquals(0, units.getPersistenceUnitCollection().size());
	}
}

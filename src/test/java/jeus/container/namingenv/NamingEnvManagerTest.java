/*
 * Runs the naming environment against an in-process JNDI. Before each test, a local JNS client and
 * the initial-context factory property are installed, and an H2 data source and a string are
 * bound. A manager is then built from a class's annotations, and the tests check binding under the
 * component's root, field injection, the PostConstruct call and unbinding. After each test the
 * directory service is destroyed and the local bindings and the property are cleared, so the next
 * test starts from an empty namespace.
 */
package jeus.container.namingenv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.sql.DataSource;

import jeus.container.annotation.ClassAnnotationReader;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.Service;
import jeus.jndi.jns.server.DirService;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The naming environment of a component: @Resource annotations read into entries, the entries
 * bound under the component's naming root, and injected into an instance before its
 * PostConstruct method runs.
 */
public class NamingEnvManagerTest {
	/**
	 * Three resources, one per case: a name that matches a bound entry, a lookup of a global name,
	 * and one with neither and no value.
	 */
	public static class Greeter {
		@Resource(name = "jdbc/orders")
		DataSource orders;

		@Resource(lookup = "app/greeting")
		String greeting;

		@Resource
		Integer unset;

		/**
		 * Counts PostConstruct calls; the test expects exactly 1, after injection.
		 */
		int constructed;

		@PostConstruct
		void init() {
			constructed++;
		}
	}

	/**
	 * Its resource name is never bound, so injection has nothing to resolve.
	 */
	public static class Broken {
		@Resource(name = "jdbc/none")
		DataSource none;
	}

	private JdbcDataSource ds;

	@Before
	public void startNaming() throws Exception {
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		// Must be set before the InitialContext below is created, because that context picks its
		// factory from this property.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes, so the connection opened and closed later in the test does not drop it.
		ds.setURL("jdbc:h2:mem:env;DB_CLOSE_DELAY=-1");
		InitialContext ctx = new InitialContext();
		ctx.rebind("jdbc/orders", ds);
		// The subcontext must exist before "app/greeting" can be bound under it.
		ctx.createSubcontext("app");
		ctx.rebind("app/greeting", "hello");
	}

	@After
	public void stopNaming() {
		DirService.getDirService().destroy();
		Service.clearLocalBindings();
		JNDIClientFactory.setJNDIClient(null);
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	/**
	 * The reader runs the processor over the class's annotations, and the environment the
	 * processor collected becomes the manager's, rooted at envRoot.
	 */
	private static NamingEnvManager environmentOf(Class cls, String envRoot) throws Exception {
		EnvironmentAnnotationProcessor processor = new EnvironmentAnnotationProcessor();
		ClassAnnotationReader reader = new ClassAnnotationReader(cls);
		reader.addAnnotationProcessor(processor);
		reader.process(true);
		return new NamingEnvManager(processor.getNamingEnvironment(), envRoot);
	}

	@Test
	public void resourcesAreBoundAndInjectedBeforePostConstruct() throws Exception {
		NamingEnvManager manager = environmentOf(Greeter.class, "shop/greeter/env");
		NamingEnvironment env = manager.getNamingEnvironment();
		assertTrue(env.getEntry("jdbc/orders") instanceof ResourceRef);
		// A @Resource without a name is keyed by the declaring class name plus the field name, as
		// this lookup shows.
		assertTrue(env.getEntry(Greeter.class.getName() + "/greeting") instanceof SimpleEnvEntry);

		manager.bindEntries();
		// The internal context sees the names the manager bound under its root, such as
		// "shop/greeter/env/jdbc/orders".
		Context jns = JNSContextFactory.getInternalInitialContext(new Hashtable());
		Object bound = jns.lookup("shop/greeter/env/jdbc/orders");
		// The entry may be bound as the data source itself or as a link to "jdbc/orders", so
		// either is accepted.
		assertTrue(bound instanceof DataSource || bound instanceof LinkRef);

		Greeter greeter = new Greeter();
		manager.resolveInjections(Greeter.class, greeter);
		// Called after injection, so init already sees the injected fields.
		manager.invokePostConstructCallbacks(greeter);
		assertTrue(greeter.orders instanceof DataSource);
		greeter.orders.getConnection().close();
		assertEquals("hello", greeter.greeting);
		// an env-entry that no descriptor gives a value is left alone
		assertNull(greeter.unset);
		assertEquals(1, greeter.constructed);

		manager.unbindEntries();
		// After unbindEntries the same name must raise NameNotFoundException.
		try {
			jns.lookup("shop/greeter/env/jdbc/orders");
			fail("still bound after unbindEntries");
		} catch (javax.naming.NameNotFoundException expected) {
		}
	}

	@Test
	public void aResourceThatIsNotBoundFailsTheInjection() throws Exception {
		NamingEnvManager manager = environmentOf(Broken.class, "shop/broken/env");
		Broken broken = new Broken();
		try {
			// The lookup of "jdbc/none" fails, and the failure surfaces as an InjectionException.
			manager.resolveInjections(Broken.class, broken);
			fail("injected a resource that is not bound");
		} catch (InjectionException expected) {
		}
		// The failed injection leaves the field untouched.
		assertSame(null, broken.none);
	}
}

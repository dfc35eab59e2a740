/*
 * Builds the module from bean class names with ModuleInfo.create, then for each bean generates its
 * session code, creates its container through BeanContainerFactory and moves it through start,
 * postStart and resume before the module's application is marked RUNNING. undeploy destroys those
 * containers and takes down the local JNDI that deploy set up. Tests reach beans through a
 * business-object handler's client proxy or a JNDI lookup, and check interception, injection,
 * stateful removal and passivation, singleton sharing and rollback at commit. The static counters
 * on CartBean and CounterBean carry over between tests, so each test first reads the value it
 * compares against.
 */
package jeus.ejb.container3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.NoSuchEJBException;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptors;
import javax.interceptor.InvocationContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.Synchronization;

import jeus.deploy.deployer.state.ApplicationState;
import jeus.ejb.BeanContainer;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.container.BeanContainerFactory;
import jeus.ejb.generator.EJBCodeBuilder;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.Service;
import jeus.jndi.jns.server.DirService;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerImpl;
import jeus.transaction.TransactionManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A module of session beans read from their annotations, served by the containers of the EJB 3
 * engine: a stateless bean with an interceptor and an injected context, a stateful bean whose
 * session ends with its @Remove method, and a singleton shared by its callers; the stateless bean
 * is also looked up in JNDI. The beans support transactions without requiring one, so that they run
 * without a transaction manager.
 */
public class SessionContainerTest {
	@Local
	public interface Calculator {
		int add(int a, int b);

		String caller();
	}

	public static class Doubling {
		@AroundInvoke
		Object twice(InvocationContext ctx) throws Exception {
			Object r = ctx.proceed();
			return r instanceof Integer ? Integer.valueOf(2 * (Integer) r) : r;
		}
	}

	@Stateless(name = "Calculator")
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public static class CalculatorBean implements Calculator {
		/**
		 * Injected by the container; without it caller returns "no context", and the test
		 * expecting the interface name fails.
		 */
		@Resource
		SessionContext context;

		@Interceptors(Doubling.class)
		public int add(int a, int b) {
			return a + b;
		}

		public String caller() {
			// The interface the call came through, here Calculator.
			return context == null ? "no context" : context.getInvokedBusinessInterface().getSimpleName();
		}
	}

	@Local
	public interface Cart {
		void add(String item);

		List<String> items();

		void checkout();
	}

	@Stateful(name = "Cart")
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public static class CartBean implements Cart {
		static int destroyed;
		private final List<String> items = new ArrayList<String>();

		public void add(String item) {
			items.add(item);
		}

		public List<String> items() {
			// Returns a copy, so a caller cannot change the session's list.
			return new ArrayList<String>(items);
		}

		@Remove
		public void checkout() {
		}

		@PreDestroy
		void gone() {
			destroyed++;
		}
	}

	@Singleton(name = "Counter")
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public static class CounterBean {
		static int created;
		/**
		 * Not synchronized; the tests call next from a single thread.
		 */
		private int count;

		@PostConstruct
		void init() {
			created++;
		}

		public int next() {
			return ++count;
		}
	}

	@Local
	public interface Ledger {
		void post();
	}

	/** Runs in a transaction the container begins (REQUIRED, the default); its synchronization marks it for rollback at commit. */
	@Stateless(name = "Ledger")
	public static class LedgerBean implements Ledger {
		public void post() {
			// beforeCompletion runs when the transaction is about to commit and marks it
			// rollback-only, so the commit the container attempts after post returns ends in
			// rollback.
			TransactionManagerImpl.txManager.registerInterposedSynchronization(new Synchronization() {
				public void beforeCompletion() {
					TransactionManagerImpl.txManager.setRollbackOnly();
				}

				public void afterCompletion(int status) {
				}
			});
		}
	}

	/**
	 * The containers deploy starts, plus any a test adds; undeploy destroys all of them.
	 */
	private final List<BeanContainer> containers = new ArrayList<BeanContainer>();
	private ModuleInfo module;

	@Before
	public void deploy() throws Exception {
		// A local JNDI client and the JNS context factory, so new InitialContext() reaches the
		// local naming service.
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		ClassLoader loader = new ArchiveClassLoader(new URL[0], getClass().getClassLoader());
		// Doubling is passed along with the beans, yet the module must end up with three beans, as
		// theAnnotationsMakeTheBeans checks.
		module = ModuleInfo.create("shop", loader, null, null, Arrays.asList(CalculatorBean.class.getName(),
				CartBean.class.getName(), CounterBean.class.getName(), Doubling.class.getName()));
		java.io.File generated = java.nio.file.Files.createTempDirectory("ejb-gen").toFile();
		for (BeanInfo bean : module.getBeanList()) {
			// the no-interface view (Counter) needs its generated classes, as at deployment
			new EJBCodeBuilder(generated, loader, null).generateSessionCodes((SessionBeanInfo) bean, false);
			// Each container is started, post-started and resumed, in that order, before it takes
			// calls.
			BeanContainer c = BeanContainerFactory.createBeanContainer(bean, (ArchiveClassLoader) loader, null, null);
			c.start();
			c.postStart();
			c.resume();
			containers.add(c);
		}
		// the module's application runs, as its deployer sets it once the module started
		module.getEjbModuleDeployer().setState(ApplicationState.RUNNING);
	}

	@After
	public void undeploy() throws Exception {
		for (BeanContainer c : containers)
			c.destroy(1000);
		// The directory service, local bindings, JNDI client and context-factory property are all
		// reset, so the next test's deploy starts from empty naming state.
		DirService.getDirService().destroy();
		Service.clearLocalBindings();
		JNDIClientFactory.setJNDIClient(null);
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	/**
	 * Finds a started container by bean name; an unknown name fails the test with AssertionError.
	 */
	private SessionContainer container(String name) {
		for (BeanContainer c : containers)
			if (c.getBeanName().equals(name))
				return (SessionContainer) c;
		throw new AssertionError("no container " + name);
	}

	private <T> T businessObject(String bean, Class<T> intf) throws Exception {
		// Creates a business object on the container, then asks its handler for the client proxy
		// of the given interface; intf.cast checks that the proxy implements it.
		BusinessObjectHandler h = (BusinessObjectHandler) container(bean).createObject(EJBIfObjectType.BUSINESSOBJECT,
				null, null);
		return intf.cast(h.getClientProxy(intf));
	}

	@Test
	public void theAnnotationsMakeTheBeans() {
		assertEquals(3, module.getBeanList().size());
		SessionBeanInfo calc = (SessionBeanInfo) module.getBeanInfo("Calculator");
		assertTrue(calc.isStateless());
		// The single local business interface found on Calculator must be Calculator itself.
		assertEquals(Calculator.class, calc.getLocalBusinessInterfaces().iterator().next().getAsClassInstance());
		assertTrue(((SessionBeanInfo) module.getBeanInfo("Cart")).isStateful());
		SessionBeanInfo counter = (SessionBeanInfo) module.getBeanInfo("Counter");
		// Counter implements no interface, so its only view is the no-interface one.
		assertTrue(counter.isSingleton() && counter.isLocalBean());
	}

	@Test
	public void aStatelessCallRunsThroughItsInterceptor() throws Exception {
		Calculator calc = businessObject("Calculator", Calculator.class);
		// 2 + 3 doubled by Doubling gives 10.
		assertEquals(10, calc.add(2, 3));
		assertEquals("Calculator", calc.caller());
	}

	@Test
	public void aStatelessBeanIsFoundInJndi() throws Exception {
		Calculator calc = (Calculator) new InitialContext().lookup("local/Calculator");
		// 3 + 4 doubled gives 14, so the object from JNDI also runs the interceptor.
		assertEquals(14, calc.add(3, 4));
	}

	@Test
	public void aStatefulSessionKeepsItsStateUntilRemoved() throws Exception {
		Cart one = businessObject("Cart", Cart.class);
		Cart two = businessObject("Cart", Cart.class);
		one.add("apple");
		one.add("pear");
		two.add("plum");
		// Each handler serves its own session, so one and two keep separate lists.
		assertEquals(Arrays.asList("apple", "pear"), one.items());
		assertEquals(Arrays.asList("plum"), two.items());
		int before = CartBean.destroyed;
		// checkout is the @Remove method: it must run @PreDestroy once and end the session, after
		// which calls on one throw NoSuchEJBException while two still works.
		one.checkout();
		assertEquals(before + 1, CartBean.destroyed);
		try {
			one.items();
			fail("the removed session still serves calls");
		} catch (NoSuchEJBException expected) {
		}
		assertEquals(Arrays.asList("plum"), two.items());
	}

	@Test
	public void aPassivatedSessionEndsWhenItsBeanIsUndeployed() throws Exception {
		Cart cart = businessObject("Cart", Cart.class);
		cart.add("fig");
		StatefulSessionContainer container = (StatefulSessionContainer) container("Cart");
		// idle since before now: passivated
		container.passivate(System.currentTimeMillis() + 1000);
		int before = CartBean.destroyed;
		// Taken out of the list so that undeploy does not destroy it a second time.
		containers.remove(container);
		container.destroy(1000);
		// Destroying the container must still run @PreDestroy for the passivated session and leave
		// no sessions counted.
		assertEquals(before + 1, CartBean.destroyed);
		assertEquals(0, container.getSessionCount());
	}

	@Test
	public void aSingletonIsSharedByItsCallers() throws Exception {
		int created = CounterBean.created;
		// Both proxies are typed as the bean class itself, the no-interface view.
		CounterBean a = businessObject("Counter", CounterBean.class);
		CounterBean b = businessObject("Counter", CounterBean.class);
		// The count goes on from one proxy to the other, and only one instance is constructed, so
		// both reach the same singleton.
		assertEquals(1, a.next());
		assertEquals(2, b.next());
		assertEquals(created + 1, CounterBean.created);
		// The object is a generated subclass, not CounterBean, which is why deploy generates
		// session code.
		assertNotSame(CounterBean.class, a.getClass());
		assertSame(container("Counter"), container("Counter"));
	}

	@Test
	public void aTransactionThatRollsBackAtCommitFailsTheCall() throws Exception {
		// Started here only; the other tests run without a transaction manager, their beans being
		// SUPPORTS.
		TransactionManagerTest.startTM(java.nio.file.Files.createTempDirectory("ejb3-tmlog").toFile());
		try {
			ClassLoader loader = new ArchiveClassLoader(new URL[0], getClass().getClassLoader());
			// A module of its own with no generated code; its container goes into containers so
			// that undeploy destroys it.
			ModuleInfo ledger = ModuleInfo.create("ledger", loader, null, null, Arrays.asList(LedgerBean.class.getName()));
			BeanContainer c = BeanContainerFactory.createBeanContainer(ledger.getBeanInfo("Ledger"), (ArchiveClassLoader) loader,
					null, null);
			c.start();
			c.postStart();
			c.resume();
			containers.add(c);
			ledger.getEjbModuleDeployer().setState(ApplicationState.RUNNING);
			try {
				// The synchronization makes the container's commit roll back, and the caller must
				// see that as EJBException.
				businessObject("Ledger", Ledger.class).post();
				fail("the call succeeded though its transaction rolled back");
			} catch (EJBException expected) {
			}
		} finally {
			// Shut down even when deployment or the call fails, so later tests run without a
			// transaction manager.
			TMService.shutdown();
		}
	}
}

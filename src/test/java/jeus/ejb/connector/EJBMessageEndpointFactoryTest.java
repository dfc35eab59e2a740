/*
 * Deploys one annotated message-driven bean into a container built straight from its module
 * metadata, wraps that container in an endpoint factory, and drives two deliveries the way a
 * resource adapter does: beforeDelivery, the listener call, afterDelivery, then release. Each
 * endpoint is created with its own TestResourceManager, and its recorded calls show whether that
 * delivery's transaction committed or rolled back. The transaction manager is started once for the
 * class, because the bean's REQUIRED attribute needs one.
 */
package jeus.ejb.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.ejb.MessageDriven;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.resource.spi.endpoint.MessageEndpoint;

import jeus.ejb.container.BeanContainerFactory;
import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.metadata.MessageDrivenBeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.TMService;
import jeus.transaction.TestResourceManager;
import jeus.transaction.TransactionManagerTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A resource adapter delivering to a message-driven bean through the endpoints of its factory, in
 * the transaction the container begins with the adapter's XAResource enlisted.
 */
public class EJBMessageEndpointFactoryTest {
	public interface Inbox {
		void deliver(String text);
	}

	@MessageDriven(name = "Inbox", messageListenerInterface = Inbox.class)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public static class InboxBean implements Inbox {
		/**
		 * Throws on null so that the second delivery fails inside its transaction; any other text
		 * returns normally.
		 */
		public void deliver(String text) {
			if (text == null)
				throw new IllegalArgumentException("nothing to deliver");
		}
	}

	@BeforeClass
	public static void startTM() throws Exception {
		TransactionManagerTest.startTM(Files.createTempDirectory("inflow-tmlog").toFile());
	}

	@AfterClass
	public static void stopTM() throws Exception {
		TMService.shutdown();
	}

	@Test
	public void aFailedDeliveryBetweenBeforeAndAfterDeliveryIsRolledBack() throws Exception {
		// An archive loader with no URLs of its own, so the bean classes come from its parent, the
		// test's own loader.
		ArchiveClassLoader loader = new ArchiveClassLoader(new URL[0], getClass().getClassLoader());
		ModuleInfo module = ModuleInfo.create("inflow", loader, null, null, Arrays.asList(InboxBean.class.getName()));
		MessageDrivenBeanInfo bean = (MessageDrivenBeanInfo) module.getBeanInfo("Inbox");
		MessageDrivenContainer container = (MessageDrivenContainer) BeanContainerFactory.createBeanContainer(bean, loader, null, null);
		EJBMessageEndpointFactory factory = new EJBMessageEndpointFactory(container, bean, null, null);
		Method deliver = Inbox.class.getMethod("deliver", String.class);

		// The first delivery succeeds, so this resource's calls must be exactly start, end and
		// commit1, in that order.
		TestResourceManager delivered = TestResourceManager.get("inflow-ok");
		MessageEndpoint endpoint = factory.createEndpoint(delivered);
		endpoint.beforeDelivery(deliver);
		((Inbox) endpoint).deliver("hello");
		endpoint.afterDelivery();
		endpoint.release();
		assertEquals(Arrays.asList("start", "end", "commit1"), delivered.calls);

		TestResourceManager failed = TestResourceManager.get("inflow-failed");
		endpoint = factory.createEndpoint(failed);
		endpoint.beforeDelivery(deliver);
		// Only IllegalArgumentException is caught, so the bean's exception must reach the caller
		// as it is thrown; afterDelivery is still called after it so the container can end the
		// transaction, which the second list expects to have rolled back.
		try {
			((Inbox) endpoint).deliver(null);
			fail("the bean's exception did not reach the adapter");
		} catch (IllegalArgumentException expected) {
		}
		endpoint.afterDelivery();
		endpoint.release();
		assertEquals(Arrays.asList("start", "end", "rollback"), failed.calls);
	}
}

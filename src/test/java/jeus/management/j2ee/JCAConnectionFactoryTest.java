/*
 * Builds a ManagedConnectionPool from the counter resource adapter's first outbound definition and
 * disables it. It then wraps the pool in a JCAConnectionFactory MBean under a domain and gives it
 * a Referenceable connection factory. start is called while no naming service runs, so binding
 * under the export name fails. The test expects a NamingException, after which the factory must be
 * FAILED and the pool must still not be working.
 */
package jeus.management.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;

import javax.naming.Reference;
import javax.resource.Referenceable;

import jeus.connector.ConnectorPoolTest;
import jeus.connector.ManagedConnectionPool;
import jeus.deploy.archivist.FileArchive;
import jeus.management.JMXManager;
import jeus.xml.binding.connectorHelper.ConnectionDefinitionsDescriptor;
import jeus.xml.binding.connectorHelper.ConnectorPair;

import org.junit.Test;

/**
 * A connection factory's start binds it under its export name and enables its pool.
 */
public class JCAConnectionFactoryTest {

	@Test
	public void aFactoryThatCannotBeBoundFailsToStart() throws Exception {
		JMXManager.init(null, "node1", true);
		ConnectorPoolTest.descriptors();
		ConnectorPair pair = ConnectorPair.getDescriptor(new FileArchive(new File("target/test-rar/counter")), "counter");
		ManagedConnectionPool pool = new ManagedConnectionPool("counter",
				(ConnectionDefinitionsDescriptor) pair.getAllOutbounds().next(), new ConnectorPoolTest.CounterFactory(),
				getClass().getClassLoader(), ConnectorPoolTest.Counter.class);
		// Disabling the pool first means isWorking being false afterwards shows that the failed
		// start did not enable it.
		pool.setDisabled();
		J2EEManagedObject domain = J2EEDomain.createMBean("jca_factory_test", null, null);
		JCAConnectionFactory factory =
			(JCAConnectionFactory) JCAConnectionFactory.createMBean("eis/counter", domain.getObjectName(), pool);
		factory.setConnectionFactory(new Referenceable() {
			public Reference getReference() {
				return new Reference(Object.class.getName());
			}

			public void setReference(Reference reference) {
			}
		});
		try {
			// no naming service runs here
			factory.start();
			// This line is reached only if start returned without the expected NamingException.
			fail("started without being bound");
		} catch (javax.naming.NamingException expected) {
		} finally {
			pool.destroy();
			factory.destroyMBean();
			domain.destroyMBean();
		}
		// The state is read after destroyMBean and pool.destroy have run in finally, and it must
		// still be FAILED.
		assertEquals(StateManageable.FAILED, factory.getstate());
		assertFalse(pool.getPoolInfo().isWorking());
	}
}

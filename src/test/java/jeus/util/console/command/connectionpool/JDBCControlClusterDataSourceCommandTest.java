/*
 * Registers, as MBeans, two proxies that record calls: the node's JDBC resource service and
 * container node1_c2's JDBCResourceInternal. It then runs controlcds with -con node1_c2 -failback
 * cds1 and checks that exactly one failback reached the container and none reached the service.
 */
package jeus.util.console.command.connectionpool;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.server.service.JDBCResourceServiceMBean;
import jeus.util.console.Group;

import org.junit.Test;

/**
 * controlcds run against the MBean server of the test, through the connection a logged in console
 * hands its groups.
 */
public class JDBCControlClusterDataSourceCommandTest {
	/**
	 * Every call returns null; only failbackClusterDataSource is recorded, as "who firstArgument",
	 * in the shared list.
	 */
	private static <T> T recorder(Class<T> type, final String who, final List<String> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("failbackClusterDataSource"))
					calls.add(who + " " + args[0]);
				return null;
			}
		}));
	}

	/** With -con, the failback is done in the named container. */
	@Test
	public void failbackGoesToTheNamedContainer() throws Throwable {
		JMXManager.init(null, "node1", true);
		MBeanServer server = JMXManager.getMbeanServer();
		List<String> calls = new ArrayList<String>();
		ObjectName container = new ObjectName("JEUS:jeusType=JDBCResourceInternal,J2EEServer=node1_c2,JeusManager=node1");
		ObjectName service = new ObjectName("JEUS:jeusType=JDBCResourceService,JeusManager=node1");
		server.registerMBean(new StandardMBean(recorder(JDBCResourceInternalMBean.class, "node1_c2", calls), JDBCResourceInternalMBean.class), container);
		server.registerMBean(new StandardMBean(recorder(JDBCResourceServiceMBean.class, "node1", calls), JDBCResourceServiceMBean.class), service);
		try {
			Group group = new Group("JDBC", "jdbc");
			group.setUtility(MEJBUtility.getMEJBUtility());
			group.setNodeName("node1");

			JDBCControlClusterDataSourceCommand command = new JDBCControlClusterDataSourceCommand();
			command.consume(new String[] { "-con", "node1_c2", "-failback", "cds1" });
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			command.run(new PrintStream(text, true));
			// One entry, from the container and not the node's service.
			assertEquals("[node1_c2 cds1]", calls.toString());
			assertEquals("Done successfully", text.toString().trim());
		} finally {
			// Unregistered in finally, so a rerun in the same JVM doesn't collide with the
			// existing names.
			server.unregisterMBean(container);
			server.unregisterMBean(service);
		}
	}
}

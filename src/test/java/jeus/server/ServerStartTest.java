package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.naming.Context;

import jeus.management.JMXManager;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The node's server started behind its licence check from the shipped config/node1: its services
 * up (naming server, MBeans), the boot of its default engine container, and its down.
 */
public class ServerStartTest {
	static {
		ServerTestSupport.freePorts();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test
	public void startsItsServicesBootsAndGoesDown() throws Exception {
		JeusServer server = ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
		assertTrue(server.isBooted());

		Context ctx = ServerTestSupport.context();
		ctx.bind("jserver/greeting", "hello");
		assertEquals("hello", ServerTestSupport.context().lookup("jserver/greeting"));

		LoginUtil.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
		try {
			MBeanServer mbeans = JMXManager.getMbeanServer();
			String services = Arrays.asList((String[]) mbeans.getAttribute(JeusServer.getObjectName(), "jeusServices")).toString();
			for (String type : new String[] { "NodeControllerService", "JNDIResourceService", "JMXExportService", "ContainerManagerService", "JDBCResourceService", "SecurityService" })
				assertTrue(type, services.contains("jeusType=" + type + ","));
			// the default container's engines refuse to start (their own licence checks), so it does not boot
			assertEquals(new Vector(), mbeans.getAttribute(server.getContainerManagerServiceName(), "BootedContainerList"));
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}

		LoginUtil.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
		try {
			assertTrue(server.down());
			assertFalse(server.isBooted());
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}
}

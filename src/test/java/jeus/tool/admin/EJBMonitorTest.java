package jeus.tool.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeus.ejb.ejbserver.EJBServerController;

import org.junit.Test;

/**
 * The web admin's module commands on an EJB engine, as EJBEngineControlServlet sends them: the
 * "delete files" box goes to the engine's undeploy, and a command the monitor does not know is not
 * sent as an undeploy.
 */
public class EJBMonitorTest {

	@Test
	public void undeployKeepsTheDeleteFlagAndDeployIsNoUndeploy() throws Exception {
		final List<String> calls = new ArrayList<String>();
		EJBMonitor monitor = new EJBMonitor("node1", "node1_ejb_engine1", false);
		// the engine's controller as the naming service hands it out, recording what it is asked
		monitor.controller = (EJBServerController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { EJBServerController.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						calls.add(method.getName() + (args == null ? "" : Arrays.asList(args).toString()));
						return null;
					}
				});

		assertEquals("SUCCESS", monitor.execCommand(EJBMonitor.CMD_UNDEPLOY, "shop", true));
		assertEquals(Arrays.asList("undeploy[shop, true]"), calls);

		calls.clear();
		assertTrue(monitor.execCommand(EJBMonitor.CMD_DEPLOY, "shop", false).startsWith("FAIL"));
		assertEquals(new ArrayList<String>(), calls);
	}
}

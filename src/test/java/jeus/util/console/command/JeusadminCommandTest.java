/*
 * Runs console command objects directly against this JVM's MBean server instead of through a child
 * console. Each test initialises JMXManager for node1, registers MBeans built from a Thread or
 * from dynamic proxies, sets up a Group with the MEJB utility, and, for the servlet commands, sets
 * WebCommander's selected engines. The command is driven by consume and then run, and its output
 * is captured in a PrintStream. Every test unregisters its MBeans and clears the engine selection
 * in finally, so later tests in the same JVM start without them.
 */
package jeus.util.console.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.util.JeusRuntimeException;
import jeus.util.console.Group;
import jeus.util.console.WebCommander;

import org.junit.Test;

/**
 * A jeusadmin command run against the MBean server of the test, through the connection a logged
 * in console hands its groups.
 */
public class JeusadminCommandTest {
	@Test
	public void mbeanlistListsTheMBeansOfTheNodeSorted() throws Throwable {
		// Each test calls init itself, so each one can run alone.
		JMXManager.init(null, "node1", true);
		// Created in the order b then a, so the expected order a, b shows that the output is
		// sorted.
		J2EEManagedObject b = J2EEDomain.createMBean("jeusadmin_b", null, null);
		J2EEManagedObject a = J2EEDomain.createMBean("jeusadmin_a", null, null);
		try {
			Group group = new Group("jeusadmin Commands", "jeusadmin");
			group.setUtility(MEJBUtility.getMEJBUtility());
			group.setNodeName("node1");

			MBeanListCommand2 command = new MBeanListCommand2();
			// The wildcard in the name and the trailing ",*" match only the two domains created
			// above.
			command.consume(new String[] {"JEUS:j2eeType=J2EEDomain,name=jeusadmin_*,*"});
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			command.run(new PrintStream(text, true));
			String[] lines = text.toString().trim().split("\\r?\\n");
			assertEquals(2, lines.length);
			assertEquals(a.getObjectName().toString(), lines[0]);
			assertEquals(b.getObjectName().toString(), lines[1]);

			command = new MBeanListCommand2();
			// The double comma makes the pattern malformed; the error message must name the
			// offending text.
			command.consume(new String[] {"JEUS:name=jeusadmin_a,,"});
			try {
				command.run(new PrintStream(new ByteArrayOutputStream()));
				fail("a malformed pattern");
			} catch (JeusRuntimeException expected) {
				assertTrue(expected.getMessage().indexOf("jeusadmin_a") >= 0);
			}
		} finally {
			a.destroyMBean();
			b.destroyMBean();
		}
	}

	/**
	 * Feeds the arguments to consume, runs the command and returns everything it printed.
	 */
	private static String run(JeusMBeanCommand command, String... args) throws Throwable {
		command.consume(args);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		command.run(new PrintStream(text, true));
		return text.toString();
	}

	/** beanlist goes on to the next module when one has no bean of the name. */
	@Test
	public void beanlistListsTheBeanInEveryModuleThatHasIt() throws Throwable {
		JMXManager.init(null, "node1", true);
		MBeanServer server = JMXManager.getMbeanServer();
		// Two modules under node1_bl, with Order only in bl_m2 and Cart only in bl_m1.
		String[] names = {"j2eeType=EJBModule,name=bl_m1", "j2eeType=EJBModule,name=bl_m2",
				"j2eeType=StatelessSessionBean,EJBModule=bl_m1,name=Cart", "j2eeType=StatelessSessionBean,EJBModule=bl_m2,name=Order"};
		for (String name : names)
			server.registerMBean(new StandardMBean(new Thread(), Runnable.class), new ObjectName("JEUS:J2EEServer=node1_bl," + name));
		try {
			// The -r pattern bl_m.* matches both modules; bl_m1 has no Order, so the listing must
			// continue to bl_m2.
			String text = run(new EJBBeanListCommand(MEJBUtility.getMEJBUtility(), "node1_bl"), "-r", "bl_m.*", "Order");
			assertTrue(text, text.contains("module-name : bl_m2") && text.contains("\tOrder"));
		} finally {
			for (String name : names)
				server.unregisterMBean(new ObjectName("JEUS:J2EEServer=node1_bl," + name));
		}
	}

	/** suspend and resume without a context group do nothing, and say so. */
	@Test
	public void suspendAndResumeWithoutAContextGroupFail() throws Throwable {
		JMXManager.init(null, "node1", true);
		MBeanServer server = JMXManager.getMbeanServer();
		ObjectName group = new ObjectName("JEUS:J2EEServer=node1_web,j2eeType=JeusService,jeusType=ContextGroup,name=g1");
		// A context group is registered, so the failure comes from the missing argument and not
		// from an empty server.
		server.registerMBean(new StandardMBean(new Thread(), Runnable.class), group);
		new Group("Servlet", "web").setUtility(MEJBUtility.getMEJBUtility());
		HashMap<String, WebEngineMoMBean> engines = new HashMap<String, WebEngineMoMBean>();
		// The map's key alone selects node1_web; its value is null.
		engines.put("node1_web", null);
		WebCommander.updateSelectedEngineList(engines);
		try {
			assertEquals("suspend command failed : no ContextGroup given", run(new WCSuspendCommand()).trim());
			assertEquals("resume command failed : no ContextGroup given", run(new WCResumeCommand()).trim());
		} finally {
			// Clears the selection so later tests don't act on node1_web.
			WebCommander.updateSelectedEngineList(new HashMap<String, WebEngineMoMBean>());
			server.unregisterMBean(group);
		}
	}

	/** moduleinfo with only -i prints one snapshot, with only -k that many. */
	@Test
	public void moduleinfoTakesTheIntervalOrTheRepeatAlone() throws Throwable {
		JMXManager.init(null, "node1", true);
		String none = "there is no module corresponding to the request";
		// No module exists under node1_mi, so -i 1 prints the message once and -k 2 prints it
		// twice.
		assertEquals(none, run(new EJBModuleInfoCommand(MEJBUtility.getMEJBUtility(), "node1_mi"), "-i", "1").trim());
		// Removes \r so the expected "\n" also matches Windows line ends.
		assertEquals(none + "\n" + none, run(new EJBModuleInfoCommand(MEJBUtility.getMEJBUtility(), "node1_mi"), "-k", "2")
				.trim().replace("\r", ""));
	}

	/** The servlet commands act on the context of the given group when another group has one of that name. */
	@Test
	public void servletCommandsActOnTheContextOfTheGivenGroup() throws Throwable {
		JMXManager.init(null, "node1", true);
		MBeanServer server = JMXManager.getMbeanServer();
		final List<String> calls = new ArrayList<String>();
		List<ObjectName> names = new ArrayList<ObjectName>();
		// Both groups hold a context named ctx; each handler records its own group, so a call that
		// reached g1 would show up in calls.
		for (final String g : new String[] {"g1", "g2"}) {
			final ObjectName ctx = new ObjectName("JEUS:J2EEServer=node1_wc,j2eeType=WebModule,ContextGroup=" + g + ",name=ctx");
			InvocationHandler handler = new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					// Returns this group's ctx name only for the lookup "ctx"; every other call is
					// recorded with its first argument and answered with TRUE.
					if (method.getName().equals("getContextByName"))
						return "ctx".equals(args[0]) ? ctx : null;
					calls.add(g + " " + method.getName() + " " + args[0]);
					return Boolean.TRUE;
				}
			};
			names.add(new ObjectName("JEUS:J2EEServer=node1_wc,j2eeType=JeusService,jeusType=ContextGroup,name=" + g));
			server.registerMBean(new StandardMBean((ContextGroupMoMBean) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] {ContextGroupMoMBean.class}, handler), ContextGroupMoMBean.class), names.get(names.size() - 1));
			names.add(ctx);
			server.registerMBean(new StandardMBean((WebModuleMBean) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] {WebModuleMBean.class}, handler), WebModuleMBean.class), ctx);
		}
		new Group("Servlet", "web").setUtility(MEJBUtility.getMEJBUtility());
		HashMap<String, WebEngineMoMBean> engines = new HashMap<String, WebEngineMoMBean>();
		engines.put("node1_wc", null);
		WebCommander.updateSelectedEngineList(engines);
		try {
			assertEquals("resume successful", run(new WCResumeCommand(), "g2", "ctx", "s").trim());
			assertEquals("suspend successful", run(new WCSuspendCommand(), "g2", "ctx", "s").trim());
			run(new WCClearStatCommand(), "g2", "ctx", "s");
			// Exactly three calls, all on g2, in command order.
			assertEquals(Arrays.asList("g2 resumeServlet s", "g2 suspendServlet s", "g2 clearStatServlet s"), calls);
		} finally {
			WebCommander.updateSelectedEngineList(new HashMap<String, WebEngineMoMBean>());
			for (ObjectName name : names)
				server.unregisterMBean(name);
		}
	}
}

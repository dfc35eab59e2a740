package jeus.util.console.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.util.JeusRuntimeException;
import jeus.util.console.Group;

import org.junit.Test;

/**
 * A jeusadmin command run against the MBean server of the test, through the connection a logged
 * in console hands its groups.
 */
public class JeusadminCommandTest {
	@Test
	public void mbeanlistListsTheMBeansOfTheNodeSorted() throws Throwable {
		JMXManager.init(null, "node1", true);
		J2EEManagedObject b = J2EEDomain.createMBean("jeusadmin_b", null, null);
		J2EEManagedObject a = J2EEDomain.createMBean("jeusadmin_a", null, null);
		try {
			Group group = new Group("jeusadmin Commands", "jeusadmin");
			group.setUtility(MEJBUtility.getMEJBUtility());
			group.setNodeName("node1");

			MBeanListCommand2 command = new MBeanListCommand2();
			command.consume(new String[] {"JEUS:j2eeType=J2EEDomain,name=jeusadmin_*,*"});
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			command.run(new PrintStream(text, true));
			String[] lines = text.toString().trim().split("\\r?\\n");
			assertEquals(2, lines.length);
			assertEquals(a.getObjectName().toString(), lines[0]);
			assertEquals(b.getObjectName().toString(), lines[1]);

			command = new MBeanListCommand2();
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
}

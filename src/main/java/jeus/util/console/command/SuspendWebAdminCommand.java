/*
 * Blocks WebAdmin access on the current node by finding its WebAdmin service MBean, proxying it
 * and asking it to stop the admin HTTP listener; resume-webadmin starts it again.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.server.service.SystemEngineServiceMBean;

public class SuspendWebAdminCommand extends JeusMBeanCommand {
    public SuspendWebAdminCommand() {
        super("suspend-webadmin", "suspend access to WebAdmin");
    }

    public void run(PrintStream out) throws Throwable {
        ObjectName objectName = JMXUtility.queryWebAdminService(utility, nodeName);
        SystemEngineServiceMBean serviceMBean = JMXUtility.getProxy(utility, objectName, SystemEngineServiceMBean.class, false);
        serviceMBean.stopAdminHttpListener();
        out.println("successfully suspended");
    }
}

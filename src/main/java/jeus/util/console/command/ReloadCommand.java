/*
 * Redeploys applications by first undeploying them through the inherited undeploy and then
 * deploying each one again. undeploy returns, for each module, its ObjectName and ApplicationType.
 * deployApp distributes the application to the target containers and starts it unless only
 * distribution was requested. If distribution or start does not succeed on every target, it
 * undeploys the distributed modules and throws.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.TargetImpl;
import jeus.deploy.status.DeploymentStatusImpl;
import jeus.deploy.status.JeusProgressObject;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.StringUtil;
import jeus.util.JeusImproperCommanderException;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.ApplicationType;

public class ReloadCommand extends UndeployCommand {
	private String containerName;

	public ReloadCommand(MBeanServerConnection utility, String nodeName) {
		super("reload", "redeploy application", utility, nodeName);
		// Also answers to the name "redeploy".
		addAliasName("redeploy");
	}

	/**
	 * A connected container name set here is forced into the container option before each run.
	 */
	public ReloadCommand(MBeanServerConnection utility, String nodeName, String containerConnected) {
		this(utility, nodeName);
		this.containerName = containerConnected;
	}

	public void run(PrintStream out) throws Exception {
		if (containerName != null) {
			conOption.setValue(containerName);
		}
		List filePaths = undeploy(out);
		for (int i = 0; i < filePaths.size(); i++) {
			// Each entry is a two-slot array: the module's ObjectName first, its ApplicationType
			// second.
			Object[] paths = (Object[]) filePaths.get(i);
			ObjectName moduleObjectName = (ObjectName) paths[0];
			ApplicationType appType = (ApplicationType) paths[1];
			try {
				// Redeploys into the container named by the module's J2EEServer key property, so
				// the application goes back where it was undeployed from.
				deployApp(moduleObjectName.getKeyProperty("J2EEServer"), appType, utility, nodeName, false, out);
			} catch (JeusImproperCommanderException e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * A given container yields a single target; a null container targets every J2EE server of the
	 * node, and an empty result throws before anything is distributed.
	 */
	protected void deployApp(String container, ApplicationType appType, MBeanServerConnection utility, String node, boolean onlyDistribute,
			PrintStream out) throws IOException, JAXBException, IllegalJeusSystemNameException {
		out.println("using the following application info : " + StringUtil.lineSeparator + appType.strip2());

		J2EEServerMBean[] servers;
		if (container != null) {
			servers = new J2EEServerMBean[] { getJ2EEServerMBean(container) };
		} else {
			servers = getJ2EEServerMBeans(node);
		}
		if (servers.length == 0) {
			throw new JeusImproperCommanderException("There is no container");
		}
		Target[] targets = new Target[servers.length];
		for (int i = 0; i < servers.length; i++) {
			J2EEServerMBean server = servers[i];
			ObjectName objectName = server.getObjectName();
			targets[i] = new TargetImpl(objectName);
		}
		JeusProgressObject po = new JeusProgressObject();
		commander.distribute(targets, appType, utility, po, true);
		TargetModuleID[] successIDs = po.getResultTargetModuleIDs();
		// Success requires one result ID per target; for example, three targets with two IDs back
		// counts as failure and leads to the rollback below.
		if (successIDs != null && successIDs.length == targets.length) {
			if (!onlyDistribute) {
				po = new JeusProgressObject(po);
				commander.start(successIDs, utility, po);
				TargetModuleID[] startSuccessIDs = po.getResultTargetModuleIDs();
				// If start succeeds on fewer modules than were distributed, all distributed
				// modules are undeployed before the error is thrown with the start failure as its
				// cause.
				if (startSuccessIDs == null || startSuccessIDs.length != successIDs.length) {
					Exception message = ((DeploymentStatusImpl) po.getDeploymentStatus()).getFailException();
					po = new JeusProgressObject();
					commander.undeploy(successIDs, utility, po);
					throw new JeusImproperCommanderException(JeusMessage_Manager._386, JeusDeploymentManager.getApplicationName(appType),
							message);
				}
			}
			return;
		}
		// The failure cause is read from the distribute status before po is replaced for the
		// undeploy call.
		Exception message = ((DeploymentStatusImpl) po.getDeploymentStatus()).getFailException();
		po = new JeusProgressObject();
		commander.undeploy(successIDs, utility, po);
		throw new JeusImproperCommanderException(JeusMessage_Manager._386, JeusDeploymentManager.getApplicationName(appType), message);
	}

}

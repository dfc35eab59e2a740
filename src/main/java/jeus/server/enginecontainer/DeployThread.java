/*
 * Runs an EAR deployment on its own thread: it looks up the EngineContainerController by container
 * name through JNDI and calls deploy with the descriptor's fast-deploy flag. Any failure is logged
 * and the throwable is stored in the result's error field, where any holder of the same
 * ContainerResult can read it after the thread finishes.
 */
package jeus.server.enginecontainer;

import javax.naming.InitialContext;

import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.server.util.ContainerResult;
import jeus.util.Logger;

public class DeployThread extends Thread {
	private String containerName;
	private EARDescriptor desc;
	private String contextGroup;
	private ContainerResult result;

	public DeployThread(String containerName, EARDescriptor desc,
			String contextGroup, ContainerResult result) {
		setName("jeus.server.enginecontainer.DeployThread");
		this.containerName = containerName;
		this.desc = desc;
		this.contextGroup = contextGroup;
		this.result = result;
	}
	
	public void run() {
		try {
			InitialContext ctx = new InitialContext();
			EngineContainerController engineCon = (EngineContainerController) ctx.lookup(containerName);
			engineCon.deploy(desc, desc.isFastDeploy());
		} catch (Throwable t) {
			Logger.directLog("[DeployThread] fail to deploy in " + this.containerName, t);
			result.error = t;
		}
	}
}

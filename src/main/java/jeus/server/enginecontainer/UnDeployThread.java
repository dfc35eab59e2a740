/*
 * Undeploys one application on a background thread. run looks up the controller bound under the
 * container name in JNDI and calls undeploy on it, recording any failure in the ContainerResult
 * supplied by the caller.
 */
package jeus.server.enginecontainer;

import javax.naming.InitialContext;

import jeus.server.util.ContainerResult;
import jeus.util.Logger;

/**
 * Thread to undeploy application
 */
public class UnDeployThread extends Thread {
	private String containerName;
	private String applicationName;
	private ContainerResult result;

	public UnDeployThread(String containerName, String applicationName, ContainerResult result) {
		setName("jeus.server.enginecontainer.UnDeployThread");
		this.containerName = containerName;
		this.applicationName = applicationName;
		this.result = result;
	}

	public void run() {
		try {
			// undeploy application
			InitialContext ctx = new InitialContext();
			EngineContainerController engineCon = (EngineContainerController) ctx.lookup(containerName);
			engineCon.undeploy(applicationName);
		} catch (Throwable t) {
			Logger.directLog("[UnDeployThread] fail to undeploy " + applicationName + " in " + containerName, t);
			// Catching Throwable means lookup failures, remote exceptions and errors alike are
			// logged and stored in the shared result; on success, the result is left untouched.
			this.result.error = t;
		}
	}
}

/*
 * Holds the system context of the web container. startup parses settings from the argument array,
 * checks the home property and the container, then creates and starts the context; shutdown stops
 * the context only if it was created.
 */
package jeus.servlet.deployment;

import java.util.Vector;

import jeus.servlet.common.WebContainerControl;
import jeus.servlet.syscontext.SystemContext;
import jeus.util.JeusBootstrapProperties;
import jeus.util.message.JeusMessage_WebContainer0;

public class SystemWebContainer{
	private String jeusHome = null;
	private SystemContext systemContext = null;
	private String engineName = null;
	private boolean enableJNLP = false;
	private boolean enableWebAdmin = false;
	
	public SystemWebContainer(){}
	
	/**
	 * args needs at least three entries: the engine name, then the JNLP and web admin flags. The
	 * flags are parsed by Boolean.valueOf, so anything but "true" in any case counts as false.
	 */
	public void startup(String[] args, Vector allowedServer) throws StartingException {	
		engineName = args[0];
        enableJNLP = Boolean.valueOf(args[1]).booleanValue();
        enableWebAdmin = Boolean.valueOf(args[2]).booleanValue();

		// Fails before any context is created when the home property is unset.
		if(JeusBootstrapProperties.JEUS_HOME == null)
			throw new StartingException(JeusMessage_WebContainer0._1210);			

		WebContainer.check();
		systemContext = new SystemContext(engineName, enableJNLP, 	enableWebAdmin, allowedServer);
		systemContext.startup();
	}

	public void shutdown() {
		if (systemContext != null)	systemContext.shutdown();
	}
	
	/** The system context, or null before startup. */
	public SystemContext getSystemContext() {
		return systemContext;
	}

	/**
	 * Valid only after startup, because systemContext is null until then.
	 */
	public WebContainerControl getController(){
		return systemContext.getController();
	}

}

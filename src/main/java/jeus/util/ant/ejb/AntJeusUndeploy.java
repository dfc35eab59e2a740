/*
 * Ant task that undeploys an EJB module from a named EJB engine. It sets up the same system
 * properties and JNDI environment as the deploy task. It then looks up the engine's
 * EJBServerController and calls undeploy with the module name and the permanent flag. Every
 * failure is printed and rethrown as a BuildException.
 */
package jeus.util.ant.ejb;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.ejb.ejbserver.EJBServerController;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * AntJeusUndeploy undeploys the ejb module from the server
 * 
 */
public class AntJeusUndeploy extends Task {

	private String node;
	private String moduleName;
	private String engineName;
	private boolean permanent = false;
	private EJBServerController controller;
	private Project project;

	public AntJeusUndeploy() {
		super();
	}

	public void execute() throws BuildException {

		try {
			project = getProject();
			
			// All four project properties must be defined, because System.setProperty rejects a
			// null value.
			System.setProperty("jeus.ejb.classloadingmode", project.getProperty("jeus.classloadingmode"));
			System.setProperty("jeus.home", project.getProperty("jeus.jeushome"));
			System.setProperty("jeus.ejbhome", project.getProperty("jeus.ejbhome"));
			System.setProperty("classpath", project.getProperty("jeus.classpath"));

			// Deriving the node name here makes a malformed engine name fail before any JNDI
			// lookup.
			node = getNodeName(this.engineName);

			EJBModDescriptor moduleD = null;

			Hashtable env = new Hashtable();

			// A java.naming.factory.initial system property, when set, replaces the JEUS context
			// factory default.
			String initialFactoryName = System.getProperty("java.naming.factory.initial");

			if (initialFactoryName == null) {
				initialFactoryName = "jeus.jndi.JEUSContextFactory";
			}

			env.put(Context.INITIAL_CONTEXT_FACTORY, initialFactoryName);
			env.put("jeus.jndi.jns.connecttimeout", "5");

			InitialContext ctx = new InitialContext(env);

			try {
				// Retrieve server object
				controller = (EJBServerController) ctx.lookup(engineName);

				// The permanent flag defaults to false unless the build sets it.
				controller.undeploy(moduleName, permanent);
			} finally {
				// Close errors are ignored so they cannot mask the undeploy result.
				try {
					ctx.close();
				} catch (Exception closeEx) {
					// ignore close failure
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

	public void setModulename(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setEnginename(String engineName) {
		this.engineName = engineName;
	}

	public void setPermanent(boolean Permanent) {
		this.permanent = Permanent;
	}

	/**
	 * Returns the text before the second-to-last underscore; for example, "host1_ejb_engine1"
	 * gives "host1". Names with fewer than two underscores are reported as a wrong engine name.
	 */
	private static String getNodeName(String name) throws Exception {
		try {
			String temp = name.substring(0, name.lastIndexOf('_'));
			return temp.substring(0, temp.lastIndexOf('_'));
		} catch (Throwable ex) {
			throw new Exception("wrong enginename : " + name);
		}
	}
}

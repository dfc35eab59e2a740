/*
 * Holds an engine's name and four raw vectors, which are the startup methods and parameters and
 * the shutdown methods and parameters. validate compares the method vectors with their parameter
 * vectors.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Vector;
import jeus.util.JeusException;

/**
 * The settings that every engine has: the classes it calls at startup and at shutdown.
 */
public class EngineDescriptor implements Serializable {
	private String engineName;
	/**
	 * Each vector starts empty, and its getter returns the live vector. validate only compares
	 * sizes, so a method and its parameter entry are matched by position, and their element types
	 * are never checked.
	 */
	private Vector startupMethods = new Vector();
	private Vector startupParameters = new Vector();
	private Vector shutdownMethods = new Vector();
	private Vector shutdownParameters = new Vector();

	public EngineDescriptor() {
	}

	public String getEngineName() {
		return engineName;
	}

	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	public Vector getStartupMethods() {
		return startupMethods;
	}

	public void setStartupMethods(Vector startupMethods) {
		this.startupMethods = startupMethods;
	}

	public Vector getStartupParameters() {
		return startupParameters;
	}

	public void setStartupParameters(Vector startupParameters) {
		this.startupParameters = startupParameters;
	}

	public Vector getShutdownMethods() {
		return shutdownMethods;
	}

	public void setShutdownMethods(Vector shutdownMethods) {
		this.shutdownMethods = shutdownMethods;
	}

	public Vector getShutdownParameters() {
		return shutdownParameters;
	}

	public void setShutdownParameters(Vector shutdownParameters) {
		this.shutdownParameters = shutdownParameters;
	}

	/**
	 * Every startup and shutdown method needs its parameter entry.
	 */
	public void validate() throws JeusException {
		// The size check is skipped when either vector is null. For example, 3 startup methods
		// with 2 parameters throws, while 3 methods with a null parameter vector passes.
		if (startupMethods != null && startupParameters != null && startupMethods.size() != startupParameters.size())
			throw new JeusException("The startup methods and their parameters of the engine " + engineName + " do not match");
		// The shutdown vectors are checked the same way, and only after the startup check has
		// passed.
		if (shutdownMethods != null && shutdownParameters != null && shutdownMethods.size() != shutdownParameters.size())
			throw new JeusException("The shutdown methods and their parameters of the engine " + engineName + " do not match");
	}

}

package jeus.util.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Base of the JEUS Ant tasks. The task runs with its own class loader as the thread's context
 * class loader, so that the JNDI factories and the other classes the JEUS client code looks up by
 * name are found from the loader Ant loaded the task with.
 */
public abstract class JeusTaskBase extends Task {

	public final void execute() throws BuildException {
		Thread thread = Thread.currentThread();
		ClassLoader saved = thread.getContextClassLoader();
		thread.setContextClassLoader(getClass().getClassLoader());
		try {
			doExecute();
		} finally {
			thread.setContextClassLoader(saved);
		}
	}

	protected abstract void doExecute() throws BuildException;
}

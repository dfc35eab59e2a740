package jeus.management.j2ee.ejb;

import jeus.management.j2ee.manager.EngineMoMBean;
import java.io.IOException;
import java.util.Map;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.server.enginecontainer.EngineContainerException;

/**
 * The EJB engine of an engine container.
 */
public interface EJBEngineMoMBean extends EngineMoMBean {
	int getblockThreadCount();

	/** The threads that serve remote (RMI) calls now. */
	java.util.ArrayList<jeus.ejb.ejbserver.EJBThreadInfo> getAllRMIThreadInfos();

	/** The stack trace of the remote call thread with the id, or null if the engine has none. */
	String getRMIThreadStackTrace(long threadId);

	/** Interrupts the remote call thread with the id; false if the engine has none. */
	boolean interruptRMIThread(long threadId);

	Map getStats() throws IOException;

	String ejbCompiler(String[] args) throws EJBServerException;

	void down() throws EngineContainerException;
}

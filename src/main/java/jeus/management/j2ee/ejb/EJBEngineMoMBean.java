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

	Map getStats() throws IOException;

	String ejbCompiler(String[] args) throws EJBServerException;

	void down() throws EngineContainerException;
}

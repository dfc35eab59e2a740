/*
 * Checks that a manager is still alive by asking ManagerHealthMonitor for the current process id
 * under the manager's name and comparing it with the pid given at construction. It holds no
 * connection, so initialize always returns true and destroy does nothing.
 */
package jeus.server.enginecontainer;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;

/**
 * This class has the functionality to check node heath by jmx
 */
public class JMXHealthChecker implements HealthChecker
{
	private static final JeusLogger logger =(JeusLogger)JeusLogger.getLogger("jeus");

	private String managerName;
	private int managerPid;

	public JMXHealthChecker(String managerName, int managerPid)
	{
		this.managerName = managerName;
		this.managerPid = managerPid;
	}

	public boolean initialize()
	{
		return true;
	}

	public void destroy()
	{
	}

	public boolean isAlive()
	{
		int currentManagerPid = 0;
		try
		{
			// Any exception from the lookup, checked or runtime, is logged and counted as not
			// alive.
			currentManagerPid = ManagerHealthMonitor.getCurrentManagerPid(managerName);
		}
		catch (Exception x)
		{
			logger.log(JeusMessage_Manager._524_LEVEL, JeusMessage_Manager._524, managerName, x);

			return false;
		}

		// A different pid is logged with both values and treated as not alive.
		if (managerPid != currentManagerPid)
		{
			logger.log(JeusMessage_Manager._522_LEVEL, JeusMessage_Manager._522, new String[] {String.valueOf(managerPid), String.valueOf(currentManagerPid)});

			return false;
		}

		return true;
	}

	public String toString()
	{
		return "JMXHealthChecker@"+Integer.toHexString(hashCode());
	}
}

/*
 * Starts and stops a single system web engine kept in static fields. startEngine names it after
 * the group, so group "g1" yields "g1_system_engine". On any startup failure it clears systemEng,
 * so a later downEngine finds nothing to stop.
 */
package jeus.server;

import java.util.Vector;

import jeus.servlet.deployment.SystemWebContainer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;

public class SystemEngineController {
	public static SystemWebContainer systemEng = null;
	private static String engineName = null;
	private static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");

	public static void startEngine(String engineGroup, boolean enableJNLP, boolean enableWA, Vector allowedServer)
			throws JeusServerException {
		engineName = new StringBuffer().append(engineGroup).append("_system_engine").toString();
		try {
			// Startup receives the name, then the JNLP flag and then the WA flag, as
			// "true"/"false" strings.
			String[] args = { engineName, enableJNLP ? "true" : "false",
					enableWA ? "true" : "false" };
			systemEng = new SystemWebContainer();
			systemEng.startup(args, allowedServer);
			
			if (logger.isLoggable(JeusMessage_Manager._299_LEVEL)) {
				logger.log(JeusMessage_Manager._299_LEVEL, JeusMessage_Manager._299, engineName);
			}
			
		} catch (Throwable t) {
			systemEng = null;
			throw new JeusServerException(JeusMessage_Manager._300, engineName, t);
		}
	}
	
	/**
	 * systemEng is not reset after shutdown, so a second call shuts the same instance down again.
	 */
	public static void downEngine() throws JeusServerException {
		if (systemEng != null) {
			try {
				systemEng.shutdown();
			} catch (Throwable t) {
				throw new JeusServerException(JeusMessage_Manager._301, engineName, t);
			}
		}
	}
}

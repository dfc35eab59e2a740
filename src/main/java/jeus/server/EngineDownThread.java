/*
 * Shuts down one JeusEngine on its own thread and records the outcome. It sends a pre-down
 * notification and logs in the code subject. Then it notifies the engine of shutdown, blocks new
 * requests, stops the engine with argument 0 and destroys it, logging out in a finally block. A
 * success or failure notification follows. Whatever happens, down is set and one waiter on sync is
 * woken.
 */
package jeus.server;

import jeus.management.j2ee.J2EEServer;
import jeus.security.base.SecurityCommonService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;

public class EngineDownThread extends Thread {
	private final JeusEngine jeusEngine;

	private final Object sync;

	/**
	 * Set only after stopEngine and destroyEngine both return without throwing.
	 */
	private boolean isSuccessful = false;

	private boolean down = false;

	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus");

	private J2EEServer serverMBean;

	public EngineDownThread(JeusEngine jeusEngine, Object sync,
			J2EEServer serverMBean) {
		super("Engine Down Thread(" + jeusEngine + ")");
		this.jeusEngine = jeusEngine;
		this.sync = sync;
		this.serverMBean = serverMBean;
	}

	public void run() {
		try {
			serverMBean.sendNotification("jeus.engine.predown",
					"try to down engine", jeusEngine.toString());
		
			if (logger.isLoggable(JeusMessage_Server._89_LEVEL)) {
				logger.log(JeusMessage_Server._89_LEVEL, JeusMessage_Server._89, jeusEngine);
			}
			
			SecurityCommonService
					.loginCodeSubjectWithRuntimeException();
		  try {
			
				jeusEngine.notifyServerShutdown();
				// Run before destroy ejb engine
				jeusEngine.blockNewRequests();
		
				jeusEngine.stopEngine(0);
				jeusEngine.destroyEngine();
			} catch (Throwable e) {
				if (logger.isLoggable(JeusMessage_Server._92_LEVEL)) {
					logger.log(JeusMessage_Server._92_LEVEL, JeusMessage_Server._92, jeusEngine, e);
				}
				// Rethrown so the outer handler sends the failure notification; the logout below
				// still runs first.
				throw e;
			} finally {
			  SecurityCommonService
				.logoutWithRuntimeException();
			}

			isSuccessful = true;

			if (logger.isLoggable(JeusMessage_Server._91_LEVEL)) {
				logger.log(JeusMessage_Server._91_LEVEL, JeusMessage_Server._91, jeusEngine);
			}

			serverMBean.sendNotification("jeus.engine.postdown.success",
					"engine is downed successfully", jeusEngine.toString());
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Server._94_LEVEL)) {
				logger.log(JeusMessage_Server._94_LEVEL, JeusMessage_Server._94, jeusEngine, t);
			}
			serverMBean.sendNotification("jeus.engine.postdown.fail",
					"engine down is failed", new Object[] { jeusEngine, t });
		} finally {
			// Runs on every path. A waiter should hold sync and check isDowned before calling
			// wait, or a notify sent earlier would be missed.
			synchronized (sync) {
				this.down = true;
				sync.notify();
			}
		}
	}

	public boolean isDowned() {
		return down;
	}

	public boolean isSuccessful() {
		return isSuccessful;
	}
}

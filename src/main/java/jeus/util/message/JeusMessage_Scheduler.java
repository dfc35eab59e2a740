package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JEUS scheduler service.
 */
public final class JeusMessage_Scheduler extends JeusMessage {
	public static final String moduleName = "SCHD";

	public static int _2;
	public static final Level _2_LEVEL = Level.SEVERE;
	public static final String _2_MSG = "failed to export the scheduler to JNDI (jeus_service/Scheduler)";

	public static int _4;
	public static final Level _4_LEVEL = Level.SEVERE;
	public static final String _4_MSG = "failed to unexport the scheduler from JNDI (jeus_service/Scheduler)";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_Scheduler.class);
	}
}

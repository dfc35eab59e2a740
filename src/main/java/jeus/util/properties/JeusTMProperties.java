/*
 * Loads transaction manager settings from system properties at class initialization. These cover
 * registration flags, pool sizing, resizing, capacity and resolution, and non-blocking I/O. They
 * also cover per-phase timeouts, heuristic rollback, logging and recovery options, and OTS replay
 * settings. After the fields are set, a static block logs the two registration flags through the
 * jeus.transaction logger. Field initializers and the static block run in textual order, so both
 * flags already hold their values when logged.
 */
package jeus.util.properties;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;

public class JeusTMProperties extends JeusProperties {
	public static final boolean reliableRegistration =
			JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.checkReg", true);

	public static final boolean forcedRegister =
			JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.forcedReg", true);

	/**
	 * The minimum and maximum default to 2 and 30.
	 */
	public static final int tmMin =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.tm.tmMin", 2);

	public static final int tmMax =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.tm.tmMax", 30);

	/**
	 * The resizing period, capacity and resolution are not final, so other code can change them
	 * after class load.
	 */
	public static long tmResizingPeriod =
			JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.resizingPeriod", 3600000L);

	public static int tmCapacity =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.tm.tmCapacity", 10000);

	/**
	 * The value is read as an int and widened to long, so a property value beyond the int range
	 * cannot be expressed here.
	 */
	public static long tmResolution =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.tm.tmResolution", 60000);

	/**
	 * The default follows the category. JEUS_CATEGORY 0 gives false, and any other category gives
	 * true when jeus.tm.usenio is not set.
	 */
	public static final boolean isNonBlocking = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.usenio",
			JeusPropertyValues.JEUS_CATEGORY != 0);

	public static final long activeTO =
			JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.activeto", 600000L);

	public static final long prepareTO =
			JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.prepareto", 120000L);

	public static final long preparedTO =
			JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.preparedto", 60000L);

	public static final long commitTO =
			JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.committo", 240000L);

	public static final long recoveryTO =
			JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.recoveryto", 120000L);

	public static final long uncompletedTO =
			JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.uncompletedto", 86400000L);

	public static final boolean heuristicRollback =
			JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.heuristicRollback", false);

	/**
	 * True whenever the property exists with any value. For example, -Djeus.tm.noLogging=false
	 * still yields true.
	 */
	public static final boolean NO_LOGGING = System.getProperty("jeus.tm.noLogging") != null;

	/**
	 * Defaults to the string "client".
	 */
	public static final String TM_VERSION = JeusBootstrapPropertyValues.getSystemProperty("jeus.tm.version", "client");

	/**
	 * TM
	 */
	public static final boolean NOT_USE_TM = getBooleanSystemProperty("jeus.tm.not_use", false);

	public static final boolean REMOVE_INCOMPLETE_TX = getBooleanSystemProperty("jeus.tm.removeIncompleteTx", false);

	/**
	 * OTS
	 */
	public static final long OTS_REPLAY_INTERVAL = getLongSystemProperty("jeus.tm.ots.replayInterval", 10000);
	/**
	 * The default of 60000 is widened from an int literal.
	 */
	public static final long otsDecisionTO = getLongSystemProperty("jeus.tm.ots.decisionTO", 60000);

	public static final int RECOVERY_RETRIAL = getIntSystemProperty("jeus.tm.recoveryTrial", 10);

	/**
	 * Declared before the static block so it is initialized first; moved below, the block would
	 * dereference a null logger.
	 */
	private static transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

	static {
		// Each isLoggable check skips the logp call when its message level is disabled.
		if (logger.isLoggable(JeusMessage_TM3._5417_LEVEL)) {
			logger.logp(JeusMessage_TM3._5417_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5417, reliableRegistration);
		}

		if (logger.isLoggable(JeusMessage_TM3._5418_LEVEL)) {
			logger.logp(JeusMessage_TM3._5418_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5418, forcedRegister);
		}
	}
}

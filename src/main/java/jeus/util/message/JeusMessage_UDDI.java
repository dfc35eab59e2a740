package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JEUS UDDI registry.
 */
public final class JeusMessage_UDDI extends JeusMessage {
	public static final String moduleName = "UDDI";

	public static int _2001;
	public static final Level _2001_LEVEL = Level.INFO;
	public static final String _2001_MSG = "initializing the UDDI registry";

	public static int _2002;
	public static final Level _2002_LEVEL = Level.INFO;
	public static final String _2002_MSG = "destroying the UDDI registry";

	public static int _2003;
	public static final Level _2003_LEVEL = Level.INFO;
	public static final String _2003_MSG = "the default tModels are missing ({0}); they are registered now";

	public static int _2005;
	public static final Level _2005_LEVEL = Level.WARNING;
	public static final String _2005_MSG = "cannot write the UDDI registry properties to {0}";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_UDDI.class);
	}
}

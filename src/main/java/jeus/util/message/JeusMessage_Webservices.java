/*
 * Declares the web services module's log messages under the module name WS. Each message is a
 * triple: a public int code, a fixed logging Level and a text whose numbered placeholders such as
 * {0} take the arguments. The static block at the end passes the class to ErrorMsgManager.init.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JEUS web services (JAX-RPC endpoints, client transport, wsdl tools).
 */
public final class JeusMessage_Webservices extends JeusMessage {
	public static final String moduleName = "WS";

	/**
	 * Left unassigned here, so it reads 0 until the static block's ErrorMsgManager.init call sets
	 * it.
	 */
	public static int _0500;
	public static final Level _0500_LEVEL = Level.SEVERE;
	public static final String _0500_MSG = "the web services servlet needs a STANDARD, DEVELOPER or ACADEMIC license";

	public static int _0630;
	public static final Level _0630_LEVEL = Level.FINE;
	public static final String _0630_MSG = "sending the SOAP request to {0}";

	public static int _0631;
	public static final Level _0631_LEVEL = Level.WARNING;
	/**
	 * Takes two arguments, the HTTP status first and the address second.
	 */
	public static final String _0631_MSG = "the web service answered with HTTP status {0} from {1}";

	public static int _0632;
	public static final Level _0632_LEVEL = Level.WARNING;
	public static final String _0632_MSG = "cannot connect to the web service at {0}";

	public static int _0670;
	public static final Level _0670_LEVEL = Level.INFO;
	public static final String _0670_MSG = "the user provided class {0} is used; no bean is generated for it";

	public static int _0730;
	public static final Level _0730_LEVEL = Level.WARNING;
	public static final String _0730_MSG = "cannot serialize the service-ref descriptors into the JNDI reference";

	public static int _0770;
	public static final Level _0770_LEVEL = Level.FINER;
	/**
	 * The FINER messages 0770 to 0773 trace the type-mapping registration of an endpoint tie: its
	 * start, each encoding style and mapping, and its end.
	 */
	public static final String _0770_MSG = "registering the type mappings of the endpoint tie {0}";

	public static int _0771;
	public static final Level _0771_LEVEL = Level.FINER;
	public static final String _0771_MSG = "encoding style uri of the type mapping : \"{0}\"";

	public static int _0772;
	public static final Level _0772_LEVEL = Level.FINER;
	public static final String _0772_MSG = "type mapping of the service : {0}";

	public static int _0773;
	public static final Level _0773_LEVEL = Level.FINER;
	public static final String _0773_MSG = "the type mappings of the endpoint tie are registered";

	public static int _0780;
	public static final Level _0780_LEVEL = Level.FINE;
	public static final String _0780_MSG = "initializing the web services servlet with the class loader {0}";

	public static int _0782;
	public static final Level _0782_LEVEL = Level.FINE;
	/**
	 * Takes four arguments in this order: context path, servlet path, endpoint url, endpoint tie.
	 */
	public static final String _0782_MSG = "context path = {0}, servlet path = {1}, endpoint url = {2}, endpoint tie = {3}";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_Webservices.class);
	}
}

package jeus.launcher;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage;

/**
 * This is the log messages class used in Launcher module.
 */
public class JeusMessage_Launcher extends JeusMessage {

	/**
	 * Each message is a triple: _N holds its id, _N_LEVEL its level and _N_MSG its text. Numbers
	 * are sparse, and a number with no triple has no message. The ids are non-final ints with no
	 * initializer, so they read 0 until assigned at run time. Unlike the final String constants,
	 * they are not inlined into the classes that use them. In the texts, {n} marks the n-th
	 * argument, and _12 and _82 contain line breaks. _3 has no placeholder, so any detail shown
	 * after it has to be appended. _80 to _83 use Level.ALL, the lowest level. A java.util.logging
	 * logger passes a record at that level only when its own level is ALL.
	 */
	public final static String moduleName = "Launcher";

	/** Message id 1 */
	public static int _1 ;
	/** Message level */
	public static final Level _1_LEVEL = Level.CONFIG;
	/** Message string */
	public static final String _1_MSG = "Building the command failed.";
	/** Message id 2 */
	public static int _2 ;
	/** Message level */
	public static final Level _2_LEVEL = Level.CONFIG;
	/** Message string */
	public static final String _2_MSG = "The server name is not for Domain Administration Server. Check the JEUS script.";
	/** Message id 3 */
	public static int _3 ;
	/** Message level */
	public static final Level _3_LEVEL = Level.CONFIG;
	/** Message string */
	public static final String _3_MSG = "An exception occurred while parsing arguments: ";
	/** Message id 4 */
	public static int _4 ;
	/** Message level */
	public static final Level _4_LEVEL = Level.CONFIG;
	/** Message string */
	public static final String _4_MSG = "The server name option is required.";
	/** Message id 5 */
	public static int _5 ;
	/** Message level */
	public static final Level _5_LEVEL = Level.CONFIG;
	/** Message string */
	public static final String _5_MSG = "Some arguments were not recognized: {0}";


	/** Message id 10 */
	public static int _10 ;
	/** Message level */
	public static final Level _10_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _10_MSG = "Getting the server descriptor for [{0}] failed. A proper server descriptor may not have been found or domain.xml has not been loaded yet.";
	/** Message id 12 */
	public static int _12 ;
	/** Message level */
	public static final Level _12_LEVEL = Level.INFO;
	/** Message string */
	public static final String _12_MSG = "Starting the server [{0}] with the command\n {1}.";
	/** Message id 14 */
	public static int _14 ;
	/** Message level */
	public static final Level _14_LEVEL = Level.INFO;
	/** Message string */
	public static final String _14_MSG = "The server[{0}] is being started ...";
	/** Message id 15 */
	public static int _15 ;
	/** Message level */
	public static final Level _15_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _15_MSG = "The domain name [{0}] is not valid. Unable to find the configuration file.";
	/** Message id 16 */
	public static int _16 ;
	/** Message level */
	public static final Level _16_LEVEL = Level.CONFIG;
	/** Message string */
	public static final String _16_MSG = "protectkey mode={0}, secret.key file is encrypted={1}";
	/** Message id 17 */
	public static int _17 ;
	/** Message level */
	public static final Level _17_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _17_MSG = "The domain name [{0}] is not valid. Unable to initialize the configuration file.";
	/** Message id 18 */
	public static int _18 ;
	/** Message level */
	public static final Level _18_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _18_MSG = "Path in domain-log-home is not valid.";
	/** Message id 19 */
	public static int _19 ;
	/** Message level */
	public static final Level _19_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _19_MSG = "Path in Server Log Home is not valid.";
	/** Message id 20 */
	public static int _20 ;
	/** Message level */
	public static final Level _20_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _20_MSG = "Reading the domain descriptor failed.";

	/** Message id 30 */
	public static int _30 ;
	/** Message level */
	public static final Level _30_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _30_MSG = "Starting the server failed.";
	/** Message id 32 */
	public static int _32 ;
	/** Message level */
	public static final Level _32_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _32_MSG = "An exception occurred while starting the server.";

	/** Message id 34 */
	public static int _34 ;
	/** Message level */
	public static final Level _34_LEVEL = Level.INFO;
	/** Message string */
	public static final String _34_MSG = "The server[{0}] initialization completed successfully[pid : {1}].";
	/** Message id 36 */
	public static int _36 ;
	/** Message level */
	public static final Level _36_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _36_MSG = "The server {0} initialization failed.";
	/** Message id 37 */
	public static int _37 ;
	/** Message level */
	public static final Level _37_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _37_MSG = "The server {0} initialization failed because of a server error.";
	/** Message id 38 */
	public static int _38 ;
	/** Message level */
	public static final Level _38_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _38_MSG = "The server {0} initialization failed because of a stream closed error.";

	/** Message id 40 */
	public static int _40 ;
	/** Message level */
	public static final Level _40_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _40_MSG = "Successfully started the server. The server state is now RUNNING.";
	/** Message id 42 */
	public static int _42 ;
	/** Message level */
	public static final Level _42_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _42_MSG = "Completed starting the server but the server state is still STANDBY.";
	/** Message id 44 */
	public static int _44 ;
	/** Message level */
	public static final Level _44_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _44_MSG = "Completed starting the server but the server state is still {0}. An error occurred - the server started in neither the STANDBY nor the RUNNING state.";

	/** Message id 52 */
	public static int _52 ;
	/** Message level */
	public static final Level _52_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _52_MSG = "Receiving the configuration failed. Attempting to start as INDEPENDENT.";
	/** Message id 54 */
	public static int _54 ;
	/** Message level */
	public static final Level _54_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _54_MSG = "Starting the server using the local configuration.";

	/** Message id 56 */
	public static int _56 ;
	/** Message level */
	public static final Level _56_LEVEL = Level.FINE;
	/** Message string */
	public static final String _56_MSG = "Successfully received the configuration [{0}] from Domain Administration Server ({1}).";
	/** Message id 58 */
	public static int _58 ;
	/** Message level */
	public static final Level _58_LEVEL = Level.INFO;
	/** Message string */
	public static final String _58_MSG = "All local configurations are up-to-date.";

	/** Message id 60 */
	public static int _60 ;
	/** Message level */
	public static final Level _60_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _60_MSG = "The server [{0}] is not valid in this domain.";
	/** Message id 62 */
	public static int _62 ;
	/** Message level */
	public static final Level _62_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _62_MSG = "The server [{0}] is Domain Administration Server, not a managed server.";
	/** Message id 64 */
	public static int _64 ;
	/** Message level */
	public static final Level _64_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _64_MSG = "The configuration file [{0}] does not exist.";

	/** Message id 70 */
	public static int _70 ;
	/** Message level */
	public static final Level _70_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _70_MSG = "The user name is not defined.";
	/** Message id 71 */
	public static int _71 ;
	/** Message level */
	public static final Level _71_LEVEL = Level.SEVERE;
	/** Message string */
	public static final String _71_MSG = "The user password is not defined.";

	/** Message id 80 */
	public static int _80 ;
	/** Message level */
	public static final Level _80_LEVEL = Level.ALL;
	/** Message string */
	public static final String _80_MSG = "INVALID LICENSE";
	/** Message id 81 */
	public static int _81 ;
	/** Message level */
	public static final Level _81_LEVEL = Level.ALL;
	/** Message string */
	public static final String _81_MSG = "This license is not appropriate for product runtime mode. Replace the license with an appropriate one.";
	/** Message id 82 */
	public static int _82 ;
	/** Message level */
	public static final Level _82_LEVEL = Level.ALL;
	/** Message string */
	public static final String _82_MSG = "\n"
		+ "================ JEUS LICENSE INFORMATION ================\n"
		+ "=== VERSION : {0} ({1})\n"
		+ "=== EDITION: Enterprise ({2})\n"
		+ "=== NOTICE: This license restricts the number of allowed clients.\n"
		+ "=== Max. Number of Clients: {3}\n"
		+ "==========================================================";
	/** Message id 83 */
	public static int _83 ;
	/** Message level */
	public static final Level _83_LEVEL = Level.ALL;
	/** Message string */
	public static final String _83_MSG = "----- THE LICENSE WILL EXPIRE AFTER {0} DAYS -----";
	

	static {
	    // Runs once, when the class is initialized. Static initializers run in textual order, so
	    // this comes after every field initializer above and ErrorMsgManager sees all the _N_LEVEL
	    // and _N_MSG values already set. Reading a non-final static field such as _1 from another
	    // class triggers this initialization first, whereas reading a final String constant does
	    // not. The class object itself is passed, so every message field must stay public and
	    // static, and new messages must follow the same _N, _N_LEVEL and _N_MSG naming.
	    ErrorMsgManager.init(JeusMessage_Launcher.class);
	}
}

/*
 * Catalogue of CDI exception message templates: each int code is paired with a String template,
 * and codes 1 to 9 also have a Level. The static block passes the class to ErrorMsgManager.init1.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

public class JeusMessage_CDI_Exception {
	public static final String moduleName = "CDI";
	/**
	 * Codes here are consecutive small integers, and every Level given is INFO.
	 */
	public static int _1;
	public static final Level _1_LEVEL = Level.INFO;
	public static final String _1_MSG = "Invalid lifecycle interception type {0}";
	public static int _2;
	public static final Level _2_LEVEL = Level.INFO;
	public static final String _2_MSG = "Invalid interception type {0}";
	public static int _3;
	public static final Level _3_LEVEL = Level.INFO;
	public static final String _3_MSG = "Interceptor Class {0} has no method annotated with {1}";
	public static int _4;
	public static final Level _4_LEVEL = Level.INFO;
	public static final String _4_MSG = "No valid EE environment for injection";
	public static int _5;
	public static final Level _5_LEVEL = Level.INFO;
	public static final String _5_MSG = "cannot load {0}";
	public static int _6;
	public static final Level _6_LEVEL = Level.INFO;
	public static final String _6_MSG = "Internal error occurred";
	public static int _7;
	public static final Level _7_LEVEL = Level.INFO;
	public static final String _7_MSG = "{0} is not stateful session";
	public static int _8;
	public static final Level _8_LEVEL = Level.INFO;
	public static final String _8_MSG = "Unable to register synchronization {0} for current transaction";
	public static int _9;
	public static final Level _9_LEVEL = Level.INFO;
	public static final String _9_MSG = "Error resolving session object reference for ejb name {0} and jndi name {1}";
	/**
	 * From _10 on there is no _LEVEL field, only the code and its template.
	 */
	public static int _10;
	public static final String _10_MSG = "Invalid ejb ref";
	public static int _11;
	public static final String _11_MSG = "Error loading resource {0}";
	public static int _12;
	public static final String _12_MSG = "Singleton not set for {0}";
	public static int _13;
	/**
	 * Plain text with no placeholder, like _4, _6 and _10.
	 */
	public static final String _13_MSG = "Thread's context class loader is null";
	public static int _14;
	public static final String _14_MSG = "{0} not found";
	

	static {
		// This catalogue goes through init1 rather than the init used by the CDI message
		// catalogue; all fields above are initialized before this call runs.
		ErrorMsgManager.init1(JeusMessage_CDI_Exception.class);
	}
}

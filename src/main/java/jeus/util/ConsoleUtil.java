/*
 * Drives command-line administration consoles that log a user in, connect to a server through JMX
 * and then run commands, either once from the command line or in a prompt loop on standard input.
 * mainMethod fixes the startup order: logger, optional -verbose, the subclass's processCmdArgs,
 * login by -U/-P, password file or prompt, then the subclass's connection and target check. Each
 * command goes through processRequest, which handles help and exit itself and passes everything
 * else to processRequestOwn. Subclasses can reuse the application helpers here, which select
 * deployed modules through JMX queries and list, start, stop, undeploy, deploy or reload them with
 * the shared DeploymentCommander, plus a helper that shows or changes logger and handler levels
 * through the log service MBean.
 */
package jeus.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.TargetImpl;
import jeus.deploy.command.DeploymentCommander;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.status.DeploymentStatusImpl;
import jeus.deploy.status.JeusProgressObject;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.management.j2ee.StateManageable;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.PasswordFileManager;
import jeus.server.manager.JeusCommanderException;
import jeus.server.service.JeusLogServiceMBean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Console;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.util.properties.JeusPropertyValues;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jeus.util.regex.StringCharSequence;
import jeus.xml.binding.jeusDD.AllTargetsType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.AutoDeployType;
import jeus.xml.binding.jeusDD.DeploymentTargetType;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.WebContextGroupType;
import jeus.xml.binding.util.JeusBinding;

/**
 * Subclasses supply the connection, prompt, help, argument parsing and their own commands through
 * the abstract methods. The instance fields hold per-console state, while the logger, commander
 * and class caches are static and so shared by every console in the JVM.
 */
public abstract class ConsoleUtil {
	/**
	 * Display names for module states, indexed by the value StateManageable.getstate returns in
	 * doAppList, so 0 prints starting and 4 prints failed; a state outside 0 to 4 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static final String[] moduleStates = new String[] { "starting", "running", "stopping", "stopped", "failed" };
	/**
	 * Created in mainMethod; the instance methods here log through it without a null check, so
	 * they assume mainMethod ran first.
	 */
	protected static JeusLogger logger;
	/**
	 * Standard input, wrapped once in mainMethod and shared by the login prompts and the request
	 * loop, so both read from the same buffer.
	 */
	protected BufferedReader input;
	/**
	 * Refreshed from getPrompt before each line is read in getRequest.
	 */
	protected String prompt;
	/**
	 * One commander shared by both deployApp overloads for their distribute, start and rollback
	 * undeploy calls.
	 */
	private static DeploymentCommander commander = new DeploymentCommander();

	/**
	 * Number of interactive login attempts processConsoleLogin allows before exiting.
	 */
	private static final int LOGIN_RETRY_COUNT = 3;
	protected String realNodeName;
	/**
	 * Read right after processCmdArgs returns, to set the local node for VirtualDNS, and again
	 * when client security is installed before login.
	 */
	protected String nodeName;

	/**
	 * Lazily loaded interface classes for the JMX proxies; each is filled on first use by the
	 * ternary at its call site and reused afterwards.
	 */
	static Class stateManageableClass;
	static Class j2EEDeployedObjectMBeanClass;
	static Class jeusManagerMBeanClass;
	static Class j2EEServerMBeanClass;
	static Class jeusLogServiceMBeanClass;
	static Class consoleHandlerClass;
	
	/**
	 * Returns a new array one longer with value prepended, so value x and {a, b} give {x, a, b},
	 * and args itself is not modified. getValueBetweenDoubleQuotationMarks uses it to put a joined
	 * value at index 0.
	 */
	public static String[] addElements(String args[], String value) {
		String temp[] = new String[args.length + 1];
		temp[0] = value;
		for (int i = 0; i < args.length; i++) {
			temp[i + 1] = args[i];
		}
		return temp;
	}

	/**
	 * Drops the first element using ZERO_INT_ARRAY; args must hold at least one element, since an
	 * empty array gives a negative result size and NegativeArraySizeException.
	 */
	public static String[] removeElements(String args[]) {
		return removeElements(args, ZERO_INT_ARRAY);
	}

	/**
	 * Copies args while skipping the listed indexes. The result is sized args.length minus
	 * idxs.length, so idxs must hold distinct, in-range indexes, or the copy runs past the end and
	 * throws ArrayIndexOutOfBoundsException. For example {a, b, c, d} with {0, 1} gives {c, d}.
	 */
	public static String[] removeElements(String args[], int[] idxs) {
		String temp[] = new String[args.length - idxs.length];
		int removed = 0;
		for (int i = 0; i < args.length; i++) {
			boolean found = false;
			for (int j = 0; j < idxs.length; j++) {
				if (i == idxs[j]) {
					found = true;
					break;
				}
			}
			// removed counts the skipped slots so far, so each kept element shifts left by that
			// many.
			if (found)
				removed++;
			else
				temp[i - removed] = args[i];
		}
		return temp;
	}
	
	/**
	 * Prints prompt followed by >, reads one line and splits it into tokens. A blank line yields
	 * an empty array, which processRequest ignores. Any failure while reading or splitting is
	 * rethrown as a JeusRuntimeException carrying the line that was read.
	 */
	public static String[] getCommandStrings(BufferedReader input, String prompt) {
		String buf = "";

		try {
			System.out.print(prompt + ">");

			if ((buf = input.readLine()) == null)	// end of input ends the console, as exit does
				System.exit(0);

			// Only the space character separates tokens, so runs of spaces give no empty tokens,
			// tabs stay inside tokens, and a quoted value with spaces arrives split, which
			// getValueBetweenDoubleQuotationMarks rejoins.
			StringTokenizer st = new StringTokenizer(buf, " ");
			int count = st.countTokens();
			String[] result = new String[count];
			for (int i = 0; i < count; i++) {
				result[i] = st.nextToken();
			}

			return result;
		}
		catch (Exception e) {
			throw new JeusRuntimeException(JeusMessage_Console.Console_1, buf, e);
		}
	}
	
	/**
	 * Reads the login name as a command line, which must hold exactly one token, then the password
	 * through CUtility.getInputBytes; the empty directLog afterwards ends the prompt line. Returns
	 * {name, password}.
	 */
	public static String[] getUserPassword(JeusLogger logger, BufferedReader input) {

		String[] logins = getCommandStrings(input, "Login name");
		if (logins.length != 1) {
			throw new JeusRuntimeException(JeusMessage_Console.Console_3);
		}

		System.out.print("Password>");
		String pass = new String(CUtility.getInputBytes());
		logger.directLog("");

		return new String[] { logins[0], pass };
	}
	
	public static String[] checkLoginCmd(String[] args) {
		String[] logins = null;
	
		if (args.length >= 1 && args[0].startsWith("-U")) {
			// A -U without a following -P token is rejected rather than falling back to the
			// prompt.
			if (args.length < 2 || !args[1].startsWith("-P")) {
				throw new JeusRuntimeException(JeusMessage_Console.Console_2);
			}
	
			logins = new String[] { args[0].substring(2), args[1].substring(2) };
		}
		else if (args.length >= 1 && args[0].startsWith("-f")) {
			try {
				// The encryption utility is initialised from the security directory of the local
				// host under the config home before the password file is read; any failure here
				// becomes a JeusRuntimeException carrying the same message.
				EncryptionUtil.init(JeusPropertyValues.JEUS_CONFIG_HOME + JeusPropertyValues.fs + JeusNetPropertyValues.LOCAL_HOSTNAME + JeusPropertyValues.fs +
						"security");
	
				logins = PasswordFileManager.getUnamePassPair(args[0].substring(2));
			}
			catch (Exception e) {
				throw new JeusRuntimeException(e.getMessage());
			}
		}
	
		return logins;
	}

	/**
	 * Startup sequence shared by the consoles. With no arguments only the help is printed. The
	 * steps then run in this order: logger, -verbose, the standard input reader that an
	 * interactive login reads from, processCmdArgs, VirtualDNS setup with nodeName, login,
	 * connection and target check, and finally one command or the prompt loop.
	 */
	protected void mainMethod(String args[]) {
		try {
			logger = JeusLogger.createDefaultConsoleJeusLogger("jeus");
		} catch(Throwable ex) {
			System.out.println(JeusMessage_Console.Console_4);
			ex.printStackTrace();
			return;
		}

		if (args.length == 0) {
			printCommandHelp();
			return;
		}

		// -verbose is recognised only as the very first argument and is removed before
		// processCmdArgs and the login check see the list.
		if (args.length >= 1 && args[0].equals("-verbose")) {
			logger.setLevel(Level.FINEST);
			args = removeElements(args);
		}

		try {
			input = new BufferedReader(new FileReader(FileDescriptor.in));
		} catch(Throwable t) {
			if(logger.isLoggable(JeusMessage_Console.Console_5_LEVEL))
				logger.log(JeusMessage_Console.Console_5_LEVEL, JeusMessage_Console.Console_5);
			return;
		}
				
		try {
			// processCmdArgs returns the arguments it did not consume; any failure there ends the
			// process with status 1.
			args = processCmdArgs(args);
			VirtualDNS.setLocalNode(nodeName);
		} catch(Throwable e) {
			logger.log(JeusMessage_Console.Console_8_LEVEL, JeusMessage_Console.Console_8, e);
			System.exit(1);
		}
		
		String[] logins = ConsoleUtil.checkLoginCmd(args);
		// Whatever is left after the login tokens is treated as one command. A -f login takes one
		// token and a -U/-P login two, which are removed so only that command remains.
		if (logins == null) {
			// console login
			processConsoleLogin();
		} else {
			// script login
			if (args.length >= 1 && args[0].startsWith("-f"))
				args = removeElements(args);
			else
				args = removeElements(args, new int[]{0, 1});

			// Script credentials get a single try; a failed login exits the process inside
			// checkSecurity.
			checkSecurity(logins[0], logins[1]);
		}

		try {
			// The connection comes from the subclass after login. When getTargetObjectName returns
			// null the existence check is skipped; otherwise an empty query result means no
			// matching MBean is registered, and the error is logged and mainMethod returns without
			// running any command.
			MBeanServerConnection connection = initializeConnection();
			ObjectName objectName = getTargetObjectName();
			if(objectName != null) {
				// Get target engine (container) MBean object name
				Set results = connection.queryNames(objectName, null);
				// check whether the result of the JMX query
				if (results.isEmpty()) {
					throw new JeusRuntimeException(JeusMessage_Console._13);
				}
			}
		} 
		catch (Throwable ex) {
			if(logger.isLoggable(JeusMessage_Console.Console_11_LEVEL))
				logger.log(JeusMessage_Console.Console_11_LEVEL, JeusMessage_Console.Console_11, ex);
			return;	    
		} 
	
		// With a command left it runs once and the JVM then exits with status 0; the default
		// processOneStepRequest goes through processRequest, which logs errors instead of
		// throwing. Otherwise the welcome message is logged and the prompt loop starts.
		if (args.length >= 1) { // with command line arguments
			processOneStepRequest(args);
			System.exit(0);
		} else { // command line arguments extinction
			logger.log(Level.INFO, getWelcomeMessage());
	  
			//-------------------------------------
			// processing request
			//-------------------------------------
			getRequest();
		}
	}

	/**
	 * Gives the user LOGIN_RETRY_COUNT tries. A jeus security exception from the login counts as a
	 * failed try and loops; a service exception, or a failure to install client security, exits
	 * with status 1; when all tries have failed the process exits with status 0.
	 */
	private void processConsoleLogin() {
		for (int i = LOGIN_RETRY_COUNT; i > 0; i--) {
			// if access fail, the number of retry limits to 3 by default
			try {
				// get user name and the above password
				String logins[] = ConsoleUtil.getUserPassword(logger, input);
				
				try {
					// Client security is installed on every try, before the subject is built in
					// the SYSTEM_DOMAIN domain and logged in.
					SecurityUtil.installClientSecurity(nodeName);
				} 
				catch (Exception ex) {
					if(logger.isLoggable(JeusMessage_Console.Console_9_LEVEL))
						logger.log(JeusMessage_Console.Console_9_LEVEL, JeusMessage_Console.Console_9, ex);
					System.exit(1);
				}
				
				LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", logins[0], logins[1]));
		
				return;
			} catch(ServiceException e) {
				e.printStackTrace();
				if(logger.isLoggable(JeusMessage_Console._12_LEVEL))
					logger.log(JeusMessage_Console._12_LEVEL, JeusMessage_Console._12, e);
				System.exit(1);
			} catch (jeus.security.base.SecurityException e) {
				if(logger.isLoggable(JeusMessage_Console.Console_10_LEVEL))
					logger.log(JeusMessage_Console.Console_10_LEVEL, JeusMessage_Console.Console_10);
			}
		}
		System.exit(0);
	}
	
	/**
	 * Empty by default; subclasses override it to print usage when mainMethod gets no arguments.
	 */
	protected void printCommandHelp() { }
	
	/**
	 * Hook for the command given on the command line; by default it runs like any typed command.
	 */
	protected void processOneStepRequest(String[] args) {
		processRequest(args);
	}

	/**
	 * Single non-interactive login for script credentials. Unlike processConsoleLogin there is no
	 * retry: a rejected login exits with status 0, while a service failure or a failure to install
	 * client security exits with status 1.
	 */
	protected void checkSecurity(String userName, String password) {
		try {
			SecurityUtil.installClientSecurity(nodeName);
		} catch (Exception ex) {
			if(logger.isLoggable(JeusMessage_Console.Console_9_LEVEL))
				logger.log(JeusMessage_Console.Console_9_LEVEL, JeusMessage_Console.Console_9, ex);
			System.exit(1);
		}

		try {
			LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", userName, password));
		} catch (ServiceException e) {
			if(logger.isLoggable(JeusMessage_Console._12_LEVEL))
				logger.log(JeusMessage_Console._12_LEVEL, JeusMessage_Console._12, e);
			System.exit(1);
		} catch (jeus.security.base.SecurityException e) {
			if(logger.isLoggable(JeusMessage_Console.Console_10_LEVEL))
				logger.log(JeusMessage_Console.Console_10_LEVEL, JeusMessage_Console.Console_10);
			System.exit(0);
		}
	}
	
	// retrieve request from user
	protected void getRequest() {
		// Loops until System.exit, which is reached through exit or quit, or through end of
		// standard input in getCommandStrings. Any Throwable from one line is printed and logged
		// so the loop carries on with the next line.
		while(true) {
			String[] cmds;
			
			try {
			    prompt = getPrompt();
			    cmds = getCommandStrings(input, prompt);
			    if (cmds == null) continue;

		    	processRequest(cmds);
			}
			catch (Throwable ex2) {
			    ex2.printStackTrace();
			    if(logger.isLoggable(JeusMessage_Console.Console_6_LEVEL))
			    	logger.log(JeusMessage_Console.Console_6_LEVEL, JeusMessage_Console.Console_6, ex2);
			}
		}
	}

	/**
	 * help or h and exit or quit must stand alone; with extra tokens they raise
	 * JeusImproperCommanderException, which is logged as its message only. Anything else goes to
	 * processRequestOwn. Exceptions are reported here and not rethrown, so a failing command does
	 * not end the prompt loop.
	 */
	protected void processRequest(String[] _cmds) {
		String[] cmds = _cmds;	
		
		// Blank input lines arrive as empty arrays and are ignored.
		if (cmds == null || cmds.length == 0) {
			return;
		}

		try { 
			if(cmds[0].equals("help") || cmds[0].equals("h")) {
				if(cmds.length == 1) {
					printHelp();
				} else {
					throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_14);
				}

				return; 
		    } else if("exit".equals(cmds[0]) || "quit".equals(cmds[0])) {
		    	if(cmds.length == 1) {
		    		System.exit(0);
		    	} else {
		    		throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_14);
		    	}
			} else {
				processRequestOwn(cmds);
		    }
		}
		catch (JeusImproperCommanderException ex1) {
		    logger.log(Level.SEVERE, ex1.getMessage());
		}
		catch (JeusCommanderException ex1) {
		    logger.log(Level.SEVERE, "Exception occurred", ex1);
		}
		catch (Throwable e) {
			if(logger.isLoggable(JeusMessage_Console.Console_7_LEVEL))
				logger.log(JeusMessage_Console.Console_7_LEVEL, JeusMessage_Console.Console_7, e);
		}
	}

	/**
	 * Fetches the text of a numbered message from ErrorMsgManager and copies it into a new String.
	 */
	protected String getMessage(int num) {
		return new String(ErrorMsgManager.getErrMessage(num).getErrorString("JEUS 5.0 (fix #16)"));
	}
	
	/////////////////////////////////////////////////
	// following methods must be overrided
	/////////////////////////////////////////////////
	protected abstract void processRequestOwn(String cmds[]) throws Exception;

	/**
	 * Called for the help or h command.
	 */
	protected abstract void printHelp();

	/**
	 * Called before each line is read; getCommandStrings appends > to the result.
	 */
	protected abstract String getPrompt();

	/**
	 * Logged at INFO before the prompt loop starts, only when no command was given on the command
	 * line.
	 */
	protected abstract String getWelcomeMessage();

	/**
	 * Called once after login; the connection is used for the target check in mainMethod.
	 */
	protected abstract MBeanServerConnection initializeConnection() throws Exception;

	/**
	 * May return null to skip the check; otherwise the pattern must match at least one registered
	 * MBean or mainMethod stops before running any command.
	 */
	protected abstract ObjectName getTargetObjectName() throws Exception;
	
	/**
	 * Called before login with the arguments minus -verbose; returns what remains, and any login
	 * options must still be at the front for checkLoginCmd to see them.
	 */
	protected abstract String[] processCmdArgs(String[] args) throws Exception;
	/**
	 * True when the option at index 0 is treated as having no value: at most two tokens remain, or
	 * the token at index 1 is another option. The -auto, -jar-mode, -dir-mode, -jeus-ejb-dd, -mod
	 * and -ejb-jar parsers in the deployApp methods use it to decide whether to consume one token
	 * or two.
	 */
	protected boolean hasNoArgument(String[] cmds) {
		 return (cmds.length <= 2 || cmds[1].startsWith("-"));
	}
	
	/**
	 * Index list {0} used by the one-argument removeElements to drop the first element.
	 */
	public static final int[] ZERO_INT_ARRAY = new int[] { 0 };
	
	/**
	 * Lists the modules the command selects: an optional module name at index 1 is taken out
	 * first, then getJ2EEDeployedObjects applies the options. Each module is logged with key
	 * properties of its ObjectName and its state, read through a StateManageable proxy.
	 */
	protected void doAppList(String[] cmds, MBeanServerConnection utility, String node) throws IOException {
		if (cmds.length < 2) {
			throw new JeusImproperCommanderException("more arguments are required");
		}

		ObjectName[] moduleObjectNames;
		String moduleName = null;
		// A token not starting with - is the name; removing it leaves the command word at index 0,
		// which getJ2EEDeployedObjects drops.
		if (!cmds[1].startsWith("-")) {
			moduleName = cmds[1];
			cmds = removeElements(cmds, new int[]{1});
		}

		try {
			moduleObjectNames = getJ2EEDeployedObjects(cmds, false, utility, node, moduleName);
		} catch(JeusImproperCommanderException ex) {
			throw ex;
		} catch(Exception ex) {
			// Selection errors reach the user as JeusImproperCommanderException; a
			// JeusRuntimeException is first turned into its localized text.
			throw new JeusImproperCommanderException(ex instanceof JeusRuntimeException ? ErrorMsgManager.getLocalizedString(ex) : ex.getMessage());
		}

		for( int i = 0 ; i < moduleObjectNames.length ; i++ ) {
			ObjectName moduleObjectName = moduleObjectNames[i];
			StateManageable stateManageble = (StateManageable)JMXUtility.getProxy(utility, moduleObjectName, 
				stateManageableClass == null ? stateManageableClass = loadClass("jeus.management.j2ee.StateManageable") : stateManageableClass, false);

			logger.log(Level.SEVERE, "name : {0}\n\ttype : {1}\tEngineContainer : {2}\tnode : {3}\tstate : {4}\t\tname : {5}", new Object[] 
			{ moduleObjectName.getKeyProperty("name"), moduleObjectName.getKeyProperty("j2eeType"), moduleObjectName.getKeyProperty("J2EEServer"), 
			  moduleObjectName.getKeyProperty("JeusManager"),
			  moduleStates[ stateManageble.getstate() ],  moduleObjectName.getKeyProperty("JeusManager")});
		}
	}

	/**
	 * Undeploys the selected modules and deploys each again from the application info undeployApp
	 * returns. Each redeploy is aimed at the container the module was in by building -con
	 * <J2EEServer> followed by the original tokens after the command word, minus -a. For example
	 * {reload, app.ear} yields {-con, <server>, app.ear}, and the deployApp overload reads -con
	 * and stops at app.ear. A failed redeploy prints its message and the next module is still
	 * tried.
	 */
	protected void doReload(String[] cmds, MBeanServerConnection utility, String jeusMainNode) throws IOException, JAXBException, IllegalJeusSystemNameException {
		// -f and -nf are stripped before undeploying because undeployApp's option loop stops at
		// the first token it doesn't know, so a -f there would hide a later -per or -forced.
		List filePaths = undeployApp(removeDeployOptions(cmds), utility, jeusMainNode);
		for( int i = 0 ; i < filePaths.size() ;i++ ) {
			Object[] paths = (Object[])filePaths.get(i);
			ObjectName moduleObjectName = (ObjectName)paths[0];
			ApplicationType appType = (ApplicationType)paths[1];
			boolean all = false;
			for( int j = 1; j < cmds.length;j++ ) {
				if(cmds[j].equals("-a")) {
					all = true;
				}
			}
			int newCmdLength;
			if(all)
				// drop the command and '-a', add '-con' and the container name
				newCmdLength = cmds.length - 2 + 2;
			else
				// drop the command, add '-con' and the container name
				newCmdLength = cmds.length - 1 + 2;

			String[] newCmds = null;
			if ( newCmdLength > 0 ) {
				newCmds = new String[newCmdLength];
				int count = 0;
				newCmds[count++] = "-con";
				newCmds[count++] = moduleObjectName.getKeyProperty("J2EEServer");

				for( int j = 1; j < cmds.length;j++) {
					if (!cmds[j].equals("-a"))
						newCmds[count++] = cmds[j];
				}
			}

			try {
				// The saved ApplicationType is deployed as it stands, with the path undeployApp
				// set on it, so the module is not looked up again by name.
				deployApp(newCmds, appType, utility, jeusMainNode, false);
			} catch(JeusImproperCommanderException e) {
				System.out.println(e.getMessage());
			}
		}
	}
	
	/**
	 * Returns a copy of cmds without any -f or -nf tokens, keeping the order of the rest.
	 */
	private String[] removeDeployOptions(String[] cmds) {
		ArrayList list = new ArrayList();
		for(int i=0; i< cmds.length;i++) {
			String cmd = cmds[i];
			if("-f".equals(cmd)) {
				continue;
			} else if("-nf".equals(cmd)) {
				continue;
			}else {
				list.add(cmd);
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
	
	/**
	 * Starts each selected module through its J2EEDeployedObjectMBean proxy. Selection works as in
	 * doAppList, and any selection error, including no match, is wrapped in
	 * JeusImproperCommanderException. A failure on one module is logged and the rest are still
	 * started.
	 */
	protected void doStart(String[] cmds, MBeanServerConnection utility, String node) throws IOException {
		ObjectName[] moduleObjectNames;
		String moduleName = null;

		if (cmds.length < 2) {
			throw new JeusImproperCommanderException("more arguments are required");
		}

		if (!cmds[1].startsWith("-")) {
			moduleName = cmds[1];
			cmds = removeElements(cmds, new int[]{1});
		}

		try {
			moduleObjectNames = getJ2EEDeployedObjects(cmds, false, utility, node, moduleName);
		} catch(Exception ex) {
			throw new JeusImproperCommanderException(ex);
		}

		for( int i = 0 ; i < moduleObjectNames.length ; i++ ) {
			ObjectName moduleObjectName = moduleObjectNames[i];
			J2EEDeployedObjectMBean mbean = (J2EEDeployedObjectMBean)JMXUtility.getProxy(utility, moduleObjectName, 
				j2EEDeployedObjectMBeanClass == null ? j2EEDeployedObjectMBeanClass = loadClass("jeus.management.j2ee.J2EEDeployedObjectMBean") : j2EEDeployedObjectMBeanClass, false);

			try {
				mbean.start();
				if(logger.isLoggable(JeusMessage_Manager._379_LEVEL))
					logger.log(JeusMessage_Manager._379_LEVEL, JeusMessage_Manager._379, moduleObjectName);
			} catch(Exception e) {
				if(logger.isLoggable(JeusMessage_Manager._380_LEVEL))
					logger.log(JeusMessage_Manager._380_LEVEL, JeusMessage_Manager._380, moduleObjectName, e);
			}
		}
	}

	/**
	 * Mirror of doStart that stops each selected module; a failure on one is logged and the others
	 * are still stopped.
	 */
	protected void doStop(String[] cmds, MBeanServerConnection utility, String node) throws IOException {
		ObjectName[] moduleObjectNames;
		String moduleName = null;

		if (cmds.length < 2) {
			throw new JeusImproperCommanderException("more arguments are required");
		}

		if (!cmds[1].startsWith("-")) {
			moduleName = cmds[1];
			cmds = removeElements(cmds, new int[]{1});
		}

		try {
			moduleObjectNames = getJ2EEDeployedObjects(cmds, false, utility, node, moduleName);
		} catch(Exception ex) {
			throw new JeusImproperCommanderException(ex);
		}

		for( int i = 0 ; i < moduleObjectNames.length ; i++ ) {
			ObjectName moduleObjectName = moduleObjectNames[i];
			J2EEDeployedObjectMBean mbean = (J2EEDeployedObjectMBean)JMXUtility.getProxy(utility, moduleObjectName, 
				j2EEDeployedObjectMBeanClass == null ? j2EEDeployedObjectMBeanClass = loadClass("jeus.management.j2ee.J2EEDeployedObjectMBean") : j2EEDeployedObjectMBeanClass, false);

			try {
				mbean.stop();
				if(logger.isLoggable(JeusMessage_Manager._377_LEVEL))
					logger.log(JeusMessage_Manager._377_LEVEL, JeusMessage_Manager._377, moduleObjectName);
			} catch(Exception e) {
				if(logger.isLoggable(JeusMessage_Manager._378_LEVEL))
					logger.log(JeusMessage_Manager._378_LEVEL, JeusMessage_Manager._378, moduleObjectName, e);
			}
		}
	}


	/**
	 * Undeploys the selected modules and returns a list of {ObjectName, ApplicationType} pairs for
	 * those that can be deployed again, which doReload relies on. -per and -forced are read only
	 * right after the command word, in either order; -per also removes the modules from the
	 * JEUSManager of jeusMainNode, and -forced lets system applications be recorded and is passed
	 * to undeploy.
	 */
	protected List undeployApp(String[] cmds, MBeanServerConnection utility, String jeusMainNode) throws IOException, JAXBException {
		boolean permanent = false;
		boolean forced = false;
		ObjectName[] moduleObjectNames;
		String moduleName = null;

		if (cmds.length < 2) {
			throw new JeusImproperCommanderException("more arguments are required");
		}

		// The name may be quoted across several tokens; the helper returns it at index 0 with the
		// command word behind it, so once the name is taken out the command word is back at index
		// 0 for getJ2EEDeployedObjects to drop.
		if (!cmds[1].startsWith("-")) {
			cmds = getValueBetweenDoubleQuotationMarks(cmds, 1);

			moduleName = cmds[0];
			cmds = removeElements(cmds);
		}

		// Index 1 is checked repeatedly because index 0 is still the command word; each recognised
		// flag is removed so the next token moves into index 1.
		while (cmds.length > 1) {
			if (cmds[1].equals("-per")) {
				permanent = true;
				cmds = removeElements(cmds, new int[]{1});
			} else if (cmds[1].equals("-forced")) {
				forced = true;
				cmds = removeElements(cmds, new int[]{1});
			} else {
				break;
			}
		}

		try {
			moduleObjectNames = getJ2EEDeployedObjects(cmds, false, utility, jeusMainNode, moduleName);
		} catch(Exception ex) {
			throw new JeusImproperCommanderException(ex);
		}

		List filePaths = new ArrayList();
		for( int i = 0 ; i < moduleObjectNames.length ; i++ ) {
			ObjectName moduleObjectName = moduleObjectNames[i];
			J2EEDeployedObjectMBean mbean = (J2EEDeployedObjectMBean)JMXUtility.getProxy(utility, moduleObjectName, 
				j2EEDeployedObjectMBeanClass == null ? j2EEDeployedObjectMBeanClass = loadClass("jeus.management.j2ee.J2EEDeployedObjectMBean") : j2EEDeployedObjectMBeanClass, false);

			try {
				ApplicationType appType = mbean.getApplicationType();

				// A module is kept for redeploy only if it has an ApplicationType and is not a
				// system application, unless -forced was given. The absolute-path entry that
				// deployApp stores in the info map takes precedence and becomes the path; without
				// it the module is kept only if it already has a path.
				if( (forced || !mbean.getSystemApp()) && appType != null ) {
					String absolutePath = (String)((JeusBinding)appType).getInfoMap().get("absolute-path");
					if(absolutePath != null) {
						appType.setPath(absolutePath);
						filePaths.add(new Object[] {moduleObjectName, appType});
					} else {
						if(appType.getPath() != null)
							filePaths.add(new Object[] {moduleObjectName, appType});
					}
				}

				// Undeploy is attempted for every selected module, whether or not it was recorded
				// above.
				mbean.undeploy(forced);
				if (logger.isLoggable(JeusMessage_Manager._381_LEVEL))
					logger.log(JeusMessage_Manager._381_LEVEL, JeusMessage_Manager._381, moduleObjectName);
			} 
			catch (Exception e) {
				// A RuntimeMBeanException whose cause is a JeusRuntimeException numbered
				// JeusMessage_JMX._83 is reported with its own message instead of the general
				// failure log; every other failure is logged, and the loop moves on in both cases.
				if (e instanceof RuntimeMBeanException) {
					Throwable ex = e.getCause();
					if (ex instanceof JeusRuntimeException) {
						if (((JeusRuntimeException) ex).getMessageNumber() == JeusMessage_JMX._83) {
							if (logger.isLoggable(JeusMessage_Manager._394_LEVEL))
								logger.log(JeusMessage_Manager._394_LEVEL, JeusMessage_Manager._394, moduleObjectName);
							continue;
						}
					}
				}
				if(logger.isLoggable(JeusMessage_Manager._382_LEVEL))
					logger.log(JeusMessage_Manager._382_LEVEL, JeusMessage_Manager._382, moduleObjectName, e);
			}
		} // end of for

		// The names removed are those of all selected modules, including any whose undeploy
		// failed.
		if(permanent) {
			JEUSManagerMBean jeusManager = getJeusManagerMoMBean(jeusMainNode, utility);
			String[] names = JMXUtility.getNameStringArray(moduleObjectNames);
			jeusManager.removeApplicationType(names);
		}

		return filePaths;
	}

	/**
	 * Deploys a module described by the command line. The command word is dropped, then an
	 * optional leading name with an optional as <deploy name>, then options, each consuming itself
	 * and possibly one value, until the first unknown token. The ApplicationType comes from
	 * JeusMain.xml through -n, or from the module's own jeus-application-dd.xml, or is built from
	 * its type. Option overrides are applied, then it is distributed to every chosen server and
	 * started unless onlyDistribute is set; on partial failure the successful modules are
	 * undeployed and the call throws.
	 */
	protected void deployApp(String[] _cmds, MBeanServerConnection utility, String jeusMainNode, boolean onlyDistribute) throws IOException, JAXBException, IllegalJeusSystemNameException {
		String[] cmds = removeElements(_cmds);

		// -1 means the option was not given and the ApplicationType keeps its own setting; 1 and 0
		// come from -f and -nf. isKeepGenerated uses the same encoding for -keep and -nkeep.
		int fastDeploy = -1;
		boolean isIsolatedClassloading = false;
		int isKeepGenerated = -1;
		// Zero means -auto was not given.
		long autoDeployInterval = 0;
		// Becomes false only when the module carries no jeus-application-dd.xml and the info has
		// to be built.
		boolean isUseLocalAppDD = true;
		boolean useAliasNameWhenDeploy = false;
		boolean writeAppDD = false;     

		String absolutePath = null;
		String aliaseName = null;
		String classFtpUnit = null;
		String container = null;
		boolean isNodeSet = false;
		// Defaults to the main node; -con and -node replace it.
		String node = jeusMainNode;
		String contextGroup = null;
		String virtualHostList = null;

		String ejbDDPath= null;
		String ejbJarPath= null;

		String deployName = null;

		// for '-jar-mode', '-dir-mode' option
		boolean isDirMode= false;   // for '-dir-mode' option
		boolean isJarMode= false;   // for '-jar-mode' option
		boolean  isEjbDDPath= false;      // for '-jeus-ejb-dd' option
		boolean  isEjbJarPath= false;     // for '-ejb-jar' option

		boolean permanent = false;
		String moduleName = null;
		String modulePath = null;

		if (cmds.length > 0 && !cmds[0].startsWith("-")) {
			moduleName = cmds[0];
			cmds = removeElements(cmds);

			// A token beginning with as must be followed by the deploy name, which may be quoted
			// over several tokens.
			if (cmds.length > 0 && cmds[0].startsWith("as")) {
				if (cmds.length < 2) {
					throw new JeusCommanderException("as option should follow name");
				}

				cmds = removeElements(cmds);
				cmds = getValueBetweenDoubleQuotationMarks(cmds, 0);
				deployName = cmds[0];
				cmds = ConsoleUtil.removeElements(cmds);
			}
		}
		
		// Value options read cmds[1] without a length check, so one given as the last token throws
		// ArrayIndexOutOfBoundsException. The first token that matches no option stops the loop
		// and stays for the module name.
		while (cmds.length > 0) {
			if (cmds[0].equals("-con")) {
				container = cmds[1];
				// The node is derived from the container name, so -con also changes the node that
				// -per later updates.
				node = StringUtil.getNodeNameFromContainerName(container);
				cmds = removeElements(cmds, new int[]{0, 1});
			} else if(cmds[0].equals("-node")) {
				isNodeSet = true;
				node = cmds[1];
				cmds = removeElements(cmds, new int[]{0, 1});	    	
			} else if(cmds[0].equals("-cg")) {
				contextGroup = cmds[1];
				cmds = removeElements(cmds, new int[]{0, 1});	    	
			} else if(cmds[0].equals("-vh")) {
				virtualHostList = cmds[1];
				cmds = removeElements(cmds, new int[]{0, 1});	    	
			} else if (cmds[0].equals("-f")) {
				fastDeploy = 1;
				cmds = removeElements(cmds);
			} else if (cmds[0].equals("-nf")) {
				fastDeploy = 0;
				cmds = removeElements(cmds);
			} else if (cmds[0].equals("-per")) {
				permanent = true;
				cmds = removeElements(cmds);
			} else if (cmds[0].equals("-isolated")) {
				isIsolatedClassloading = true;
				cmds = removeElements(cmds);
			} else if (cmds[0].equals("-keep")) {
				isKeepGenerated = 1;
				cmds = removeElements(cmds);
			} else if (cmds[0].equals("-nkeep")) {
				isKeepGenerated = 0;
				cmds = removeElements(cmds);
			} else if (cmds[0].equals("-absolute-path")) {
				if (cmds.length < 2) {
					throw new JeusCommanderException("-absolute-path option should follow a module path");
				}

				cmds = removeElements(cmds);
				cmds = getValueBetweenDoubleQuotationMarks(cmds, 0);
				absolutePath = cmds[0];
				cmds = ConsoleUtil.removeElements(cmds);
			} else if (cmds[0].equals("-writeAppDD")) {
				writeAppDD = true;
				cmds = removeElements(cmds);
			} else if (cmds[0].equals("-class-ftp-unit")) {
				classFtpUnit = cmds[1];
				cmds = removeElements(cmds, new int[]{0, 1});
			} else if (cmds[0].equals("-auto")) {
				if (hasNoArgument(cmds)) {
					// With no value the interval defaults to 10; a given value must parse as a
					// long, or Long.parseLong throws NumberFormatException, and must be above
					// zero.
					autoDeployInterval = 10;
					cmds = removeElements(cmds);
				} else {
					autoDeployInterval = Long.parseLong(cmds[1]);
					if (autoDeployInterval <= 0) {
						throw new JeusCommanderException(JeusMessage_Manager._383, cmds[1]);
					}
					cmds = removeElements(cmds, new int[]{0, 1});
				}
			}
			else if (cmds[0].equals("-jar-mode")) {
				// Jar mode marks the EJB DD path for defaulting, while dir mode marks both the DD
				// and the jar path. Both take an optional directory that defaults to the EJB home
				// and becomes absolutePath.
				isJarMode = true;
				if (hasNoArgument(cmds)) {
					absolutePath = JeusProperties.JEUS_EJB_HOME;
					cmds = removeElements(cmds);
				}  else {
					absolutePath = cmds[1];
					cmds = removeElements(cmds, new int[]{0, 1});
				}

				isEjbDDPath = true;
			}
			else if (cmds[0].equals("-dir-mode")) {
				isDirMode = true;
				if (hasNoArgument(cmds)) {
					absolutePath = JeusProperties.JEUS_EJB_HOME;
					cmds = removeElements(cmds);
				}  else {
					absolutePath = cmds[1];
					cmds = removeElements(cmds, new int[]{0, 1});
				}
			
				isEjbJarPath = true;
				isEjbDDPath = true;
			}
			else if (cmds[0].equals("-jeus-ejb-dd")) {
				isEjbDDPath = true;
				if(hasNoArgument(cmds)) {
					cmds = removeElements(cmds);
				} else {
					ejbDDPath = cmds[1];
					if( !StringUtil.isAbsolutePath(ejbDDPath) ) {
						throw new JeusCommanderException("The -jeus-ejb-dd needs an absolute path");
					}
					cmds = removeElements(cmds, new int[]{0, 1});
				}
			}
			else if (cmds[0].equals("-mod")) {
				// -mod is accepted so it doesn't stop the loop, and its value, if any, is
				// discarded; this method doesn't use it.
				if(hasNoArgument(cmds) ) {
					cmds = removeElements(cmds);
					
				} else {
					cmds = removeElements(cmds, new int[]{0, 1});
				}
			}
			else if (cmds[0].equals("-ejb-jar")) {
				isEjbJarPath = true;
				if(hasNoArgument(cmds) ) {
					cmds = removeElements(cmds);
				} else {
					ejbJarPath = cmds[1];
					if( !StringUtil.isAbsolutePath(ejbJarPath) ) {
						throw new JeusCommanderException("The -ejb-jar needs an absolute path");
					}
					cmds = removeElements(cmds, new int[]{0, 1});
				}
			}
			else if (cmds[0].equals("-n")) {
				// -n selects the application by its entry in JeusMain.xml and requires that value.
				useAliasNameWhenDeploy = true;
				if (cmds.length < 2) {
					throw new JeusCommanderException("-n option should follow name in JeusMain.xml");
				}

				aliaseName = cmds[1];
				cmds = removeElements(cmds, new int[]{0, 1});
			}
			else {
			    break;
			}
		}
		
		J2EEServerMBean[] servers = null;
		ApplicationType appType = null;
		
		// With -n the ApplicationType comes from JeusMain.xml, so options that write the DD,
		// change the path or make the deploy permanent are refused. An entry whose name attribute
		// matches wins; otherwise an entry without a name matches when the file name of its path,
		// without extension, equals the given name.
		if(useAliasNameWhenDeploy) {
			if(writeAppDD)
				throw new JeusCommanderException("-wirteAppDD option can not use with -n option");
			if (absolutePath != null) {
				throw new JeusCommanderException("-absolute-path option can not use with -n option");
			}
			if (permanent) {
				throw new JeusCommanderException("-per option can not use with -n option");
			}

			// get ApplicationType from jeusMain.xml
			List applicationList = JeusMainDescriptorJB.getJeusMainDescriptor().getApplication();
			Iterator iter = applicationList.iterator();
			while(iter.hasNext()) {
				ApplicationType application = (ApplicationType)iter.next();
				if( aliaseName.equals(application.getName()) ) {
					appType = application;
					break;
				}
			}
			if( appType == null ) {
				iter = applicationList.iterator();
				while(iter.hasNext()) {
					ApplicationType application = (ApplicationType)iter.next();
					if( application.getName() != null )
						continue;
					String name = StringUtil.getFileNameFromPathExceptExtension(application.getPath());
					if(aliaseName.equals(name) ) {
						appType = application;
						break;
					}
				}
				// compliitable with old JeusMain
				if( appType == null ) {
					throw new JeusImproperCommanderException("The given name does not exist in JeusMain.xml : " + aliaseName);
				}
			}
			modulePath = jeus.util.file.FileUtils.getFileNameWithExtension(appType.getPath());
		}

		// With -n and neither -node nor -con, the servers come from the descriptor's deployment
		// targets: a Target with a container name picks that container, one with only a node picks
		// the servers of that node, and AllTargets queries servers with a null node. When several
		// entries exist, the last one decides.
		if(useAliasNameWhenDeploy && !isNodeSet && container == null) {
			List targets = appType.getDeploymentTarget().getAllTargetsOrTarget();
			for(int j=0;j < targets.size(); j++) {
				Object target = targets.get(j);
				if( target instanceof DeploymentTargetType.Target ) {
					DeploymentTargetType.Target t = (DeploymentTargetType.Target)target;
					String containerName = t.getEngineContainerName();
					String nodeName = t.getNodeName();
					if(containerName != null) {
						container = containerName;
						node = StringUtil.getNodeNameFromContainerName(container);
						servers = new J2EEServerMBean[] {ConsoleUtil.getJ2EEServerMBean(container, utility)};
				    } else {
				    	node = nodeName;
						servers = ConsoleUtil.getJ2EEServerMBeans(node, utility);
					}
				} else if( target instanceof DeploymentTargetType.AllTargets ) {
					servers = ConsoleUtil.getJ2EEServerMBeans(null, utility);
				}
			}
		} 	else {
			// Otherwise -con picks one container and anything else picks every server the query
			// returns for node.
			if(container != null) {
				servers = new J2EEServerMBean[] {ConsoleUtil.getJ2EEServerMBean(container, utility)};
			}	else {
				servers = ConsoleUtil.getJ2EEServerMBeans(node, utility);
			}
		}

		// servers is still null when the descriptor lists no targets.
		if (servers == null || servers.length == 0) {
			throw new JeusImproperCommanderException("There is no container");
		} 

		// The first server is the one the module's DD is read from and written back to.
		J2EEServerMBean serverWithAppDD = servers[0];

		if(!useAliasNameWhenDeploy) {
			// An absolute path overrides any name given; the path is made absolute and the module
			// name is derived from it through FileUtils.separatePath.
			if( absolutePath != null ) {
				absolutePath = jeus.util.file.FileUtils.getAbsolutePath(absolutePath);
				moduleName = jeus.util.file.FileUtils.separatePath(absolutePath)[1] ;
			}

			// Without a name from the front of the line or a path, the first token left after the
			// options is the name, and an as <deploy name> may follow it there too.
			if(moduleName == null ) {
				if (cmds.length == 0) {
					throw new JeusImproperCommanderException(JeusMessage_Manager._385);
				}
	
				moduleName = cmds[0];
				cmds = removeElements(cmds);
			}
		
			if (cmds.length > 0 && cmds[0].startsWith("as")) {
				if (cmds.length < 2) {
					throw new JeusCommanderException("as option should follow name");
				}
		
				cmds = removeElements(cmds);
				cmds = getValueBetweenDoubleQuotationMarks(cmds, 0);
				deployName = cmds[0];
				cmds = ConsoleUtil.removeElements(cmds);
			}
			
			J2EEServerMBean representiveServer = servers[0];
	
			// Without an absolute path the server maps the given name to the deployed module's
			// real name, and the deploy fails if it knows none.
			if( absolutePath == null ) {
				String realModuleName = representiveServer.getRealModuleName(moduleName);
				if(realModuleName == null) {
					throw new JeusImproperCommanderException("There is no application for the name " + moduleName);
				}
				moduleName = realModuleName;
			}
	
			// Jar and dir mode need -con and cannot write the DD; dir mode also sets the class FTP
			// unit to CLASS.
			if(isJarMode || isDirMode) {
				if(isDirMode)
					classFtpUnit = "CLASS";
				if(writeAppDD)
					throw new JeusImproperCommanderException("The -jar-mode or -dir-mode cannot be used with -writeAppDD");
				if(container == null) {
					throw new JeusImproperCommanderException("The -jar-mode or -dir-mode should be used with -con");
				} 
			}
	
			// A missing -jeus-ejb-dd or -ejb-jar path defaults to the config directory of the
			// container's EJB engine, which is why these options need -con.
			if(isEjbDDPath) {
				if(container == null) {
					throw new JeusImproperCommanderException("The -con is mendatory for the given options");
				} 
	
				if(ejbDDPath == null) {
					ejbDDPath = getEjbEngineConfigPath(null, utility, container);
				}
			}
	
			if(isEjbJarPath) {
				if(container == null) {
					throw new JeusImproperCommanderException("The -con is mendatory for the given options");
				} 
	
				if(ejbJarPath == null) {
					ejbJarPath = getEjbEngineConfigPath(null, utility, container);
				}
			}

			modulePath = moduleName;
			ModuleType type;
			// Jar and dir modes deploy as EJB modules; otherwise the server decides the module
			// type from the path or name.
			if(isJarMode || isDirMode) {
				type = ModuleType.EJB;
			} else {
				type = representiveServer.getModuleType(absolutePath, moduleName);
			}
			
			// make ApplicationType for jeus-application-dd.xml
			appType = getAppDDFromServer(serverWithAppDD, modulePath, absolutePath);
			if( appType == null ) {
				isUseLocalAppDD = false;
				appType= makeAppForServerDeploy(serverWithAppDD, modulePath, type, moduleName, absolutePath);
			}
	
			// Jar and dir mode therefore need a module without its own DD.
			if( (isJarMode || isDirMode) && (isUseLocalAppDD || writeAppDD) ) {
				throw new JeusImproperCommanderException("The -jar-mode or -dir-mode cannot be used with -localAppDD or -writeAppDD");
			}

			if (deployName != null) {
				appType.setName(deployName);
			}
		}
		
		// The overrides from here on apply to the ApplicationType from either source, the
		// JeusMain.xml entry or the module.
		if (isIsolatedClassloading) {
			appType.setClassloading("ISOLATED");
		}
		
		if (autoDeployInterval > 0) {
			if (appType.getAutoDeploy() == null) {
				ObjectFactory jeusMainFactory = new ObjectFactory();
				AutoDeployType autodeploy = jeusMainFactory.createAutoDeployType();
				autodeploy.setAutoDeployCheckInterval(autoDeployInterval);
				appType.setAutoDeploy(autodeploy);
			} else {
				appType.getAutoDeploy().setAutoDeployCheckInterval(autoDeployInterval);
			}
		}

		// The absolute path is also stored in the info map under absolute-path, where undeployApp
		// reads it back so that doReload redeploys from the same path.
		if(absolutePath != null) {
			appType.setPath(absolutePath);
			((JeusBinding)appType).getInfoMap().put("absolute-path", absolutePath);
		}

		// set class-ftp-unit
		if(classFtpUnit != null)
			appType.setClassFtpUnit(classFtpUnit);
			
		// set fast-deploy
		if (fastDeploy >= 0) {
			if (fastDeploy > 0) {
				appType.setFastDeploy(true);
			} else {
				appType.setFastDeploy(false);
			}
		}

		// set keep-generated
		if (isKeepGenerated >= 0) {
			if (isKeepGenerated > 0) {
				appType.setKeepGenerated(true);
			} else {
				appType.setKeepGenerated(false);
			}
		}

		// set jeus-ejb-dd and ejb-jar
		List ejbs = appType.getEjbComponent();
		for( int i=0; i< ejbs.size(); i++ ) {
			EjbComponentType ejbComponentType = (EjbComponentType)ejbs.get(i);
			if(isDirMode)
				ejbComponentType.unsetUri();
			
			if(ejbDDPath != null)
				ejbComponentType.setJeusEjbDd(ejbDDPath);

			if(ejbJarPath != null)
				ejbComponentType.setEjbJar(ejbJarPath);
		}
		
		// Set DeploymentTargetType object for application info
		if(!useAliasNameWhenDeploy || (  useAliasNameWhenDeploy
				&& ( isNodeSet|| container != null||contextGroup !=null|| virtualHostList != null ) ) ) {
			// if there is a option used for deploy target including node and container name,
			// if -n option is used, existing DeploymentTarget Object should be overwritten
			ObjectFactory objectFactory = new ObjectFactory();
			// The target is rebuilt from the options unless -n was used with none of -node, -con,
			// -cg or -vh, in which case the descriptor's own target is kept.
			DeploymentTargetType deploymentTarget = createDeploymentTargetType(objectFactory, container, node, contextGroup, virtualHostList);
			appType.setDeploymentTarget(deploymentTarget);
		}
		
		// Writes the final info back into the module on the first server as its
		// jeus-application-dd.xml.
		if (writeAppDD) {
			writeAppDD(serverWithAppDD, appType, modulePath, absolutePath);
		}
		
		logger.log(Level.INFO, "using the following application info : "+StringUtil.lineSeparator+appType.strip2());
		// One deployment Target per chosen server, built from its ObjectName.
		Target[] targets = new Target[servers.length];
		for (int i = 0; i < servers.length; i++) {
		    J2EEServerMBean server = servers[i];
			ObjectName objectName = server.getObjectName();
			targets[i] = new TargetImpl(objectName);
		}
		
		JeusProgressObject po = new JeusProgressObject();		
		commander.distribute(targets, appType, utility , po, true);
		TargetModuleID[] successIDs = po.getResultTargetModuleIDs();
		// Success means one module ID per target. Otherwise the failure cause is printed, the
		// modules that were distributed are undeployed again, and the error names the alias or the
		// module name.
		if (successIDs == null || successIDs.length != targets.length) {
			Exception message = ((DeploymentStatusImpl) po.getDeploymentStatus()).getFailException();
			if (message != null) message.printStackTrace();
			po = new JeusProgressObject();
			commander.undeploy(successIDs, utility, po);
			throw new JeusImproperCommanderException(JeusMessage_Manager._386, useAliasNameWhenDeploy?aliaseName:moduleName, message);
		}
		
		if (!onlyDistribute) {
			// A start that succeeds on fewer targets than were distributed undeploys all
			// distributed modules, not only the ones that failed to start.
			po = new JeusProgressObject(po);
			commander.start(successIDs, utility, po);
			TargetModuleID[] startSuccessIDs = po.getResultTargetModuleIDs();
			if (startSuccessIDs == null || startSuccessIDs.length != successIDs.length) {
				Exception message = ((DeploymentStatusImpl) po.getDeploymentStatus()).getFailException();
				po = new JeusProgressObject();
				commander.undeploy(successIDs, utility, po);
				throw new JeusImproperCommanderException(JeusMessage_Manager._386, useAliasNameWhenDeploy?aliaseName:moduleName, message);
			}
		}

		// -per stores the final info in the JEUSManager on node, removing any entry under the same
		// name first so it is replaced rather than added twice.
		if (permanent) {
			JEUSManagerMBean jeusManager = ConsoleUtil.getJeusManagerMoMBean(node, utility);
			jeusManager.removeApplicationType(JeusDeploymentManager.getNameFromPath(appType));
			jeusManager.addApplicationType(appType);
		}


	}
	
	/**
	 * Builds the deployment target stored in the ApplicationType: AllTargets when neither
	 * container nor node is known, otherwise a single Target naming the container if given, else
	 * the node. The context group from createContextGroupType is attached either way and may be
	 * null.
	 */
	private DeploymentTargetType createDeploymentTargetType(ObjectFactory objectFactory, String container, String node, String contextGroup, String virtualHostList) throws JAXBException {
		DeploymentTargetType target = objectFactory.createDeploymentTargetType();
		//TODO : AllTargets, Target는 둘중하나만 들어가도록 Validation하는부분이 필요함.
		if(container == null && node == null ) {
			AllTargetsType allTargetType = objectFactory.createAllTargetsType();
			WebContextGroupType cgType = createContextGroupType(contextGroup, objectFactory, virtualHostList);
			allTargetType.setWebContextGroup(cgType);
			target.getAllTargetsOrTarget().add(allTargetType);
		} else {
			DeploymentTargetType.Target t = objectFactory.createDeploymentTargetTypeTarget();
			if(container == null) {
				t.setNodeName(node);
			} else {
				t.setEngineContainerName(container);
			}
			WebContextGroupType cgType = createContextGroupType(contextGroup, objectFactory, virtualHostList);
			t.setWebContextGroup(cgType);
			target.getAllTargetsOrTarget().add(t);
		}
		return target;
	}
	
	/**
	 * Returns null without -cg, in which case -vh is ignored; otherwise the group carries the -vh
	 * list split on semicolons, so a;b gives the virtual hosts a and b.
	 */
	private WebContextGroupType createContextGroupType(String contextGroup, ObjectFactory objectFactory, String virtualHostList) throws JAXBException {
		WebContextGroupType cgType = null;
		if( contextGroup != null ) {
			cgType = objectFactory.createWebContextGroupType();
			cgType.setName(contextGroup);
			if( virtualHostList != null ) {
				StringTokenizer stk = new StringTokenizer(virtualHostList, ";");
				while(stk.hasMoreTokens()) {
					String virtualHost = stk.nextToken();
					cgType.getVirtualHostName().add(virtualHost);
				}
			}
		}
		return cgType;
	}

	/**
	 * Deploys an ApplicationType that already exists, as doReload passes it. Leading -con and -mod
	 * options are read in any order until another token appears, and the rest of cmds is ignored.
	 * Distribution, start and rollback then follow the command-line overload, with errors naming
	 * appType's name.
	 */
	protected void deployApp(String[] cmds, ApplicationType appType, MBeanServerConnection utility, String node, boolean onlyDistribute) throws IOException, JAXBException, IllegalJeusSystemNameException {
		// get container
		String container = null;

		// cmds may be null, in which case node alone picks the servers.
		while(cmds != null && cmds.length > 0 ) {
			if (cmds[0].equals("-con")) {
				container = cmds[1];
				node = StringUtil.getNodeNameFromContainerName(container);
				cmds = ConsoleUtil.removeElements(cmds, new int[]{0, 1});
				continue;
			}
			if (cmds[0].equals("-mod")) {
				if(hasNoArgument(cmds))
					cmds = removeElements(cmds);
				else 
					cmds = removeElements(cmds, new int[]{0, 1});
				continue;
			}
			break;
		}
		
		logger.log(Level.INFO, "using the following application info : "+StringUtil.lineSeparator+appType.strip2());
		J2EEServerMBean[] servers;
		if( container != null ) {
			servers = new J2EEServerMBean[] {ConsoleUtil.getJ2EEServerMBean(container, utility)};
		} else {
			servers = ConsoleUtil.getJ2EEServerMBeans(node, utility);
		}

		if (servers.length == 0) {
			throw new JeusImproperCommanderException("There is no container");
		} 

		Target[] targets = new Target[servers.length];
		for (int i = 0; i < servers.length; i++) {
		    J2EEServerMBean server = servers[i];
			ObjectName objectName = server.getObjectName();
			targets[i] = new TargetImpl(objectName);
		}
		
		JeusProgressObject po = new JeusProgressObject();
		commander.distribute(targets, appType, utility , po, true);
		TargetModuleID[] successIDs = po.getResultTargetModuleIDs();
		if (successIDs == null || successIDs.length != targets.length) {
			Exception message = ((DeploymentStatusImpl) po.getDeploymentStatus()).getFailException();
			if (message != null) message.printStackTrace();
			po = new JeusProgressObject();
			commander.undeploy(successIDs, utility, po);
			throw new JeusImproperCommanderException(JeusMessage_Manager._386, appType.getName(), message);
		}

		if (!onlyDistribute) {
			po = new JeusProgressObject(po);
			commander.start(successIDs, utility, po);
			TargetModuleID[] startSuccessIDs = po.getResultTargetModuleIDs();
			if (startSuccessIDs == null || startSuccessIDs.length != successIDs.length) {
				Exception message = ((DeploymentStatusImpl) po.getDeploymentStatus()).getFailException();
				po = new JeusProgressObject();
				commander.undeploy(successIDs, utility, po);
				throw new JeusImproperCommanderException(JeusMessage_Manager._386, appType.getName(), message);
			}
		}
	}
	
	/**
	 * Builds JEUS_CONFIG_HOME, then the local virtual name, then the engine name, joined with the
	 * file separator; with no engine name the container's EJB engine is queried and its name key
	 * property is used.
	 */
	private String getEjbEngineConfigPath(String ejbEngineName, MBeanServerConnection utility, String container) throws IOException, IllegalJeusSystemNameException {
		if( ejbEngineName == null ) {
			ObjectName ejbEngine = JMXUtility.queryEJBEngine(utility, container);
			ejbEngineName = ejbEngine.getKeyProperty("name");
		}
		String ejbDDPath = JeusProperties.JEUS_CONFIG_HOME + File.separator + VirtualDNS.LOCAL_VIRTUALNAME
				+ File.separator + ejbEngineName;
		return ejbDDPath;
	}
	
	/**
	 * All types of application command
	 */
	private ObjectName[] getJ2EEDeployedObjects(String[] cmds, boolean all, MBeanServerConnection utility, String node, String moduleName) throws IOException, IllegalJeusSystemNameException 
	{
		// Turns a module command into the ObjectNames it targets. cmds[0] is the command word and
		// is dropped; -con, -a, -mod, -r and -n are then read until another token. Without -n,
		// deployed applications on node and container, filtered by -mod, are queried, and when a
		// name is set only those whose names match it are kept, as a wildcard pattern or with -r
		// as a regular expression. An empty result throws JeusRuntimeException.
		String container = null;
		String moduleMBeanType = null;
		boolean isRegEx = false;

		boolean useAliasNameWhenDeploy = false;
		boolean isAlltarget = false;
		
		cmds = removeElements(cmds);  // remove name

		try {
			while (cmds.length > 0) {
				if (cmds[0].equals("-con")) {
					container = cmds[1];
					cmds = removeElements(cmds, new int[]{0, 1});
				} else if (cmds[0].equals("-a")) {
					all = true;
					cmds = removeElements(cmds);
				} else if (cmds[0].equals("-mod")) {
					moduleMBeanType = cmds[1];
					cmds = removeElements(cmds, new int[]{0, 1});
				} else if (cmds[0].equals("-r")) {
					isRegEx = true;
					cmds = removeElements(cmds);
				} else if (cmds[0].equals("-n")) {
					useAliasNameWhenDeploy = true;
					if (cmds.length < 2) {
						throw new JeusCommanderException("-n option should follow name in JeusMain.xml");
					}
					moduleName = cmds[1];
					cmds = removeElements(cmds, new int[]{0, 1});
				} else {
				    break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			// A value option at the end of the line runs off the array, which is reported as a
			// missing argument.
			throw new JeusImproperCommanderException("requires more argument");
		}

		// -n stands alone: the application is found by its name attribute in JeusMain.xml and its
		// deployment targets decide container and node, as in deployApp; an AllTargets entry makes
		// the name be queried without any node or container.
		if( useAliasNameWhenDeploy ) {
			if( container != null || all || moduleMBeanType != null || isRegEx) {
				throw new JeusCommanderException("-n option can not use with -con, -a, -mode or -r options");
			}
			
			// get ApplicationType from jeusMain.xml
			Iterator iter = JeusMainDescriptorJB.getJeusMainDescriptor().getApplication().iterator();
			ApplicationType application = null;
			while(iter.hasNext()) {
				application = (ApplicationType)iter.next();
				if( moduleName.equals(application.getName()) ) {
					break;
				}
				application = null;
			}

			if(application == null )
				throw new JeusImproperCommanderException("The given name does not exist in JeusMain.xml : " + moduleName);
			
			List targets = application.getDeploymentTarget().getAllTargetsOrTarget();
			for(int j=0;j < targets.size(); j++) {
				Object target = targets.get(j);
				if( target instanceof DeploymentTargetType.Target ) {
					DeploymentTargetType.Target t = (DeploymentTargetType.Target)target;
					String containerName = t.getEngineContainerName();
					String nodeName = t.getNodeName();
					if(containerName != null) {
						container = containerName;
						node = StringUtil.getNodeNameFromContainerName(container);
				    } else {
				    	node = nodeName;
					}
				} else if( target instanceof DeploymentTargetType.AllTargets ) {
					isAlltarget = true;
				}
			}
		}
		
		ObjectName[] moduleObjectNames;
		
		if(isAlltarget) {
			moduleObjectNames = JMXUtility.queryJ2EEDeployedApplications(utility, null, null, null, moduleName);
		} else {
			// Without -n, a name argument or -a, the next token is the name, possibly quoted over
			// several tokens; with -a and no name every application the query returns is selected.
			if ( moduleName == null && !all) {
				if (cmds.length == 0) {
					throw new JeusImproperCommanderException(JeusMessage_Manager._385);
				}
	
				cmds = getValueBetweenDoubleQuotationMarks(cmds, 0);
				moduleName = cmds[0];
				cmds = removeElements(cmds);
			}
			
			moduleObjectNames = JMXUtility.queryJ2EEDeployedApplications(utility, node, container, moduleMBeanType, null);
			// Each distinct matching name is queried again so the result keeps the node, container
			// and type restrictions; duplicates are removed first so no name is queried, or its
			// modules returned, twice.
			if( moduleName != null && !moduleName.equals("") ) {
				String[] modules = JMXUtility.getNameStringArray(moduleObjectNames);
				modules = getMatchedString(moduleName, modules, isRegEx);
				modules = deleteDupulicatedStrings(modules);

				ArrayList moduleList = new ArrayList();
				for( int i=0;i<modules.length; i++) {
					moduleObjectNames = JMXUtility.queryJ2EEDeployedApplications(utility, node, container, moduleMBeanType, modules[i]);
					for( int k=0;k < moduleObjectNames.length ;k++ )
						moduleList.add(moduleObjectNames[k]);
				}
				moduleObjectNames = (ObjectName[])moduleList.toArray(new ObjectName[0]);
			}
		}

		if (moduleObjectNames.length == 0) {
			throw new JeusRuntimeException(JeusMessage_Manager._387);
		}

		return moduleObjectNames;
	}

	/**
	 * Keeps the first occurrence of each string in its original order by comparing each element
	 * with all earlier ones, so {a, b, a, c} becomes {a, b, c}.
	 */
	private String[] deleteDupulicatedStrings(String[] modules) {
		if( modules.length < 2 ) {
			return modules;
		}
		
        ArrayList nameList = new ArrayList();
        // first index
		nameList.add(modules[0]);
        for(int i=1; i< modules.length; i++ ) {
            String st1 = modules[i];
            for( int j=0;j<i;j++ ) {
                String st2 = modules[j];
                if( st1.equals(st2) ) {
                    break;
                }
                if( j == i-1 )
                    nameList.add(st1);
            }
        }
        return (String[]) nameList.toArray(new String[nameList.size()]);
	}
	
	/**
	 * Proxy to the JEUSManager MBean found for node, used by -per to update the stored application
	 * list.
	 */
	protected static JEUSManagerMBean getJeusManagerMoMBean(String node, MBeanServerConnection utility) throws IOException {
		return (JEUSManagerMBean)JMXUtility.getProxy(utility, 
				JMXUtility.queryJeusManager(utility, node),  jeusManagerMBeanClass == null ? jeusManagerMBeanClass = loadClass("jeus.management.j2ee.JEUSManagerMBean") : jeusManagerMBeanClass, false);
	}
	
	/**
	 * Proxy to the J2EEServer MBean for one container name.
	 */
	protected static J2EEServerMBean getJ2EEServerMBean(String cons, MBeanServerConnection utility) throws IOException, IllegalJeusSystemNameException {
		return (J2EEServerMBean)JMXUtility.getProxy(utility, 
				JMXUtility.queryJ2EEServer(utility, cons), j2EEServerMBeanClass == null ? j2EEServerMBeanClass = loadClass("jeus.management.j2ee.J2EEServerMBean") : j2EEServerMBeanClass, false);
	}

	/**
	 * Array of proxies for every J2EEServer the query returns for cons; deployApp passes a node
	 * name or null here.
	 */
	protected static J2EEServerMBean[] getJ2EEServerMBeans(String cons, MBeanServerConnection utility) throws IOException {
		return (J2EEServerMBean[])JMXUtility.getProxy(utility, JMXUtility.queryJ2EEServers(utility, cons), j2EEServerMBeanClass == null ? j2EEServerMBeanClass = loadClass("jeus.management.j2ee.J2EEServerMBean") : j2EEServerMBeanClass, false);
	}
	
	/**
	 * Builds deployment info for a module without a jeus-application-dd.xml. For an EAR,
	 * application.xml is read through the server from the absolute path or module path and parsed,
	 * and a missing one fails with IOException; other types pass no parsed descriptor. The
	 * module's full path is the absolute path, or the name under JEUS_APP_HOME.
	 */
	private ApplicationType makeAppForServerDeploy(J2EEServerMBean server, String modulePath, ModuleType type,
			String module, String absolutePath) throws IOException, JAXBException {
		jeus.xml.binding.j2ee.ApplicationType appType = null;

		if (type.equals(ModuleType.EAR)) {
			String path;
			if(absolutePath != null)
				path = absolutePath;
			else
				path = modulePath;

			String appDD = server.getModuleDescriptor(path, "META-INF/application.xml");
			if (appDD == null) {
				throw new IOException("The file " + path + "/META-INF/application.xml does not exist");
			} else {
				appType = (jeus.xml.binding.j2ee.ApplicationType) (new ApplicationDeploymentDescriptorFile()
						.getDeploymentDescriptor(appDD));
			}
		}

		String modulFullPath;
		if(absolutePath != null)
			modulFullPath = absolutePath;
		else
			modulFullPath = JeusProperties.JEUS_APP_HOME + File.separator + module;
		
		return JeusDeploymentManager.fillApplicationDDFromModuleType(type, modulFullPath, appType, null);
	}

	/**
	 * Reads the module's META-INF/jeus-application-dd.xml through the server, at the absolute path
	 * if given, and parses it; returns null when the server returns no content.
	 */
	private ApplicationType getAppDDFromServer(J2EEServerMBean server, String modulePath, String absolutePath) throws IOException, JAXBException {
		String path;
		if(absolutePath != null)
			path = absolutePath;
		else
			path = modulePath;

		String appDD = server.getModuleDescriptor(path,
				"META-INF/jeus-application-dd.xml");
		if (appDD != null) {
			return (ApplicationType) (new ApplicationRuntimeDDFile()
					.getDeploymentDescriptor(appDD));
		}
		return null;
	}
	
	/**
	 * Marshals the info and stores it through the server as the module's
	 * META-INF/jeus-application-dd.xml, at the absolute path if given.
	 */
	private void writeAppDD(J2EEServerMBean server, ApplicationType appType, String modulePath, String absolutePath) throws IOException, JAXBException {
		String path;
		if(absolutePath != null)
			path = absolutePath;
		else
			path = modulePath;
		String desc = (new ApplicationDeploymentDescriptorFile()).marshalDescriptor(appType);
		server.setModuleDescriptor(path, "META-INF/jeus-application-dd.xml", desc);
	}
	
	/**
	 * Shows or changes log levels through the log service MBean of a node or container. After the
	 * options, one token queries the logger, two set its level and three set the level of the
	 * named handler. Query and logger-level set then walk up the logger chain printing each
	 * handler; -set-handler also lowers handlers that would drop the new level's records, and -f
	 * is passed to setLogLevel.
	 */
	protected void setLoggingLevel(MBeanServerConnection utility, String[] cmds, String node) throws IOException, IllegalJeusSystemNameException {
		cmds = removeElements(cmds);  // remove name

		String container = null;
		boolean forced = false;
		boolean setHandler = false;
		while (cmds.length > 0) {
			if (cmds[0].equals("-con")) {
				container = cmds[1];
				node = StringUtil.getNodeNameFromContainerName(container);
				cmds = removeElements(cmds, new int[]{0, 1});
			} else if (cmds[0].equals("-node")) {
				node = cmds[1];
				cmds = removeElements(cmds, new int[]{0, 1});
			} else if (cmds[0].equals("-set-handler")) {
				setHandler = true;
				cmds = removeElements(cmds);
			} else if (cmds[0].equals("-f")) {
					forced = true;
					cmds = removeElements(cmds);
			} else {
			    break;
			}
		}

		if (cmds.length == 0) {
			throw new JeusImproperCommanderException(JeusMessage_Manager.MGR_20);
		}

		String loggerName = cmds[0];
		String handler = null;
		String level = null;
		// For example {jeus, FINE} sets the level of logger jeus, while {jeus, h1, FINE} sets
		// handler h1 of that logger.
		if (cmds.length > 2) {
			handler = cmds[1];
			level = cmds[2];
		} else if (cmds.length > 1) {
			level = cmds[1];
		}

		ObjectName logServiceName = JMXUtility.queryLogService(utility, node, container);
		JeusLogServiceMBean logService = (JeusLogServiceMBean)JMXUtility.getProxy(utility, logServiceName,  
				jeusLogServiceMBeanClass == null ? jeusLogServiceMBeanClass = loadClass("jeus.server.service.JeusLogServiceMBean") : jeusLogServiceMBeanClass, false);
		// The code treats a log service whose J2EEServer key property is the text null as the
		// node's own service.
		boolean isNodeJeusLogger = logServiceName.getKeyProperty("J2EEServer").equals("null");

		if (level == null) {
			level = logService.getLogLevel(loggerName);
			logger.log(Level.SEVERE, "logger name : {0}\tlevel : {1}", new Object[] {loggerName, level});

			// The walk ends when a logger doesn't use its parent handlers or has no parent.
			while (loggerName != null) {
				String[] handlerNames = logService.getHandlerList(loggerName);
				boolean isConsoleHandlerIncluded = false;

				for (int i = 0; i < handlerNames.length; i++) {
					String handlerName = handlerNames[i];
					String handlerLevel = logService.getHandlerLevel(loggerName, handlerName);
					String handlerType = logService.getHandlerClassName(loggerName, handlerName);
					if(handlerType.equals((consoleHandlerClass == null ? consoleHandlerClass = loadClass("jeus.util.logging.ConsoleHandler") : consoleHandlerClass).getName())) {
						isConsoleHandlerIncluded = true;
					}
					logger.log(Level.SEVERE, "\thandler name : {0}\tclass : {1}\tlevel : {2}", new Object[] {handlerName, handlerType, handlerLevel});
				}

				boolean useParentHandler = logService.isUseParentHandler(loggerName);
				logger.log(Level.SEVERE, "\tuseParentHandler : {0}", useParentHandler);
				
				// check if current loger is node 'jeus' logger
				if(!isNodeJeusLogger && loggerName.equals("jeus") && isConsoleHandlerIncluded) {
					loggerName = "jeus";
					// A container's jeus logger that has a console handler continues with the jeus
					// logger of the node's log service; setting isNodeJeusLogger keeps this switch
					// from happening twice.
					logService = (JeusLogServiceMBean)JMXUtility.getProxy(utility, JMXUtility.queryLogService(utility, node, null),  
							jeusLogServiceMBeanClass == null ? jeusLogServiceMBeanClass = loadClass("jeus.server.service.JeusLogServiceMBean") : jeusLogServiceMBeanClass, false);
					isNodeJeusLogger = true;
					logger.log(Level.SEVERE, "node jeus logger");
				} else {
					if (!useParentHandler) {
						break;
					}
					loggerName = logService.getParentLogger(loggerName);
					if(loggerName == null) {
						logger.log(Level.SEVERE, "no parent logger");
					} else {
						logger.log(Level.SEVERE, "parent logger name : {0}", loggerName);
					}
				}
			}
		} else {
			if (handler == null) {
			    logService.setLogLevel(loggerName, level, forced);

				level = logService.getLogLevel(loggerName);
				logger.log(Level.SEVERE, "logger name : {0}\tlevel : {1}", new Object[] {loggerName, level});

				Level levelObject = JeusLevel.parse(level);
				while (loggerName != null) {
					String[] handlerNames = logService.getHandlerList(loggerName);
					boolean isConsoleHandlerIncluded = false;

					for (int i = 0; i < handlerNames.length; i++) {
						String handlerName = handlerNames[i];
						String handlerLevel = logService.getHandlerLevel(loggerName, handlerName);
						String handlerType = logService.getHandlerClassName(loggerName, handlerName);
						if(handlerType.equals((consoleHandlerClass == null ? consoleHandlerClass = loadClass("jeus.util.logging.ConsoleHandler") : consoleHandlerClass).getName())) {
							isConsoleHandlerIncluded = true;
						}
						// A handler with a higher level than the logger drops the logger's finer
						// records. For example, with levels parsed as FINE (500) for the logger
						// and INFO (800) for the handler, 500 < 800, so -set-handler lowers the
						// handler to FINE, and without it only a note is printed.
						if(levelObject.intValue() <  JeusLevel.parse(handlerLevel).intValue()) {
							if(setHandler) {
								logService.setHandlerLevel(loggerName, handlerName, levelObject.getName());
								logger.log(Level.SEVERE, "\tThe level of handler {0} is set from {1} to {2} and it will publish all log messages of the logger", 
										new Object[] {handlerName, handlerLevel, levelObject});
							} else {
								logger.log(Level.SEVERE, "\tThe level of handler {0} is {1} and it will NOT publish finer log messages", new Object[] { handlerName, handlerLevel});
							}
						} else {
							logger.log(Level.SEVERE, "\tThe level of handler {0} is {1} and it will publish all log messages of the logger", new Object[] { handlerName, handlerLevel});
						}
					}
					boolean useParentHandler = logService.isUseParentHandler(loggerName);
					logger.log(Level.SEVERE, "\tuseParentHandler : {0}", useParentHandler);
					
					// check if current loger is node 'jeus' logger
					if(!isNodeJeusLogger && loggerName.equals("jeus") && isConsoleHandlerIncluded) {
						loggerName = "jeus";
						logService = (JeusLogServiceMBean)JMXUtility.getProxy(utility, JMXUtility.queryLogService(utility, node, null),  
								jeusLogServiceMBeanClass == null ? jeusLogServiceMBeanClass = loadClass("jeus.server.service.JeusLogServiceMBean") : jeusLogServiceMBeanClass, false);
						isNodeJeusLogger = true;
						logger.log(Level.SEVERE, "node jeus logger");
					} else {
						if (!useParentHandler) {
							break;
						}
						loggerName = logService.getParentLogger(loggerName);
						if(loggerName == null) {
							logger.log(Level.SEVERE, "no parent logger");
						} else {
							logger.log(Level.SEVERE, "parent logger name : {0}", loggerName);
						}
					}
				}
			} else {
				// With a handler named, only that handler's level is set and no chain is walked.
				logService.setHandlerLevel(loggerName, handler, level);
			}
		}
	}

	// get names matched to the pattern
	protected static String[] getMatchedString(String pattern, String[] names, boolean isRegEx) {
		// to regular expression
		if( ! isRegEx ) {
			// Without -r the name is a wildcard pattern: dots are escaped first, so the dots added
			// for * and ? stay wildcards, * matches any run, ? matches one character, and the
			// whole name must match. For example app*.war becomes ^app.*\.war$, matching app1.war
			// but not myapp1.war.
			pattern = pattern.replaceAll("\\.", "\\\\.");
			pattern = pattern.replaceAll("\\*", ".*");
			pattern = pattern.replace('?', '.');
			pattern = "^" + pattern + "$";
		}

		// One matcher is reused for every name by resetting it. With -r the pattern is compiled as
		// given, must still match the whole name because matches is used, and an invalid one
		// throws PatternSyntaxException.
		Pattern modulePattern = Pattern.compile(pattern);
		Matcher moduleMatcher = modulePattern.matcher(new StringCharSequence(""));
		ArrayList matchedNames = new ArrayList();
		for( int i=0; i < names.length ; i++ ) {
			String name = names[i];
			moduleMatcher.reset(new StringCharSequence(name));
			if( moduleMatcher.matches() ) {
				matchedNames.add(name);
			}
		}
		names = (String[])matchedNames.toArray(new String[matchedNames.size()]);
		
		return names;
	}

	
	/**
	 * Joins a double-quoted value that the space tokenizer split across several tokens, rejoining
	 * them with single spaces and stripping the outer quotes. The value always comes back at index
	 * 0, whatever startIndex was, and the token at startIndex is removed. For example, startIndex
	 * 1 on {"undeploy", "\"my", "app\"", "-per"} returns {"my app", "undeploy", "-per"}. An
	 * unquoted value is only moved to index 0, and one quoted within its token only loses the
	 * quotes. Running out of tokens before a closing quote throws
	 * ArrayIndexOutOfBoundsException, and more than 31 extra tokens is rejected.
	 */
	public String[] getValueBetweenDoubleQuotationMarks(String[] cmds, int startIndex) throws JeusCommanderException {
		String value = cmds[startIndex];
		cmds = ConsoleUtil.removeElements(cmds, new int[]{startIndex});
		// Requiring length above 1 sends a lone quote token to the spanning branch.
		if(value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		} else if(value.startsWith("\"") ) {
			// quoted value spread over several tokens
			int limit = 0;
			while (true) {
				limit++;
				// Tokens are always taken from startIndex, because each removal moves the next
				// token there.
				String token = cmds[startIndex];
				value = value + " " + token;
				cmds = ConsoleUtil.removeElements(cmds, new int[]{startIndex});
				if (token.endsWith("\"")) {
					// Strips the opening quote of the first token and the closing quote of the
					// token that ended the value.
					value = value.substring(1, value.length() - 1);
					return ConsoleUtil.addElements(cmds, value);
				}
				if( limit > 30 ) {
					throw new JeusCommanderException("can not find a closing quotation mark");
				}
			}
		}
		return ConsoleUtil.addElements(cmds, value);
	}

	// loads a class by name, reporting a missing one as NoClassDefFoundError
	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException unex) {
            // The checked ClassNotFoundException becomes an Error so the lazy class caches can
            // call this inside an expression without a try block.
            NoClassDefFoundError e = new NoClassDefFoundError();
            e.initCause(unex);
            throw e;
        }
    }
}

/*
 * Runs an interactive console that lists, selects and controls servlet engines through JMX
 * proxies. processCmdArgs reads the target name and sets nodeName, realNodeName and the mode, and
 * initializeConnection depends on those values when it builds the MEJB connection and fills
 * engineList, currentEngineList and the two container name lists. Each typed line goes to
 * processRequestOwn, which handles englist, engselect and quit itself and hands everything else to
 * the shared CommandParser. execute then runs the parsed command once for each selected engine.
 * The per-command helpers resolve context groups, contexts, listeners and thread pools by name
 * through the static utility connection and print their results with logger.directLog.
 */
package jeus.servlet.admin;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.management.j2ee.ServletMBean;
import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.CurrentSessionServerInfo;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.management.j2ee.servlet.SessionContainerCentralStatsImpl;
import jeus.management.j2ee.servlet.SessionContainerMoMBean;
import jeus.management.j2ee.servlet.SessionContainerStatsImpl;
import jeus.management.j2ee.servlet.SessionRouterStatsImpl;
import jeus.management.j2ee.servlet.SessionServerInfo;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.management.j2ee.servlet.ThreadPoolStatsImpl;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebEngineStatsImpl;
import jeus.management.j2ee.servlet.WebListenerMoMBean;
import jeus.management.j2ee.servlet.WebModuleDeployInfo;
import jeus.management.j2ee.servlet.WebModuleStatsImpl;
import jeus.management.j2ee.servlet.WebtConnectionGroupMoMBean;
import jeus.management.j2ee.servlet.WebtConnectionGroupStatsImpl;
import jeus.server.service.SessionManagerMoMBean;
import jeus.server.service.SessionManagerStatsImpl;
import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.common.WebContainerAdminConstants;
import jeus.servlet.common.WebContainerControl;
import jeus.util.ConsoleUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_WebContainer0;

/**
 * WebAdmin is the first entrance to display and operate the status of WebEngine
 * through Command UI.
 */
public class WebAdmin
		extends ConsoleUtil
		implements WebContainerAdminConstants {

	/**
	 * Static MEJB connection that every proxy lookup and query in this class uses, including the
	 * static getWebEngineMoMBean. It stays null until initializeConnection assigns it, so every
	 * lookup depends on that method having run first.
	 */
	private static MEJBUtility utility = null;
	/**
	 * processCmdArgs sets this from whether the start argument contains an underscore. While it is
	 * true, initializeConnection reads only containerNameList.get(0) and does no discovery through
	 * the node manager.
	 */
	private boolean singleMode = true;
	/**
	 * getPrompt appends this directly after nodeName inside the prompt brackets.
	 */
	private String singleModeEngineName = "";

	/**
	 * Every discovered container name, in discovery order. The 1-based numbers that englist all
	 * prints and that engselect accepts are positions in this list.
	 */
	private ArrayList containerNameList = new ArrayList();

	/**
	 * Names of the selected containers, in the order they were selected. englist without all walks
	 * this list, and selectEngines rebuilds it together with currentEngineList.
	 */
	private ArrayList currentContainerNameList = new ArrayList();

	/**
	 * Maps each container name to its WebEngineMoMBean proxy. It is filled only in
	 * initializeConnection and serves as the source that engselect copies from.
	 */
	private HashMap engineList = new HashMap();
	/**
	 * The engines that execute iterates for each command. Because it is a HashMap, engines are
	 * visited in hash order rather than in selection order.
	 */
	private HashMap currentEngineList = new HashMap();
	/**
	 * processRequestOwn increments this after every line it finishes without an exception, and
	 * getPrompt shows the value.
	 */
	private int commandCount = 0;
	/**
	 * Target of the line-command path in executeCommand and setContainerConfig. Both dereference
	 * it without a null check, so it must be assigned before either method runs.
	 */
	protected WebContainerControl currentContainer = null;
	public String loginName = null;
	public String loginPasswd = null;
	/**
	 * The last argument array that executeCommand ran, other than p or !, which the p and !
	 * commands replay.
	 */
	private String[] prevCommand = null;

	/**
	 * Created once in processCmdArgs and reused for every line. Its cmdType, flags and parameter
	 * fields therefore always describe the most recent parse.
	 */
	private CommandParser commandParser;

	/**
	 * Valid parameter of set command
	 */
	private static final Vector setArgs = new Vector(30);

	// cached MBean interface classes, loaded lazily by name
	static Class contextGroupMoMBeanClass;
	/**
	 * Each cached interface class starts as null and is loaded on first use by the pattern cache
	 * == null ? cache = loadClass(name) : cache, which appears at every getProxy call. Because the
	 * fields are static, the classes are loaded once and shared by all instances.
	 */
	static Class webModuleMBeanClass;
	static Class sessionContainerMoMBeanClass;
	static Class sessionManagerMoMBeanClass;
	static Class webListenerMoMBeanClass;
	static Class threadPoolMoMBeanClass;
	static Class webtConnectionGroupMoMBeanClass;
	static Class servletMBeanClass;
	static Class webEngineMoMBeanClass;
	static Class j2eeServerMBeanClass;

	static {
		// setArgs lists the set options that take their value from the next token. parseSetArgs
		// compares each token against these entries with exact string equality, so an abbreviated
		// or differently cased option matches nothing.
		setArgs.addElement("-tmin");
		setArgs.addElement("-tmax");
		setArgs.addElement("-trate");
		setArgs.addElement("-tidle");
		setArgs.addElement("-tmwq");
		setArgs.addElement("-tmq");

		setArgs.addElement("-dmin");
		setArgs.addElement("-dmax");
		setArgs.addElement("-drate");
		setArgs.addElement("-didle");
		setArgs.addElement("-clac");
		setArgs.addElement("-dmat");
		setArgs.addElement("-di");

		setArgs.addElement("-muc");

		setArgs.addElement("-tmtat");
		setArgs.addElement("-tnt");
		setArgs.addElement("-trt");
		setArgs.addElement("-ar");

		setArgs.addElement("-stm");
		setArgs.addElement("-tmi");
		setArgs.addElement("-smi");
		setArgs.addElement("-rmi");

		setArgs.addElement("-wmi");
		setArgs.addElement("-ctos");
		setArgs.addElement("-ssn");
		setArgs.addElement("-tss");
		setArgs.addElement("-ell");

		setArgs.addElement("-to");
	}

	/**
	 * Method called from executing "set" command : changes the jeus
	 * configuration
	 * 
	 * @param flags
	 *            flag of command
	 */
	public void setContainerConfig(int flags, Hashtable params) throws RemoteException {
		// Forwards the map that parseSetArgs built, with option names still carrying their leading
		// dash, to the current container together with the flags value that parseSetArgs returned.
		currentContainer.setContainerConfig(flags, params);
	}

	/**
	 * Method called from usage execution. (help)
	 */
	protected void printHelp() {
		// Writes the usage text line by line through directLog. Nothing in this method parses or
		// checks the options it describes.
		logger.directLog("-- Command list & Usages --");
		logger.directLog("");
		logger.directLog("* englist [OPTION] : list all servlet engine list");
		logger.directLog("  all       :  all servlet engines (default)");
		logger.directLog("  current   :  currently selected servlet engines");

		logger.directLog("* engselect        : select servlet engines");
		logger.directLog("  (ex1) engselect all   : select all servlet engines");
		logger.directLog("  (ex2) engselect 1 2 3 : select 1st, 2nd, 3rd engines that appeared");
		logger.directLog("                          in englist command output");

		logger.directLog("");

		logger.directLog("* st(stat) [OPTION] :  report current state");
		logger.directLog("  -m     memory state");
		logger.directLog("  -t     thread state");
		logger.directLog("  -r     the number of requests");
		logger.directLog("  -s     session state");
		logger.directLog("  -w     WebT pool state");

		logger.directLog("* ti [OPTION] : report detailed thread state");
		logger.directLog("  -l listener_id   listener-id");
		logger.directLog("  -r               request information of threads");
		logger.directLog("  -a               all information of threads");

		logger.directLog("* cfg [OPTION] : report configuration information");
		logger.directLog("  -cg:<ContextGroup>      ContextGroup config");
		logger.directLog("  -vh:<VirtualHost>       VirtualHost config");
		logger.directLog("  -c:<Context>            Context config");
		logger.directLog("  -cn:<listener-id>       Connection & Thread Pool config");
		logger.directLog("  -log                    logging config");
		logger.directLog("  -sc                     session clustering config");
		logger.directLog("  -rh                     response header config");

		logger.directLog("* set [OPTION] : set configuration information");
		logger.directLog("  -cg:<ContextGroup>         set ContextGroup config");
		logger.directLog("  -vh:<VirtualHost>          set VirtualHost config");
		logger.directLog("  -c:<Context>               set Context config");
		logger.directLog("  -cn:<listener-id>          set Thread Pool config");

		logger.directLog("  (Thread Pool configurations)");
		logger.directLog("    -tmin <number>             set minimum threads");
		logger.directLog("    -tmax <number>             set maximum threads");
		logger.directLog("    -trate <number>            set changing rate of threads");
		logger.directLog("    -tidle <msec>              set idle time of threads");
		logger.directLog("    -tmwq <number>             set maximum wait queue size");
		logger.directLog("    -tmq <number>              set maximum queue size");
		logger.directLog("    -tmtat <msec>              set max thread active time");
		logger.directLog("    -tnt <number|rate>         set notify threshold");
		logger.directLog("    -trt <number|rate>         set restart threshold");

		logger.directLog("  Monitoring Interval configurations");
		logger.directLog("    -tmi <msec>                set ThreadPool Monitoring Interval");
		logger.directLog("    -smi <msec>                set Session Monitoring Interval");
		logger.directLog("    -rmi <msec>                set ServletReload Monitoring Interval");

		logger.directLog("  (Other configurations)");
		logger.directLog("    -stm <minutes>             set SessionTimeoutMinute");
		logger.directLog("    -ar <true|false>           set AutoReload");
		logger.directLog("    -ell <level>               set error log level");

		logger.directLog("    -to <index>           takeover to server(index)(webotb only)");
		logger.directLog("                          index - main:0, backup1:1, bakcup2:2,...");

		logger.directLog("* info      <CtxGroup> [Context]           : print current elements");
		logger.directLog("* suspend   <CtxGroup> [Context [Servlet]] : temporarily suspending");
		logger.directLog("* resume    <CtxGroup> [Context [Servlet]] : resume suspended elements");
		logger.directLog("* reload    <CtxGroup> [Context]           : reload elements");
		logger.directLog("* clr_stat  <CtxGroup> [Context [Servlet]] : reset request count");

		logger.directLog("* suspend   -cn:<listener-id> : suspend a webtob-listener");
		logger.directLog("* resume    -cn:<listener-id> : resume a webtob-listener");

		logger.directLog("* p | !      : execute previous command");
		logger.directLog("* q | quit   : exit webcontainer admin");
	}

	/**
	 * Parsing and store arguments to processing CFG command
	 * 
	 * @param args
	 *            String arguments
	 * @param params
	 *            hashtable to store parsed argument
	 */
	private void parseCFGArgs(String[] args, Hashtable params) {
		// Each recognized token stores a key without its dash. The bare form stores an empty value
		// and the -x:<name> form stores the name after the colon, a later token overwrites an
		// earlier one for the same key, and unrecognized tokens are dropped. For example,
		// ["-cg:grp1", "-log"] gives {cg=grp1, log=nodeName}.
		for ( int i=0; i < args.length; i++ ) {
			if ( args[i].equals("-cg") ) {
				params.put("cg", "");
			} else if ( args[i].startsWith("-cg:") ) {
				// Takes everything after the four-character prefix, so "-cg:grp1" yields "grp1".
				String ctxGroup = args[i].substring("-cg:".length());
				if ( ctxGroup != null )
					params.put("cg", ctxGroup);
			} else if ( args[i].equals("-vh") ) {
				params.put("vh", "");
			} else if ( args[i].startsWith("-vh:") ) {
				String vh = args[i].substring("-vh:".length());
				if ( vh != null )
					params.put("vh", vh);
			} else if ( args[i].equals("-c") ) {
				params.put("c", "");
			} else if ( args[i].startsWith("-c:") ) {
				String ctx = args[i].substring("-c:".length());
				if ( ctx != null )
					params.put("c", ctx);
			} else if ( args[i].equals("-cn") ) {
				params.put("cn", "");
			} else if ( args[i].startsWith("-cn:") ) {
				String conn = args[i].substring("-cn:".length());
				if ( conn != null )
					params.put("cn", conn);
			} else if ( args[i].equals("-db") ) {
				params.put("db", "");
			} else if ( args[i].startsWith("-db:") ) {
				String dbpool = args[i].substring("-db:".length());
				if ( dbpool != null )
					params.put("db", dbpool);
			} else if ( args[i].equals("-jsp") ) {
				params.put("jsp", "");
			} else if ( args[i].equals("-log") ) {
				// Unlike the other keys, -log takes no argument from the user and stores this
				// console's nodeName as its value.
				params.put("log", nodeName);
			} else if ( args[i].equals("-sc") ) {
				params.put("sc", "");
			} else if ( args[i].equals("-rh") ) {
				params.put("rh", "");
			}
		}
	}

	/**
	 * Parsing and store arguments to processing SET command
	 * 
	 * @param args
	 *            String arguments
	 * @param params
	 *            hashtable to store parsed argument
	 */
	private int parseSetArgs(String[] args, Hashtable params) {
		// Unlike parseCFGArgs, this method keeps the leading dash in every key ("-cg", "-tmax"),
		// because setWebContainerConfig later removes the values from the map under exactly those
		// names.
		int flags = 0;
		int size = setArgs.size();
		for ( int i = 0; i < args.length; i++ ) {
			// context group selection
			if ( args[i].startsWith("-cg:") ) {
				String ctxGroup = args[i].substring("-cg:".length());
				if ( ctxGroup != null )
					params.put("-cg", ctxGroup);
			}
			// virtual hosts selection
			else if ( args[i].startsWith("-vh:") ) {
				String vh = args[i].substring("-vh:".length());
				if ( vh != null )
					params.put("-vh", vh);
			}
			// contexts selection
			else if ( args[i].startsWith("-c:") ) {
				String ctx = args[i].substring("-c:".length());
				if ( ctx != null )
					params.put("-c", ctx);
			}
			// connection name selection
			else if ( args[i].startsWith("-cn:") ) {
				String conn = args[i].substring("-cn:".length());
				if ( conn != null )
					params.put("-cn", conn);
			}
			// other jeus admin arguments
			else {
				// A token that equals an entry in setArgs consumes the following token as its
				// value by advancing i, so the outer loop resumes after that value. For example,
				// ["-cn:ls1", "-tmax", "50"] gives {-cn=ls1, -tmax=50}. A token that matches
				// nothing, such as the command word itself, is skipped.
				for ( int j = 0; j < size; j++ ) {
					String paramName = (String) setArgs.elementAt(j);
					if ( args[i].equals(paramName) ) {
						i++;
						// When the option is the final token, there is no value to consume and
						// nothing is stored for that option.
						String paramValue = i < args.length ? args[i] : null;
						if ( paramValue != null ) {
							params.put(paramName, paramValue);
						}
					}
				}
			}
		}
		return flags;
	}

	/**
	 * Method for executing command operated in the line. The command contained
	 * in 'args' is delivered to WebContainerControl connected currently and
	 * executed.
	 * 
	 * @param args
	 *            String Array of command delivered by the user.
	 * @param mbean
	 *            the handler of WebEngineMoMBean
	 */
	protected void executeCommand(String[] args, WebEngineMoMBean mbean)
			throws RemoteException {
		// Copies up to three tokens after the command word and leaves unused slots null. For
		// example, ["suspend", "grp", "ctx"] gives [grp, ctx, null], and any tokens beyond the
		// third are ignored. An empty args array throws ArrayIndexOutOfBoundsException on this
		// line, before the null check below.
		String command = args[ 0 ];
		String[] arguments = new String[3];
		for ( int i = 0; i < 3; i++ )
			arguments[ i ] = null;

		for ( int i = 0;
				i < args.length - 1 && i < 3;
				i++ )
			arguments[ i ] = args[ i + 1 ];

		if ( command == null )
			return;

		// Only the set branch and the execCommand branches assign this value. Every other path
		// leaves it false, so it prints the failure line at the end.
		boolean result = false;
		try {
			// set command
			if ( command.equals("set") ) {
				Hashtable params = new Hashtable();
				// Receives the whole args array, including "set". That word matches no option, so
				// parseSetArgs skips it. Each parsed pair is echoed before the map is forwarded.
				int flags = parseSetArgs(args, params);
				for ( Enumeration e = params.keys(); e.hasMoreElements(); ) {
					String key = (String) e.nextElement();
					String value = (String) params.get(key);
					logger.directLog("set arg, key: " + key + ", value: " + value);
				}
				setContainerConfig(flags, params);
				result = true;
			} else if ( command.equals("thread") ) {
				result = currentContainer.execCommand(WebContainerControl.THREAD_CONTROL, arguments);
			}
			// previous command operation
			else if ( command.equals("p") || command.equals("!") ) {
				// Replays the stored command through a recursive call and returns at once. The
				// recursive call prints the outcome and stores prevCommand again, so this call
				// prints nothing of its own.
				if ( prevCommand != null ) {
					executeCommand(prevCommand, mbean);
					return;
				} else {
					logger.directLog("Previous command does not exist, enter full command");
				}
			}
			// suspend command
			else if ( command.equals("suspend") ) {
				// A first argument that starts with "-cn:" selects the listener variant. Any other
				// first argument is passed on for group, context or servlet suspension.
				if ( arguments != null && arguments.length > 0 && arguments[ 0 ] != null && arguments[ 0 ].startsWith("-cn:") ) {
					result = currentContainer.execCommand(WebContainerControl.SUSPEND_LISTENER, arguments);
				} else {
					result = currentContainer.execCommand(WebContainerControl.SUSPEND, arguments);
				}
			}
			// resume command
			else if ( command.equals("resume") ) {
				if ( arguments != null && arguments.length > 0 && arguments[ 0 ] != null && arguments[ 0 ].startsWith("-cn:") ) {
					result = currentContainer.execCommand(WebContainerControl.RESUME_LISTENER, arguments);
				} else {
					result = currentContainer.execCommand(WebContainerControl.RESUME, arguments);
				}
			}
			// reload command
			else if ( command.equals("reload") ) {
				result = currentContainer.execCommand(WebContainerControl.RELOAD, arguments);
			}
			// clear stat command
			else if ( command.equals("clr_stat") ) {
				result = currentContainer.execCommand(WebContainerControl.CLR_STAT, arguments);
			}
			// shutdown command
			else if ( command.equals("shutdown") ) {
				// Any exception from down is swallowed so that the success line and System.exit(1)
				// are still reached.
				try {
					currentContainer.down();
				} catch ( Exception e ) {
					// ignore shutdown exception at shutdown procedure
				}
				logger.directLog("Successfully shutdown...");
				System.exit(1);
			}
			// unknown command
			else {
				logger.directLog("bad command: " + command);
			}
		} catch ( ServerException se ) {
			logger.directLog("command failure: " + se.getMessage());
			se.printStackTrace();
			result = false;
		}

		// p and ! are never stored, so a replay always reruns the last real command. Unknown
		// commands are stored like any other command.
		if ( !(command.equals("p") || command.equals("!")) )
			prevCommand = args;

		if ( result ) {
			logger.directLog("Command is successfully achieved...");
		} else {
			logger.directLog("Command is failed...");
		}
		logger.directLog("");
	}

	/**
	 * Executing webcontainer command. WebAdmin is a tool operating multiple
	 * servlet engine. For this, a parsing of command is needed. Parsing is
	 * performed in CommandParser and, executing the command and output is
	 * processed here.
	 * 
	 * @param cmds
	 *            : Parsed command delivered by user
	 * @see jeus.servlet.admin.CommandParser
	 */
	private void execute(CommandParser cmds)
			throws Exception {
		// Each pass of the outer loop runs the parsed command once for every engine in
		// currentEngineList, with a header line per engine. The handlers only read cmds, so the
		// loop ends only when isRepeatable returns false. The boolean results of the execute*
		// handlers are ignored here.
		while ( cmds.isRepeatable() ) {
			for ( Iterator it = currentEngineList.keySet().iterator();
					it.hasNext(); ) {
				String containerName = (String) it.next();
				WebEngineMoMBean mbean = (WebEngineMoMBean) currentEngineList.get(containerName);
				logger.directLog("** [" + containerName + "] container information(s) **");
				// stat command
				if ( cmds.cmdType == CommandParser.CMD_STAT ) {
					executeStatCommand(cmds, mbean);
				}
				// thread detail command
				else if ( cmds.cmdType == CommandParser.CMD_THREAD_STAT_DETAIL ) {
					statThreadPoolDetail(containerName, cmds, mbean);
				}
				// ctxstat command
				else if ( cmds.cmdType == CommandParser.CMD_SERVLET_STAT_DETAIL ) {
					statServlet(containerName, cmds, mbean);
				}
				// show command
				else if ( cmds.cmdType == CommandParser.CMD_CFG ) {
					executeConfigCommand(containerName, cmds, mbean);
				}
				// set command
				else if ( cmds.cmdType == CommandParser.CMD_SET ) {
					executeSetCommand(containerName, cmds, mbean);
				}
				// suspend webtob listener command
				else if ( cmds.cmdType == CommandParser.CMD_SUSPEND_WEBTOB ) {
					executeSuspendWebtobCommand(containerName, cmds, mbean);
				}
				// suspend servlet command
				else if ( cmds.cmdType == CommandParser.CMD_SUSPEND_SERVLET ) {
					executeSuspendServletCommand(containerName, cmds, mbean);
				}
				// resume webtob listener command
				else if ( cmds.cmdType == CommandParser.CMD_RESUME_WEBTOB ) {
					executeResumeWebtobCommand(containerName, cmds, mbean);
				}
				// resume servlet command
				else if ( cmds.cmdType == CommandParser.CMD_RESUME_SERVLET ) {
					executeResumeServletCommand(containerName, cmds, mbean);
				}
				// reload servlet command
				else if ( cmds.cmdType == CommandParser.CMD_RELOAD_SERVLET ) {
					executeReloadServletCommand(containerName, cmds, mbean);
				}
				// clear stat command
				else if ( cmds.cmdType == CommandParser.CMD_CLEAR_SERVLET_STAT ) {
					executeClearStatCommand(containerName, cmds, mbean);
				}
				// unknown command
				else {
					logger.directLog("unknown command : " + cmds.command);
					// For an unknown type, break leaves the engine loop after the first header.
					// The error therefore prints once per pass rather than once per engine, and
					// the trailing blank line is skipped.
					break;
				}
				logger.directLog("");
			}
		}
	}

	/**
	 * Method for executing the clear stat command of clearing statistics
	 * information. The method of WebEngine is called to report neccessary
	 * information from WebContainer and the information is printed out in
	 * standard output
	 * 
	 * @param webMBean
	 *            the handler of WebEngineMoMBean
	 * @return true if command is successful
	 */
	private boolean executeClearStatCommand(String containerName, CommandParser cmds,
			WebEngineMoMBean webMBean) throws Exception {
		// The parameter count selects the level: one clears a whole group, two clear one context,
		// and three or more clear one servlet, with any extra parameters ignored. An empty
		// parameter vector throws on the get(0) call.
		Vector param = cmds.parameter;
		String ctxgrpName = (String) param.get(0);

		// The group must exist under the container before any level is handled. An empty query
		// result logs the name and returns false.
		ObjectName[] ctxgroups = JMXUtility.queryMBean(utility, containerName, "JeusService", "ContextGroup",
			ctxgrpName, null, null);
		if ( ctxgroups == null || ctxgroups.length == 0 ) {
			logger.directLog("ContextGroup not found : " + ctxgrpName);
			return false;
		}
		if ( param.size() == 1 ) {
			if ( ! webMBean.clearStatContextGroup(ctxgrpName) ) {
				logger.directLog("clr_stat command failed : ContextGroup = " + ctxgrpName);
				return false;
			}
		} else if ( param.size() == 2 ) {
			String ctxName = (String) param.get(1);
			// At context level the first ObjectName returned by the group query is proxied, and
			// the context name is passed to that group.
			ContextGroupMoMBean mbean = (ContextGroupMoMBean)
					JMXUtility.getProxy(utility, ctxgroups[ 0 ], contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
			if ( !mbean.clearStatContext(ctxName) ) {
				logger.directLog("clr_stat command failed : ContextGroup = " + ctxgrpName +
					", Context = " + ctxName);
			}
		} else if ( param.size() > 2 ) {
			String ctxName = (String) param.get(1);
			// At servlet level the context is looked up by context name alone among the
			// container's web modules, and the first match is used.
			ObjectName[] ctxs = JMXUtility.queryMBean(utility, containerName, WebModule.J2EE_TYPE,
				null, ctxName, null, null);
			if ( ctxs == null || ctxs.length == 0 ) {
				logger.directLog("Context not found : " + ctxName);
				return false;
			}
			String servletName = (String) param.get(2);
			WebModuleMBean mbean = (WebModuleMBean)
					JMXUtility.getProxy(utility, ctxs[ 0 ], webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);
			if ( !mbean.clearStatServlet(servletName) ) {
				logger.directLog("clr_stat command failed : ContextGroup = " + ctxgrpName +
					", Context = " + ctxName + ", Servlet = " + servletName);
				return false;
			}
		}
		return true;
	}

	/**
	 * Method for executing the stat command of reporting current-status related
	 * to WebContainer. The method of WebEngine is called to report neccessary
	 * information from WebContainer and the information is printed out in
	 * standard output
	 * 
	 * @param cmds
	 *            the result of parsing the command query from user. It contains
	 *            flag and arguments of command
	 * @param engineMBean
	 *            the handler of WebEngine
	 */
	private void executeStatCommand(CommandParser cmds, WebEngineMoMBean engineMBean)
			throws Exception {
		// stat -s command
		if ( (cmds.flags & 8) != 0 ) {
			// The -s branch prints the engine-level session container first and then the container
			// of each context group. A null container name means that level has none, and it is
			// skipped. Each flag bit is tested on its own, so one command can print several
			// sections, always in the order s, m, t, r, w.
			ObjectName sessionContainerName = engineMBean.getSessionContainer();
			if ( sessionContainerName != null )
				statSession(engineMBean.getObjectName(), sessionContainerName);

			String[] groups = engineMBean.getContextGroups();
			if ( groups != null && groups.length > 0 ) {
				for ( int i = 0; i < groups.length; i++ ) {
					// getContextGroups returns ObjectName strings, so each one is parsed and then
					// proxied. A malformed string throws MalformedObjectNameException out of the
					// method.
					ObjectName group = new ObjectName(groups[ i ]);
					ContextGroupMoMBean groupMBean = (ContextGroupMoMBean)
							JMXUtility.getProxy(utility, group, contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
					sessionContainerName = groupMBean.getSessionContainer();
					if ( sessionContainerName != null )
						statSession(group, sessionContainerName);
				}
			}
		} // stat -m command
		if ( (cmds.flags & 1) != 0 )
			statMem(engineMBean);

		// stat -t command
		if ( (cmds.flags & 2) != 0 ) {
			String[] groups = engineMBean.getContextGroups();
			if ( groups != null && groups.length > 0 ) {
				for ( int i = 0; i < groups.length; i++ ) {
					ObjectName group = new ObjectName(groups[ i ]);
					ContextGroupMoMBean groupMBean = (ContextGroupMoMBean)
							JMXUtility.getProxy(utility, group, contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
					statWorkerThread(groupMBean);
				}
			}
		} // stat -r command
		if ( (cmds.flags & 4) != 0 ) {
			String[] groups = engineMBean.getContextGroups();
			if ( groups != null && groups.length > 0 ) {
				for ( int i = 0; i < groups.length; i++ ) {
					ObjectName group = new ObjectName(groups[ i ]);
					ContextGroupMoMBean groupMBean = (ContextGroupMoMBean)
							JMXUtility.getProxy(utility, group, contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
					statContextRequest(groupMBean);
				}
			}
		}
		if ( (cmds.flags & 0x20) != 0 ) // stat -w command
		{
			statWebtPool(engineMBean);
		}
	}

	/**
	 * Displays session state
	 */
	private void statSession(ObjectName parentName, ObjectName sessionContainerName)
			throws Exception {
		// The container type chosen below decides which stats class getstats() is cast to. A stats
		// object of a different class than the type implies would throw ClassCastException.
		SessionContainerMoMBean mbean = (SessionContainerMoMBean)
				JMXUtility.getProxy(utility, sessionContainerName, sessionContainerMoMBeanClass == null ? sessionContainerMoMBeanClass = loadClass("jeus.management.j2ee.servlet.SessionContainerMoMBean") : sessionContainerMoMBeanClass, false);
		logger.directLog("< (" + JMXUtility.getNameValue(parentName) + ") session information >");

		// Three types are recognized: LOCAL, CENTRAL and ROUTER. Any other value prints only a
		// failure line followed by the closing blank line.
		int type = mbean.getContainerType();
		if ( type == SessionContainerMoMBean.LOCAL ) {
			// get stat information from management bean
			SessionContainerStatsImpl stats = (SessionContainerStatsImpl)
					mbean.getstats();
			// local session
			logger.directLog(
				" - number of local sessions             : "
						+ stats.getLocalSessionCount().getCount());
		} else if ( type == SessionContainerMoMBean.CENTRAL ) {
			// get stat information from management bean
			SessionContainerCentralStatsImpl stats = (SessionContainerCentralStatsImpl)
					mbean.getstats();
			// local session
			logger.directLog(
				" - number of local sessions             : "
						+ stats.getLocalSessionCount().getCount());
			// remote active session
			logger.directLog(
				" - number of remote active sessions     : "
						+ stats.getRemoteActiveSessionCount().getCount());
			// remote passivated session
			logger.directLog(
				" - number of remote passivated sessions : "
						+ stats.getRemotePassivatedSessionCount().getCount());
			// total connection
			logger.directLog(
				" - number of total connections          : "
						+ stats.getTotalConnectionCount().getCount());
			// in-use connection
			logger.directLog(
				" - number of in-use connections         : "
						+ stats.getInuseConnectionCount().getCount());

			// current session server
			SessionServerInfo info = mbean.getCentralServerInfo();
			// primary session server
			logger.directLog(
				" - primary session server name          : "
						+ info.getPrimaryServerName());
			// backup session server
			logger.directLog(
				" - backup session server name           : "
						+ info.getBackupServerName());

			// Prints one block for each session server listed in the central server info, giving
			// its name, liveness, active count and passivated count.
			Vector cinfo = info.getCurrentServerInfo();
			Enumeration cinfoElements = cinfo.elements();
			while ( cinfoElements.hasMoreElements() ) {
				CurrentSessionServerInfo cserver = (CurrentSessionServerInfo) cinfoElements.nextElement();
				logger.directLog(
					" - current session server               : "
							+ cserver.getCurrentServerName());
				logger.directLog("     - alive               ? "
						+ cserver.isServerStatus());
				logger.directLog("     - active sessions     : "
						+ cserver.getRemoteActiveSessionSize());
				logger.directLog("     - passivated sessions : "
						+ cserver.getRemotePassivatedSessionSize());
			}

			// Still inside the central branch, every session manager found on this nodeName is
			// queried, and its total, peak and 1, 5 and 15 minute average memory is printed in
			// bytes.
			SessionManagerMoMBean[] sessionManagers = (SessionManagerMoMBean[]) JMXUtility.getProxy(
				utility, JMXUtility.querySessionManagerMo(utility, nodeName),
				sessionManagerMoMBeanClass == null ? sessionManagerMoMBeanClass = loadClass("jeus.server.service.SessionManagerMoMBean") : sessionManagerMoMBeanClass, false);
			for ( int i = 0; i < sessionManagers.length; i++ ) {
				logger.directLog("< (" + sessionManagers[ i ].getManagerName() + ") session memory information >");
				SessionManagerStatsImpl sessionManagerStat =
						(SessionManagerStatsImpl)sessionManagers[i].getstats();
				logger.directLog(" - total session memory          : " + sessionManagerStat.getTotalSessionMemory().getCount() + " byte(s)");
				logger.directLog(" - peak session memory           : " + sessionManagerStat.getSessionPeakMemory().getCount() + " byte(s)");
				logger.directLog(" - session memory average(1min)  : " + sessionManagerStat.getMemory1MinuteAverage().getCount() + " byte(s)");
				logger.directLog(" - session memory average(5min)  : " + sessionManagerStat.getMemory5MinuteAverage().getCount() + " byte(s)");
				logger.directLog(" - session memory average(15min) : " + sessionManagerStat.getMemory15MinuteAverage().getCount() + " byte(s)");
			}
		} else if ( type == SessionContainerMoMBean.ROUTER ) {
			// get stat information from management bean
			SessionRouterStatsImpl stats = (SessionRouterStatsImpl)
					mbean.getstats();
			// local active session
			logger.directLog(
				" - number of active local sessions      : "
						+ stats.getLocalSessionCount().getCount());
			// local passivated session
			logger.directLog(
				" - number of passivated local sessions  : "
						+ stats.getPassivatedSessionCount().getCount());
			// local file-db size
			logger.directLog(
				" - local file-db size                   : "
						+ stats.getLocalFileDbSize().getCount());
			// backup active session
			logger.directLog(
				" - number of active backup sessions     : "
						+ stats.getBackupSessionCount().getCount());
			// backup passivated session
			logger.directLog(
				" - number of passivated backup sessions : "
						+ stats.getPassivatedBackupSessionCount().getCount());
			// backup file-db size
			logger.directLog(
				" - backup file-db size                  : "
						+ stats.getBackupFileDbSize().getCount());
			// connection
			logger.directLog(
				" - number of connections                : "
						+ stats.getConnectionCount().getCount());

			// server state
			Hashtable conns = mbean.getP2PConnectionStatus();
			// Each entry maps a connection name to a Boolean liveness value. The word alive or
			// dead is appended directly after the name, and a null value would throw on
			// booleanValue().
			Enumeration connNames = conns.keys();
			while ( connNames.hasMoreElements() ) {
				String connName = (String) connNames.nextElement();
				Boolean alive = (Boolean) conns.get(connName);
				logger.directLog("     - " + connName +
					(alive.booleanValue() ? "alive" : "dead"));
			}
		} else {
			logger.directLog("fail to get session information");
		}
		logger.directLog("");
	}

	/**
	 * Displays memory state
	 */
	private void statMem(WebEngineMoMBean engineMBean) {
		// get stat information from management bean
		WebEngineStatsImpl stats = (WebEngineStatsImpl)
				engineMBean.getstats();

		// Both values are byte counts taken from the engine's stats object and are printed
		// unchanged.
		long totalMem = stats.getTotalMemory().getCount();
		long freeMem = stats.getFreeMemory().getCount();
		logger.directLog("< memory information >");
		logger.directLog("VM Total Memory    = " + totalMem + " Bytes");
		logger.directLog("VM Free Memory     = " + freeMem + " Bytes");
		logger.directLog("");
	}

	/**
	 * Displays the number of worker threads
	 */
	private void statWorkerThread(ContextGroupMoMBean group)
			throws Exception {
		// Walks group, then listeners, then thread pools. A group without listeners returns at
		// once, and a listener whose pool array is null is skipped. Each pool prints current, max
		// and wait-queue counts followed by a blank line, and the group ends with one extra blank
		// line.
		String[] listeners = group.getWebListeners();
		if ( listeners == null || listeners.length == 0 )
			return;
		for ( int i = 0; i < listeners.length; i++ ) {
			ObjectName listener = new ObjectName(listeners[ i ]);
			WebListenerMoMBean listenerMBean = (WebListenerMoMBean)
					JMXUtility.getProxy(utility, listener, webListenerMoMBeanClass == null ? webListenerMoMBeanClass = loadClass("jeus.management.j2ee.servlet.WebListenerMoMBean") : webListenerMoMBeanClass, false);

			String[] tpoolNames = listenerMBean.getThreadPools();
			if ( tpoolNames == null )
				continue;
			for ( int j = 0; j < tpoolNames.length; j++ ) {
				// get stat information from management bean
				ObjectName tpool = new ObjectName(tpoolNames[ j ]);
				ThreadPoolMoMBean tpoolMBean = (ThreadPoolMoMBean)
						JMXUtility.getProxy(utility, tpool, threadPoolMoMBeanClass == null ? threadPoolMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ThreadPoolMoMBean") : threadPoolMoMBeanClass, false);
				ThreadPoolStatsImpl stats = (ThreadPoolStatsImpl)
						tpoolMBean.getstats();

				logger.directLog("< thread information(" + JMXUtility.getNameValue(tpool) + ") >");
				logger.directLog(
					"    - current thread count : "
							+ stats.getAllThreadCount().getCount());
				logger.directLog(
					"    - max thread count     : "
							+ stats.getMaxThreadCount().getCount());
				logger.directLog(
					"    - wait queue count     : "
							+ stats.getWaitQueueCount().getCount());
				logger.directLog("");
			}
		}
		logger.directLog("");
	}

	/**
	 * Displays request count and processing time per context
	 */
	private void statContextRequest(ContextGroupMoMBean group)
			throws Exception {
		String[] ctxNames = group.getWebModules();
		if ( ctxNames == null || ctxNames.length == 0 )
			return;
		for ( int i = 0; i < ctxNames.length; i++ ) {
			ObjectName ctx = new ObjectName(ctxNames[ i ]);
			WebModuleMBean ctxMBean = (WebModuleMBean)
					JMXUtility.getProxy(utility, ctx, webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);
			WebModuleStatsImpl stats = (WebModuleStatsImpl)
					ctxMBean.getstats();
			logger.directLog("< request information(" + JMXUtility.getNameValue(ctx) + ") >");

			long requestCount = stats.getRequestCount().getCount();
			long totalTime = stats.getProcessingTime().getCount();
			// Keeps -1 when there are no requests, which avoids division by zero. Otherwise the
			// integer division truncates, so 1000 ms over 3 requests gives 333 ms.
			long avgTime = -1;
			if ( requestCount > 0 )
				avgTime = totalTime / requestCount;

			logger.directLog(
				"   - total requests          : " + requestCount);
			logger.directLog("   - total processing time   : " + totalTime + " ms");
			logger.directLog("   - average processing time : " + avgTime + " ms");
			logger.directLog("");
		}
		logger.directLog("");
	}

	/**
	 * Displays WebtConnection pool state
	 */
	private void statWebtPool(WebEngineMoMBean webMBean)
			throws Exception {
		// Prints nothing, not even the header, when the engine has no connection groups. Otherwise
		// each group prints one line with its total count, its free count as idle, and its used
		// count as active.
		String[] webtGroupNames = webMBean.getWebtConnectionGroup();
		if ( webtGroupNames == null || webtGroupNames.length == 0 )
			return;

		logger.directLog("< WebtConnectionPool information >");
		for ( int i = 0; i < webtGroupNames.length; i++ ) {
			ObjectName webtGroup = new ObjectName(webtGroupNames[ i ]);
			WebtConnectionGroupMoMBean webtMBean = (WebtConnectionGroupMoMBean)
					JMXUtility.getProxy(utility, webtGroup, webtConnectionGroupMoMBeanClass == null ? webtConnectionGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.WebtConnectionGroupMoMBean") : webtConnectionGroupMoMBeanClass, false);
			WebtConnectionGroupStatsImpl stats = (WebtConnectionGroupStatsImpl)
					webtMBean.getstats();
			logger.directLog("    group(" + JMXUtility.getNameValue(webtGroup) + ")" + " : " + "current" + " (" + stats.getTotalConnectionCount().getCount() + ")" + " " + "idle" + "(" + stats.getFreeConnectionCount().getCount() + ")" + " " + "active" + "(" + stats.getUsedConnectionCount().getCount() + ")");
		}
	}

	/**
	 * Displays a running state of each threads of the thread pools of the
	 * given listeners, or of all web thread pools if none are given
	 */
	public void statThreadPoolDetail(String containerName, CommandParser cmds, WebEngineMoMBean webMBean)
			throws Exception {
		// The first set bit wins, tested in the order 2, 4, 8. For example, flags 6 gives
		// GET_PROCESSING_INFO. When none of those bits is set, only the running state is
		// requested.
		int mode = 0;
		if ( (cmds.flags & 2) != 0 ) {
			mode = ThreadStateInfo.GET_PROCESSING_INFO;
		} else if ( (cmds.flags & 4) != 0 ) {
			mode = ThreadStateInfo.GET_ALL_INFO;
		} else if ( (cmds.flags & 8) != 0 ) {
			mode = ThreadStateInfo.GET_ALL2_INFO;
		} else {
			mode = ThreadStateInfo.GET_RUNNING_STATE;
		}

		// Without listener ids, every ThreadPool_WEBC MBean of the container is shown. With ids,
		// each id is resolved to its first matching WebListener and all of that listener's pools
		// are shown. Unknown ids are reported and skipped.
		Vector listeners = cmds.parameter;
		ArrayList mbeans = new ArrayList();
		if ( listeners == null || listeners.size() == 0 ) {
			ObjectName[] names = JMXUtility.queryMBean(
				utility, containerName, null, "ThreadPool_WEBC", null, null, null);
			if ( names == null || names.length == 0 )
				return;
			for ( int i = 0; i < names.length; i++ ) {
				ThreadPoolMoMBean mbean = (ThreadPoolMoMBean)
						JMXUtility.getProxy(utility, names[ i ], threadPoolMoMBeanClass == null ? threadPoolMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ThreadPoolMoMBean") : threadPoolMoMBeanClass, false);
				mbeans.add(mbean);
			}
		} else {
			Enumeration listenerElements = listeners.elements();
			while ( listenerElements.hasMoreElements() ) {
				String listenerId = (String) listenerElements.nextElement();

				ObjectName[] names = JMXUtility.queryMBean(
					utility, containerName, null, "WebListener", listenerId, null, null);

				if ( names == null || names.length == 0 ) {
					logger.directLog(" - no such listener id : " + listenerId);
					continue;
				}
				WebListenerMoMBean lmbean = (WebListenerMoMBean)
						JMXUtility.getProxy(utility, names[ 0 ], webListenerMoMBeanClass == null ? webListenerMoMBeanClass = loadClass("jeus.management.j2ee.servlet.WebListenerMoMBean") : webListenerMoMBeanClass, false);

				String[] tpNames = lmbean.getThreadPools();
				if ( tpNames == null )
					continue;

				for ( int i = 0; i < tpNames.length; i++ ) {
					ThreadPoolMoMBean mbean = (ThreadPoolMoMBean)
							JMXUtility.getProxy(utility, new ObjectName(tpNames[ i ]), threadPoolMoMBeanClass == null ? threadPoolMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ThreadPoolMoMBean") : threadPoolMoMBeanClass, false);
					mbeans.add(mbean);
				}
			}
		}
		// Returns without output when no pool proxies were collected, for example when every given
		// id was unknown.
		if ( mbeans.size() == 0 )
			return;
		Iterator it = mbeans.iterator();
		while ( it.hasNext() ) {
			ThreadPoolMoMBean mbean = (ThreadPoolMoMBean) it.next();
			// The requested detail mode goes to the pool, which returns one ThreadStateInfo per
			// thread. Each element is printed with its own toString.
			Vector infos = mbean.getThreadState(mode);

			int activeCount = 0;
			int idleCount = 0;
			int blockedCount = 0;
			int reconnectingCount = 0;

			logger.directLog(
				"-- Thread State ["
						+ JMXUtility.getNameValue(mbean.getObjectName())
						+ "] --");
			int size = infos.size();
			for ( int i = 0; i < size; i++ ) {
				ThreadStateInfo tinfo = (ThreadStateInfo) infos.elementAt(i);
				// Each thread counts in exactly one bucket. Blocked takes precedence over
				// reconnecting, reconnecting over active, and whatever remains counts as idle.
				if ( tinfo.blocked )
					blockedCount++;
				else if ( tinfo.reconnecting )
					reconnectingCount++;
				else if ( tinfo.active )
					activeCount++;
				else
					idleCount++;
				logger.directLog(tinfo.toString());
			}
			// The total adds only the active and idle counts. For example, 3 active, 2 idle and 1
			// blocked threads print total 5.
			logger.directLog("[total : " + (activeCount + idleCount) +
				"    active : " + activeCount + "    idle : " + idleCount +
				"    blocked : " + blockedCount +
				"    reconnecting : " + reconnectingCount + "]");
			logger.directLog("");
		}
	}

	/**
	 * Displays servlet information
	 */
	private void statServlet(String containerName, CommandParser cmds, WebEngineMoMBean webMBean)
			throws Exception {
		// Up to three parameters act as filters on group, context and servlet name. A missing
		// filter stays null, which matches every element at that level.
		String ctxGroupName = null;
		String contextName = null;
		String servletName = null;

		if ( cmds.parameter.size() > 0 )
			ctxGroupName = (String) cmds.parameter.get(0);
		if ( cmds.parameter.size() > 1 )
			contextName = (String) cmds.parameter.get(1);
		if ( cmds.parameter.size() > 2 )
			servletName = (String) cmds.parameter.get(2);

		String[] groups = webMBean.getContextGroups();
		// Destroyed groups are listed first, by name only, before any live group. This array is
		// iterated without a null check.
		String[] destroyedGroups = webMBean.getDestroyedGroups();
		ArrayList groupMBeans = new ArrayList();
		if ( groups != null && groups.length > 0 ) {
			for ( int i = 0; i < groups.length; i++ ) {
				ObjectName group = new ObjectName(groups[ i ]);
				ContextGroupMoMBean groupMBean = (ContextGroupMoMBean)
						JMXUtility.getProxy(utility, group, contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
				groupMBeans.add(groupMBean);
			}
		}

		for ( int i = 0; i < destroyedGroups.length; i++ ) {
			logger.directLog("< ContextGroup : " + destroyedGroups[ i ] +
				" (Destroyed) >");
		}

		for ( Iterator it = groupMBeans.iterator();
				it.hasNext(); ) {
			ContextGroupMoMBean grpMBean = (ContextGroupMoMBean) it.next();
			String grpName = JMXUtility.getNameValue(grpMBean.getObjectName());
			// A group is printed when there is no group filter or its name matches. With a filter,
			// the break at the end of the block stops after the first matching group.
			if ( ctxGroupName == null || grpName.equals(ctxGroupName) ) {
				logger.directLog("< ContextGroup : " + grpName + " >");
				WebModuleDeployInfo[] winfo = grpMBean.getDeployObjects();
				// A group with no deploy objects prints only its header. continue also skips that
				// group's trailing blank line and filter break.
				if ( winfo.length == 0 )
					continue;
				for ( int i = 0; i < winfo.length; i++ ) {
					ObjectName ctxObjName = winfo[ i ].getObjectName();
					String ctxName = winfo[ i ].getName();
					// Deploy entries without a name are skipped. A terminated context prints its
					// name marked as destroyed and shows no servlet detail.
					if ( !ctxName.equals("") ) {
						if ( contextName == null || ctxName.equals(contextName) ) {
							if ( winfo[ i ].isTerminated() ) {
								logger.directLog("    Context : " + ctxName + " (Destroyed)");
							} else {
								logger.directLog("    Context : " + ctxName);

								WebModuleMBean ctxMBean = (WebModuleMBean)
										JMXUtility.getProxy(utility, ctxObjName, webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);
								String[] servletNames = ctxMBean.getservlets();
								// A context without servlets continues the outer loop directly,
								// which skips its blank line and the context-filter break.
								if ( servletNames == null || servletNames.length == 0 )
									continue;
								for ( int j = 0; j < servletNames.length; j++ ) {
									ObjectName srvObjName = new ObjectName(servletNames[ j ]);
									String srvName = JMXUtility.getNameValue(srvObjName);
									if ( servletName == null || srvName.equals(servletName) ) {
										ServletMBean servlet = (ServletMBean)
												JMXUtility.getProxy(utility, srvObjName, servletMBeanClass == null ? servletMBeanClass = loadClass("jeus.management.j2ee.ServletMBean") : servletMBeanClass, false);
										ServletInfo servletInfo = servlet.getServletInfo();
										String servletClass = servletInfo.getServletClass();
										String jspFileName = servletInfo.getJspFileName();
										int state = servletInfo.getState();

										// j is the servlet's position in the context's servlet
										// array, not a count of printed lines, so filtered output
										// can start at any index. States 0 to 3 map to NotLoaded,
										// Ready, Suspended and Destroyed, and any other code adds
										// no label. For example, state 2 at index 1 prints "
										// 1:[name] <Suspended> ".
										String msg = "    " + j + ":[" + srvName + "] ";
										if ( state == 1 ) {
											msg += "<Ready> ";
										} else if ( state == 2 ) {
											msg += "<Suspended> ";
										} else if ( state == 3 ) {
											msg += "<Destroyed> ";
										} else if ( state == 0 ) {
											msg += "<NotLoaded> ";
										}

										// Servlets backed by a JSP file show the file, and all
										// others show their class, followed by the total request
										// count.
										if ( jspFileName != null )
											msg += "jspfile: " + jspFileName;
										else
											msg += "class: " + servletClass;

										logger.directLog(msg +
											", total_reqs: " + servletInfo.getTotalRequests());
										if ( servletName != null )
											break;
									}
								}
							} // end of else
							logger.directLog("");
							if ( contextName != null )
								break;
						}
					}
				}
				logger.directLog("");
				if ( ctxGroupName != null )
					break;
			}
		}
	}

	/**
	 * Executes command of configuration information reporting
	 */
	private void executeConfigCommand(String containerName, CommandParser cmds, WebEngineMoMBean webMBean)
			throws Exception {
		Hashtable params = new Hashtable();
		// Without parameters only the key "all" is passed on. Otherwise the tokens are parsed into
		// dashless keys. A new ConfigPrinter is built for every engine pass.
		if ( cmds.parameter.size() == 0 ) {
			params.put("all", "");
		} else {
			// add arguments for show command
			parseCFGArgs((String[]) cmds.parameter.toArray(new String[ cmds.parameter.size() ]), params);
		}
		new ConfigPrinter(nodeName, containerName, logger, webMBean).executeConfig(params);
	}

	/**
	 * Executes "set" operation of changing configuration information
	 */
	private void executeSetCommand(String containerName, CommandParser cmds, WebEngineMoMBean mbean)
			throws Exception {
		Hashtable params = new Hashtable();
		// The flags returned by parseSetArgs are discarded. Only the map, whose keys keep their
		// leading dash, is passed on.
		parseSetArgs((String[]) cmds.parameter.toArray(new String[ cmds.parameter.size() ]), params);
		setWebContainerConfig(containerName, mbean, params);
	}

	/**
	 * Method for setting configuration information
	 */
	private void setWebContainerConfig(String containerName, WebEngineMoMBean engineMBean, Hashtable params)
			throws Exception {
		// set ThreadPool configuration
		String listenerId = (String) params.remove("-cn");
		// Every value is removed from params as it is applied, so the isEmpty checks can end the
		// method once all requested options are consumed. With -cn, every context group is
		// scanned, and the pool settings and failback run for each group that owns a listener with
		// that id.
		if ( listenerId != null ) {
			// find ThreadPool with listener name
			String[] groups = engineMBean.getContextGroups();
			if ( groups != null && groups.length > 0 ) {
				for ( int i = 0; i < groups.length; i++ ) {
					ObjectName group = new ObjectName(groups[ i ]);
					ContextGroupMoMBean groupMBean = (ContextGroupMoMBean)
							JMXUtility.getProxy(utility, group, contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
					ObjectName listener = groupMBean.getListenerByName(listenerId);
					if ( listener == null )
						continue;
					// find ThreadPool name from WebListener
					WebListenerMoMBean listenerMBean = (WebListenerMoMBean)
							JMXUtility.getProxy(utility, listener, webListenerMoMBeanClass == null ? webListenerMoMBeanClass = loadClass("jeus.management.j2ee.servlet.WebListenerMoMBean") : webListenerMoMBeanClass, false);

					// the thread pool is looked up by the listener id
					ObjectName tpoolNames = listenerMBean.getPoolByName(listenerId);
					// get thread pool management bean
					if ( tpoolNames != null ) {
						// Numeric options go through Integer.parseInt or Long.parseLong. A
						// non-numeric value throws NumberFormatException, which propagates out of
						// execute. Because the values are removed as they are applied, a second
						// matching group no longer finds them.
						ThreadPoolMoMBean tpoolMBean = (ThreadPoolMoMBean)
								JMXUtility.getProxy(utility, tpoolNames, threadPoolMoMBeanClass == null ? threadPoolMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ThreadPoolMoMBean") : threadPoolMoMBeanClass, false);
						if ( tpoolMBean != null ) {
							String minThread = (String) params.remove("-tmin");
							if ( minThread != null )
								tpoolMBean.setmin(Integer.parseInt(minThread));

							String maxThread = (String) params.remove("-tmax");
							if ( maxThread != null )
								tpoolMBean.setmax(Integer.parseInt(maxThread));

							String changeRate = (String) params.remove("-trate");
							if ( changeRate != null )
								tpoolMBean.setstep(Integer.parseInt(changeRate));

							String maxIdleTime = (String) params.remove("-tidle");
							if ( maxIdleTime != null )
								tpoolMBean.setmaxIdleTime(Long.parseLong(maxIdleTime));

							String maxWaitQueue = (String) params.remove("-tmwq");
							if ( maxWaitQueue != null )
								tpoolMBean.setmaxWaitQueue(Integer.parseInt(maxWaitQueue));

							String maxQueue = (String) params.remove("-tmq");
							if ( maxQueue != null )
								tpoolMBean.setmaxQueue(Integer.parseInt(maxQueue));

							// Returning here ends the whole method, not only the pool section,
							// once nothing else was requested.
							if ( params.isEmpty() )
								return;

							String tsnMaxThreadActiveTime = (String) params.remove("-tmtat");
							if ( tsnMaxThreadActiveTime != null )
								tpoolMBean.setMaxThreadActiveTime(tsnMaxThreadActiveTime);

							String notifyThreshold = (String) params.remove("-tnt");
							if ( notifyThreshold != null )
								tpoolMBean.setNotifyThreshold(notifyThreshold);

							String restartThreshold = (String) params.remove("-trt");
							if ( restartThreshold != null )
								tpoolMBean.setRestartThreshold(restartThreshold);
						}
					}
					// webtob failback
					String webtobFailback = (String) params.remove("-to");
					groupMBean.webtobFailback(listenerId, webtobFailback);
				} // end of loop
			}
		} // end of setting for Thread Pool

		if ( params.isEmpty() )
			return;

		if ( params.isEmpty() )
			return;

		// set monitor configuration
		String threadPoolMonitoringIntval =
				(String) params.remove("-tmi");
		// The three monitoring intervals go to the engine as longs. The help text gives them in
		// milliseconds.
		if ( threadPoolMonitoringIntval != null )
			engineMBean.setcheckThreadPool(Long.parseLong(threadPoolMonitoringIntval));

		String sessMonitoringIntval =
				(String) params.remove("-smi");
		if ( sessMonitoringIntval != null )
			engineMBean.setcheckSession(Long.parseLong(sessMonitoringIntval));

		String servletReloadMonitoringIntval =
				(String) params.remove("-rmi");
		if ( servletReloadMonitoringIntval != null )
			engineMBean.setcheckClassReload(Long.parseLong(servletReloadMonitoringIntval));

		if ( params.isEmpty() )
			return;

		// find current context group
		String ctxGroupName = (String) params.remove("-cg");
		// With -cg, the group is looked up by that name. Without it, the engine's first group is
		// used instead, and an engine with an empty group array throws
		// ArrayIndexOutOfBoundsException on the index.
		ObjectName group = engineMBean.getContextGroup(ctxGroupName);
		if ( ctxGroupName == null ) {
			group = new ObjectName(engineMBean.getContextGroups()[ 0 ]);
		}
		ContextGroupMoMBean groupMBean = (ContextGroupMoMBean)
				JMXUtility.getProxy(utility, group, contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
		// A null proxy becomes a ServerException that carries the localized message for the
		// requested group name.
		if ( groupMBean == null )
			throw new ServerException(
				ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1002,
					ctxGroupName));

		// set session timeout minute
		String sessionTimeoutMinute =
				(String) params.remove("-stm");
		if ( sessionTimeoutMinute != null )
			groupMBean.setSessionTimeout(sessionTimeoutMinute);

		// set errorLogLevel
		String errorLogLevel =
				(String) params.remove("-ell");
		if ( errorLogLevel != null ) {
			// The level name is lowercased. all, severe, warning, info and config are matched by
			// prefix, while fine, finer and finest must match exactly, since "fine" is a prefix of
			// the other two. An unrecognized value leaves Level.ALL. For example, "WARNING" gives
			// WARNING, and "warn" gives ALL.
			errorLogLevel = errorLogLevel.toLowerCase();
			Level level = Level.ALL;
			if ( errorLogLevel.startsWith("all") ) {
				level = Level.ALL;
			} else if ( errorLogLevel.startsWith("severe") ) {
				level = Level.SEVERE;
			} else if ( errorLogLevel.startsWith("warning") ) {
				level = Level.WARNING;
			} else if ( errorLogLevel.startsWith("info") ) {
				level = Level.INFO;
			} else if ( errorLogLevel.startsWith("config") ) {
				level = Level.CONFIG;
			} else if ( errorLogLevel.equals("fine") ) {
				level = Level.FINE;
			} else if ( errorLogLevel.equals("finer") ) {
				level = Level.FINER;
			} else if ( errorLogLevel.equals("finest") ) {
				level = Level.FINEST;
			}
			// Builds a loglevel command that sets the jeus.servlet handler of this container to
			// the level's name, for example WARNING, and runs it through setLoggingLevel on this
			// node.
			String[] cmds = new String[ 6 ];
			cmds[ 0 ] = "loglevel";
			cmds[ 1 ] = "-con";
			cmds[ 2 ] = containerName;
			cmds[ 3 ] = "-set-handler";
			cmds[ 4 ] = "jeus.servlet";
			cmds[ 5 ] = level.toString();
			setLoggingLevel(utility, cmds, nodeName);
		}

		// find contexts
		String ctxName = (String) params.remove("-c");
		// set auto reload
		String autoReload = (String) params.remove("-ar");
		// With -c, only that context of the group gets the auto-reload value, and an unknown
		// context raises a localized ServerException. Without -c, every web module of the group
		// gets the value. -c given without -ar changes nothing.
		if ( autoReload != null ) {
			if ( ctxName != null ) {
				ObjectName context = groupMBean.getContextByName(ctxName);
				if ( context == null )
					throw new ServerException(
						ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1003,
							ctxName));

				WebModuleMBean ctxMBean = (WebModuleMBean)
						JMXUtility.getProxy(utility, context, webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);

				ctxMBean.setAutoReload(autoReload);
			} else {
				String[] ctxs = groupMBean.getWebModules();
				for ( int i = 0; i < ctxs.length; i++ ) {
					ObjectName ctx = new ObjectName(ctxs[ i ]);
					WebModuleMBean ctxMBean = (WebModuleMBean)
							JMXUtility.getProxy(utility, ctx, webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);
					ctxMBean.setAutoReload(autoReload);
				}
			}
		}
	}

	/**
	 * Suspends the webtob listener named by the first parameter.
	 * 
	 * @return true if the listener was found and suspended
	 */
	private boolean executeSuspendWebtobCommand(String containerName, CommandParser cmds, WebEngineMoMBean webMBean)
			throws Exception {
		// The first parameter is the listener id. The owning group is found by scanning every
		// group, and an empty parameter vector throws on get(0).
		String targetWebtobName = (String) cmds.parameter.get(0);

		ContextGroupMoMBean mbean = findContextGroupMoByWebtobListenerName(containerName, targetWebtobName);
		if ( mbean == null ) {
			logger.directLog("webtob-listener not found. listener-id = " + targetWebtobName);
			return false;
		}
		mbean.suspendWebtobListener(targetWebtobName);
		return true;
	}

	/**
	 * Mirror of the suspend case: finds the context group that owns the listener id, resumes the
	 * listener through that group, and returns false after logging when no group owns it.
	 */
	private boolean executeResumeWebtobCommand(String containerName, CommandParser cmds, WebEngineMoMBean webMBean)
			throws Exception {
		String targetWebtobName = (String) cmds.parameter.get(0);

		ContextGroupMoMBean mbean = findContextGroupMoByWebtobListenerName(containerName, targetWebtobName);
		if ( mbean == null ) {
			logger.directLog("webtob-listener not found. listener-id = " + targetWebtobName);
			return false;
		}
		mbean.resumeWebtobListener(targetWebtobName);
		return true;
	}

	/**
	 * Checks every context group of the container and compares each listener's ObjectName name
	 * value with the id. The first group that owns the id is returned, and null is returned when
	 * no group has it or there are no groups.
	 */
	private ContextGroupMoMBean findContextGroupMoByWebtobListenerName(String containerName, String targetWebtobName)
		throws Exception {
		ObjectName[] ctxgroups = JMXUtility.queryMBean(utility, containerName, "JeusService", "ContextGroup",
			null, null, null);
		if ( ctxgroups == null || ctxgroups.length == 0 )
			return null;
		for ( int i=0; i < ctxgroups.length; i++ ) {
			ContextGroupMoMBean mbean = (ContextGroupMoMBean)
					JMXUtility.getProxy(utility, ctxgroups[ i ], contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
			String[] listenerNames = mbean.getWebListeners();
			if ( listenerNames == null || listenerNames.length == 0 )
				continue;
			for ( int j=0; j < listenerNames.length; j++ ) {
				String listenerId = JMXUtility.getNameValue(new ObjectName(listenerNames[j]));
				if ( targetWebtobName.equals(listenerId) )
					return mbean;
			}
		}
		return null;
	}

	/**
	 * Follows the same level scheme as the clear and suspend commands: one parameter resumes the
	 * group, two resume a context in the first matching group, and three or more resume the
	 * servlet in the first context found by name. Every failure logs and returns false before the
	 * success line.
	 */
	private boolean executeResumeServletCommand(String containerName, CommandParser cmds, WebEngineMoMBean webMBean)
			throws Exception {
		Vector param = cmds.parameter;
		String ctxgrpName = (String) param.get(0);

		ObjectName[] ctxgroups = JMXUtility.queryMBean(utility, containerName, "JeusService", "ContextGroup",
			ctxgrpName, null, null);
		if ( ctxgroups == null || ctxgroups.length == 0 ) {
			logger.directLog("ContextGroup not found : " + ctxgrpName);
			return false;
		}
		if ( param.size() == 1 ) {
			if ( ! webMBean.resumeContextGroup(ctxgrpName) ) {
				logger.directLog("resume command failed : ContextGroup = " + ctxgrpName);
				return false;
			}
		} else if ( param.size() == 2 ) {
			String ctxName = (String) param.get(1);
			ContextGroupMoMBean mbean = (ContextGroupMoMBean)
					JMXUtility.getProxy(utility, ctxgroups[ 0 ], contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
			if ( !mbean.resumeContext(ctxName) ) {
				logger.directLog("resume command failed : ContextGroup = " + ctxgrpName +
					", Context = " + ctxName);
				return false;
			}
		} else if ( param.size() > 2 ) {
			String ctxName = (String) param.get(1);
			ObjectName[] ctxs = JMXUtility.queryMBean(utility, containerName, WebModule.J2EE_TYPE, null, ctxName, null, null);
			if ( ctxs == null || ctxs.length == 0 ) {
				logger.directLog("Context not found : " + ctxName);
				return false;
			}
			String servletName = (String) param.get(2);
			WebModuleMBean mbean = (WebModuleMBean)
					JMXUtility.getProxy(utility, ctxs[ 0 ], webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);
			if ( !mbean.resumeServlet(servletName) ) {
				logger.directLog("resume command failed : ContextGroup = " + ctxgrpName +
					", Context = " + ctxName + ", Servlet = " + servletName);
				return false;
			}
		}
		logger.directLog("resume successful");
		return true;
	}

	/**
	 * The group must exist before any level runs. The context and servlet levels then resolve
	 * their targets exactly as resume does and call the matching suspend operations.
	 */
	private boolean executeSuspendServletCommand(String containerName, CommandParser cmds, WebEngineMoMBean webMBean)
			throws Exception {
		Vector param = cmds.parameter;
		String ctxgrpName = (String) param.get(0);
		ObjectName[] ctxgroups = JMXUtility.queryMBean(utility, containerName, "JeusService", "ContextGroup",
			ctxgrpName, null, null);
		if ( ctxgroups == null || ctxgroups.length == 0 ) {
			logger.directLog("ContextGroup not found : " + ctxgrpName);
			return false;
		}
		if ( param.size() == 1 ) {
			if ( ! webMBean.suspendContextGroup(ctxgrpName) ) {
				logger.directLog("suspend command failed : ContextGroup = " + ctxgrpName);
				return false;
			}
		} else if ( param.size() == 2 ) {
			String ctxName = (String) param.get(1);
			ContextGroupMoMBean mbean = (ContextGroupMoMBean)
					JMXUtility.getProxy(utility, ctxgroups[ 0 ], contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
			if ( !mbean.suspendContext(ctxName) ) {
				logger.directLog("suspend command failed : ContextGroup = " + ctxgrpName +
					", Context = " + ctxName);
				return false;
			}
		} else if ( param.size() > 2 ) {
			String ctxName = (String) param.get(1);
			ObjectName[] ctxs = JMXUtility.queryMBean(utility, containerName, WebModule.J2EE_TYPE, null, ctxName, null, null);
			if ( ctxs == null || ctxs.length == 0 ) {
				logger.directLog("Context not found : " + ctxName);
				return false;
			}
			String servletName = (String) param.get(2);
			WebModuleMBean mbean = (WebModuleMBean)
					JMXUtility.getProxy(utility, ctxs[ 0 ], webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);
			if ( !mbean.suspendServlet(servletName) ) {
				logger.directLog("suspend command failed : ContextGroup = " + ctxgrpName + ", Context = " + ctxName + ", Servlet = " + servletName);
				return false;
			}
		}
		logger.directLog("suspend successful");
		return true;
	}

	/**
	 * Terminates a context group, a context of it, or a servlet of a context,
	 * according to the number of parameters:
	 * <p>
	 * 1. [contextgroup_name]: the whole Context Group is terminated <br>
	 * 2. [contextgroup_name] [context]: the Context is terminated <br>
	 * 3. [contextgroup_name] [context] [servlet]: the servlet of the Context
	 * is terminated
	 * 
	 * @return true if command is successful
	 */
	private boolean executeTerminateServletCommand(String containerName, CommandParser cmds, WebEngineMoMBean webMBean)
			throws Exception {
		// At group level the name goes straight to the engine without the existence query. The
		// query runs only at context level, and the servlet level looks the context up by name.
		Vector param = cmds.parameter;
		String ctxgrpName = (String) param.get(0);
		if ( param.size() == 1 ) {
			if ( ! webMBean.terminateContextGroup(ctxgrpName) ) {
				logger.directLog("terminate command failed : ContextGroup = " + ctxgrpName);
				return false;
			}
		} else if ( param.size() == 2 ) {
			String ctxName = (String) param.get(1);
			ObjectName[] ctxgroups = JMXUtility.queryMBean(utility, containerName, "JeusService", "ContextGroup",
				ctxgrpName, null, null);
			if ( ctxgroups == null || ctxgroups.length == 0 ) {
				logger.directLog("ContextGroup not found : " + ctxgrpName);
				return false;
			}
			ContextGroupMoMBean mbean = (ContextGroupMoMBean)
					JMXUtility.getProxy(utility, ctxgroups[ 0 ], contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
			if ( !mbean.terminateContext(ctxName) ) {
				logger.directLog("terminate command failed : ContextGroup = " + ctxgrpName +
					", Context = " + ctxName);
				return false;
			}
		} else if ( param.size() > 2 ) {
			String ctxName = (String) param.get(1);
			ObjectName[] ctxs = JMXUtility.queryMBean(utility, containerName, WebModule.J2EE_TYPE, null, ctxName, null, null);
			if ( ctxs == null || ctxs.length == 0 ) {
				logger.directLog("Context not found : " + ctxName);
				return false;
			}
			String servletName = (String) param.get(2);
			WebModuleMBean mbean = (WebModuleMBean)
					JMXUtility.getProxy(utility, ctxs[ 0 ], webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);
			if ( !mbean.terminateServlet(servletName) ) {
				logger.directLog("terminate command failed : ContextGroup = " + ctxgrpName + ", Context = " + ctxName + ", Servlet = " + servletName);
				return false;
			}
		}
		logger.directLog("terminate successful");
		return true;
	}

	/**
	 * Reloads a context group or a context of it, according to the number of
	 * parameters:
	 * <p>
	 * 1. [contextgroup_name]: the whole Context Group is reloaded <br>
	 * 2. [contextgroup_name] [context]: the Context is reloaded <br>
	 * More parameters reload nothing.
	 * 
	 * @return true if command is successful
	 */
	private boolean executeReloadServletCommand(String containerName, CommandParser cmds, WebEngineMoMBean webMBean)
			throws Exception {
		// The group proxy is built before the level is chosen, because it is needed at group
		// level. The context level resolves its own WebModule proxy instead.
		Vector param = cmds.parameter;
		String ctxgrpName = (String) param.get(0);
		ObjectName[] ctxgroups = JMXUtility.queryMBean(utility, containerName, "JeusService", "ContextGroup",
			ctxgrpName, null, null);
		if ( ctxgroups == null || ctxgroups.length == 0 ) {
			logger.directLog("ContextGroup not found : " + ctxgrpName);
			return false;
		}
		ContextGroupMoMBean mbean = (ContextGroupMoMBean)
				JMXUtility.getProxy(utility, ctxgroups[ 0 ], contextGroupMoMBeanClass == null ? contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean") : contextGroupMoMBeanClass, false);
		if ( param.size() == 1 ) {
			// reload the whole context group
			if ( !mbean.reload() ) {
				logger.directLog("reload command failed : ContextGroup = " + ctxgrpName);
				return false;
			}
		} else if ( param.size() == 2 ) {
			// reload the context belonging to the context group
			String ctxName = (String) param.get(1);
			// Several web modules can share a context name. In that case, the first candidate
			// whose owning group's name value equals the requested group is chosen. For example,
			// modules named app in g1 and g2 with group g2 select the g2 module. A single match is
			// used without checking its group.
			ObjectName[] ctxs = JMXUtility.queryMBean(utility, containerName, WebModule.J2EE_TYPE, null, ctxName, null, null);
			if ( ctxs == null || ctxs.length == 0 ) {
				logger.directLog("reload command failed : MBean for Context(" + ctxName + ") not found");
				return false;
			}
			WebModuleMBean webMbean = null;
			if ( ctxs.length > 1 ) {
				for ( int i = 0; i < ctxs.length; i++ ) {
					WebModuleMBean candidate = (WebModuleMBean)
							JMXUtility.getProxy(utility, ctxs[ i ], webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);
					String ctxgrpObjName = candidate.getContextGroupObjectName();
					if ( ctxgrpObjName != null ) {
						ObjectName objname = new ObjectName(ctxgrpObjName);
						if ( ctxgrpName.equals(JMXUtility.getNameValue(objname)) ) {
							webMbean = candidate;
							break;
						}
					}
				}
			} else {
				webMbean = (WebModuleMBean)
						JMXUtility.getProxy(utility, ctxs[ 0 ], webModuleMBeanClass == null ? webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean") : webModuleMBeanClass, false);
			}
			if ( webMbean == null ) {
				logger.directLog("reload command failed : MBean for Context(" + ctxName + ") not found");
				return false;
			}
			if ( !webMbean.reload() ) {
				logger.directLog("reload command failed : ContextGroup = " + ctxgrpName + ", Context = " + ctxName);
				return false;
			}
		} else if ( param.size() > 2 ) {
		}
		logger.directLog("reload successful");
		return true;
	}

	/**
	 * Starts the web container admin console.
	 */
	public static void main(String[] args) {
		// Creates a console instance and hands the command-line arguments to the inherited
		// mainMethod.
		WebAdmin webAdmin = new WebAdmin();
		webAdmin.mainMethod(args);
	}

	/**
	 * Maps the inherited help hook to the localized command-line usage message.
	 */
	protected void printCommandHelp() {
		printCommandLineUsage();
	}

	private static WebEngineMoMBean getWebEngineMoMBean(String cname)
			throws IOException, IllegalJeusSystemNameException {
		// Static, so it relies on the static utility that initializeConnection set. It returns a
		// proxy for the first WebEngine MBean of the container, or null when there is none.
		ObjectName[] names = JMXUtility.queryMBean(utility, cname, null, "WebEngine", null, null, null);
		if ( names == null || names.length == 0 )
			return null;
		else
			return (WebEngineMoMBean)
					JMXUtility.getProxy(utility, names[ 0 ], webEngineMoMBeanClass == null ? webEngineMoMBeanClass = loadClass("jeus.management.j2ee.servlet.WebEngineMoMBean") : webEngineMoMBeanClass, false);
	}

	protected String getPrompt() {
		// Builds a prompt such as "$$3 [node1] " from the command counter and nodeName.
		return "$$" + (commandCount) + " [" + nodeName + singleModeEngineName + "] ";
	}

	protected String getWelcomeMessage() {
		// Fills the localized welcome message with a fixed text argument.
		return ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1803,
			"JEUS 5.0 (fix #16)");
	}

	protected MBeanServerConnection initializeConnection()
			throws Exception {
		// nodeName is replaced by the virtual name for realNodeName, which processCmdArgs set. The
		// JNDI environment then points at realNodeName as the provider URL.
		nodeName = VirtualDNS.getVirtualNameFromServer(realNodeName);

		Hashtable env = new Hashtable();
		env.put("java.naming.factory.initial", "jeus.jndi.JNSContextFactory");
		env.put("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");
		env.put("java.naming.provider.url", realNodeName);
		utility = MEJBUtility.getMEJBUtility(env);

		// In single mode only the engine named on the command line is loaded. If it has none, the
		// program exits with status 0.
		if ( singleMode ) {
			String cname = (String) containerNameList.get(0);
			WebEngineMoMBean mbean = getWebEngineMoMBean(cname);
			if ( mbean != null ) {
				currentContainerNameList.add(cname);
				engineList.put(cname, mbean);
				currentEngineList.put(cname, mbean);
			} else {
				logger.directLog(
					"no servlet engine found in " + cname);
				System.exit(0);
			}
		} else { // identify web containers through managers
			// In multi mode the node manager lists every J2EE server. For each server, the first
			// engine whose name contains "_servlet_" after position 0 is registered under the
			// server's name value, and later matches on the same server are skipped. When nothing
			// is found, the program exits with status 0.
			JEUSManagerMBean manager = getJeusManagerMoMBean(nodeName, utility);
			String[] serverNames = manager.getj2eeServers();
			for ( int i = 0; i < serverNames.length; i++ ) {
				ObjectName serverObjectName = new ObjectName(serverNames[ i ]);
				String cname = JMXUtility.getNameValue(serverObjectName);
				J2EEServerMBean server = (J2EEServerMBean)
						JMXUtility.getProxy(utility, serverObjectName, j2eeServerMBeanClass == null ? j2eeServerMBeanClass = loadClass("jeus.management.j2ee.J2EEServerMBean") : j2eeServerMBeanClass, false);
				ObjectName[] engines = server.getEngines();
				String[] engineNames = JMXUtility.getNameStringArray(engines);
				if ( engineNames != null && engineNames.length > 0 ) {
					for ( int j = 0; j < engineNames.length; j++ ) {
						// indexOf > 0 rejects a name that starts with "_servlet_" as well as one
						// without it.
						if ( engineNames[ j ].indexOf("_servlet_") > 0 ) {
							WebEngineMoMBean mbean = (WebEngineMoMBean)
									JMXUtility.getProxy(utility, engines[ j ], webEngineMoMBeanClass == null ? webEngineMoMBeanClass = loadClass("jeus.management.j2ee.servlet.WebEngineMoMBean") : webEngineMoMBeanClass, false);
							containerNameList.add(cname);
							engineList.put(cname, mbean);
							currentEngineList.put(cname, mbean);
							currentContainerNameList.add(cname);
							// only the first servlet engine of a server is used
							break;
						}
					}
				}
			}
			if ( engineList.size() == 0 ) {
				logger.directLog(
					"no servlet engine found in " + nodeName);
				System.exit(0);
			}
		}
		// The MEJB utility is returned as this console's MBeanServerConnection.
		return utility;
	}

	protected ObjectName getTargetObjectName()
			throws Exception {
		// Returns null, so this console declares no single target ObjectName.
		return null;
	}

	private void printCommandLineUsage() {
		// Logs the usage message only when its level is enabled.
		if ( logger.isLoggable(JeusMessage_WebContainer0._1800_LEVEL) )
			logger.log(JeusMessage_WebContainer0._1800_LEVEL,
				JeusMessage_WebContainer0._1800);
	}

	protected String[] processCmdArgs(String[] args)
			throws Exception {
		// No arguments, or -version, print the version and usage messages and exit with status 0,
		// so the return null after the exit is not reached.
		if ( args.length < 1 ) {
			if ( logger.isLoggable(JeusMessage_WebContainer0._1801_LEVEL) )
				logger.log(JeusMessage_WebContainer0._1801_LEVEL,
					JeusMessage_WebContainer0._1801,
					"JEUS 5.0 (fix #16)");
			if ( logger.isLoggable(JeusMessage_WebContainer0._1802_LEVEL) )
				logger.log(JeusMessage_WebContainer0._1802_LEVEL,
					JeusMessage_WebContainer0._1802);
			printCommandLineUsage();
			System.exit(0);
			return null;
		} else if ( args[ 0 ].equals("-version") ) {
			if ( logger.isLoggable(JeusMessage_WebContainer0._1801_LEVEL) )
				logger.log(JeusMessage_WebContainer0._1801_LEVEL,
					JeusMessage_WebContainer0._1801,
					"JEUS 5.0 (fix #16)");
			printCommandLineUsage();
			System.exit(0);
			return null;
		} else {
			// The text before the last underscore becomes nodeName, and the full argument becomes
			// the single container. For example, "node1_c1" gives nodeName "node1" in single mode.
			// An argument without an underscore names a node, and multi mode discovers its
			// engines.
			String containerName = args[ 0 ];
			int pos = containerName.lastIndexOf("_");
			if ( pos >= 0 ) {
				nodeName = containerName.substring(0, pos);
				containerNameList.add(containerName);
				singleMode = true;
			} else {
				nodeName = containerName;
				singleMode = false;
			}
		}
		// make commands
		args = removeElements(args);
		// realNodeName is derived from nodeName here. initializeConnection later derives nodeName
		// back from it through VirtualDNS.
		realNodeName = VirtualDNS.getRealNodeName(nodeName);
		// The parser receives this console, so it is created only after nodeName and the mode are
		// known.
		commandParser = new CommandParser(this, logger);
		return args;
	}

	protected void processRequestOwn(String[] cmds)
			throws Exception {
		// Only "englist all", compared without regard to case, shows every engine. englist without
		// an argument, or with any other argument, shows the current selection.
		if ( cmds[ 0 ].equals("englist") ) {
			if ( cmds.length > 1 && cmds[ 1 ].equalsIgnoreCase("all") ) {
				listEngines("all");
			} else {
				listEngines("currently selected");
			}
		} else if ( cmds[ 0 ].equals("engselect") ) {
			selectEngines(cmds);
		} else if ( cmds[ 0 ].equals("quit") ||
				cmds[ 0 ].equals("q") ||
				cmds[ 0 ].equals("exit") ) {
			System.exit(0);
		} else {
			// A non-null return from the parser is an error message, and the command is not
			// executed. The counter still advances after a parse error, but not when execute
			// throws.
			String errmsg = commandParser.parseCommand(cmds);
			if ( errmsg == null ) {
				execute(commandParser);
			} else {
				logger.directLog(
					"command parse error : " + errmsg);
			}
		}
		commandCount++;
	}

	private void listEngines(String title) {
		logger.directLog("");
		logger.directLog(
			" ** " + title + " servlet engine list ** ");
		// The title decides which list is printed. The all list is numbered from 1 in
		// containerNameList order, matching the indexes that engselect accepts. Each entry shows
		// the engine proxy's name value, not the container key.
		if ( title.equals("all") ) {
			logger.directLog("  * total " + containerNameList.size() + " servlet engines");
			int i = 0;
			for ( Iterator it = containerNameList.iterator();
					it.hasNext(); ) {
				String key = (String) it.next();
				logger.directLog("  - (" + (i + 1) + ") " +
					JMXUtility.getNameValue(((WebEngineMoMBean) engineList.get(key)).getObjectName()));
				i++;
			}
		} else {
			logger.directLog("  * total " + currentContainerNameList.size() + " servlet engines selected");
			for ( Iterator it = currentContainerNameList.iterator();
					it.hasNext(); ) {
				String key = (String) it.next();
				logger.directLog("  - " +
					JMXUtility.getNameValue(((WebEngineMoMBean) currentEngineList.get(key)).getObjectName()));
			}
		}
		logger.directLog("");
	}

	private void selectEngines(String[] buf) {
		// A bare engselect with no argument leaves the selection unchanged.
		if ( buf == null || buf.length <= 1 )
			return;
		if ( buf[ 1 ].equalsIgnoreCase("all") ) {
			// Clones are used so that a later engselect, which clears the current collections,
			// never empties the master list or map.
			currentEngineList = (HashMap) engineList.clone();
			currentContainerNameList = (ArrayList) containerNameList.clone();
		} else {
			// The old selection is cleared before any index is read. An out-of-range index logs
			// and stops processing the remaining arguments, keeping only the engines already
			// added. A non-numeric argument is skipped individually. For example, "engselect 2 9
			// 1" with three engines selects only engine 2.
			currentEngineList.clear();
			currentContainerNameList.clear();
			for ( int i = 1; i < buf.length; i++ ) {
				try {
					int ind = Integer.parseInt(buf[ i ]);
					if ( ind < 1 || ind > engineList.size() ) {
						logger.directLog("   invalid engine numer. ignored : " + ind);
						return;
					}
					String cname = (String) containerNameList.get(ind - 1);
					currentContainerNameList.add(cname);
					currentEngineList.put(cname,
						engineList.get(cname));
				} catch ( Exception e ) {
					logger.directLog("   wrong engine numer. ignored : " + buf[ i ]);
				}
			}
		}
	}
	
	static Class loadClass(String className) {
        try {
            try {
                // Loads the class with Class.forName. A ClassNotFoundException is wrapped as the
                // cause of a NoClassDefFoundError.
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable thrown) {
            // rethrow lets any Throwable from the load leave this method unwrapped, even though
            // the method declares no checked exceptions.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }

}

/*
 * Runs an interactive administration console for a web container: each typed command is parsed
 * with JSAP and becomes calls on JMX MBean proxies, and the results are printed as plain text. The
 * constructor registers one parser per command word. processCommand sends stat, ti, cfg, set and
 * restart to private handlers and passes every other word to the superclass. Reporting commands
 * resolve a node and container from the command's target options, look up the matching MBeans,
 * read their stats objects and print the counts. The cfg and set commands take their remaining
 * tokens unparsed, turn them into a Hashtable of options, and pass it to a config printer or to
 * setters on engine, context-group, listener, thread-pool and web-module MBeans.
 */
package jeus.servlet.admin;

import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.QualifiedSwitch;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.CurrentSessionServerInfo;
import jeus.management.j2ee.servlet.SessionContainerCentralStats;
import jeus.management.j2ee.servlet.SessionContainerMoMBean;
import jeus.management.j2ee.servlet.SessionRouterStats;
import jeus.management.j2ee.servlet.SessionServerInfo;
import jeus.management.j2ee.servlet.SessionStats;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.management.j2ee.servlet.ThreadPoolStats;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebEngineStats;
import jeus.management.j2ee.servlet.WebListenerMoMBean;
import jeus.management.j2ee.servlet.WebModuleStats;
import jeus.management.j2ee.servlet.WebtConnectionGroupStats;
import jeus.management.j2ee.webt.WebtSharedResourceMBean;
import jeus.server.manager.NewJeusCommander;
import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.common.WebContainerAdminConstants;
import jeus.servlet.common.WebContainerControl;
import jeus.util.ErrorMsgManager;
import jeus.util.NewConsoleUtil;
import jeus.util.message.JeusMessage_WebContainer0;

/**
 * The console counts the commands issued and shows the selected engines in its prompt. Connection
 * setup, target resolution, MBean lookup and proxy creation come from inherited methods, which the
 * handlers below call with the node and container of the current session.
 */
public class NewWebAdmin extends NewJeusCommander implements WebContainerAdminConstants {

	// WebAdmin commands constants
	private static final String COMMAND_STAT = "stat";
	private static final String COMMAND_TI = "ti";
	private static final String COMMAND_CFG = "cfg";
	private static final String COMMAND_SET = "set";

	/**
	 * Deploy is never dispatched in processCommand. The constructor only adds a switch to its
	 * existing parser, so the superclass still handles the command itself.
	 */
	private static final String COMMAND_DEPLOY = "deploy";
	/**
	 * No parser is registered for restart in the constructor, so its target options come from
	 * whatever the superclass registers. processCommand routes the word to process_restart.
	 */
	private static final String COMMAND_RESTART = "restart";
	
	// JSAP options names
	protected static final String OP_THREAD = "thread";
	/**
	 * These names are also the keys the handlers pass to JSAPResult.userSpecified and getString,
	 * so renaming one changes both the parser and every lookup.
	 */
	protected static final String OP_REQUEST = "requests";
	protected static final String OP_SESSIONS = "session";

	/**
	 * Plain switch with no qualifier, so only its presence matters.
	 */
	protected static final String QUEUE = "queue";


	/**
	 * Holds every web engine found by initializeConnection, keyed by the engine's "name" key
	 * property and mapped to its proxy.
	 */
	private Map engineList = new HashMap();
	/**
	 * Filled only when a container was named at connect time. Only its key set is used here, to
	 * show the selected engines in the prompt.
	 */
	private Map currentEngineList = new HashMap();
	/**
	 * Raised once per processRequestOwn call and shown after "$$" in the prompt.
	 */
	private int commandCount;
	/**
	 * Target of setContainerConfig, which calls it without a null check, so it must be assigned
	 * before that call.
	 */
	protected WebContainerControl currentContainer;

	public String loginName;
	public String loginPasswd;
	
	/**
	 * Names of set options that each take one value token. parseSetArgs compares tokens against
	 * these exactly, so a name missing from this list is dropped silently. The initial capacity of
	 * 30 only sizes the Vector.
	 */
	private final Vector setArgs = new Vector(30);

	/**
	 * Fills setArgs and then registers parsers. stat and ti use qualified switches, whose
	 * qualifier (as in "-t:name") narrows the MBeans queried. cfg and set share one parser whose
	 * unflagged "command" is a finisher, so every token after the command word stays unparsed in
	 * getRemainings. Deploy gains a "cq" qualified switch on the parser the superclass already
	 * registered, so getRegisteredParser must find one there.
	 */
	public NewWebAdmin() throws JSAPException {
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
		setArgs.addElement("-dmi");
		setArgs.addElement("-rmi");
		setArgs.addElement("-wmi");

		setArgs.addElement("-ctos");
		setArgs.addElement("-ssn");
		setArgs.addElement("-tss");
		
		setArgs.addElement("-to");
		
		
		// stat
		parser.registerJSAP(COMMAND_STAT, new SimpleJSAP("", new Parameter[] {
				new UnflaggedOption("command", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, false),
				new QualifiedSwitch("memory", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'm', JSAP.NO_LONGFLAG),
				new QualifiedSwitch(OP_THREAD, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 't', JSAP.NO_LONGFLAG),
				new QualifiedSwitch(OP_REQUEST, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'r', JSAP.NO_LONGFLAG),
				new QualifiedSwitch(OP_SESSIONS, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 's', JSAP.NO_LONGFLAG),
				new QualifiedSwitch("webt", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'w', JSAP.NO_LONGFLAG),}));
		
		// ti
		parser.registerJSAP(
				COMMAND_TI,
				new SimpleJSAP("", new Parameter[] {
						new UnflaggedOption("command", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, false),
						new QualifiedSwitch(OP_REQUEST, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'r', JSAP.NO_LONGFLAG),
						new QualifiedSwitch("listener", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'l', JSAP.NO_LONGFLAG),
						new Switch(QUEUE, 'q', JSAP.NO_LONGFLAG),
						new Switch("all", 'a', JSAP.NO_LONGFLAG), }));

		// cfg, set
		parser.registerJSAP(
				COMMAND_CFG,
				COMMAND_SET,
				new SimpleJSAP("", new Parameter[] { new UnflaggedOption(
						"command", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false,
						false).setFinisher(true) }));

		// deploy -cq
		parser.getRegisteredParser(COMMAND_DEPLOY).registerParameter(new QualifiedSwitch("cq", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', "cq"));
	}

	/**
	 * Each handled name is compared against the "command" word, and anything else goes to the
	 * superclass. A new command therefore needs a branch here as well as a parser in the
	 * constructor.
	 */
	protected void processCommand(JSAPResult result) throws Exception {
		String command = result.getString("command");
		if (COMMAND_STAT.equals(command)) {
			process_stat(result);
		} else if (COMMAND_TI.equals(command)) {
			process_ti(result);
		} else if (COMMAND_CFG.equals(command)) {
			process_cfg(result);
		} else if (COMMAND_SET.equals(command)) {
			process_set(result);
		} else if (COMMAND_RESTART.equals(command)) {
			process_restart(result);
		} else {
			super.processCommand(result);
		}
	}
	
	/**
	 * Only the first flag found is honoured, checked in the order memory, thread, requests,
	 * session, webt. For example, "stat -m -t" prints memory alone. With none of these flags a
	 * JSAPException is thrown.
	 */
	private void process_stat(JSAPResult result) throws Exception {
		if (result.userSpecified("memory")) {
			stat_memory(result);
		} else if (result.userSpecified(OP_THREAD)) {
			stat_thread(result);
		} else if (result.userSpecified(OP_REQUEST)) {
			stat_request(result);
		} else if (result.userSpecified(OP_SESSIONS)) {
		    stat_sessions(result);
		} else if (result.userSpecified("webt")) {
		    stat_webt(result);
		} else {
		    throw new JSAPException("invalid flag");
		}
	}
	
	private void stat_memory(final JSAPResult result) throws Exception {
		final NewConsoleUtil.AdminTarget target = getTargetAddress(result);
		// Prints one block per engine MBean found for the resolved node and container. Both
		// figures are the raw byte counts from that engine's stats.
		final WebEngineMoMBean[] mbeans = getWebEngineMBeans(target.node(), target.container());
		for (int i = 0; i < mbeans.length; i++) {
		    final WebEngineStats stats = (WebEngineStats) mbeans[i].getstats();
			long totalMem = stats.getTotalMemory().getCount();
			long freeMem = stats.getFreeMemory().getCount();
			
			logger.directLog("< memory information >");
			logger.directLog("VM Total Memory    = " + totalMem + " Bytes");
			logger.directLog("VM Free Memory     = " + freeMem + " Bytes");
			logger.directLog("");
		}
	}
	
	private void stat_thread(final JSAPResult result) throws Exception {
		final NewConsoleUtil.AdminTarget target = getTargetAddress(result);
		// The qualifier text of -t is passed as the pool filter. Each matching pool prints its
		// current, maximum and waiting-queue counts under its "name" key property.
		final ThreadPoolMoMBean[] mbeans = getWebThreadPoolMBeans(target.node(), target.container(), result.getString(OP_THREAD));
		for (int i = 0; i < mbeans.length; i++) {
			ObjectName name = mbeans[i].getObjectName();
			ThreadPoolStats stats = (ThreadPoolStats) mbeans[i].getstats();
			logger.directLog("< thread information(" + name.getKeyProperty("name") + ") >");
			logger.directLog("    - current thread count : " + stats.getAllThreadCount().getCount());
			logger.directLog("    - max thread count     : " + stats.getMaxThreadCount().getCount());
			logger.directLog("    - wait queue count     : " + stats.getWaitQueueCount().getCount());
			logger.directLog("");
		}
	}
	
	private void stat_request(final JSAPResult result) throws Exception {
		// check module
		result.set("mod", WEB_MODULE);
		final ObjectName[] names = queryModuleNames(result);
		  
		final WebModuleMBean[] mbeans = (WebModuleMBean[]) newProxyInstances(names, WebModuleMBean.class);
		for (int i = 0; i < mbeans.length; i++) {
			final WebModuleStats stats = (WebModuleStats) mbeans[i].getstats();
			logger.directLog("< request information(" + names[i].getKeyProperty("name") + ") >");
			
			long requestCount = stats.getRequestCount().getCount();
			long totalTime = stats.getProcessingTime().getCount();
			
			// -1 marks "no requests" and avoids dividing by zero when requestCount is 0. Otherwise
			// the integer division truncates: 7 requests over 100 ms print 14 ms.
			long avgTime = -1;
			if (requestCount > 0) avgTime = totalTime / requestCount;
			
			logger.directLog("   - total requests          : " + requestCount);
			logger.directLog("   - total processing time   : " + totalTime + " ms");
			logger.directLog("   - average processing time : " + avgTime + " ms");
			logger.directLog("");
		}
	}
	
	private void stat_sessions(final JSAPResult result) throws Exception {
		final NewConsoleUtil.AdminTarget target = getTargetAddress(result);
		// Session containers are filtered by the "mod" option and the -s qualifier. names[i] and
		// mbeans[i] describe the same object.
		final ObjectName[] names = querySessionServerNames(target.node(), target.container(), result.getString("mod"), result.getString(OP_SESSIONS));
		final SessionContainerMoMBean[] mbeans = (SessionContainerMoMBean[]) newProxyInstances(names, SessionContainerMoMBean.class);
		
		for (int i = 0; i < mbeans.length; i++) {
			logger.directLog("< (" + names[i].getKeyProperty("name") + ") session information >");
			// The container type decides which stats subclass getstats returns, so each cast must
			// stay inside the branch for its own type.
			final int type = mbeans[i].getContainerType();
			if (type == SessionContainerMoMBean.LOCAL) { // local sessions
				SessionStats stats = (SessionStats) mbeans[i].getstats();
				logger.directLog(" - " + "number of local sessions             : " + stats.getLocalSessionCount().getCount());
			} else if (type == SessionContainerMoMBean.CENTRAL) { // central session server
				SessionContainerCentralStats stats = (SessionContainerCentralStats) mbeans[i].getstats();
				logger.directLog(" - " + "number of local sessions             : " + stats.getLocalSessionCount().getCount());
				logger.directLog(" - " + "number of remote active sessions     : " + stats.getRemoteActiveSessionCount().getCount());
				logger.directLog(" - " + "number of remote passivated sessions : " + stats.getRemotePassivatedSessionCount().getCount());
				logger.directLog(" - " + "number of total connections          : " + stats.getTotalConnectionCount().getCount());
				logger.directLog(" - " + "number of in-use connections         : " + stats.getInuseConnectionCount().getCount());
				
				final SessionServerInfo info = mbeans[i].getCentralServerInfo();
				logger.directLog(" - " + "primary session server name          : " + info.getPrimaryServerName());
				logger.directLog(" - " + "backup session server name           : " + info.getBackupServerName());
						
				// Holds one CurrentSessionServerInfo per session server the container currently
				// knows. Each one prints its liveness and its remote active and passivated counts.
				final Vector cinfo = info.getCurrentServerInfo();
				for (Iterator it = cinfo.iterator(); it.hasNext();) {
					CurrentSessionServerInfo cserver = (CurrentSessionServerInfo) it.next();
					logger.directLog(" - " + "current session server               : " + cserver.getCurrentServerName());
					logger.directLog("     - " + "alive               ? " + cserver.isServerStatus());
					logger.directLog("     - " + "active sessions     : " +  cserver.getRemoteActiveSessionSize());
					logger.directLog("     - " + "passivated sessions : " + cserver.getRemotePassivatedSessionSize());
				}
			} else if (type == SessionContainerMoMBean.ROUTER) { // session router
				SessionRouterStats stats = (SessionRouterStats) mbeans[i].getstats();
				logger.directLog(" - " + "number of active local sessions      : " + stats.getLocalSessionCount().getCount());
				logger.directLog(" - " + "number of passivated local sessions  : " + stats.getPassivatedSessionCount().getCount());
				logger.directLog(" - " + "local file-db size                   : " + stats.getLocalFileDbSize().getCount());
				logger.directLog(" - " + "number of active backup sessions     : " + stats.getBackupSessionCount().getCount());
				logger.directLog(" - " + "number of passivated backup sessions : " + stats.getPassivatedBackupSessionCount().getCount());
				logger.directLog(" - " + "backup file-db size                  : " + stats.getBackupFileDbSize().getCount());
				logger.directLog(" - " + "number of connections                : " + stats.getConnectionCount().getCount());

				// Maps each peer key to a Boolean liveness flag. Each entry prints the key
				// directly followed by "alive" or "dead".
				Map conns = mbeans[i].getP2PConnectionStatus();
				for (Iterator it = conns.entrySet().iterator(); it.hasNext(); ) {
				    Map.Entry entry = (Map.Entry) it.next();
				    Boolean alive = (Boolean) entry.getValue();
				    logger.directLog("     - " + entry.getKey() + (alive.booleanValue() ? "alive" : "dead"));
				}
			} else {
				// Any other container type prints this line, followed by the same blank separator
				// as the other branches.
				logger.directLog("fail to get session information");
			}
			logger.directLog("");
		}
	}
	
	private void stat_webt(JSAPResult result) throws Exception {
		final NewConsoleUtil.AdminTarget target = getTargetAddress(result);
		final WebtSharedResourceMBean[] mbeans = getWebtResourceMBeans(target.node(), target.container(), result.getString("webt"));
		// The header is printed once, before the loop, even when no connection group matches the
		// -w qualifier.
		logger.directLog("< WebtConnectionPool information >");
		for (int i = 0; i < mbeans.length; i++) {
			ObjectName name = mbeans[i].getObjectName();
			WebtConnectionGroupStats stats = (WebtConnectionGroupStats) mbeans[i].getstats();
			// Idle is the group's free connection count and active its used count. Current is the
			// total for the group.
			logger.directLog("    group(" + name.getKeyProperty("name") + ") : " 
					+ "current (" + stats.getTotalConnectionCount().getCount() + ")"
					+ " idle(" + stats.getFreeConnectionCount().getCount() + ")"
					+ " active(" + stats.getUsedConnectionCount().getCount() + ")");   
		}
	}	
	

	/**
	 * -r takes precedence over -a. With -a, the queue switch chooses GET_ALL2_INFO instead of
	 * GET_ALL_INFO. With neither, only the running state is requested.
	 */
	private void process_ti(JSAPResult result) throws Exception {
		if (result.userSpecified(OP_REQUEST)) {
			detail_thread(result, ThreadStateInfo.GET_PROCESSING_INFO);
		} else if (result.userSpecified("all")) {
		    detail_thread(result, userSpecified(QUEUE)? ThreadStateInfo.GET_ALL2_INFO : ThreadStateInfo.GET_ALL_INFO);
		} else {
			detail_thread(result, ThreadStateInfo.GET_RUNNING_STATE);
		}
	}
	
	private void detail_thread(final JSAPResult result, int mode) throws Exception {
		final NewConsoleUtil.AdminTarget target = getTargetAddress(result);
		// The -l qualifier selects the listener pools. The mode value decides how much each
		// ThreadStateInfo carries, and each one is printed with its own toString.
		final ThreadPoolMoMBean[] mbeans = getWebThreadPoolMBeans(target.node(), target.container(), result.getString("listener"));
		for (int i = 0; i < mbeans.length; i++) {
			ObjectName name = mbeans[i].getObjectName();
			Vector infos = mbeans[i].getThreadState(mode);
			int activeCount = 0, idleCount = 0, blockedCount = 0, reconnectingCount = 0;
			
			logger.directLog("-- Thread State [" + name.getKeyProperty("name") + "] --");
			for (int j = 0, size = infos.size(); j < size; j++) {
				ThreadStateInfo tinfo = (ThreadStateInfo) infos.elementAt(j);
				// Each thread lands in exactly one bucket, tested in the order blocked,
				// reconnecting, active, idle. A thread flagged both blocked and active therefore
				// counts only as blocked.
				if (tinfo.blocked) blockedCount++;
				else if (tinfo.reconnecting) reconnectingCount++;
				else if (tinfo.active) activeCount++;
				else idleCount++;
				logger.directLog(tinfo.toString());
			}
			// The total adds only active and idle, so blocked and reconnecting threads are left
			// out. With 3 active, 2 idle and 1 blocked, the line shows total 5.
			logger.directLog("[total : " + (activeCount+idleCount) + 
				         "    active : " + activeCount + 
					     "    idle : " + idleCount +
					     "    blocked : " + blockedCount + 
						 "    reconnecting : " + reconnectingCount +"]");
			logger.directLog("");
		}
	}
	
	private void process_cfg(JSAPResult result) throws Exception {
		// The command word is put back in front because NewCommandParser reads it first. After
		// parsing, its parameter list holds only the option tokens.
		final String[] args = commandLine(COMMAND_CFG, result.getRemainings());
		NewCommandParser cmds = new NewCommandParser();
		cmds.parseCommand(args);

		Hashtable params = new Hashtable();
		// A bare "cfg" asks the printer for everything through the "all" key. Otherwise only the
		// options recognised by parseCFGArgs are passed on.
		if (cmds.parameter.size() == 0) {
			params.put("all", "");
		} else {
			parseCFGArgs((String[]) cmds.parameter.toArray(new String[cmds.parameter.size()]), params);
		}

		// The engine is named by the session's node alone, or by "node_container" when a container
		// is set; for example, node n1 and container c1 give "n1_c1".
		WebEngineMoMBean mbean = getWebEngineMBean(node, container != null ? node + "_" + container : null);
		new ConfigPrinter(node, container, logger, mbean).executeConfig(params);
	}

	/**
	 * The remainings follow the command word, which NewCommandParser reads first.
	 */
	private static String[] commandLine(String command, String[] remainings) {
		// Builds a line one slot longer than the remainings, with the command word first. For
		// example, "cfg" with ["-cg:g1"] gives ["cfg", "-cg:g1"]. With empty remainings the result
		// holds just the command word.
		String[] line = new String[remainings.length + 1];
		line[0] = command;
		System.arraycopy(remainings, 0, line, 1, remainings.length);
		return line;
	}

	private void process_restart(JSAPResult result) throws Exception {
		final NewConsoleUtil.AdminTarget target = getWebTargetAddress(result);
		
		// target_context is checked first, so naming both a context and a group restarts contexts,
		// not the whole group. Naming neither throws a JSAPException.
		if (target.userSpecified("target_context")) {
		    restart_web_context(result);
		} else if(target.userSpecified("target_ctxgrp")) {
		    restart_web_ctxgrp(result);
		} else {
		    throw new JSAPException();
		}
	}
	
	private void restart_web_ctxgrp(JSAPResult result) throws Exception {
		final NewConsoleUtil.AdminTarget target = getWebTargetAddress(result);
		// Each engine for the node and container is asked to restart the named group, and each
		// engine prints its own success or failure line.
		final WebEngineMoMBean[] mbeans = getWebEngineMBeans(target.node(), target.container());
		for (int i = 0; i < mbeans.length; i++) {
		    boolean success = mbeans[i].restartContextGroup(target.ctxgrp());
		    logger.directLog("restart command " + (success ? "success " : "failed ") + target.ctxgrp());
		}
	}
	
	private void restart_web_context(JSAPResult result) throws Exception {
		final NewConsoleUtil.AdminTarget target = getWebTargetAddress(result);
		// Each context-group MBean matching the group option restarts the named context. The
		// message shows "<ALL>" in place of any option the user left out.
		final ContextGroupMoMBean[] mbeans = getContextGroupMBeans(target.node(), target.container(), target.ctxgrp());
		for (int i = 0; i < mbeans.length; i++) {
		    boolean success = mbeans[i].restartContext(target.context());
		    logger.directLog("restart command " + (success ? "success " : "failed ") + result.getString("target_ctxgrp", "<ALL>") + ":" + result.getString("target_context", "<ALL>"));
		}
	}
	
	public void setContainerConfig(int flags, Hashtable params) throws RemoteException {
		// Passes the flags and parameters unchanged to the current container.
		currentContainer.setContainerConfig(flags, params);
	}

	/**
	 * Only static usage text is printed; nothing here is checked against the parsers registered in
	 * the constructor.
	 */
	protected void printHelp() {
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
		logger.directLog("  -d     DB pool state");
		logger.directLog("  -w     WebT pool state");
		logger.directLog("* ti [OPTION] : report detailed thread state");
		logger.directLog("  -l listener_id   listener-id");
		logger.directLog("  -r               request information of threads");
		logger.directLog("  -a               all information of threads");
		logger.directLog("* di [OPTION] : report detailed dbpool state");
		logger.directLog("  -p pool_id       pool-name");
		
		logger.directLog("* cfg [OPTION] : report configuration information");
		logger.directLog("  -cg:<ContextGroup>      ContextGroup config");
		logger.directLog("  -vh:<VirtualHost>       VirtualHost config");
		logger.directLog("  -c:<Context>            Context config");
		logger.directLog("  -cn:<listener-id>       Connection & Thread Pool config");
		logger.directLog("  -db:<DBPool>            DB Connection Pool config");
		logger.directLog("  -log                    logging config");
		logger.directLog("  -sc                     session clustering config");
		logger.directLog("  -rh                     response header config");
		
		logger.directLog("* set [OPTION] : set configuration information");
		logger.directLog("  -cg:<ContextGroup>         set ContextGroup config");
		logger.directLog("  -vh:<VirtualHost>          set VirtualHost config");
		logger.directLog("  -c:<Context>               set Context config");
		logger.directLog("  -cn:<listener-id>          set Thread Pool config");
		logger.directLog("  -db:<DBPool>               set DB Connection Pool config");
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
		logger.directLog("  (DB Connection Pool configurations)");
		logger.directLog("    -dmin <number>             set minimum connections");
		logger.directLog("    -dmax <number>             set maximum connections");
		logger.directLog("    -drate <number>            set increment rate of connections");
		logger.directLog("    -didle <msec>              set idle time of connections");
		logger.directLog("    -clac <true|false>         set CloseLongActiveConnection");
		logger.directLog("    -dmat <msec>               set MaxActiveTime");
		logger.directLog("    -di <true|false>           set DynamicIncrement");
		logger.directLog("    -muc <count>               set MaxUseCount");
		logger.directLog("    -ctos <seconds>            set ConnectionTimeOutSecs");
		logger.directLog("  Monitoring Interval configurations");
		logger.directLog("    -tmi <msec>                set ThreadPool Monitoring Interval");
		logger.directLog("    -smi <msec>                set Session Monitoring Interval");
		logger.directLog("    -dmi <msec>                set DBPool Monitoring Interval");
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
		logger.directLog("* terminate <CtxGroup> [Context [Servlet]] : terminate elements");
		logger.directLog("* restart   <CtxGroup> [Context [Servlet]] : restart elements");
		logger.directLog("* clr_stat  <CtxGroup> [Context [Servlet]] : reset request count");
		logger.directLog("* suspend   -cn:<listener-id> : suspend a webtob-listener");
		logger.directLog("* resume    -cn:<listener-id> : resume a webtob-listener");
		logger.directLog("* p | !      : execute previous command");
		logger.directLog("* q | quit   : exit webcontainer admin");
	}
	
	/**
	 * Keys are stored without the dash. A bare flag stores "", and the ":" form stores the name
	 * after it, so "-cg:g1" gives cg=g1. A repeated option overwrites the earlier value. "-log"
	 * stores the node name, and unrecognised tokens are skipped.
	 */
	private void parseCFGArgs(String[] args, Hashtable params) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-cg")) 
				params.put("cg", "");
			else if (args[i].startsWith("-cg:")) {
				String ctxGroup = args[i].substring("-cg:".length());
				if (ctxGroup != null)
					params.put("cg", ctxGroup);
			} else if (args[i].equals("-vh")) 
				params.put("vh", "");
			else if (args[i].startsWith("-vh:")) {
				String vh = args[i].substring("-vh:".length());
				if (vh != null)
					params.put("vh", vh);
			} else if (args[i].equals("-c")) 
				params.put("c", "");
			else if (args[i].startsWith("-c:")) {
				String ctx = args[i].substring("-c:".length());
				if (ctx != null)
					params.put("c", ctx);
			} else if (args[i].equals("-cn")) 
				params.put("cn", "");
			else if (args[i].startsWith("-cn:")) {
				String conn = args[i].substring("-cn:".length());
				if (conn != null)
					params.put("cn", conn);
			} else if (args[i].equals("-db")) 
				params.put("db", "");
			else if (args[i].startsWith("-db:")) {
				String dbpool = args[i].substring("-db:".length());
				if (dbpool != null)
					params.put("db", dbpool);
			} else if (args[i].equals("-jsp")) 
				params.put("jsp", "");
			else if (args[i].equals("-log")) 
				params.put("log", node);
			else if (args[i].equals("-sc")) 
				params.put("sc", "");
			else if (args[i].equals("-rh")) 
				params.put("rh", "");
		}	
	}
	
	/**
	 * Keys keep their dash, unlike in parseCFGArgs. The "-cg:", "-vh:", "-c:" and "-cn:" forms
	 * store the name after the colon. Every other token is compared with setArgs, and a token that
	 * matches no name is dropped.
	 */
	private int parseSetArgs(String[] args, Hashtable params) {
		int flags = 0;
		int size = setArgs.size();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-cg:")) {
				String ctxGroup = args[i].substring("-cg:".length());
				if (ctxGroup != null)
					params.put("-cg", ctxGroup);
			} else if (args[i].startsWith("-vh:")) {
				String vh = args[i].substring("-vh:".length());
				if (vh != null)
					params.put("-vh", vh);
			} else if (args[i].startsWith("-c:")) {
				String ctx = args[i].substring("-c:".length());
				if (ctx != null)
					params.put("-c", ctx);
			} else if (args[i].startsWith("-cn:")) {
				String conn = args[i].substring("-cn:".length());
				if (conn != null)
					params.put("-cn", conn);
			} else {
				// Scans all set option names for the current token. For example, "-tmin 5 -ar
				// true" yields {-tmin=5, -ar=true}.
				for(int j = 0; j < size; j++) {
					String paramName = (String)setArgs.elementAt(j);
					if(args[i].equals(paramName))	{
						// A recognised name always consumes the next token as its value, so "-tmin
						// 5" stores "5" and the loop then resumes after it. A name given as the
						// last token has no value and is reported as a usage error.
						if (i + 1 >= args.length)
							throw new IllegalArgumentException("missing value for " + paramName);
						String paramValue = args[++i];
						if(paramValue != null)
							params.put(paramName, paramValue);
					}
				}
			}
		}
		return flags;
	}

	private void process_set(JSAPResult result) throws Exception {
		// Rebuilds the line as process_cfg does, so that NewCommandParser sees the "set" word
		// first.
		final String[] args = commandLine(COMMAND_SET, result.getRemainings());
		NewCommandParser cmds = new NewCommandParser();
		cmds.parseCommand(args);

		Hashtable params = new Hashtable();
		parseSetArgs((String[]) cmds.parameter.toArray(new String[cmds.parameter.size()]), params);

		// Uses the same engine naming as process_cfg, so "set" changes the engine for the
		// session's node and container.
		WebEngineMoMBean mbean = getWebEngineMBean(node, container != null ? node + "_" + container : null);
		
		// Connector settings go first because they take -cn and the thread-pool keys out of
		// params. Monitoring then takes -tmi, -smi and -rmi. The context-group steps below read
		// what is left.
		reconfig_connector(params, mbean);
		reconfig_monitoring(params, mbean);
		
		// get the context-group
		String ctxGroupName = (String) params.remove("-cg");
		// The group is looked up by name. When no -cg was given, the first group listed by the
		// engine is parsed from its string form and used instead.
		ObjectName group = mbean.getContextGroup(ctxGroupName);
		if(ctxGroupName == null) group = new ObjectName(mbean.getContextGroups()[0]);// first context group
		ContextGroupMoMBean groupMBean = JMXUtility
				.getProxy(connection, group, ContextGroupMoMBean.class, false);
		// A missing proxy raises message _1002, which names the requested group.
		if (groupMBean == null) throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1002, ctxGroupName));

		String sessionTimeoutMinute = (String) params.remove("-stm");
		// The timeout is passed as the typed string; the group MBean does any conversion.
		if (sessionTimeoutMinute != null) groupMBean.setSessionTimeout(sessionTimeoutMinute);
		
		String ctxName = (String) params.remove("-c");
		String autoReload = (String) params.remove("-ar");
		// With -c, -ar applies to that one context, and an unknown name raises message _1003.
		// Without -c, every web module listed by the group gets the same value.
		if (autoReload != null) {
			if (ctxName != null) {
				ObjectName context = groupMBean.getContextByName(ctxName);
				if (context == null) throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1003, ctxName));
				WebModuleMBean ctxMBean = JMXUtility.getProxy(connection, context, WebModuleMBean.class, false);
				ctxMBean.setAutoReload(autoReload);
			} else {
				String[] ctxs = groupMBean.getWebModules();
				for (int i = 0; i < ctxs.length; i++) {
					ObjectName ctx = new ObjectName(ctxs[i]);
					WebModuleMBean ctxMBean = JMXUtility.getProxy(connection, ctx, WebModuleMBean.class, false);
					ctxMBean.setAutoReload(autoReload);
				}
			}
		}
	}
	
	/**
	 * Each value is removed when read and parsed with Long.parseLong, so non-numeric input throws
	 * NumberFormatException before that setter runs.
	 */
	private void reconfig_monitoring(Hashtable params, WebEngineMoMBean engineMBean) {
		String threadPoolMonitoringIntval = (String)params.remove("-tmi");
		if(threadPoolMonitoringIntval != null) engineMBean.setcheckThreadPool(Long.parseLong(threadPoolMonitoringIntval));
		
		String sessMonitoringIntval = (String)params.remove("-smi");
		if(sessMonitoringIntval != null) engineMBean.setcheckSession(Long.parseLong(sessMonitoringIntval));
		
		String servletReloadMonitoringIntval = (String)params.remove("-rmi");
		if(servletReloadMonitoringIntval != null) engineMBean.setcheckClassReload(Long.parseLong(servletReloadMonitoringIntval));
	}
	
	/**
	 * Does nothing without -cn. Otherwise it walks every context group of the engine, looking for
	 * a listener with that id.
	 */
	private void reconfig_connector(Hashtable params, WebEngineMoMBean engineMBean) throws Exception {			
		final String listenerId = (String) params.remove("-cn");
		if (listenerId == null) return;
		
		final String[] groups = engineMBean.getContextGroups();
		// When the engine has no groups, the method returns early and the thread-pool keys are
		// left in params.
		if (groups == null || groups.length <= 0) return;

		for(int i=0; i<groups.length; i++) {
			ObjectName group = new ObjectName(groups[i]);
			ContextGroupMoMBean groupMBean = JMXUtility.getProxy(connection,
					group, ContextGroupMoMBean.class, false);
		
			ObjectName listener = groupMBean.getListenerByName(listenerId);
			// Groups that do not contain the listener are skipped.
			if (listener == null) continue;
			WebListenerMoMBean listenerMBean = JMXUtility.getProxy(connection,
					listener, WebListenerMoMBean.class, false);
		
			ObjectName tpoolNames = listenerMBean.getPoolByName(listenerId);
			if (tpoolNames != null) {
				ThreadPoolMoMBean tpoolMBean = JMXUtility.getProxy(connection,
						tpoolNames, ThreadPoolMoMBean.class, false);
				if (tpoolMBean != null) {
					// Each value is removed when it is read, so only the first group whose
					// listener has a pool applies the thread-pool settings. The numeric settings
					// are parsed here, while -tmtat, -tnt and -trt are passed as typed.
					String minThread = (String) params.remove("-tmin");
					if (minThread != null) tpoolMBean.setmin(Integer.parseInt(minThread));

					String maxThread = (String) params.remove("-tmax");
					if (maxThread != null) tpoolMBean.setmax(Integer.parseInt(maxThread));

					String changeRate = (String) params.remove("-trate");
					if (changeRate != null) tpoolMBean.setstep(Integer.parseInt(changeRate));

					String maxIdleTime = (String) params.remove("-tidle");
					if (maxIdleTime != null) tpoolMBean.setmaxIdleTime(Long.parseLong(maxIdleTime));

					String maxWaitQueue = (String) params.remove("-tmwq");
					if (maxWaitQueue != null) tpoolMBean.setmaxWaitQueue(Integer.parseInt(maxWaitQueue));

					String maxQueue = (String) params.remove("-tmq");
					if (maxQueue != null) tpoolMBean.setmaxQueue(Integer.parseInt(maxQueue));
					
					String tsnMaxThreadActiveTime = (String)params.remove("-tmtat");
					if(tsnMaxThreadActiveTime != null) tpoolMBean.setMaxThreadActiveTime(tsnMaxThreadActiveTime);

					String notifyThreshold = (String)params.remove("-tnt");
					if(notifyThreshold != null) tpoolMBean.setNotifyThreshold(notifyThreshold);

					String restartThreshold = (String)params.remove("-trt");
					if(restartThreshold != null) tpoolMBean.setRestartThreshold(restartThreshold);
				}
			}

			// webtob-listener
			String webtobFailback = (String)params.remove("-to");
			// Runs for every group holding the listener. It receives null when -to was never
			// given, or when an earlier group has already removed it.
			groupMBean.webtobFailback(listenerId, webtobFailback);
		}
	}

	public static void main(String[] args) throws JSAPException {
		// Builds the console, which registers all parsers, then hands the arguments to the
		// inherited mainMethod.
		NewWebAdmin jcserver = new NewWebAdmin();
		jcserver.mainMethod(args);
	}
	
	protected void printCommandHelp() {
		// Prints the localized usage message.
		printCommandLineUsage();
	}
	
	protected String getPrompt() {
		// For example, "$$2 [p:[engA, engB]] ", where p is the superclass prompt. The engine names
		// come from a HashMap key set, so their order is unspecified.
		return "$$" + commandCount + " [" + super.getPrompt() + ":" + currentEngineList.keySet() + "] ";
	}
	
	protected String getWelcomeMessage() {
		// Localized message _1803, with a fixed version label as its single argument.
		return ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1803, "JEUS 5.0 (fix #16)");
	}
	
	protected void initializeConnection(String target) throws Exception {
		super.initializeConnection(target);
		
		// Queries objects of type "WebEngine", using the same container-qualified name as
		// process_cfg. objnames[i] and mbeans[i] describe the same engine.
		final ObjectName[] objnames = queryJeusNames(node, container!=null?node+"_"+container:null, "WebEngine");
		final WebEngineMoMBean[] mbeans = (WebEngineMoMBean[])newProxyInstances(objnames, WebEngineMoMBean.class);
		for(int i=0; i<objnames.length; i++) {
			String engineName = objnames[i].getKeyProperty("name");
			engineList.put(engineName, mbeans[i]);
			if(container != null) {
				currentEngineList.put(engineName, mbeans[i]);
			}
		}
		
		// With no engine found, the console prints a line and ends the JVM with status 0.
		if (engineList.isEmpty()) {
			logger.directLog("no servlet engine found in " + node);
			System.exit(0);
		}
	}
	
	private void printCommandLineUsage() {
		// Logs message _1800 at its own level.
		logger.log(JeusMessage_WebContainer0._1800_LEVEL, JeusMessage_WebContainer0._1800);
	}
	
	protected void processRequestOwn(String[] cmds) throws Exception {
		// The counter is raised before delegating, so a command that throws still advances the
		// number shown in the prompt.
		commandCount++;
		super.processRequestOwn(cmds);
	}
}

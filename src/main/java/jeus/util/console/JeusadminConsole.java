/*
 * Runs a command-line administration console against one server node, in one of three ways. It
 * prints version or license information and returns, or it logs in to the node and runs a single
 * command given on the command line, or it logs in and returns 2 without running one. runConsole
 * reads the parsed options, records the node name and logs in before anything touches the server.
 * initializeConnection then opens the MBeanServerConnection held in utility, and registerCommands
 * builds command groups around that connection and the node name. The connector, stub, utility and
 * login security are shared instance state, and cleanup releases them in reverse.
 */
package jeus.util.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.naming.InitialContext;
import javax.naming.NoInitialContextException;

import jeus.jndi.jns.local.JNSLocal;
import jeus.management.JMXManagerException;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.security.admin.command.AddCredentialCommand;
import jeus.security.admin.command.AddGroupCommand;
import jeus.security.admin.command.AddPrincipalCommand;
import jeus.security.admin.command.AddSubjectCommand;
import jeus.security.admin.command.AddUserToGroupCommand;
import jeus.security.admin.command.AssignResourceCommand;
import jeus.security.admin.command.AssignRoleCommand;
import jeus.security.admin.command.AuthorizeResourceCommand;
import jeus.security.admin.command.AuthorizeRoleCommand;
import jeus.security.admin.command.CheckResourceCommand;
import jeus.security.admin.command.CheckRoleCommand;
import jeus.security.admin.command.ClearSubjectExpirationCommand;
import jeus.security.admin.command.ExcludeResourceCommand;
import jeus.security.admin.command.ExcludeRoleCommand;
import jeus.security.admin.command.GetGroupCommand;
import jeus.security.admin.command.GetGroupDescriptionCommand;
import jeus.security.admin.command.GetGroupListCommand;
import jeus.security.admin.command.GetGroupNamesCommand;
import jeus.security.admin.command.GetMembersFromGroupCommand;
import jeus.security.admin.command.GetPolicyCommand;
import jeus.security.admin.command.GetPolicyIdsCommand;
import jeus.security.admin.command.GetSubjectCommand;
import jeus.security.admin.command.GetSubjectNamesCommand;
import jeus.security.admin.command.GroupExistCommand;
import jeus.security.admin.command.IncludeResourceCommand;
import jeus.security.admin.command.IncludeRoleCommand;
import jeus.security.admin.command.IsMemberCommand;
import jeus.security.admin.command.LockSubjectCommand;
import jeus.security.admin.command.RemoveCredentialCommand;
import jeus.security.admin.command.RemoveGroupCommand;
import jeus.security.admin.command.RemovePrincipalCommand;
import jeus.security.admin.command.RemoveSubjectCommand;
import jeus.security.admin.command.RemoveUserFromGroupCommand;
import jeus.security.admin.command.SavePolicyCommand;
import jeus.security.admin.command.SaveSubjectCommand;
import jeus.security.admin.command.SetGroupDescriptionCommand;
import jeus.security.admin.command.SetPasswordCommand;
import jeus.security.admin.command.SetSubjectDescriptionCommand;
import jeus.security.admin.command.SetSubjectExpirationCommand;
import jeus.security.admin.command.UnassignResourceCommand;
import jeus.security.admin.command.UnassignRoleCommand;
import jeus.security.admin.command.UncheckResourceCommand;
import jeus.security.admin.command.UncheckRoleCommand;
import jeus.security.admin.command.UnlockSubjectCommand;
import jeus.security.admin.command.UserExistCommand;
import jeus.security.base.Environment;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.PasswordFileManager;
import jeus.server.NodeControllerStub;
import jeus.util.JeusVersion;
import jeus.util.CUtility;
import jeus.util.EnvironmentCall;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusImproperCommanderException;
import jeus.util.JeusRuntimeException;
import jeus.util.Runner;
import jeus.util.VirtualDNS;
import jeus.util.console.command.AllEngineListCommand;
import jeus.util.console.command.AllNodeListCommand;
import jeus.util.console.command.AppListCommand;
import jeus.util.console.command.BootCommand;
import jeus.util.console.command.ConListCommand;
import jeus.util.console.command.ConnectCommand;
import jeus.util.console.command.DeployCommand;
import jeus.util.console.command.DistributeCommand;
import jeus.util.console.command.DownCommand;
import jeus.util.console.command.DownConCommand;
import jeus.util.console.command.DumpCommand;
import jeus.util.console.command.EJBBeanListCommand;
import jeus.util.console.command.EJBCompileCommand;
import jeus.util.console.command.EJBModuleInfoCommand;
import jeus.util.console.command.EngListCommand;
import jeus.util.console.command.FtpCommand;
import jeus.util.console.command.GCCommand;
import jeus.util.console.command.InterruptThreadCommand;
import jeus.util.console.command.JeusExitCommand;
import jeus.util.console.command.JndiCommand;
import jeus.util.console.command.JndiListCommand;
import jeus.util.console.command.LogLevelCommand;
import jeus.util.console.command.MBeanListCommand2;
import jeus.util.console.command.MemInfoCommand;
import jeus.util.console.command.NodeListCommand;
import jeus.util.console.command.PidListCommand;
import jeus.util.console.command.ReloadCommand;
import jeus.util.console.command.ResumeWebAdminCommand;
import jeus.util.console.command.RftpCommand;
import jeus.util.console.command.SelectContainerCommand;
import jeus.util.console.command.ServerStatusCommand;
import jeus.util.console.command.StartCommand;
import jeus.util.console.command.StartConCommand;
import jeus.util.console.command.StopCommand;
import jeus.util.console.command.SuspendWebAdminCommand;
import jeus.util.console.command.TMResyncCommand;
import jeus.util.console.command.TXListCommand;
import jeus.util.console.command.ThreadInfoCommand;
import jeus.util.console.command.ThreadStackTraceCommand;
import jeus.util.console.command.UndeployCommand;
import jeus.util.console.command.WCClearStatCommand;
import jeus.util.console.command.WCConfigInfoCommand;
import jeus.util.console.command.WCInfoCommand;
import jeus.util.console.command.WCReloadCommand;
import jeus.util.console.command.WCResumeCommand;
import jeus.util.console.command.WCSetConfigInfoCommand;
import jeus.util.console.command.WCStatCommand;
import jeus.util.console.command.WCSuspendCommand;
import jeus.util.console.command.WCWebToBCommand;
import jeus.util.console.command.connectionpool.ControlConnectionPoolCommand;
import jeus.util.console.command.connectionpool.JDBCConInfoCommand;
import jeus.util.console.command.connectionpool.JDBCControlClusterDataSourceCommand;
import jeus.util.console.command.connectionpool.JDBCCreateCommand;
import jeus.util.console.command.connectionpool.JDBCDisableCommand;
import jeus.util.console.command.connectionpool.JDBCEnableCommand;
import jeus.util.console.command.connectionpool.JDBCInfoCommand;
import jeus.util.console.command.connectionpool.JDBCReconfigCommand;
import jeus.util.console.command.connectionpool.JDBCRefreshCommand;
import jeus.util.console.command.connectionpool.JDBCResyncCommand;
import jeus.util.console.command.connectionpool.JDBCShrinkCommand;
import jeus.util.console.command.connectionpool.JDBCTestConfigCommand;
import jeus.util.console.command.connectionpool.ListConnectionPoolCommand;
import jeus.util.console.group.EJBEngineGroup;
import jeus.util.console.group.JDBCGroup;
import jeus.util.console.group.JeusGroup;
import jeus.util.console.group.SecurityGroup;
import jeus.util.console.group.ServletEngineGroup;
import jeus.util.console.group.TMGroup;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Console;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.message.JeusMessage_Manager;

public class JeusadminConsole extends AbstractConsole {

	/**
	 * Number of times login prompts for a login name before giving up with false.
	 */
	private static final int LOGIN_RETRY_COUNT = 3;
	
	/**
	 * Static so every console instance sees the name set by -jmx-connector. When it is non-null,
	 * initializeConnection looks up a JMXConnector under this JNDI name instead of calling
	 * MEJBUtility.
	 */
	private static String connectorRefJndiName = null;

	private Option versionOption = null;

	private Option fullversionOption = null;

	private Option buildversionOption = null;

	private Option licensedueOption = null;

	private Option licenseinfoOption = null;

	private Option verboseOption = null;

	/**
	 * Its value is copied into the static connectorRefJndiName in runConsole, before login and
	 * connection.
	 */
	private ArgumentedOption jmxConnectorArgumentOption = null;
	
	private OptionalArgument nodeNameOptionalArgument = null;

	private ArgumentedOption usernameArgumentOption = null;

	private ArgumentedOption passwordArgumentOption = null;

	private ArgumentedOption filenameArgumentOption = null;

	private OptionalArgument commandOptionalArgument = null;

	private OptionalLineArgument commandOptionOptionalLineArgument = null;

	/**
	 * Created in initializeConnection and closed and nulled in cleanup.
	 */
	private NodeControllerStub stub = null;
	/**
	 * Non-null only when a connector name was given and connect() succeeded; cleanup closes it.
	 */
	private JMXConnector connector = null;
	/**
	 * Connection that the built-in and plugin commands are built against; either an MEJBUtility or
	 * the connection obtained from the JMX connector.
	 */
	private MBeanServerConnection utility = null;

	/**
	 * Set to true only by login after loginWithSecurity returns 0; nothing here resets it to
	 * false.
	 */
	private boolean logined = false;

	/**
	 * Creates every command-line option and registers each with the console, so that runConsole
	 * can later ask whether it is set and read its value.
	 */
	public JeusadminConsole(String consoleName, String simpleHelp) {
		super(consoleName, simpleHelp, true);

		versionOption = new Option("version", "show version");
		fullversionOption = new Option("fullversion", "show full version");
		buildversionOption = new Option("buildversion", "show build version");
		licensedueOption = new Option("licensedue", "show license due");
		licenseinfoOption = new Option("licenseinfo", "show license info");
		verboseOption = new Option("verbose", "show logging information");
		jmxConnectorArgumentOption = new ArgumentedOption("jmx-connector", "jmx_connector_name", "set JMX connector name");
		nodeNameOptionalArgument = new OptionalArgument("nodename", "set node name");
		usernameArgumentOption = new ArgumentedOption("U", "username",
				"set username", null, true, true);
		passwordArgumentOption = new ArgumentedOption("P", "password",
				"set password", null, true, true);
		filenameArgumentOption = new ArgumentedOption("f", "filename",
				"set filename of username and password", null, true, true); 

		commandOptionalArgument = new OptionalArgument("command", "execute the command by one-step");
		commandOptionOptionalLineArgument = new OptionalLineArgument("command_option",
			"set options for one-step command executing");

		registerArgument(versionOption);
		registerArgument(fullversionOption);
		registerArgument(buildversionOption);
		registerArgument(licensedueOption);
		registerArgument(licenseinfoOption);
		registerArgument(verboseOption);
		registerArgument(jmxConnectorArgumentOption);
		registerArgument(nodeNameOptionalArgument);
		registerArgument(usernameArgumentOption);
		registerArgument(passwordArgumentOption);
		registerArgument(filenameArgumentOption);
		registerArgument(commandOptionalArgument);
		registerArgument(commandOptionOptionalLineArgument);
	}

	/**
	 * The commands inside a server, for its console executor: they run against the server's own
	 * MBeans (utility), as the server serverName, and print to out.
	 */
	protected JeusadminConsole(String serverName, MBeanServerConnection utility, PrintStream out) {
		this("jeusadmin", "JEUS administration tool");
		// Both names are set to serverName because no VirtualDNS lookup is made for an in-server
		// console.
		this.nodeName = serverName;
		this.realNodeName = serverName;
		this.utility = utility;
		this.out = out;
	}

	/**
	 * Handles the options in a fixed order: help first, then the JEUS_HOME check, info options,
	 * verbose mode, connector name, node name and credentials, then login, the server-run check
	 * and an optional one-step command. Each failure returns a nonzero code or throws, and later
	 * steps never run.
	 */
	protected int runConsole() throws JeusImproperCommanderException {

		// one-step-request
		if (commandOptionalArgument.isSet()
			&& commandOptionalArgument.getValue().equalsIgnoreCase("help")) {
			// The value is passed as typed, so "HELP" stays "HELP" even though the test ignores
			// case.
			String helpCommand = commandOptionalArgument.getValue();
			ArrayList<String> list = new ArrayList<String>();
			list.add(helpCommand);
			if (commandOptionOptionalLineArgument.isSet()) {
				String helpCommandOption = commandOptionOptionalLineArgument.getValue();
				StringTokenizer st = new StringTokenizer(helpCommandOption, " ");
				while (st.hasMoreElements()) {
					list.add(st.nextToken());
				}
			}
			return processOneStepRequest(list.toArray(new String[list.size()]));
		}

		if (JeusBootstrapProperties.JEUS_HOME == null) {
			throw new JeusRuntimeException(JeusMessage_Manager._3);
		}

		try {
			// displayInfos returns true once it has printed one info item; the console then exits
			// with 0 without asking for a node or logging in.
			if (displayInfos())
				return 0;
		} catch (Exception e) {
			throw new JeusRuntimeException(e);
		}

		if (verboseOption.isSet()) {
			if (enableVerbose() == false) {
				out.println("[ERROR] failed to enable verbose mode (logger ON)");
				return -1;
			}
		}

		// Must be stored before login, because initializeConnection reads the static field when
		// the connection is opened.
		if (jmxConnectorArgumentOption.isSet()) {
			connectorRefJndiName = jmxConnectorArgumentOption.getValue();
		}
		
		// The node name is required. The virtual name is kept in nodeName, and the name VirtualDNS
		// resolves it to is kept in realNodeName, which later becomes the JNDI provider URL.
		if (nodeNameOptionalArgument.isSet()) {
			nodeName = nodeNameOptionalArgument.getValue();
			realNodeName = VirtualDNS.getRealNodeName(nodeName);
		} else {
			out.println(JeusMessage_Manager.MGR_38_MSG);
			throw new JeusRuntimeException(JeusMessage_Manager.MGR_38);
		}

		// These stay null when their option is absent; login then prompts for whatever is missing,
		// and a password file overrides both.
		String username = null;
		String password = null;
		String filename = null;

		if (usernameArgumentOption.isSet()) {
			username = usernameArgumentOption.getValue();
		}

		if (passwordArgumentOption.isSet()) {
			password = passwordArgumentOption.getValue();
		}

		if (filenameArgumentOption.isSet()) {
			filename = filenameArgumentOption.getValue();
		}

		// set local node name for VirtualDNS
		VirtualDNS.setLocalNode(nodeName);

		// Login
		if (login(nodeName, username, password, filename) == false) {
			out.println("[ERROR] failed to login");
			return 1;
		}

		// check server-run
		if (checkServerRun() == false) {
			out.println("[ERROR] failed to check server run");
			return 1;
		}

		// one-step-request
		if (commandOptionalArgument.isSet()) {
			String command = commandOptionalArgument.getValue();
			ArrayList<String> list = new ArrayList<String>();
			list.add(command);
			if (commandOptionOptionalLineArgument.isSet()) {
				String commandOption = commandOptionOptionalLineArgument
					.getValue();
				StringTokenizer st = new StringTokenizer(commandOption, " ");
				while (st.hasMoreElements()) {
					list.add(st.nextToken());
				}
			}
			return processOneStepRequest(list.toArray(new String[list.size()]));
		}

		// Returned when the login succeeded but no one-step command was given.
		return 2;
	}

	/**
	 * Prints each descriptive field of one argument to the given stream. The defined-values line
	 * is printed only when the default comment is non-null.
	 */
	private void debugPrintArgument(PrintStream out, Argument arg) {
		out.println("Name: " + arg.getName());
		out.println("Comment: " + arg.getComment());
		out.println("Default Comment: " + arg.getDefaultComment());
		out.println("Value: " + arg.getValue());
		out.println("Expression: " + arg.getExpression());
		if (arg.getDefaultComment() != null) {
			out.println("DefinedValues: "
				+ arg.getDefinedValues().toString());
		}
	}

	/**
	 * Built-in commands receive utility, nodeName or realNodeName as constructor arguments, so
	 * they keep the values these fields hold when this method runs. Reassigning the fields
	 * afterwards does not reach commands already built.
	 */
	protected void registerCommands() {
		// This group becomes the default group and is the only group here that is given both the
		// connection and the node name.
		Group jeusGroup = new JeusGroup(getConsoleName() + " Commands", getConsoleName());
        jeusGroup.setUtility(utility);
        jeusGroup.setNodeName(nodeName);
		setDefaultGroup(jeusGroup);
		registerGroup(jeusGroup);

		// Each group is registered as a listener for the "container.name" property, the same list
		// property getPrompt reads to build the prompt.
		Command.setGroupListener("container.name", jeusGroup);

		jeusGroup.registerCommand(new ServerStatusCommand());
		jeusGroup.registerCommand(new AllEngineListCommand(nodeName, utility));
		jeusGroup.registerCommand(new GCCommand(utility, nodeName));
		jeusGroup.registerCommand(new BootCommand(nodeName, realNodeName));
		// DownCommand and InterruptThreadCommand receive the console's input stream, so they can
		// read from the same source as the console.
		jeusGroup.registerCommand(new DownCommand(nodeName, input, realNodeName));
		jeusGroup.registerCommand(new DownConCommand(utility, nodeName));
		jeusGroup.registerCommand(new StartConCommand(utility, nodeName));
		jeusGroup.registerCommand(new EngListCommand(utility, nodeName));
		jeusGroup.registerCommand(new ConListCommand(utility, nodeName));
		jeusGroup.registerCommand(new SelectContainerCommand());
		jeusGroup.registerCommand(new FtpCommand(nodeName, realNodeName));
		jeusGroup.registerCommand(new RftpCommand(nodeName, realNodeName));
		jeusGroup.registerCommand(new AllNodeListCommand(utility, nodeName));
		jeusGroup.registerCommand(new NodeListCommand(utility, nodeName));
		jeusGroup.registerCommand(new JndiCommand(utility, nodeName));
		jeusGroup.registerCommand(new JndiListCommand(utility, nodeName));
		jeusGroup.registerCommand(new JeusExitCommand(nodeName, realNodeName));
		jeusGroup.registerCommand(new PidListCommand(utility, nodeName));
		jeusGroup.registerCommand(new ConnectCommand());
		jeusGroup.registerCommand(new MemInfoCommand(utility, nodeName));
		jeusGroup.registerCommand(new DumpCommand(utility, nodeName));
		jeusGroup.registerCommand(new MBeanListCommand2());
		jeusGroup.registerCommand(new LogLevelCommand(utility, nodeName));
		jeusGroup.registerCommand(new DistributeCommand(utility, nodeName));
		jeusGroup.registerCommand(new DeployCommand(utility, nodeName));
		jeusGroup.registerCommand(new UndeployCommand(utility, nodeName));
		jeusGroup.registerCommand(new ReloadCommand(utility, nodeName));
		jeusGroup.registerCommand(new AppListCommand(utility, nodeName));
		jeusGroup.registerCommand(new StartCommand(utility, nodeName));
		jeusGroup.registerCommand(new StopCommand(utility, nodeName));
		jeusGroup.registerCommand(new ThreadInfoCommand());
		jeusGroup.registerCommand(new ThreadStackTraceCommand());
		jeusGroup.registerCommand(new InterruptThreadCommand(input));
		jeusGroup.registerCommand(new ResumeWebAdminCommand());
		jeusGroup.registerCommand(new SuspendWebAdminCommand());

		EJBEngineGroup ejbGroup = new EJBEngineGroup();
		registerGroup(ejbGroup);
		// EJB and transaction-manager commands get the connection but null in place of a node
		// name, unlike the commands in the main group.
		ejbGroup.registerCommand(new EJBModuleInfoCommand(utility, null));
		ejbGroup.registerCommand(new EJBBeanListCommand(utility, null));
		ejbGroup.registerCommand(new EJBCompileCommand(utility, null));

		JDBCGroup dbGroup = new JDBCGroup();
		registerGroup(dbGroup);

		Command.setGroupListener("container.name", dbGroup);

		dbGroup.registerCommand(new JDBCInfoCommand());
		dbGroup.registerCommand(new JDBCEnableCommand());
		dbGroup.registerCommand(new JDBCDisableCommand());
		dbGroup.registerCommand(new JDBCShrinkCommand());
		dbGroup.registerCommand(new JDBCResyncCommand());
		dbGroup.registerCommand(new JDBCReconfigCommand());
		dbGroup.registerCommand(new JDBCConInfoCommand());
		dbGroup.registerCommand(new JDBCTestConfigCommand());
		dbGroup.registerCommand(new JDBCCreateCommand());
		dbGroup.registerCommand(new JDBCRefreshCommand());
		dbGroup.registerCommand(new JDBCControlClusterDataSourceCommand());
        dbGroup.registerCommand(new ListConnectionPoolCommand());
        dbGroup.registerCommand(new ControlConnectionPoolCommand());

		TMGroup tmGroup = new TMGroup();
		registerGroup(tmGroup);

		Command.setGroupListener("container.name", tmGroup);

		tmGroup.registerCommand(new TMResyncCommand(utility, null));
		tmGroup.registerCommand(new TXListCommand());

		ServletEngineGroup webGroup = new ServletEngineGroup();
		registerGroup(webGroup);

		Command.setGroupListener("container.name", webGroup);

		webGroup.registerCommand(new WCConfigInfoCommand());
		webGroup.registerCommand(new WCInfoCommand());
		webGroup.registerCommand(new WCSetConfigInfoCommand(nodeName));
		webGroup.registerCommand(new WCStatCommand(nodeName));
		webGroup.registerCommand(new WCWebToBCommand());
		webGroup.registerCommand(new WCClearStatCommand());
		webGroup.registerCommand(new WCResumeCommand());
		webGroup.registerCommand(new WCReloadCommand());
		webGroup.registerCommand(new WCSuspendCommand());

		// The security group gets only the node name; its commands are created with no arguments.
		SecurityGroup securityGroup = new SecurityGroup();
		securityGroup.setNodeName(nodeName);
		registerGroup(securityGroup);
		Command.setGroupListener("container.name", securityGroup);

		// Local Subject Management
		securityGroup.registerCommand(new AddSubjectCommand());
		securityGroup.registerCommand(new RemoveSubjectCommand());
		securityGroup.registerCommand(new GetSubjectNamesCommand());
		securityGroup.registerCommand(new GetSubjectCommand());
		securityGroup.registerCommand(new SetPasswordCommand());
		securityGroup.registerCommand(new LockSubjectCommand());
		securityGroup.registerCommand(new UnlockSubjectCommand());
		securityGroup.registerCommand(new SetSubjectExpirationCommand());
		securityGroup.registerCommand(new ClearSubjectExpirationCommand());
		securityGroup.registerCommand(new AddPrincipalCommand());
		securityGroup.registerCommand(new RemovePrincipalCommand());
		securityGroup.registerCommand(new SetSubjectDescriptionCommand());
		securityGroup.registerCommand(new AddCredentialCommand());
		securityGroup.registerCommand(new RemoveCredentialCommand());
		securityGroup.registerCommand(new SaveSubjectCommand());
		securityGroup.registerCommand(new UserExistCommand());

		// Group Management
		securityGroup.registerCommand(new AddGroupCommand());
		securityGroup.registerCommand(new AddUserToGroupCommand());
		securityGroup.registerCommand(new RemoveGroupCommand());
		securityGroup.registerCommand(new RemoveUserFromGroupCommand());
		securityGroup.registerCommand(new GetGroupCommand());
		securityGroup.registerCommand(new GetGroupNamesCommand());
		securityGroup.registerCommand(new GetGroupListCommand());
		securityGroup.registerCommand(new GetGroupDescriptionCommand());
		securityGroup.registerCommand(new SetGroupDescriptionCommand());
		securityGroup.registerCommand(new GetMembersFromGroupCommand());
		securityGroup.registerCommand(new IsMemberCommand());
		securityGroup.registerCommand(new GroupExistCommand());

		// Policy Inquiry
		securityGroup.registerCommand(new GetPolicyCommand());
		securityGroup.registerCommand(new GetPolicyIdsCommand());

		// Role Authorization Management
		securityGroup.registerCommand(new AssignRoleCommand());
		securityGroup.registerCommand(new UnassignRoleCommand());
		securityGroup.registerCommand(new ExcludeRoleCommand());
		securityGroup.registerCommand(new IncludeRoleCommand());
		securityGroup.registerCommand(new UncheckRoleCommand());
		securityGroup.registerCommand(new CheckRoleCommand());

		// Resource Authorization Management
		securityGroup.registerCommand(new AssignResourceCommand());
		securityGroup.registerCommand(new UnassignResourceCommand());
		securityGroup.registerCommand(new ExcludeResourceCommand());
		securityGroup.registerCommand(new IncludeResourceCommand());
		securityGroup.registerCommand(new UncheckResourceCommand());
		securityGroup.registerCommand(new CheckResourceCommand());
		securityGroup.registerCommand(new SavePolicyCommand());
		
		securityGroup.registerCommand(new AuthorizeRoleCommand());
		securityGroup.registerCommand(new AuthorizeResourceCommand());

		// Extra groups come from every META-INF/command.properties visible to this class loader.
		// Each key names a group class, and its value is a comma-separated list of command
		// classes. For example, "x.G=x.A,x.B" creates one x.G instance holding x.A and x.B.
		ClassLoader loader = this.getClass().getClassLoader();

		try {
			Enumeration<URL> e = loader.getResources("META-INF/command.properties");
			while (e.hasMoreElements()) {
				URL url = e.nextElement();
				InputStream stream = url.openStream();
				try {
					Properties p = new Properties();
					p.load(stream);
					// Properties is a Hashtable, so keys are visited in no fixed order, not in
					// file order.
					for (Object groupClassNameObject : p.keySet()) {
						String group = (String) groupClassNameObject;
						String commands = p.getProperty(group);

						StringTokenizer tokenizer = new StringTokenizer(commands, ",");
						ArrayList<String> commandList = new ArrayList<String>();
						while (tokenizer.hasMoreTokens()) {
							commandList.add(tokenizer.nextToken());
						}

						// A key whose value has no tokens, such as "x.G=", creates no group at
						// all.
						if (commandList.size() > 0) {
							Class groupClass = loader.loadClass(group);
							Group groupObj = (Group) groupClass.newInstance();
							registerGroup(groupObj);
							Command.setGroupListener("container.name",groupObj);

							for (String commandClassName : commandList) {
								Class commandClass = loader.loadClass(commandClassName);
								Command command = null;
								// A public constructor taking exactly one MBeanServerConnection is
								// preferred and is given utility. Otherwise the no-argument
								// constructor is used through newInstance.
								Constructor[] constructors = commandClass.getConstructors();
								for (Constructor constructor : constructors) {
									Class[] parameters = constructor.getParameterTypes();
									if (parameters.length == 1 && parameters[0] == MBeanServerConnection.class) {
										command = (Command) constructor.newInstance(utility);
										break;
									}
								}

								if (command == null)
									command = (Command) commandClass.newInstance();

								groupObj.registerCommand(command);
							}
						}
					}

				} catch (Exception pe) {
					out.println("[ERROR] failed to register commands from " + url + ": " + pe);
				} finally {
					// The stream is closed whether or not the file loaded. An IOException thrown
					// here, like one from openStream, jumps to the outer handler and stops the
					// scan.
					stream.close();
				}
			}
		} catch (IOException ioe) {
			out.println("[ERROR] failed to open META-INF/command.properties file.");
		}
	}

	/**
	 * Checks the info options in a fixed order (version, fullversion, buildversion, licensedue,
	 * licenseinfo), and only the first one set is handled. Returns false when none is set, so
	 * runConsole goes on to log in.
	 */
	private boolean displayInfos() throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
		if (versionOption.isSet()) {
			out.println(JeusVersion.getVersion());
		}

		else if (fullversionOption.isSet()) {
			out.println(JeusVersion.getFullVersion());
		}

		else if (buildversionOption.isSet()) {
			out.println(JeusVersion.getBuildVersion());
		}

		else if (licensedueOption.isSet()) {
			// -1, -2 and -3 are sentinel results with the fixed messages below; any other value is
			// treated as an expiry time in epoch milliseconds.
			long time = Runner.getLicenseDue();
			if (time == -1) {
				out.println("Invalid License");
			} else if (time == -2) {
				out.println("Unlimited");
			} else if (time == -3) {
				out.println("-licensedue is not supported in WebToB");
			} else {
				long timeleft = time - System.currentTimeMillis();
				if (timeleft < 0) {
					out.println("License Expired");
				} else {
					// Integer division by the milliseconds in a day rounds down. For example, 36
					// hours left is 129,600,000 ms, which prints "1 days left."
					out.println(Long.toString(timeleft / (24 * 60 * 60 * 1000)) + " days left.");
				}
			}
		}

		else if (licenseinfoOption.isSet()) {
			// Any result of this call is not printed here.
			Runner.getLicenseInfo();
		}

		else
			return false;

		return true;
	}

	/**
	 * Joins the current container names with commas and drops the trailing comma. For example,
	 * {"web1", "ejb1"} builds "web1,ejb1," and returns "web1,ejb1". A null or empty list falls
	 * back to the node name.
	 */
	protected String getPrompt() {
		String[] containerNames = Command.getListProperty("container.name");
		String prompt = "";
		if (containerNames != null && containerNames.length >= 1) {
			for (String container : containerNames) {
				prompt += container + ",";
			}
			return prompt.substring(0, prompt.lastIndexOf(","));
		}

		return nodeName;
	}

	protected String getWelcomeMessage() {
		return JeusMessageBundles.getMessage(JeusMessage_Manager.MGR_12, new Object[] { JeusVersion.getVersion() });
	}

	/**
	 * nodeName is recomputed from realNodeName, and the JNDI provider URL is the real node name.
	 * With a connector name, the current login subject is passed to JNDI and the connector is
	 * looked up and connected. Without one, MEJBUtility is built from the same environment.
	 */
	protected MBeanServerConnection initializeConnection() throws JMXManagerException, NoInitialContextException {
		nodeName = VirtualDNS.getVirtualNameFromServer(realNodeName);
		
		stub = new NodeControllerStub();

		Hashtable<String, Serializable> env = new Hashtable<String, Serializable>();
		env.put(InitialContext.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		env.put(InitialContext.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
		env.put(InitialContext.PROVIDER_URL, realNodeName);
		
		if (connectorRefJndiName != null) {
			InitialContext context = null;
			
			try {
				try {
					Subject subject = LoginService.getCurrentSubject();
					env.put("jeus.subject", subject);
				} catch (Exception e) {
					throw new JeusRuntimeException(JeusMessage_JMX._74, e);
				}
				
				context = new InitialContext(env);
				connector = (JMXConnector)context.lookup(connectorRefJndiName);
				
				try {
					connector.connect();
					utility = connector.getMBeanServerConnection();
				} catch (IOException ex) {
					// On a connect failure the connector is closed and nulled, so cleanup will not
					// close it a second time.
					try {
						connector.close();
					} catch(Exception e) {
						out.println("exception occurred during closing RemoteMBeanServerConnection");
						if (logger.isLoggable(JeusMessage_JMX.JMX_09_LEVEL)) logger.log(JeusMessage_JMX.JMX_09_LEVEL, JeusMessage_JMX.JMX_09, e);
					}
					connector = null;
					context.close();
					throw ex;
				}
				context.close();
			} catch(Exception e) {
				if (context != null) {
					try {
						context.close();
					} catch (Exception ce) {
					}
				}
				throw new JeusRuntimeException(e);
			}
		} else {
			utility = MEJBUtility.getMEJBUtility(env);
		}
		
		return utility;
	}

	/**
	 * The trailing "*" makes this a pattern that also matches names with extra keys. For example,
	 * node "node1" gives "JEUS:jeusType=JeusManager,name=node1,JMXManager=node1,*".
	 */
	protected ObjectName getTargetObjectName() throws Exception {
		String query = "JEUS:jeusType=JeusManager,name=" + nodeName + ","
			+ "JMXManager" + "="
			+ nodeName + "," + "*";
		return new ObjectName(query);
	}

	@Override
	protected void cleanup() {
		if (utility != null) {
			if (utility instanceof MEJBUtility) {
				MEJBUtility mbeanUtility = (MEJBUtility) utility;
				mbeanUtility.closeConnection();
			}
			utility = null;
		}
		
		if (connector != null) {
			try {
				connector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			connector = null;
		}

		if (stub != null) {
			stub.close();
			stub = null;
		}
		JNSLocal.down();
		uninstallClientSecurity();

		super.cleanup();
	}

	/**
	 * The main console's exit code goes to System.exit only when it is zero or greater; a negative
	 * result leaves the JVM to end on its own.
	 */
	public static void main(String[] args /*
											 * [ -version | -fullversion |
											 * -buildversion ] [ -help ] [
											 * nodename ] [ -U username ] [ -P
											 * password ] [ -f filename ]
											 */) {

		JeusadminConsole commander = new JeusadminConsole("jeusadmin", "JEUS administration tool");
		int result = commander.mainMethod(args);
		if (result >= 0) {
			System.exit(result);
		}
	}

	protected boolean isLogined() {
		return logined;
	}

	/**
	 * A password file wins over -U and -P and overwrites both values. A missing username is
	 * prompted for up to LOGIN_RETRY_COUNT times, and a missing password is read with
	 * CUtility.getPasswordSecure.
	 */
	protected boolean login(String _nodename, String _username,
		String _password, String _filename) {
		String nodename = _nodename;
		String username = _username;
		String password = _password;
		String filename = _filename;

		if (filename != null) {
			try {
				Class providerClass = null;

				try {
					// The provider class is optional; if it cannot be found, null is passed to
					// initEncryptionUtil.
					providerClass = this.getClass().getClassLoader()
						.loadClass("com.tmax.jce.provider.TmaxProvider");
				} catch (ClassNotFoundException e) {
				}

				String[] logins = new String[2];
				EnvironmentCall.initEncryptionUtil(providerClass);
				logins = PasswordFileManager
					.getUnamePassPair(filename);
				username = logins[0];
				password = logins[1];

			} catch (Exception e) {
				throw new JeusRuntimeException(e);
			}
		}

		if (username == null) {
			String[] loginNameStrings = null;
			for (int i = 0; i < LOGIN_RETRY_COUNT; ++i) {
				loginNameStrings = getCommandStrings(input, "Login name");
				// The entry must come back as exactly one string; anything else prints an error
				// and counts as one of the three tries.
				if (loginNameStrings.length != 1) {
					out.println("Invalid Login Name");
				} else {
					break;
				}
			}
			if (loginNameStrings.length != 1) {
				logined = false;
				return logined;
			}

			username = loginNameStrings[0];
		}

		if (password == null) {
			out.print("Password>");
			password = CUtility.getPasswordSecure();
			// Ends the prompt line, because the password is read without being echoed on it.
			out.println("");
		}

		// Returns the logined field, which is set only when loginWithSecurity reports 0.
		int result = loginWithSecurity(username, password);
		if (result == 0)
			logined = true;
		return logined;
	}

	/**
	 * Returns 0 on success or when doNotUseSecurity is set, and 1 when installing security or
	 * logging in fails. A ServiceException is reported as an unknown host or a down server; a
	 * SecurityException is reported as a failed login.
	 */
	protected int loginWithSecurity(String userName, String password) {
		if (doNotUseSecurity) {
			return 0;
		}
		try {
			installClientSecurity();
		} catch (Exception ex) {
			out.println("failed to initialize Jeus Security Manager");
			if (logger.isLoggable(JeusMessage_Console.Console_9_LEVEL)) {
				logger.log(JeusMessage_Console.Console_9_LEVEL, JeusMessage_Console.Console_9, ex);
			}
			return 1;
		}
		try {
			// The subject is built in "SYSTEM_DOMAIN" from the user name and password given.
			LoginService.login(Subject.makeSubject(
					"SYSTEM_DOMAIN", userName, password));
		} catch (jeus.security.base.ServiceException e1) {
			out.println("Unknown host or the server is down.");
			if (logger.isLoggable(JeusMessage_Console.Console_16_LEVEL)) {
				logger.log(JeusMessage_Console.Console_16_LEVEL, JeusMessage_Console.Console_16, e1);
			}
			return 1;
		} catch (jeus.security.base.SecurityException e1) {
			out.println("login failed");
			if (logger.isLoggable(JeusMessage_Console.Console_10_LEVEL)) {
				logger.log(JeusMessage_Console.Console_10_LEVEL, JeusMessage_Console.Console_10);
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Always throws. In installClientSecurity, a node with no known security port therefore fails,
	 * and loginWithSecurity reports this as a security manager failure and returns 1.
	 */
	private int getDefaultPort() {
		throw new RuntimeException("The port is not specified");
	}

	/**
	 * Runs only if security is not yet installed. It starts from the basic local client
	 * configuration, sets its first host and its only remote port from the node's security
	 * settings, and installs that configuration.
	 */
	private void installClientSecurity() throws ServiceException, jeus.security.base.SecurityException {
		if (!SecurityInstaller.isSecurityInstalled()) {
			Object[] nodePort = EnvironmentCall.getSecurityNodeAndPort(
					nodeName);
			Environment env = Environment
					.getBasicLocalAuthClientConfiguration();
			// nodePort holds the host name at index 0 and either an Integer port or null at index
			// 1.
			env.hostNames[0] = (String) nodePort[0];
			int port;
			if (nodePort[1] == null) {
				port = getDefaultPort();
			} else {
				port = ((Integer) nodePort[1]).intValue();
			}
			env.remoteBaseSecurityPorts = new int[] { port };

			SecurityInstaller.installSecurity(env);
		}
	}

	/**
	 * Checked first, so calling cleanup when security was never installed does nothing here.
	 */
	private void uninstallClientSecurity() {
		if (SecurityInstaller.isSecurityInstalled()) {
			SecurityInstaller.uninstallSecurity();
		}
	}
}

/*
 * Handles the console "distribute" command, and the deploy-style commands built on the protected
 * constructor, by turning parsed options into a JEUS ApplicationType descriptor and sending it to
 * J2EE server MBeans. run first reads the options, then picks target servers: from the
 * JEUSMain.xml entry for -n, or else from -con, -node or the default node. It then loads or builds
 * the descriptor and applies the option overrides. Next it distributes through the shared
 * DeploymentCommander and, unless onlyDistribute is set, starts the modules. On a partial failure
 * it undeploys whatever succeeded, and with -per it also removes the entry it added to the JEUS
 * manager.
 */
package jeus.util.console.command;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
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
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.server.manager.JeusCommanderException;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusProperties;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.Command;
import jeus.util.console.Example;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.Option;
import jeus.util.console.ToggleArguments;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.AllTargetsType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.AutoDeployType;
import jeus.xml.binding.jeusDD.DeploymentTargetType;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.WebComponentType;
import jeus.xml.binding.jeusDD.WebContextGroupType;
import jeus.xml.binding.util.JeusBinding;

public class DistributeCommand extends JeusMBeanCommand {

	/**
	 * Static, so every command instance sends distribute, start and undeploy through the same
	 * DeploymentCommander.
	 */
	private static DeploymentCommander commander = new DeploymentCommander();

	/**
	 * Default node for run when neither -con nor -node is given, and the node whose JEUS manager
	 * receives -per entries in that case.
	 */
	private String jeusMainNode;

	Argument moduleNameArg;
	ArgumentedOption absolutePathOption;
	ArgumentedOption nameDeployOption;
	ArgumentedOption asOption;

	ArgumentedOption conOption;
	ArgumentedOption nodeOption;
	ArgumentedOption contextGroupOption;
	ArgumentedOption virtualHostOption;
	Option fastDeployOption;
	Option notFastDeployOption;
	Option keepOption;
	Option notKeepOption;
	Option permanentOption;
	Option isolatedOption;
	Option writeAppDDOption;
	ArgumentedOption classFtpUnitOption;
	ArgumentedOption autoOption;
	ArgumentedOption jeusEjbDDOption;
	ArgumentedOption contextRootOption;

	/**
	 * True only through the public constructors, which then just distribute; the protected
	 * constructor leaves it false, so run also starts the distributed modules.
	 */
	boolean onlyDistribute;

	/**
	 * When non-null, run forces it into -con before reading options, which pins the deployment to
	 * the connected container.
	 */
	protected String containerName;

	public DistributeCommand(MBeanServerConnection utility, String nodeName) {
		this("distribute", "distribute application", utility, nodeName);
		onlyDistribute = true;
	}

	/**
	 * Registers every option this command accepts. Fast/not-fast, keep/not-keep, and the three
	 * ways of naming the application are each registered as a ToggleArguments group rather than as
	 * separate options.
	 */
	protected DistributeCommand(String name, String comment,
			MBeanServerConnection utility, String nodeName) {
		super(name, comment, utility);
		jeusMainNode = nodeName;

		conOption = new ArgumentedOption(
				"con",
				"container_name",
				"one or more container(s) to deploy. You can specify the multiple containers by using ',' as a seperator",
				"deploy to all containers in the JEUS Manager");
		registerArgument(conOption);
		registerExample(new Example(
				"deploy -con jeus_container1 app.ear",
				"deploy the 'app.ear' application to 'jeus_container1' engine container"));
		registerExample(new Example(
				"deploy -con jeus_container1,jeus_container2 app.ear",
				"deploy the 'app.ear' application to 'jeus_container1' and 'jeus_container2' engine containers"));

		nodeOption = new ArgumentedOption("node", "node_name",
				"deploy to all containers in the specified node",
				"the node admin connected");
		registerArgument(nodeOption);

		contextGroupOption = new ArgumentedOption("cg",
				"context_group_name",
				"context group for web application",
				"the first context group in the WebMain.xml");
		registerArgument(contextGroupOption);
		virtualHostOption = new ArgumentedOption("vh",
				"virtual_host_name",
				"virtual host for web application",
				"the first virtual host in the WebMain.xml");
		registerArgument(virtualHostOption);

		fastDeployOption = new Option("f", "fast deploy");
		notFastDeployOption = new Option("nf", "DO NOT use fast deploy");
		registerArgument(new ToggleArguments(new Argument[] { fastDeployOption,
				notFastDeployOption }));
		keepOption = new Option("keep", "keep generated class source");
		notKeepOption = new Option("nkeep",
				"DO NOT keep generated class source");
		registerArgument(new ToggleArguments(new Argument[] { keepOption, notKeepOption }));
		permanentOption = new Option("per",
				"insert to JEUSMain.xml so that make this application be deployed at booting time");
		registerArgument(permanentOption);
		isolatedOption = new Option("isolated",
				"use isolated classloading for the application");
		registerArgument(isolatedOption);
		writeAppDDOption = new Option("writeAppDD",
				"save generated jeus-application-dd.xml to the application archive");
		registerArgument(writeAppDDOption);

		classFtpUnitOption = new ArgumentedOption("class-ftp-unit",
				"CLASS/JAR", "set class ftp unit to CLASS or JAR", "JAR");
		registerArgument(classFtpUnitOption);
		autoOption = new ArgumentedOption("auto", "auto_deploy_interval",
				"watch application archive for auto-redeploy");
		registerArgument(autoOption);

		jeusEjbDDOption = new ArgumentedOption("jeus-ejb-dd", "path",
				"use jeus-ejb-dd.xml from the specified path");
		registerArgument(jeusEjbDDOption);

		contextRootOption = new ArgumentedOption("context-root", "path",
				"use the specified path for the context root of a web application");
		registerArgument(contextRootOption);

		moduleNameArg = new Argument("module_name", "module to deploy, ");
		absolutePathOption = new ArgumentedOption("absolute-path", "path",
				"deploy application located at the absolute path");
		nameDeployOption = new ArgumentedOption("n", "application_name",
				"deploy application registered in JEUSMain.xml");

		// run checks these in a fixed order: module name first, then -absolute-path, then -n, and
		// fails if none is set.
		registerArgument(new ToggleArguments(new Argument[] { absolutePathOption, nameDeployOption,
				moduleNameArg }));
		asOption = new ArgumentedOption("as", "application_name",
				"name for application", "use module name as the appilcation name",
				false);
		registerArgument(asOption);
	}

	/**
	 * Same as the two-argument constructor, so onlyDistribute is true, plus a container that run
	 * applies as the -con value.
	 */
	public DistributeCommand(MBeanServerConnection utility, String nodeName,
			String containerConnected) {
		this(utility, nodeName);

		containerName = containerConnected;
	}

	/**
	 * Reads options into locals, resolves servers, builds the descriptor, then distributes (and
	 * possibly starts). Any exception after a -per registration removes that registration before
	 * it is rethrown.
	 */
	public void run(PrintStream out) throws Exception {
		// -1 means "not given", which leaves the descriptor's own fast-deploy setting alone; 0 and
		// 1 override it. isKeepGenerated uses the same scheme.
		int fastDeploy = -1;
		boolean isIsolatedClassloading = false;
		int isKeepGenerated = -1;
		long autoDeployInterval = 0;
		boolean isUseLocalAppDD = true;
		boolean useAliasNameWhenDeploy = false;
		boolean writeAppDD = false;
		String absolutePath = null;
		String aliaseName = null;
		String classFtpUnit = null;
		String[] containers = null;
		boolean isNodeSet = false;
		String node = jeusMainNode;
		String contextGroup = null;
		String virtualHostList = null;
		String ejbDDPath = null;
		String contextRoot = null;
		String deployName = null;
		boolean permanent = false;

		// Done before the isSet checks below so the connected container counts as -con when
		// targets are chosen.
		if (containerName != null) {
			conOption.setValue(containerName);
		}

		String moduleName = null;

		// Records whether any option other than -n was given; -n must stand alone, and this flag
		// is what rejects combinations such as "-n app -f".
		boolean isSetAnyOptionExceptNameDeploy = false;
		if (moduleNameArg.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			moduleName = moduleNameArg.getValue();
		} else if (absolutePathOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			absolutePath = absolutePathOption.getValue();
		} else if (nameDeployOption.isSet()) {
			useAliasNameWhenDeploy = true;
			aliaseName = nameDeployOption.getValue();
		} else
			throw new JeusImproperCommanderException(
					"deploy or distribute command needs one of module name, absolute path and name registered in JEUSMain.xml");

		if (asOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			deployName = asOption.getValue();
		}

		// -con takes precedence over -node. For "-con c1,c2", containers becomes {"c1","c2"} and
		// the node is derived from "c1" only.
		if (conOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			containers = Command.getListValue(conOption.getValue());
			if (containers == null || containers.length == 0)
				throw new JeusImproperCommanderException(
						"invalid value for '-con' option. please, see the correct usage by typing 'help "
								+ getName() + "'");
			node = StringUtil.getNodeNameFromContainerName(containers[0]);
		} else if (nodeOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			isNodeSet = true;
			node = nodeOption.getValue();
		}

		if (contextGroupOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			contextGroup = contextGroupOption.getValue();
		}
		if (virtualHostOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			virtualHostList = virtualHostOption.getValue();
		}

		if (fastDeployOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			fastDeploy = 1;// 1 means fast deploy
		} else if (notFastDeployOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			fastDeploy = 0;// 0 means not fast deploy
		}
		if (keepOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			isKeepGenerated = 1;// 1 means keep generated
		} else if (notKeepOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			isKeepGenerated = 0;// 0 means not keep generated
		}
		if (permanentOption.isSet()) {
			permanent = true;
			isSetAnyOptionExceptNameDeploy = true;
		}
		if (isolatedOption.isSet()) {
			isIsolatedClassloading = true;
			isSetAnyOptionExceptNameDeploy = true;
		}

		if (writeAppDDOption.isSet()) {
			writeAppDD = true;
			isSetAnyOptionExceptNameDeploy = true;
		}

		if (classFtpUnitOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			classFtpUnit = classFtpUnitOption.getValue();
		}

		if (autoOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			// A non-numeric value throws NumberFormatException here; zero or a negative value is
			// accepted but later leaves auto-deploy untouched, since only values above 0 are
			// applied.
			autoDeployInterval = Integer.parseInt(autoOption.getValue());
		}

		if (jeusEjbDDOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			ejbDDPath = jeusEjbDDOption.getValue();
		}

		if (contextRootOption.isSet()) {
			isSetAnyOptionExceptNameDeploy = true;
			contextRoot = contextRootOption.getValue();
		}

		ApplicationType appType = null;
		J2EEServerMBean[] servers = null;
		String modulePath = null;
		// For -n the descriptor is a clone of the named JEUSMain.xml application, and modulePath
		// is just the file name with extension from its stored path.
		if (useAliasNameWhenDeploy) {
			if (isSetAnyOptionExceptNameDeploy)
				throw new JeusCommanderException(
						"Any option can not be used with -n option");
			try {
				appType = JeusDeploymentManager
						.extractAndCloneApplicationTypeWithName(
								JeusMainDescriptorJB
										.getJeusMainDescriptor()
										.getApplication(), aliaseName);
			} catch (JAXBException e) {
				throw new JeusImproperCommanderException(
						"Exception occured during creating JAXB Element", e);
			} catch (IOException e) {
				throw new JeusImproperCommanderException(
						"Exception occured during reading JEUSMain.xml", e);
			}
			if (appType == null)
				throw new JeusImproperCommanderException(
						"The given name does not exist in JEUSMain.xml : " + aliaseName);
			
			modulePath = FileUtils.getFileNameWithExtension(JeusDeploymentManager.getApplicationPath(appType));
		}

		// set servers with targets.
		if (useAliasNameWhenDeploy) {
			// Collects servers from the descriptor's targets. A container target adds that
			// container's server, a node target adds every server on that node, and an AllTargets
			// entry stops the scan and selects all servers. serverMap is keyed by MBean object
			// name, so a server named by several targets is added once; node ends up as the node
			// of the last target read.
			List targets = appType.getDeploymentTarget().getAllTargetsOrTarget();
			Map serverMap = new HashMap();
			boolean isSetAllTarget = false;
			for (int i = 0; i < targets.size(); i++) {
				Object target = targets.get(i);
				if (target instanceof DeploymentTargetType.Target) {
					DeploymentTargetType.Target t = (DeploymentTargetType.Target) target;
					String containerName = t.getEngineContainerName();
					String nodeName = t.getNodeName();
					if (containerName != null) {
						containers = new String[1];
						containers[0] = containerName;
						node = StringUtil
								.getNodeNameFromContainerName(containers[0]);
						J2EEServerMBean serverMBean = getJ2EEServerMBean(containers[0]);
						if (!serverMap.containsKey(serverMBean.getobjectName()))
							serverMap.put(serverMBean.getobjectName(),
									serverMBean);
						servers = new J2EEServerMBean[] { getJ2EEServerMBean(containers[0]) };
					} else {
						node = nodeName;
						J2EEServerMBean[] serverMBeans = getJ2EEServerMBeans(node);
						for (int k = 0; k < serverMBeans.length; k++) {
							if (!serverMap.containsKey(serverMBeans[k]
									.getobjectName()))
								serverMap.put(
										serverMBeans[k].getobjectName(),
										serverMBeans[k]);
						}
					}
				} else if (target instanceof DeploymentTargetType.AllTargets) {
					isSetAllTarget = true;
					break;
				}
			}
			if (isSetAllTarget)
				servers = getJ2EEServerMBeans(null);
			else {
				// The array follows HashMap key order, so servers[0] is not necessarily the first
				// target in the descriptor.
				servers = new J2EEServerMBean[serverMap.size()];
				Iterator keyItr = serverMap.keySet().iterator();
				int k = 0;
				while (keyItr.hasNext()) {
					String key = (String) keyItr.next();
					servers[k] = (J2EEServerMBean) serverMap.get(key);
					k++;
				}
			}
		} else if (containers != null && containers.length == 1)
			servers = new J2EEServerMBean[] { getJ2EEServerMBean(containers[0]) };
		else if (containers != null && containers.length > 1) {
			servers = new J2EEServerMBean[containers.length];
			for (int i = 0; i < containers.length; i++)
				servers[i] = getJ2EEServerMBean(containers[i]);
		} else {
			// No containers given: all servers of the chosen node, which is either the -node value
			// or jeusMainNode.
			servers = getJ2EEServerMBeans(node);
		}

		// Covers an empty node, an empty descriptor target list and a -con list that resolved to
		// nothing.
		if (servers == null || servers.length == 0)
			throw new JeusImproperCommanderException("There is no container");

		// We just give the information about the first Server.
		J2EEServerMBean serverWithAppDD = servers[0];
		if (!useAliasNameWhenDeploy) {
			// The path is made absolute first, and the second element returned by separatePath
			// becomes the module name used in error messages and as modulePath.
			if (absolutePath != null) {
				absolutePath = FileUtils.getAbsolutePath(absolutePath);
				moduleName = FileUtils.separatePath(absolutePath)[1];
			}

			J2EEServerMBean representiveServer = servers[0];

			// A plain module name is translated by the server; a null answer means the server
			// knows no such application, so the command stops before building any descriptor.
			if (absolutePath == null) {
				String realModuleName = representiveServer
						.getRealModuleName(moduleName);
				if (realModuleName == null) {
					throw new JeusImproperCommanderException(
							"There is no application for the name " + moduleName);
				}
				moduleName = realModuleName;
			}

			modulePath = moduleName;
			ModuleType type = serverWithAppDD.getModuleType(absolutePath,
					moduleName);
			// A jeus-application-dd.xml packaged in the archive wins; only when the server reports
			// none is a descriptor generated from the module type.
			appType = getAppDDFromServer(serverWithAppDD, modulePath,
					absolutePath);
			if (appType == null) {
				isUseLocalAppDD = false;
				appType = makeAppForServerDeploy(serverWithAppDD, modulePath,
						type, moduleName, absolutePath);
			}
			// -as renames the application in the descriptor, which also changes the name -per
			// later removes on failure.
			if (deployName != null)
				JeusDeploymentManager.setApplicationName(appType, deployName);
		}

		// Deploying jeus specific information to Application
		if (isIsolatedClassloading)
			appType.setClassloading("ISOLATED");

		// Creates the auto-deploy element only when the descriptor has none, so an existing
		// element keeps its other settings and only gets a new interval.
		if (autoDeployInterval > 0) {
			if (appType.getAutoDeploy() == null) {
				ObjectFactory jeusMainFactory = new ObjectFactory();
				AutoDeployType autodeploy = jeusMainFactory
						.createAutoDeployType();
				autodeploy.setAutoDeployCheckInterval(autoDeployInterval);
				appType.setAutoDeploy(autodeploy);
			} else
				appType.getAutoDeploy().setAutoDeployCheckInterval(
						autoDeployInterval);
		}

		// Besides setting the application path, the raw absolute path is also kept in the
		// binding's info map under "absolute-path".
		if (absolutePath != null) {
			JeusDeploymentManager.setApplicationPath(appType, absolutePath);
			((JeusBinding) appType).getInfoMap().put("absolute-path",
					absolutePath);
		}
		if (classFtpUnit != null) {
			appType.setClassFtpUnit(classFtpUnit);
		}
		if (fastDeploy >= 0) {
			if (fastDeploy > 0)
				appType.setFastDeploy(true);
			else
				appType.setFastDeploy(false);
		}
		if (isKeepGenerated >= 0) {
			if (isKeepGenerated > 0)
				appType.setKeepGenerated(true);
			else
				appType.setKeepGenerated(false);
		}
		// EJB and web components are walked as one list. The -jeus-ejb-dd path is set on every EJB
		// component, while -context-root is applied to web components only when the application's
		// deployment type is COMPONENT.
		List apps = new ArrayList(appType.getEjbComponent());
		apps.addAll(appType.getWebComponent());
		for (int i = 0; i < apps.size(); i++) {
			Object obj = apps.get(i);
			if (obj instanceof EjbComponentType) {
				EjbComponentType ejbComponent = (EjbComponentType) obj;
				if (ejbDDPath != null) {
					ejbComponent.setJeusEjbDd(ejbDDPath);
				}
			}
			if (obj instanceof WebComponentType
					&& JeusDeploymentManager.getApplicationDeploymentType(appType)
							.equalsIgnoreCase("COMPONENT") && contextRoot != null) {
				WebComponentType webComponent = (WebComponentType) obj;
				webComponent.setContextRoot(contextRoot);
			}
		}
		// With -n the targets stored in JEUSMain.xml are kept; otherwise they are rebuilt from
		// -con, -node, -cg and -vh.
		if (!useAliasNameWhenDeploy) {
			ObjectFactory objectFactory = new ObjectFactory();
			DeploymentTargetType deploymentTarget = createDeploymentTargetType(
					objectFactory, containers, node, contextGroup,
					virtualHostList);
			appType.setDeploymentTarget(deploymentTarget);
		}

		JEUSManagerMBean jeusManager = null;
		
		// Registration happens before distribution so the descriptor is persisted even if the
		// process stops later; the catch block below undoes it on any exception.
		if (permanent) {
			jeusManager = getJeusManagerMoMBean(node);
			jeusManager.addApplicationType(appType);
		}
		
		try {
			if (writeAppDD)
				writeAppDD(serverWithAppDD, appType, modulePath, absolutePath);
	
			// Prints the final descriptor that will be sent, after all option overrides.
			out.println("using the following application info : " + StringUtil.lineSeparator + appType.strip2());
	
			// Distribute the application to the server
			Target[] targets = new Target[servers.length];
			for (int i = 0; i < servers.length; i++) {
				J2EEServerMBean server = servers[i];
				ObjectName objectName = server.getObjectName();
				targets[i] = new TargetImpl(objectName);
			}
	
			JeusProgressObject po = new JeusProgressObject();
			commander.distribute(targets, appType, utility, po, true);
	
			TargetModuleID[] successIDs = po.getResultTargetModuleIDs();
			// Success means one module ID per target. Otherwise the modules that did deploy are
			// undeployed, and the command fails with message _386, naming the -n alias or the
			// module name and carrying the failure cause.
			if (successIDs == null || successIDs.length != targets.length) {
				Exception message = ((DeploymentStatusImpl) po
						.getDeploymentStatus()).getFailException();
	
				// try to undeploy
				po = new JeusProgressObject();
				commander.undeploy(successIDs, utility, po);
	
				throw new JeusImproperCommanderException(
						JeusMessage_Manager._386, useAliasNameWhenDeploy ? aliaseName
								: moduleName, message);
			}
	
			// NOTES : start the application after distributing to all targtes
			if (!onlyDistribute) {
				// The start step gets a progress object built from the distribute one, and its
				// result IDs are checked against the distributed IDs the same way.
				po = new JeusProgressObject(po);
				commander.start(successIDs, utility, po);
	
				TargetModuleID[] startSuccessIDs = po.getResultTargetModuleIDs();
				if (startSuccessIDs == null
						|| startSuccessIDs.length != successIDs.length) {
					Exception message = ((DeploymentStatusImpl) po
							.getDeploymentStatus()).getFailException();
	
					// try to undeploy
					po = new JeusProgressObject();
					commander.undeploy(successIDs, utility, po);
	
					throw new JeusImproperCommanderException(
							JeusMessage_Manager._386, useAliasNameWhenDeploy ? aliaseName
									: moduleName, message);
				}
			}// end if onlyDistribute
		}catch(Exception e) {
			// The entry is removed by the name derived from the descriptor, then the original
			// exception propagates unchanged.
			if(permanent) {
				jeusManager.removeApplicationType(JeusDeploymentManager.getNameFromPath(appType));
			}
			throw e;
		}
	}

	/**
	 * Builds JEUS_CONFIG_HOME/LOCAL_VIRTUALNAME/<engine name>. With a null engine name it queries
	 * the container's EJB engine MBean and uses its "name" key property.
	 */
	private String getEjbEngineConfigPath(String ejbEngineName,
			MBeanServerConnection utility, String container)
			throws IOException, IllegalJeusSystemNameException {
		if (ejbEngineName == null) {
			ObjectName ejbEngine = JMXUtility.queryEJBEngine(utility, container);
			ejbEngineName = ejbEngine.getKeyProperty("name");
		}
		String ejbDDPath = JeusProperties.JEUS_CONFIG_HOME + File.separator
				+ VirtualDNS.LOCAL_VIRTUALNAME + File.separator + ejbEngineName;
		return ejbDDPath;
	}

	/**
	 * Reads META-INF/jeus-application-dd.xml through the server from the absolute path if given,
	 * else from the module path. Returns null when the server returns no descriptor, which tells
	 * run to generate one instead.
	 */
	private ApplicationType getAppDDFromServer(J2EEServerMBean server,
			String modulePath, String absolutePath) throws IOException,
			JAXBException {
		String path;
		if (absolutePath != null)
			path = absolutePath;
		else
			path = modulePath;

		String appDD = server.getModuleDescriptor(path,
				"META-INF/jeus-application-dd.xml");
		if (appDD != null)
			return (ApplicationType) new ApplicationRuntimeDDFile()
					.getDeploymentDescriptor(appDD);
		else
			return null;
	}

	/**
	 * Only an EAR needs META-INF/application.xml, and its absence is an IOException; other module
	 * types pass a null J2EE descriptor. The module location is the absolute path, or
	 * JEUS_APP_HOME plus the module name.
	 */
	private ApplicationType makeAppForServerDeploy(J2EEServerMBean server,
			String modulePath, ModuleType type, String moduleName,
			String absolutePath) throws IOException, JAXBException {
		jeus.xml.binding.j2ee.ApplicationType appType = null;

		if (type.equals(ModuleType.EAR)) {
			String path;
			if (absolutePath != null)
				path = absolutePath;
			else
				path = modulePath;

			String appDD = server.getModuleDescriptor(path,
					"META-INF/application.xml");
			if (appDD == null)
				throw new IOException("The file " + path
						+ "/META-INF/application.xml does not exist");

			appType = (jeus.xml.binding.j2ee.ApplicationType) new ApplicationDeploymentDescriptorFile()
					.getDeploymentDescriptor(appDD);
		}

		String modulFullPath;
		if (absolutePath != null)
			modulFullPath = absolutePath;
		else
			modulFullPath = JeusProperties.JEUS_APP_HOME + File.separator
					+ moduleName;

		return JeusDeploymentManager.fillApplicationDDFromModuleType(type, 
				modulFullPath, appType, null);
	}

	/**
	 * Yields one Target per container when containers are given, else one node Target, else a
	 * single AllTargets entry. Each entry shares the same context-group object, which is null when
	 * -cg was not given.
	 */
	private DeploymentTargetType createDeploymentTargetType(
			final ObjectFactory objectFactory, final String[] containers,
			String node, final String contextGroup, final String virtualHostList)
			throws JAXBException {
		final DeploymentTargetType target = objectFactory
				.createDeploymentTargetType();
		WebContextGroupType cgType = createContextGroupType(contextGroup,
				objectFactory, virtualHostList);

		if (containers == null || containers.length == 0) {
			if (node != null) {
				final DeploymentTargetType.Target t = objectFactory.createDeploymentTargetTypeTarget();
				t.setNodeName(node);
				t.setWebContextGroup(cgType);
				target.getAllTargetsOrTarget().add(t);
			} else {
				final AllTargetsType allTargetType = objectFactory
						.createAllTargetsType();
				allTargetType.setWebContextGroup(cgType);
				target.getAllTargetsOrTarget().add(allTargetType);
			}
		} else {
			for (int i = 0; i < containers.length; i++) {
				String conName = containers[i];
				DeploymentTargetType.Target t = objectFactory.createDeploymentTargetTypeTarget();
				t.setEngineContainerName(conName);
				t.setWebContextGroup(cgType);
				target.getAllTargetsOrTarget().add(t);
			}
		}
		return target;
	}

	/**
	 * Marshals the final descriptor and has the server store it in the module as
	 * META-INF/jeus-application-dd.xml, at the absolute path if given, else the module path.
	 */
	private void writeAppDD(J2EEServerMBean server, ApplicationType appType,
			String modulePath, String absolutePath) throws IOException,
			JAXBException {
		String path;
		if (absolutePath != null)
			path = absolutePath;
		else
			path = modulePath;

		String desc = new ApplicationDeploymentDescriptorFile().marshalDescriptor(appType);
		server.setModuleDescriptor(path, "META-INF/jeus-application-dd.xml",
				desc);
	}

	/**
	 * Returns null when no context group is given, so -vh alone has no effect. Virtual hosts are
	 * split on ';': "vh1;vh2" yields {"vh1","vh2"}, and StringTokenizer skips empty pieces such as
	 * in "vh1;;vh2".
	 */
	private WebContextGroupType createContextGroupType(
			final String contextGroup, final ObjectFactory objectFactory,
			final String virtualHostList) throws JAXBException {
		WebContextGroupType cgType = null;
		if (contextGroup != null) {
			cgType = objectFactory.createWebContextGroupType();
			cgType.setName(contextGroup);
			if (virtualHostList != null) {
				StringTokenizer stk = new StringTokenizer(virtualHostList, ";");
				while (stk.hasMoreTokens()) {
					String virtualHost = stk.nextToken();
					cgType.getVirtualHostName().add(virtualHost);
				}
			}
		}
		return cgType;
	}

}

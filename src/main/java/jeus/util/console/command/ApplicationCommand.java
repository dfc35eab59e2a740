/*
 * The base for application console commands. It registers the -con, -mod and -r options, a hook
 * for subclass options, and a toggle between -n and a positional module name. It then turns the
 * parsed values into JMX object names of deployed modules. getJ2EEDeployedObjects resolves the
 * node and containers, queries by node, container and module type, and narrows the result by
 * module name, matched exactly or as a regular expression. It throws when nothing matches. With
 * -n, the node and containers come from the application's deployment targets in JEUSMain.xml
 * rather than from the options.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.command.DeploymentCommander;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.management.JMXUtility;
import jeus.server.manager.JeusCommanderException;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.StringUtil;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.Option;
import jeus.util.console.OptionalArgument;
import jeus.util.console.ToggleArguments;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.DeploymentTargetType;

public abstract class ApplicationCommand extends JeusMBeanCommand {
	protected static DeploymentCommander commander = new DeploymentCommander();

	private OptionalArgument moduleNameArg;
	
	protected ArgumentedOption conOption;
	protected ArgumentedOption moduleOption;
	private Option regularExpressionOption;
	private ArgumentedOption nameDeployOption;
	protected String nodeName;
	
	public ApplicationCommand(String name, String comment, MBeanServerConnection utility, String nodeName) {
		super(name, comment, utility);
		this.nodeName = nodeName;
		
		conOption = new ArgumentedOption(
			"con", 
			"container_name", 
			"one or more container(s) in which applications run. You can specify the multiple containers by using \',\' as a separator", 
			"all containers in the JEUS Manager");
		registerArgument(conOption);

		moduleOption = new ArgumentedOption(
			"mod",
			"module_type", 
			"work for the specified module type", 
			"all module types");
		registerArgument(moduleOption);
		
		regularExpressionOption = new Option("r", "regard the module name as regular expression");
		registerArgument(regularExpressionOption);
		
		// The subclass hook runs after -r and before the -n/module_name toggle is registered. At
		// this point the subclass's own fields are not yet initialized.
		addAdditionalOptions();

		nameDeployOption = new ArgumentedOption("n", "application_name","application registered in JEUSMain.xml");
		moduleNameArg = new OptionalArgument("module_name", "module name", "work for all applications");
		
		// -n and module_name are registered as one toggle group. getJ2EEDeployedObjects checks
		// module_name first, so it wins if both are set.
		registerArgument(new ToggleArguments(new Argument[]{nameDeployOption, moduleNameArg}));
	}
	
	protected void addAdditionalOptions() {}
	
	protected ObjectName [] getJ2EEDeployedObjects() throws IOException, IllegalJeusSystemNameException {
		String moduleName = null;
		boolean all = false;
		String [] containers = null;
		String moduleMBeanType = null;
		boolean isRegEx = regularExpressionOption.isSet();
		boolean useAliasNameWhenDeploy = false, isAlltarget = false;
		String node = nodeName; 
		
		// When neither a name nor -n is given, all is set and the whole node or container is
		// listed.
		if (moduleNameArg.isSet()) {
			moduleName = moduleNameArg.getValue();
		} else if (nameDeployOption.isSet()) {
			useAliasNameWhenDeploy = true;
			moduleName = nameDeployOption.getValue();
		} else {
			all = true;
		}

		if (conOption.isSet()) {
			// The -con value is turned into a list of container names; a null or empty list is
			// rejected.
			containers = getListValue(conOption.getValue());

			if (containers == null || containers.length == 0) {
				throw new JeusImproperCommanderException("invalid value for \'-con\' option. " +
						"please, see the correct usage by typing 'help " + getName() + "'");
			}
		}

		if (moduleOption.isSet()) {
			moduleMBeanType = moduleOption.getValue();		
		}
		
		// -n cannot be combined with -con, -mod or -r.
		if (useAliasNameWhenDeploy) { 
			if ((containers != null && containers.length > 0) || all || moduleMBeanType != null || isRegEx) {
				throw new JeusCommanderException("-n option can not use with -con, -a, -mode or -r options");
			}
				
			// A linear search of the JEUSMain.xml applications by deployment name. application is
			// reset to null on every miss, so it is null after the loop when nothing matched.
			Iterator iter = JeusMainDescriptorJB.getJeusMainDescriptor().getApplication().iterator();
			ApplicationType application = null;
			while (iter.hasNext()) {
				application = (ApplicationType) iter.next();
				if (moduleName.equals(JeusDeploymentManager.getApplicationName(application))) {
					break;
				} else
					application = null;
			}
			
			if (application == null) 
				throw new JeusImproperCommanderException(
					"The given name does not exist in JEUSMain.xml : " + moduleName);

			// Every target is visited, and later targets overwrite the node and containers set by
			// earlier ones. A container target also derives the node from the container name; a
			// node target changes only the node. An all-targets entry sets isAlltarget.
			List targets = application.getDeploymentTarget().getAllTargetsOrTarget();
			for (int j = 0; j < targets.size(); j++) {
				Object target = targets.get(j);
				if (target instanceof DeploymentTargetType.Target) {
					DeploymentTargetType.Target t = (DeploymentTargetType.Target) target;

					String containerName = t.getEngineContainerName();
					// This local shadows the nodeName field inside the loop.
					String nodeName = t.getNodeName();
					
					if (containerName != null) { // container registered as target
						containers = new String[1];
						containers[0] =  containerName;
						node = StringUtil.getNodeNameFromContainerName(containers[0]);
					} else // node registered as target
						node = nodeName;	
				} else if (target instanceof DeploymentTargetType.AllTargets) {
					isAlltarget = true;
				}
			}
		} 
		
		ObjectName [] moduleObjectNames;

		// An all-targets application is queried by name alone, with no node, container or type,
		// and skips the name filtering below.
		if (isAlltarget) {
			moduleObjectNames = JMXUtility.queryJ2EEDeployedApplications(utility, null, null, null, moduleName);
		} else {
			// Results from each container are concatenated in the order the containers were given.
			if (containers != null && containers.length != 0) {
				ArrayList moduleObjectNameList = new ArrayList();

				ObjectName [] moduleObjectNameListInAContainer = null;

				for (int i = 0; i < containers.length; i++) {
					moduleObjectNameListInAContainer = JMXUtility.queryJ2EEDeployedApplications(utility, node, containers[i], moduleMBeanType, null);
					for (int k = 0; k < moduleObjectNameListInAContainer.length; k++)
						moduleObjectNameList.add(moduleObjectNameListInAContainer[k]);
				}

				moduleObjectNames = (ObjectName []) moduleObjectNameList.toArray(new ObjectName[0]);						
			} else {
				moduleObjectNames = JMXUtility.queryJ2EEDeployedApplications(utility, node, null, moduleMBeanType, null);
			}
		
			// A name narrows the first query: the found module names are matched exactly or as a
			// regex, duplicates are removed, and each surviving name is queried again, per
			// container when containers are set. For example, -r "ab.*" against abc, abd and xy
			// queries abc and abd.
			if (moduleName != null && !moduleName.equals("")) {
				// check corresponding modules
				String [] modules = JMXUtility.getNameStringArray(moduleObjectNames);
				
				modules = getMatchedString(moduleName, modules, isRegEx);
				modules = deleteDupulicatedStrings(modules);
				
				ArrayList moduleObjectNameList = new ArrayList();

				ObjectName [] moduleObjectNameListInAContainer = null;
				ObjectName [] moduleObjectNameListInANode = null;

				for (int i = 0; i < modules.length; i++) {
					if (containers == null || containers.length == 0) {
						moduleObjectNameListInANode = JMXUtility.queryJ2EEDeployedApplications(utility, node, null, moduleMBeanType, modules[i]);
						for (int k = 0; k < moduleObjectNameListInANode.length; k++)
							moduleObjectNameList.add(moduleObjectNameListInANode[k]);
					} else {
						for (int j = 0; j < containers.length; j++) {
							moduleObjectNameListInAContainer = JMXUtility.queryJ2EEDeployedApplications(utility, node, containers[j], moduleMBeanType, modules[i]);
							for (int k = 0; k < moduleObjectNameListInAContainer.length; k++)
								moduleObjectNameList.add(moduleObjectNameListInAContainer[k]);
						}
					}
				}

				moduleObjectNames = (ObjectName []) moduleObjectNameList.toArray(new ObjectName[0]);	
			}
		}

		// An empty result becomes an IllegalArgumentException, which applist prints instead of
		// failing.
		if (moduleObjectNames.length == 0)
			throw new IllegalArgumentException("there is no module corresponding to the request");
		
		return moduleObjectNames;
	}

	/**
	 * Keeps the first occurrence of each name in its original order. For example, {a, b, a, c}
	 * gives {a, b, c}: each element is compared with all earlier ones and added only after the
	 * last comparison misses.
	 */
	private String[] deleteDupulicatedStrings(String [] modules) {
		if (modules.length < 2) 
			return modules;

		ArrayList nameList = new ArrayList();
		nameList.add(modules[0]);

		for (int i = 1; i < modules.length; i++) {
			String st1 = modules[i];
			for (int j = 0; j < i; j++) {
				String st2 = modules[j];
				if (st1.equals(st2)) {
					break;
				} else if (j == i-1) {
					nameList.add(st1);
				}
			}
		}

		return (String[]) nameList.toArray(new String[nameList.size()]);
	}
	
	/**
	 * True when neither -n nor module_name was given, the same case that sets all in
	 * getJ2EEDeployedObjects.
	 */
	protected boolean isAll() {
		return !nameDeployOption.isSet() && !moduleNameArg.isSet();
	}
}

/*
 * A console command that lists deployed application modules through JMX. For each module it prints
 * name, type, container, node and state, and with -more it also prints classloading and deployment
 * flags from the module's application descriptor. Module selection comes from the base command;
 * this class adds -more and usage examples. It can also pin the container to the one the console
 * is connected to.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.StateManageable;
import jeus.util.console.Example;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.Option;
import jeus.xml.binding.jeusDD.ApplicationType;

public class AppListCommand extends ApplicationCommand {
	/**
	 * Looked up by the integer that getstate returns, so position i must name state code i.
	 */
	protected static final String[] moduleStates = 
	{"starting", "running", "stopping", "stopped", "failed"};
	
	private String containerName;
	private Option moreOption;
	
	public AppListCommand(MBeanServerConnection utility, String nodeName) {
		super("applist", "list the distributed application(s)", utility, nodeName);
	}

	public AppListCommand(MBeanServerConnection utility, String nodeName, String containerConnected) {
		this(utility, nodeName);
		this.containerName = containerConnected;
	}
	
	/**
	 * Runs from the superclass constructor before this class's field initializers. moreOption must
	 * therefore keep having no initializer, or the value set here would be overwritten.
	 */
	protected void addAdditionalOptions() {
		moreOption = new Option("more", "show more info for each application");
		registerArgument(moreOption);
		
		registerExample(new Example("applist -con jeus_container1", "show the applications in \'jeus_container1\' engine container"));
		registerExample(new Example("applist -con jeus_container1,jeus_container2", "show the applications in \'jeus_container1\' and \'jeus_container2\' engine containers"));
		registerExample(new Example("applist -more ", "show the additional information of applications"));
	}

	public void run(PrintStream out) throws Exception {
		// A container given at construction replaces whatever -con value was parsed.
		if(containerName != null)
			conOption.setValue(containerName);
		
		ObjectName [] moduleObjectNames  = new ObjectName[0];
		// An IllegalArgumentException, including the no-matching-module case, is printed and
		// leaves the empty array, so nothing is listed. JeusImproperCommanderException is rethrown
		// as is, and any other failure is wrapped in one.
		try {
			moduleObjectNames = getJ2EEDeployedObjects();
		} catch (IllegalArgumentException iae) {
			out.println(iae.getMessage());
		} catch (JeusImproperCommanderException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new JeusImproperCommanderException(ex.getMessage());
		}

		for (int i = 0; i < moduleObjectNames.length; i++) {
			ObjectName moduleObjectName = moduleObjectNames[i];
			// A StateManageable proxy is created per module to read its current state code.
			StateManageable stateManageble = JMXUtility.getProxy(utility, moduleObjectName, StateManageable.class, false);
			
			out.println(
				"name : " + moduleObjectName.getKeyProperty("name") +
				"\n\ttype : " + moduleObjectName.getKeyProperty("j2eeType") +
				"\tEngineContainer : " + moduleObjectName.getKeyProperty("J2EEServer") +
				"\tnode : " + moduleObjectName.getKeyProperty("JeusManager") +
				"\tstate : " + moduleStates[stateManageble.getstate()]
			);
			
			if(moreOption.isSet()) {
				J2EEDeployedObjectMBean j2eeDeployedObjectMBean =
				JMXUtility.getProxy(utility, moduleObjectName, J2EEDeployedObjectMBean.class, false);
				ApplicationType appType = j2eeDeployedObjectMBean.getApplicationType();
				
				String classloading = appType.getClassloading();
				// auto-redeploy is true only when auto-deploy is present and its
				// check-absolute-path flag is both set and true.
				boolean isAutoRedeploy = appType.isSetAutoDeploy() && appType.getAutoDeploy().isSetCheckAbsolutePath() && appType.getAutoDeploy().isCheckAbsolutePath();
				boolean isFastDeploy = appType.isFastDeploy();
				boolean isKeepGenerated = appType.isKeepGenerated();
				
				out.println(
					"\tclassloading : " + classloading +
					"\tauto-redeploy : " + isAutoRedeploy +
					"\tfast-deploy : " + isFastDeploy +
					"\tkeep-generated : " + isKeepGenerated
				);	
			}
		}
	}
}

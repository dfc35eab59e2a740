/*
 * Monitors one EJB engine: it gets a JNDI controller through the EngineMonitor base, casts it to
 * EJBServerController, and caches the engine's EJBInfo and a per-module table of bean statuses.
 * refresh fills both caches and then checks with the node controller that the engine is still
 * listed. The module and bean name queries call refreshEJBInfo before they read EJBInfo.
 * execCommand sends lifecycle commands to a module and reports the result as text.
 */
package jeus.tool.admin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import jeus.ejb.ejbserver.EJBServerController;
import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.ejb.ejbserver.containerinfo.EJBInfo;
import jeus.ejb.ejbserver.containerinfo.EJBModuleInfo;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.common.StatusMonitorValue;

public class EJBMonitor extends EngineMonitor{

	public static final String CMD_RELOAD = "Reload";
	public static final String CMD_RESUME = "Resume";
	public static final String CMD_SUSPEND = "Suspend";
	public static final String CMD_UNDEPLOY = "Undeploy";
	public static final String CMD_DEPLOY = "Deploy";

	/**
	 * Last EJBInfo fetched from the engine; it is null before the first successful fetch and after
	 * a failed refresh.
	 */
	private EJBInfo ejbInfo = null;
	/**
	 * Maps each module name to a Hashtable of bean name to bean status. fillBeanState clears and
	 * refills this same object, so a table returned by getEJBState shows each later refresh.
	 */
	private Hashtable beanStatusTable = new Hashtable();
	
	/**
	 * When nodeBooted is false nothing is contacted, and the monitor stays Not Running with no
	 * EJBInfo until refresh is called.
	 */
	public EJBMonitor(String node, String engineName, boolean nodeBooted) {
		super(node,engineName);
		if(nodeBooted)
			refresh();
	}
	
	public EJBMonitor(String node, String engineContainerName, String engineName, boolean nodeBooted) {
		super(node,engineContainerName,engineName);
		if(nodeBooted)
			refresh();
	}
	
	public EJBMonitor(String node, String engineName, EngineCommandConfig engineCommand, boolean nodeBooted) {
		super(node,engineName,engineCommand);
		if(nodeBooted)
			refresh();
	}
	
	public EJBMonitor(String node, String engineContainerName, String engineName,
				EngineCommandConfig engineCommand, boolean nodeBooted) {
		super(node,engineContainerName,engineName,engineCommand);
		if(nodeBooted)
			refresh();
	}
	
	public void refreshEJBInfo() {
		try {
			lookup();
			if(controller == null) {
				status = "Not Running";
				return;
			}
			ejbInfo = ((EJBServerController)controller).getEJBInfo();
			status = "Running";
		}catch(Exception ex) {
			status = "Not Running";
			ejbInfo = null;
		}
	}
	
	/**
	 * The table is cleared first, so a null EJBInfo, a missing controller or a missing module
	 * array leaves it empty instead of holding old data.
	 */
	private void fillBeanState(EJBInfo ejbInfo, Hashtable beanStateTable) throws Exception{
		beanStateTable.clear();
		
		if(ejbInfo == null)
			return;
		
		if(controller == null)
			return;
		
		EJBModuleInfo[] moduleInfo = ejbInfo.getEJBModuleInfo();
		if (moduleInfo == null)
			return;
		
		for (int i = 0; i < moduleInfo.length; i++) {
			EJBModuleInfo oneMInfo = moduleInfo[i];
			if (oneMInfo == null)
				continue;
			String mName = oneMInfo.getModuleName();
			ArrayList[] beanStatusList = null;
			try {
				beanStatusList = ((EJBServerController)controller).getBeanList(mName);
			} catch (Exception e) {
			}
			if (beanStatusList == null)
				continue;
			// expects [bean names, bean statuses]
			if (beanStatusList.length != 2)
				continue;
			Hashtable statusPerModule = new Hashtable();
			ArrayList nameList = beanStatusList [0];
			ArrayList statusList = beanStatusList [1];
			// The two lists are parallel, so entry k of each belongs to the same bean. A status
			// list shorter than the name list, or a null entry, throws out of this method into
			// refresh's catch.
			for (int k = 0; k < nameList.size (); k++) {
				statusPerModule.put(nameList.get(k), statusList.get(k));
			}
			
			beanStateTable.put(mName, statusPerModule);
		}
	}
	
	public void refresh() {
		Vector moduleList = null;
		try {
			lookup();
			if(controller == null) {
				status = "Not Running";
				ejbInfo = null;
				return;
			}
			ejbInfo = ((EJBServerController)controller).getEJBInfo();
			fillBeanState(ejbInfo, beanStatusTable);
			status = "Running";
			if(getStatus().equals("Running")) {
				// A working stub does not show that the engine runs. checkRunning asks the node
				// controller whether engineName is still listed, and if it is not, controller is
				// dropped so the next lookup reconnects.
				checkRunning();
				
				if(getStatus().equals("Not Running")) {
					controller = null;
					status = "Not Running";
					ejbInfo = null;
				}
			}
		}catch (Exception ex) {
			status = "Not Running";
			controller = null;
			ejbInfo = null;
			ex.printStackTrace();
		}
	}

	/**
	 * Gives code 0 when the last known status is Not Running and code 5 when there is no
	 * controller or its status call fails; otherwise it returns the engine's own value. It does
	 * not contact the node.
	 */
	public StatusMonitorValue getMonitorStatus() {
		if (getStatus() != null && getStatus().equalsIgnoreCase(STATUS_NOT_RUNNING))
			return new StatusMonitorValue(0);
		if (controller == null) 
			return new StatusMonitorValue(5);
		try {
			return controller.getStatus();
		} catch (Exception e) {
			return new StatusMonitorValue(5);
		}
	}
	
	public String[] getModuleList() throws Exception {
		refreshEJBInfo();

		if (ejbInfo == null)
			throw new Exception("NO EJB Info exist");
		
		EJBModuleInfo[] emInfo = ejbInfo.getEJBModuleInfo();
		
		if(emInfo == null)
			throw new Exception("NO EJBModuleInfo exist");
		
		String[] moduleNames = new String[emInfo.length];
		for(int i=0; i < emInfo.length; i++)
			moduleNames[i] = emInfo[i].getModuleName();
		
		return moduleNames;
	}
	
	public String[] getBeanNameList(String aModName) throws Exception {
		refreshEJBInfo();
		
		if (ejbInfo == null)
			throw new Exception("NO EJB Info exist");
		EJBModuleInfo[] emInfo = ejbInfo.getEJBModuleInfo();
		
		if(emInfo == null)
			throw new Exception("NO EJBModuleInfo exist");
		
		// Returns the bean names of the first matching module. A matching module with no container
		// info is skipped and the search goes on. If nothing matches, null is returned. A
		// container without a descriptor leaves a null slot at its index.
		for(int i=0; i<emInfo.length; i++) {
			if (emInfo[i].getModuleName() != null && emInfo[i].getModuleName().equals(aModName)) {
				ContainerInfo[] contInfo = emInfo[i].getContainerInfo();

				if (contInfo == null) continue;
				
				String[] beanNames = new String[contInfo.length];
				for (int j=0;j<contInfo.length;j++) {
					if (contInfo[j].getEJBDescriptor() != null) {
						ContainerInfo tmpCont = contInfo[j];
						beanNames[j] = tmpCont.getEJBDescriptor().getBeanName();
					}
				}
				
				return beanNames;
			}
		}
		return null;
	}
	
	public EJBInfo getEJBInfo() {
		return ejbInfo;
	}
	
	public Hashtable getEJBState() {
		return beanStatusTable;
	}
	
	/**
	 * Returns SUCCESS, FAIL with the exception text or the unknown command, or a closed-connection
	 * message, and never throws.
	 */
	public String execCommand(String cmd, String moduleName, boolean forceUndeploy) {
		String result = null;
		try {
			// The cached controller is reused if there is one. If it is stale, the call below
			// throws and the result is FAIL, but controller is not cleared here.
			lookup();
			if( controller == null) {
				return "Connection to " + getEngineName() + " is closed, command can't be performed";
			}

			// Only Undeploy undeploys; Deploy and any other command are refused.
			if (cmd.equals(this.CMD_RESUME))
				((EJBServerController)controller).resume(moduleName);
			else if (cmd.equals(this.CMD_SUSPEND))
				((EJBServerController)controller).suspend(moduleName);
			else if (cmd.equals(this.CMD_RELOAD))
				((EJBServerController)controller).reload(moduleName, false);
			else if (cmd.equals(this.CMD_UNDEPLOY))
				((EJBServerController)controller).undeploy(moduleName, forceUndeploy);
			else
				return "FAIL :unknown command " + cmd;
			result = "SUCCESS";
		}catch (Exception e) {
			result = "FAIL :" + e.toString();
		}
		return result;
	}
}

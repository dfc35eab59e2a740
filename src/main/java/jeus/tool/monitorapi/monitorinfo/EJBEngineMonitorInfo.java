/*
 * Holds an EJB engine's name and the names of its modules, gathered from EJBModuleInfo arrays.
 */
package jeus.tool.monitorapi.monitorinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import jeus.ejb.ejbserver.containerinfo.EJBModuleInfo;

public class EJBEngineMonitorInfo implements MonitorInfo, Serializable  {
    private ArrayList moduleList = new ArrayList();
    private String ENGINE_NAME;
    
    /**
     * Null entries are skipped and names are appended, so repeated calls accumulate, duplicates
     * included; a null array throws NullPointerException.
     */
    public void setModuleInfo(EJBModuleInfo[] moduleInfo) {
    	for (int i = 0; i < moduleInfo.length; i++) {
    		EJBModuleInfo oneMInfo = moduleInfo[i];
    		if (oneMInfo != null) {
    			String mName = oneMInfo.getModuleName();
    			moduleList.add(mName);
    		}
    	}
    }

	public void setEJBName(String engineName) {
		ENGINE_NAME = engineName;
	}
    
	public String getEJBEngineName() {
		return ENGINE_NAME;
	}
	
	public Iterator getModuleList() {
		return moduleList.iterator();
	}
	
	/**
	 * Counts the non-null modules added across all setModuleInfo calls.
	 */
	public int getModuleCount() {
		if (moduleList == null)
			return 0;
		else
			return moduleList.size();
	}
    
}

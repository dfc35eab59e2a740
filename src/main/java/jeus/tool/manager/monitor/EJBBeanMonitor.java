/*
 * Represents a single EJB bean as a monitor node with a fixed type code, 301, keyed by engine,
 * module and bean name. Whether it is working depends on its ContainerInfo. It never has children,
 * and both getMonitorObject variants return null.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;

import jeus.ejb.ejbserver.containerinfo.ContainerInfo;

public class EJBBeanMonitor
	implements AdminMonitor 
{
	int type;
	String name;
	String engineName;
	String moduleName;
	
	ContainerInfo beanInfo;

	String machineName;
	String GROUP_NAME;
	
	public EJBBeanMonitor(String engineName, String moduleName, String myName, ContainerInfo myInfo)
	{
		this.type = 301;
		this.engineName = engineName;
		this.moduleName = moduleName;
		this.name = myName;
		this.beanInfo = myInfo;
	}

	/**
	 * Returns false when no info was given or the container reports that it is not running.
	 */
	public boolean isWorking()
	{
		if (beanInfo == null || !beanInfo.isRunning())
			return false;
		return true;
	}
	public int getType()
	{
		return this.type;
	}
	public String getName()
	{
		return this.name;
	}
	/**
	 * Returns null, not an empty enumeration, so callers must check before iterating.
	 */
	public Enumeration elements()
	{
		return null;
	}

	public HowToGet getHowToGet()
	{
		// The module name comes before the bean name, so the lookup is scoped to the module within
		// the engine.
		String[] names = { this.moduleName, this.name };
		return new HowToGet(2,this.engineName,this.type,names);
	}
	public Object getMonitorObject(HowToGet thisway)
	{
		return null;
	}
	public Object getMonitorObject()
	{
		return null;
	}
	public String getMachineName()
	{
		return this.machineName;
	}
	public void setMachineName(String val)
	{
		this.machineName = val;
	}
	public void setGroupName(String val)
	{
		this.GROUP_NAME = val;
	}
	public String getGroupName()
	{
		return this.GROUP_NAME;
	}
}

/*
 * Represents a connection pool described by a DBConnectionPoolInfo as a monitor node with a fixed
 * type code, 204. Child monitors added through add are kept in a Vector and enumerated by
 * elements. It always reports itself as working, and both getMonitorObject variants return null.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.jdbc.pool.DBConnectionPoolInfo;

public class DBConnPoolWMonitor 
	implements AdminMonitor 
{
	String name;
	int type;
	String index;
	
	String containerName;
	Vector childMonitors;

	DBConnectionPoolInfo info;
	
	String machineName;
	String GROUP_NAME;
	
	/**
	 * The machine and group names start as null and are filled only through their setters.
	 */
	public DBConnPoolWMonitor(String containerName, String myName, String index, DBConnectionPoolInfo info)
	{
		this.type = 204;
		childMonitors = new Vector();
		this.containerName = containerName;
		this.name = myName;
		this.info = info;
		this.index = index;
	}
	
	public boolean isWorking()
	{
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
	
	public Enumeration elements()
	{
		return this.childMonitors.elements();
	}
	
	public void add(AdminMonitor child)
	{
		this.childMonitors.add(child);
	}

	public HowToGet getHowToGet()
	{
		// The index is the only name passed on, with 4 as the first argument and the container
		// name as the second.
		String[] names = { String.valueOf(this.index) };
		return new HowToGet(4, this.containerName, this.type,names);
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

/*
 * Represents a connection pool described by a CPInfo as a monitor node with a fixed type code,
 * 202. Children are kept in a Vector through add and handed out by elements. It always reports
 * itself as working, and both getMonitorObject variants return null.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.jdbc.connectionpool.CPInfo;

public class DBConnPoolJMonitor
	implements AdminMonitor
{
	String name;
	int type;
	String index;

	String containerName;
	Vector childMonitors;

	CPInfo info;

	String machineName;
	String GROUP_NAME;
	
	/**
	 * The machine and group names stay null until their setters are called.
	 */
	public DBConnPoolJMonitor(String containerName, String myName, String index, CPInfo info)
	{
		this.type = 202;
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
		// The container name and this node's type go with the index into the HowToGet, with 9 as
		// its first argument.
		String[] names = { String.valueOf(this.index) };
		return new HowToGet(9,this.containerName,this.type,names);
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

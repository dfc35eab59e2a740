/*
 * A grouping node in the monitor tree that holds only a name, a type code and the children added
 * through addChild. It always reports itself as working, renders no data, and returns a HowToGet
 * that passes its type code twice.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Vector;

public class LabelMonitor implements AdminMonitor {
	int type;
	String name;
	Vector childMonitors = new Vector ();
	String machineName;
	String GROUP_NAME;

	public LabelMonitor (String name, int typeValue) {
		this.type = typeValue;
		this.name = name;
	}
	
	public boolean isWorking () 
	{
		return true;
	}
	public int getType () 
	{ 
		return type; 
	}
	
	public String getName () 
	{
		return name; 
	}
	
	public Enumeration elements () 
	{
		return childMonitors.elements (); 
	}
	
	public void addChild (AdminMonitor child) 
	{
		childMonitors.add(child);
	}

	public HowToGet getHowToGet () 
	{
		return new HowToGet (type, name, type, null);
	}

	public Object getMonitorObject (HowToGet thisway)
	{
		return null;
	}
	
	public Object getMonitorObject() 
	{
		return null; 
	}
	
	public String getMachineName() 
	{
		return machineName;
	}
	
	public void setMachineName(String val) 
	{
		machineName = val;
	}
	
	public void setGroupName(String val)
	{
		GROUP_NAME = val;
	}

	public String getGroupName()
	{
		return GROUP_NAME;
	}
}

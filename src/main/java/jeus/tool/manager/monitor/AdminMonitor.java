/*
 * Defines a node in a monitor tree: its type code, its name, its child nodes, a HowToGet saying
 * how to fetch its data, and machine and group labels that callers set.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;

public interface AdminMonitor
{
	public boolean isWorking();
	public int getType();
	public String getName();
	public Enumeration elements();
	
	public HowToGet getHowToGet();
	public Object getMonitorObject(HowToGet thisway);
	public Object getMonitorObject();
	
	public String getMachineName();
	public void setMachineName(String machinnName);
	public String getGroupName();
	public void setGroupName(String machinnName);
}

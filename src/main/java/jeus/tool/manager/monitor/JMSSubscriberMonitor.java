/*
 * Represents one durable subscriber node, or the label grouping them, in the monitor tree built by
 * JMSEngineMonitor.makeMonitorTree. It holds no data of its own: getHowToGet returns the engine
 * name plus client ID, subscriber name and index, and JMSEngineMonitor uses these to render the
 * subscriber.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.tool.manager.WIOParameters;

public class JMSSubscriberMonitor implements AdminMonitor {
	String name;
	String engineName;
	int type  = 503;
	String clientID;
	String subscriberName;
	int index;
	Vector childMonitors = new Vector ();
	String machineName;
	String GROUP_NAME;

	/**
	 * Label form: clientID, subscriberName and engineName stay null, and type is whatever code the
	 * caller passes.
	 */
	public JMSSubscriberMonitor (String labelName, int labelType) {
		name = labelName;
		type = labelType;
	}

	/**
	 * Entry form: type keeps its default 503, and index is the subscriber's position in the engine
	 * descriptor's durable subscriber list.
	 */
	public JMSSubscriberMonitor (String engineName, String clientID, String subscriberName, int index) {
		this.engineName = engineName;
		this.name = clientID + ":" + subscriberName;
		this.clientID = clientID;
		this.subscriberName = subscriberName;
		this.index = index;
	}

	public boolean isWorking () {
		return true;
	}
	public int getType () { return type; }
	public String getName () { return name; }
	public void add (AdminMonitor child) { childMonitors.add (child); }
	public Enumeration elements () { return childMonitors.elements (); }
	/**
	 * Labels return null. For an entry, the third name is the index that
	 * JMSEngineMonitor.getMonitorObject parses from names[2]; the first argument 3 matches the
	 * type JMSEngineMonitor gives itself.
	 */
	public HowToGet getHowToGet () {
		if (type == WIOParameters.CONTEXT_TYPE_JMS_DSUBSCRIBER_LABEL)
			return null;
		String[] names = {clientID, subscriberName, String.valueOf (index)};
		return new HowToGet (3, engineName, type, names);
	}

	public Object getMonitorObject (HowToGet thisway) { return null; }
	public Object getMonitorObject () { return null; }
	
	public String getMachineName() {
		return machineName;
	}
	public void setMachineName(String val) {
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

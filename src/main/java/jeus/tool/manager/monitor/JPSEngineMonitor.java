/*
 * Tracks whether a JPS engine is reachable. The constructor looks up its EngineController over
 * JNDI and records the result in EngineStatusDB, and isWorking reports the same value. No children
 * are ever added, and getHowToGet and both getMonitorObject overloads return null, so the node
 * carries only a name, type 1203 and status.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import jeus.jndi.jns.local.JNSLocal;
import jeus.server.EngineController;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.EngineStatusDB;

public class JPSEngineMonitor implements AdminMonitor {
	int type = 1203;
	String name;
	EngineController controller = null;
	boolean status = false;
	Vector childMonitors = new Vector ();
	InitialContext ctx = null;
	String machineName;
	String GROUP_NAME;

	public JPSEngineMonitor (String name) {
		this.name = name;
		try {
			lookup ();
			// A null controller records status false and returns. Unlike JMSEngineMonitor,
			// status is not checked against EngineStatusDB.isRunning.
			if (controller == null) {
				status = false;
				EngineStatusDB.setStatus (name, status);
				return;
			}
			status = true;
		} catch (Exception ex) {
			ex.printStackTrace ();
			status = false;
			controller = null;
		}

		EngineStatusDB.setStatus (name, status);
	}

	/**
	 * Local mode uses the default InitialContext; otherwise the connected system host is the
	 * provider URL. Unlike JMSEngineMonitor, a NamingServerException is not handled separately, so
	 * it takes the retry path below. As there, failures in the retry are swallowed and leave
	 * controller null.
	 */
	public void lookup () throws Exception {
		if (controller == null) {
			try {
				// Local mode uses the default InitialContext. Otherwise the connected system host
				// is the provider URL, and an unset factory property counts as not JNSContextFactory,
				// as in JMSEngineMonitor.
				if (WIOParameters.IS_LOCAL) {
					ctx = new InitialContext ();
				} else {
					Properties props = new Properties();
					try {
						if(!"jeus.jndi.JNSContextFactory"
							.equals(System.getProperty("java.naming.factory.initial"))) {
							props.put("java.naming.factory.initial",
								"jeus.jndi.JEUSContextFactory");
						}
						props.put("java.naming.provider.url",
							WIOParameters.CONNECTED_SYSTEM_HOST_ID() );
					}catch (Throwable t) {
						props.put("java.naming.factory.initial",
							"jeus.jndi.JEUSContextFactory");
					}
					ctx = new InitialContext(props);
				}	        
				controller = (EngineController)ctx.lookup(name);
			} catch (NameNotFoundException e) {
				// engine not bound; controller stays null
			} catch (Exception e) {
				// retry the lookup with a fresh default context
				try {
					if(ctx != null){
						try{
							ctx.close();
							JNSLocal.stop();							
							ctx = null;
						}catch(Exception eee){
						}
					}					
					ctx = new InitialContext();
					if (ctx == null) controller = null;
					else
						controller = (EngineController)ctx.lookup(name);
				} catch (NameNotFoundException ee) {
				} catch (Exception ee) {
				} catch (Throwable t) { }
			}
		}
	}

	public boolean isWorking () { return status; }
	public int getType () { return type; }
	public String getName () { return name; }
	public Enumeration elements () { return childMonitors.elements (); }
	public HowToGet getHowToGet () { return null; }
	public Object getMonitorObject () { return null; }
	public Object getMonitorObject (HowToGet thisway) { return null; }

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

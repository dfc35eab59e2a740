/*
 * Loads serialized MonitorContainer objects from classpath resources, one per configuration name,
 * and keeps them in a static table keyed by monitor type. The first instance constructed triggers
 * the load. Later instances skip loading and read the same shared table. getMonitorContainer then
 * answers lookups by the int type.
 */
package jeus.tool.manager.monitor;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;

import jeus.tool.manager.WIOParameters;
import jeus.tool.monitorui.schema.MonitorContainer;

public class MonitorContainerDB implements Serializable {

	private static final String RESOURCE_DIR = "/jeus/tool/manager/monitor/resource/"; 
	/**
	 * Shared by all instances and set before loading starts, so only the first constructor call
	 * runs loadAllInformation.
	 */
	static boolean  instance_flag	= false;
	/**
	 * Maps an Integer monitor type to its deserialized MonitorContainer; static, so every instance
	 * sees what the first one loaded.
	 */
	static Hashtable mapping		= new Hashtable();

	/**
	 * Index-aligned with typeList: entry i is stored under typeList[i], e.g.
	 * "ejbmodule-monitor-xml" under 300, so both arrays must keep the same length and order.
	 */
	String[] confList	= {"ejbengine-monitor-xml"		, "ejbmodule-monitor-xml"		, 
											 "ejbbean-monitor-xml"		, "webengine-monitor-xml"	  ,
											 "web-contextgroup-monitor-xml", "web-context-monitor-xml",
											 "web-servlet-monitor-xml"	, "jmsengine-monitor-xml"	  ,
											 "jms-dest-topic-monitor-xml","jms-dest-queue-monitor-xml",
											 "jms-cf-topic-monitor-xml"	, "jms-cf-queue-monitor-xml"	,
											 "jms-dsub-monitor-xml"			, "jms-client-monitor-xml"	  ,
											 "cpj-monitor-xml"					, "cpw-monitor-xml"					  ,
											 "node-monitor-xml"				, "engine-container-monitor-xml"				,
											 "wsengine-monitor-xml"		, "cm-monitor-xml"};
											 
	// monitor types, one per entry of confList
	int[]  typeList 	= {2		, 300		, 
											 301		, 4						, 
											 401	, 402,
											 403			, 3		, 
											 508	, 505, 
											 509			, 507	, 
											 503				, 501				, 
											 202							, 204				, 
											 8						, 9,
											 5			, 206 };

	public MonitorContainerDB() {
		if(!instance_flag){
			instance_flag = true;
			loadAllInformation();
		}
	}

	/**
	 * Returns null when nothing was stored for the type, for example when its resource was not
	 * found.
	 */
	public MonitorContainer getMonitorContainer(int type){
		return (MonitorContainer)mapping.get(new Integer(type));
	}

	public void loadAllInformation(){
		MonitorContainer myConfig;	
		try {
			// A resource that is not found just skips that index, but any exception while reading
			// ends the whole loop, so later entries stay unloaded.
			for(int i=0; i<confList.length;i++){
				URL schemaURL = MonitorContainerDB.class.getResource(getResourceName(i));

				if(schemaURL != null) {
					InputStream in = schemaURL.openStream();
					ObjectInputStream  objectInput = new ObjectInputStream(in);
					myConfig = (MonitorContainer) objectInput.readObject();			
					in.close();
					mapping.put(new Integer(typeList[i]), myConfig);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		  
	/**
	 * Builds RESOURCE_DIR + name + "-" + WIOParameters.LANGUAGE + ".conf"; for i = 16 that is the
	 * "node-monitor-xml" file for the current language under RESOURCE_DIR.
	 */
	private String getResourceName(int i){
		return new StringBuffer().append(RESOURCE_DIR).append(confList[i]).append("-").append(WIOParameters.LANGUAGE).append(".conf").toString();
	}
}

/*
 * Inspects a web module MBean and lists its servlets as leaf inspectors.
 */
package jeus.tool.builder.inspector.mbean;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.j2ee.Servlet;
import jeus.management.j2ee.WebModule;

public class WebModuleInsp extends ModuleMBeanInspector {
	public final static String PROPS = "j2eeType=" + WebModule.J2EE_TYPE;

	public WebModuleInsp(MBeanServerConnection msc, ObjectName objectName) {
		super(msc, objectName);
	}

	protected MBeanInspector createChildMBeanInspector(ObjectName objectName,
			MBeanServerConnection msc) {
		return new LeafMBeanInsp(msc, objectName);
	}

	protected ObjectName[] getChildQueries() throws MalformedObjectNameException {
		ObjectName[] queries = new ObjectName[1]; 
		// The module's own location keys, such as its server and any application, are copied into
		// the pattern along with a key naming this module.
		queries[0] = new ObjectName(createQueryString("j2eeType=" + Servlet.J2EE_TYPE));
		
		return queries;
	}	
}

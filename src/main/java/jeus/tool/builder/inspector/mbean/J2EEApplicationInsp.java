/*
 * Inspects an enterprise application MBean and lists the modules it contains, one query per module
 * kind, wrapping each match by its j2eeType.
 */
package jeus.tool.builder.inspector.mbean;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.management.j2ee.WebModule;

public class J2EEApplicationInsp extends ModuleMBeanInspector {
	public final static String PROPS = "j2eeType="
			+ J2EEApplication.J2EE_TYPE;

	public J2EEApplicationInsp(MBeanServerConnection msc, ObjectName objectName) {
		super(msc, objectName);
	}
	
	protected MBeanInspector createChildMBeanInspector(ObjectName objectName,
			MBeanServerConnection msc) {
		ModuleMBeanInspector insp = null;
		String j2eeType = objectName
				.getKeyProperty("j2eeType");
		// Unrecognised types, including a missing j2eeType, become application-client inspectors.
		if (EJBModule.J2EE_TYPE.equals(j2eeType))
			insp = new EJBModuleInsp(msc, objectName);
		else if (WebModule.J2EE_TYPE.equals(j2eeType))
			insp = new WebModuleInsp(msc, objectName);
		else if (ResourceAdapterModule.J2EE_TYPE.equals(j2eeType))
			insp = new ResourceAdapterInsp(msc, objectName);
		else
			insp = new AppClientModuleInsp(msc, objectName);
		return insp;
	}

	/**
	 * When this MBean's j2eeType is the application type, the container's factory guarantees it,
	 * and the module flag adds no null filter. The back-reference key then ties each module to
	 * this application's name.
	 */
	protected ObjectName[] getChildQueries() throws MalformedObjectNameException {
		ObjectName[] queries = new ObjectName[4];
		queries[0] = new ObjectName(createQueryString(EJBModuleInsp.PROPS,true));
		queries[1] = new ObjectName(createQueryString(WebModuleInsp.PROPS,true));
		queries[2] = new ObjectName(createQueryString(ResourceAdapterInsp.PROPS,true));
		queries[3] = new ObjectName(createQueryString(AppClientModuleInsp.PROPS,true));
		return queries;
	}	
}

/*
 * Inspects a server container MBean and lists the applications and standalone modules deployed to
 * it. One query finds applications and four more find modules of each kind. Each match is wrapped
 * in the inspector its j2eeType key selects.
 */
package jeus.tool.builder.inspector.mbean;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.management.j2ee.WebModule;

public class EngineContainerInsp extends BaseMBeanInspector {
	/**
	 * JEUSManagerInsp uses this fragment to find containers; isTargetable is one of the keys
	 * createQueryString strips, so it does not carry into this inspector's own child queries.
	 */
	public static final String PROPS = "j2eeType=J2EEServer,isTargetable=true";

	public EngineContainerInsp(MBeanServerConnection msc, ObjectName objectName) {
		super(msc, objectName);
	}

	protected MBeanInspector createChildMBeanInspector(ObjectName objectName,
			MBeanServerConnection msc) {
		ModuleMBeanInspector insp = null;
		String j2eeType = objectName
				.getKeyProperty("j2eeType");
		// Any other j2eeType, including a missing one, falls through to the application-client
		// inspector.
		if (J2EEApplication.J2EE_TYPE.equals(j2eeType))
			insp = new J2EEApplicationInsp(msc, objectName);
		else if (EJBModule.J2EE_TYPE.equals(j2eeType))
			insp = new EJBModuleInsp(msc, objectName);
		else if (WebModule.J2EE_TYPE.equals(j2eeType))
			insp = new WebModuleInsp(msc, objectName);
		else if (ResourceAdapterModule.J2EE_TYPE.equals(j2eeType))
			insp = new ResourceAdapterInsp(msc, objectName);
		else
			insp = new AppClientModuleInsp(msc, objectName);
		return insp;
	}

	protected ObjectName[] getChildQueries() throws MalformedObjectNameException {
		// j2eeType=J2EEApplication,* (deployed)
		// j2eeType=EJBModule,* (not deployed)
		// j2eeType=WebModule,* (not deployed)
		// j2eeType=ResourceAdapterModule,* (not deployed)
		// j2eeType=AppClientModule,* (not deployed)
		ObjectName[] queries = new ObjectName[5];
		// Only the application query omits the module flag. The four module queries require the
		// application key to be null, so modules inside an application are reached through
		// J2EEApplicationInsp instead of being listed twice.
		queries[0] = new ObjectName(
				createQueryString(J2EEApplicationInsp.PROPS));
		queries[1] = new ObjectName(
				createQueryString(EJBModuleInsp.PROPS, true));
		queries[2] = new ObjectName(createQueryString(WebModuleInsp.PROPS,
				true));
		queries[3] = new ObjectName(createQueryString(
				ResourceAdapterInsp.PROPS, true));
		queries[4] = new ObjectName(createQueryString(
				AppClientModuleInsp.PROPS, true));
		return queries; 
	}	
}

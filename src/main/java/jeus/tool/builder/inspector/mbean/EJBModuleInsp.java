/*
 * Inspects an EJB module MBean and lists its beans as leaf inspectors, found by one query per bean
 * kind, each scoped to this module.
 */
package jeus.tool.builder.inspector.mbean;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EntityBean;
import jeus.management.j2ee.MessageDrivenBean;
import jeus.management.j2ee.StatefulSessionBean;
import jeus.management.j2ee.StatelessSessionBean;

public class EJBModuleInsp extends ModuleMBeanInspector {
	public final static String PROPS = "j2eeType="
			+ EJBModule.J2EE_TYPE;

	public EJBModuleInsp(MBeanServerConnection msc, ObjectName objectName) {
		super(msc, objectName);
	}

	protected MBeanInspector createChildMBeanInspector(ObjectName objectName,
			MBeanServerConnection msc) {
		return new LeafMBeanInsp(msc, objectName);
	}

	/**
	 * Queries run stateful, stateless, entity, then message-driven, so children are grouped by
	 * kind in that order. No module flag is passed, so the application key is not forced to null.
	 */
	protected ObjectName[] getChildQueries() throws MalformedObjectNameException {
		ObjectName[] queries = new ObjectName[4];
		queries[0] = new ObjectName(createQueryString("j2eeType=" + StatefulSessionBean.J2EE_TYPE));
		queries[1] = new ObjectName(createQueryString("j2eeType=" + StatelessSessionBean.J2EE_TYPE));
		queries[2] = new ObjectName(createQueryString("j2eeType=" + EntityBean.J2EE_TYPE));
		queries[3] = new ObjectName(createQueryString("j2eeType=" + MessageDrivenBean.J2EE_TYPE));
		
		return queries;
	}	
}

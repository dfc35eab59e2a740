/*
 * Finds every manager MBean in the JEUS domain and returns one JEUSManagerInsp per match as a root
 * of the inspector tree.
 */
package jeus.tool.builder.inspector.mbean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class MBeanInspectorUtils {
	
	public static JEUSManagerInsp[] getAllJEUSManagers(MBeanServerConnection msc)
			throws MalformedObjectNameException, IOException {
		// The trailing wildcard allows names to carry extra keys, and an empty match set yields an
		// empty array. Each constructor reads the Working attribute, costing one server call per
		// manager.
		ObjectName query = new ObjectName("JEUS:"
				+ JEUSManagerInsp.PROPS + ",*");
		ArrayList result = new ArrayList();
		Set objectNames = msc.queryNames(query, null);
		Iterator iter = objectNames.iterator();
		while (iter.hasNext()) {
			ObjectName objectName = (ObjectName) iter.next();
			JEUSManagerInsp insp = new JEUSManagerInsp(msc,
					objectName);
			result.add(insp);
		}
		return (JEUSManagerInsp[]) result
				.toArray(new JEUSManagerInsp[result.size()]);
	}
}

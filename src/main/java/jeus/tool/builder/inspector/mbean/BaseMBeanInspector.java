/*
 * Holds the shared logic of the MBean inspector tree. Each inspector wraps an ObjectName and a
 * server connection and caches its j2eeType, jeusType and name key properties. getChildren runs
 * the ObjectName patterns a subclass returns from getChildQueries and wraps each match through
 * createChildMBeanInspector. createQueryString builds those patterns so a child query inherits the
 * parent's location keys and adds a key pointing back to the parent by name.
 */
package jeus.tool.builder.inspector.mbean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.j2ee.J2EEApplication;

/**
 * MBeanInspector of which shares all of the implementations.
 */
public abstract class BaseMBeanInspector implements MBeanInspector {
	private String j2eeType;
	private String jeusType;
	private String name;

	protected ObjectName objectName;
	protected MBeanServerConnection msc;


	/**
	 * Any of the three cached key properties is null when the ObjectName lacks that key.
	 */
	public BaseMBeanInspector(MBeanServerConnection msc, ObjectName objectName) {
		this.objectName = objectName;
		this.msc = msc;
		jeusType = objectName.getKeyProperty("jeusType");
		j2eeType = objectName.getKeyProperty("j2eeType");
		name = objectName.getKeyProperty("name");
	}

	public String getJ2eeType() {
		return j2eeType;
	}

	public String getJeusType() {
		return jeusType;
	}

	public String getName() {
		return name;
	}

	public boolean exists() {
		try {
			// An IOException from the connection is reported as absent rather than thrown.
			Set result = msc.queryNames(objectName, null);
			return result.size() > 0;
		} catch (IOException e) {
			return false;
		}
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	public MBeanInspector[] getChildren()
			throws IOException, MalformedObjectNameException {
		// With no connection there is nothing to query, so the inspector acts as a leaf.
		if (msc == null) {
			return new MBeanInspector[0];
		}
		ObjectName[] queries = getChildQueries();
		ArrayList result = new ArrayList();
		// Children are grouped by query, in the order getChildQueries returns them; within one
		// query the order follows the returned set.
		for (int i = 0; i < queries.length; i++) {
			Set children = msc.queryNames(queries[i], null);
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				MBeanInspector mi = createChildMBeanInspector(
						(ObjectName) iter.next(), msc);
				result.add(mi);
			}
		}
		return (MBeanInspector[]) result
				.toArray(new MBeanInspector[result.size()]);
	}

	protected abstract MBeanInspector createChildMBeanInspector(
			ObjectName objectName, MBeanServerConnection msc);

	protected abstract ObjectName[] getChildQueries()
			throws MalformedObjectNameException;

	/**
	 * Example: for a parent JEUS:j2eeType=J2EEServer,name=s1,JMXManager=m and myprops
	 * j2eeType=Servlet with module false, the removals leave nothing, J2EEServer=s1 is added, and
	 * the result is JEUS:J2EEServer=s1,j2eeType=Servlet,*. Key order follows Hashtable
	 * enumeration, which ObjectName pattern matching ignores.
	 */
	protected String createQueryString(String myprops, boolean module) {
		Hashtable props = new Hashtable(objectName.getKeyPropertyList());
		props.remove("j2eeType");
		props.remove("jeusType");
		props.remove("name");
		props.remove("isTargetable");
		props.remove("JMXManager");
		// For module queries under a parent that is not an application, the application key must
		// hold the literal string null, so only modules outside an application match.
		if (module) { // if modules
			if (!getJ2eeType().equals(J2EEApplication.J2EE_TYPE)) {
				// skip if in the deployed ears
				// search for not deployed
				props.put(J2EEApplication.J2EE_TYPE, "null");
			}
		}
		// The back-reference key is the parent's jeusType when present, otherwise its j2eeType,
		// valued with the parent's name, so only this parent's children match.
		if (getJeusType() != null) {
			props.put(getJeusType(), getName());
		} else {
			props.put(getJ2eeType(), getName());
		}
		StringBuffer buf = new StringBuffer();
		buf.append(objectName.getDomain() + ":");
		for (Enumeration keys = props.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String value = (String) props.get(key);
			buf.append(key + "=" + value + ",");
		}
		buf.append(myprops + ",*"); // add with asterisk, this is a query
		return buf.toString();
	}

	protected String createQueryString(String myprops) {
		return createQueryString(myprops, false);
	}
	
	/**
	 * Joins j2eeType, the optional jeusType and name with colons, e.g. J2EEServer:s1.
	 */
	public String toString() {
		return (getJ2eeType() + (getJeusType() != null ? (":" + getJeusType()) : "")
				+ ":" + getName());
	}
	
	/**
	 * Inspectors are equal when they wrap equal ObjectNames, whatever their subclass or
	 * connection.
	 */
	public boolean equals(Object o) {
		if (o instanceof BaseMBeanInspector) {
			return ((BaseMBeanInspector) o).getObjectName().equals(objectName);
		} else {
			return false;
		}
	}
}

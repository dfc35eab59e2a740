/*
 * Declares the view each inspector offers: the MBean's type and name keys, whether it is
 * registered, and its child inspectors.
 */
package jeus.tool.builder.inspector.mbean;

import java.io.IOException;

import javax.management.MalformedObjectNameException;

public interface MBeanInspector {
	public String getJ2eeType();
	
	public String getJeusType();
	
	public String getName();
	
	public boolean exists();

	public MBeanInspector[] getChildren() throws IOException, MalformedObjectNameException;
}

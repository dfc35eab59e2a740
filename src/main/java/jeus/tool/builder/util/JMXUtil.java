/*
 * Opens a remote MBean server connection with the given host and credentials, and returns
 * inspectors for all managers found on it.
 */
package jeus.tool.builder.util;

import javax.management.MBeanServerConnection;

import jeus.management.RemoteMBeanServerFactory;
import jeus.tool.builder.WIOBuilderException;
import jeus.tool.builder.inspector.mbean.MBeanInspector;
import jeus.tool.builder.inspector.mbean.MBeanInspectorUtils;

public class JMXUtil {

    /**
	 * @param hostName
	 * @param userName
	 * @param password
	 * @return Inspectors of Managers
	 * @throws WIOBuilderException
     */
    public static MBeanInspector[] connectToJEUSManagers(String hostName, String userName, String password) throws WIOBuilderException {
    	MBeanInspector[] inspectors = null;
    	
    	try {
			MBeanServerConnection serverConnection = RemoteMBeanServerFactory.getMBeanServer(hostName, userName, password);
			inspectors = MBeanInspectorUtils.getAllJEUSManagers(serverConnection);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WIOBuilderException(e);
		} 
		
		return inspectors;
    }
}

/*
 * Looks up entries in a JEUS web services client descriptor: a service client by its service-ref
 * name, then a port-info inside that client by its service endpoint interface class name.
 */
package jeus.xml.binding.webservicesHelper;

import java.util.Iterator;
import java.util.List;

import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;

public class JeusWebservicesClientDDHelper {
	
	/**
	 * Scans the service clients in list order and returns the first whose service-ref name equals
	 * serviceRefName, or null when none matches or the list is empty.
	 */
	public static ServiceClientType getServiceClient(JeusWebservicesClientDdType clientDD,
			                                                String serviceRefName) {
		List<ServiceClientType> serviceDDList = clientDD.getServiceClient();
		Iterator<ServiceClientType> i = serviceDDList.iterator();
		while(i.hasNext()) {
			ServiceClientType serviceClient = i.next(); 
            if(serviceClient.getServiceRefName().equals(serviceRefName))
                return serviceClient;
		}

        return null;
	}
	
	/**
	 * Uses the same first-match scan over the port-info entries, comparing SEI class names, and
	 * returns null when nothing matches.
	 */
	public static PortInfoType getPortInfo(ServiceClientType serviceClientDD, String seiClassName) {
		//<port-info>
        List<PortInfoType> portInfoDDList = serviceClientDD.getPortInfo();	
        Iterator<PortInfoType> i = portInfoDDList.iterator();
        while(i.hasNext()) {
                PortInfoType portInfo = i.next();
                if(portInfo.getServiceEndpointInterface().equals(seiClassName))
                return portInfo;
        }
        
        return null;   
	}

}

/*
 * Turns a service-ref from a web module into a service-client entry of the JEUS client descriptor
 * kept by the base class. It resolves the optional WSDL file against the home directory, or keeps
 * it as an archive entry name. It then gathers each port-component-ref's service endpoint
 * interface and delegates with no binding id.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.xml.binding.j2ee.PortComponentRefType;
import jeus.xml.binding.j2ee.ServiceRefType;

public class WebPortInvestigator extends Investigator {
    
    public WebPortInvestigator(String homeDir) throws JAXBException {
        super(homeDir);
    }
    
    public WebPortInvestigator(AbstractArchive archive) throws JAXBException {
        super(archive);
    }
    
      
    public final void populateJeusWebservicesClientDd(ServiceRefType serviceRef) 
    	throws JAXBException, IOException {

    	String wsdlFilePath = null;

    	// Resolves as for EJB modules: joined to homeDir when one is set, kept relative for
    	// archive lookup otherwise, and null when the wsdl-file element is absent.
    	if(serviceRef.getWsdlFile() != null) { // wsdl-file is optional
    		if(homeDir != null) {
    			wsdlFilePath = homeDir + File.separator + serviceRef.getWsdlFile().getValue();
    		} else if(archive != null) {
    			wsdlFilePath = serviceRef.getWsdlFile().getValue();
    		}
    	}

    	List portComponentRefTypeList = serviceRef.getPortComponentRef();
    	List serviceEndpointInterfaceList = new ArrayList();

    	for(Iterator i = portComponentRefTypeList.iterator(); i.hasNext(); ) {
    		PortComponentRefType portComponentRef = (PortComponentRefType)i.next();
    		serviceEndpointInterfaceList.add(portComponentRef.getServiceEndpointInterface().getValue());
    	}

    	populateJeusWebservicesClientDd(
    			wsdlFilePath,
    			serviceRef.getServiceRefName().getValue(),
    			serviceEndpointInterfaceList);
    	return;
    }


    /**
     * Overload without a binding id; it passes null in that position to the four-argument base
     * method.
     */
    private void populateJeusWebservicesClientDd(String wsdlFilePath, String serviceRefName, List serviceEndpointInterfaceList)
            throws JAXBException, IOException {
        populateJeusWebservicesClientDd(wsdlFilePath, serviceRefName, null, serviceEndpointInterfaceList);
    }
}

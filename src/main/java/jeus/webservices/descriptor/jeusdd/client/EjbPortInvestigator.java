/*
 * Turns a service-ref from an EJB module into a service-client entry of the JEUS client deployment
 * descriptor. It works out the WSDL location from the home directory or the archive the
 * investigator was built with, and collects each port-component-ref's service endpoint interface.
 * It then hands these, with a binding id, to the shared population logic in the base class.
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

public class EjbPortInvestigator extends Investigator {
    
    public EjbPortInvestigator(AbstractArchive archive) throws JAXBException {
        super(archive);
    }
    
    public EjbPortInvestigator(String homeDir) throws JAXBException {
        super(homeDir);
    }
 
    public final void populateJeusWebservicesClientDd(ServiceRefType serviceRef, String bindingId) 
        throws JAXBException, IOException {

        String wsdlFilePath = null;
        
        // With a home directory the WSDL path is joined to it: home /app and wsdl-file
        // META-INF/x.wsdl give /app/META-INF/x.wsdl where the separator is a slash. With an
        // archive, the relative entry name is kept for archive lookup. With neither, or with no
        // wsdl-file, the path stays null.
        if(homeDir != null) {
            if(serviceRef.getWsdlFile() != null) { // wsdl-file is optional
                wsdlFilePath = homeDir + File.separator + serviceRef.getWsdlFile().getValue();
            }
        } else if(archive != null) {
            if(serviceRef.getWsdlFile() != null) { // wsdl-file is optional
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
                bindingId,
                serviceEndpointInterfaceList);
        return;
    }
}

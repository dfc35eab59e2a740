/*
 * Base for builders that collect service-client entries into one JEUS client deployment descriptor
 * object created at construction. Each public constructor first runs the private one, which
 * creates the JAXB object factory, the empty descriptor and a WSDL reader, then records a home
 * directory or an archive. Subclasses turn a service-ref into a WSDL path, a name and a list of
 * endpoint interfaces, then call populateJeusWebservicesClientDd. Each call appends one
 * service-client to the shared descriptor returned by getJeusWebservicesClientDD.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import jeus.deploy.archivist.AbstractArchive;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;

import org.xml.sax.InputSource;

public abstract class Investigator {
    
    private ObjectFactory factory = null;
    private WSDLReader wsdlReader = null;
    
    private JeusWebservicesClientDdType jeusWebservicesClientDD = null;
    
    protected String homeDir = null;
    protected AbstractArchive archive = null;
    
    /**
     * Private, so it runs only through this() from the two public constructors.
     */
    private Investigator() throws JAXBException {
        
        factory = new ObjectFactory();
        jeusWebservicesClientDD = factory.createJeusWebservicesClientDdType();
        
        try {
            wsdlReader = WSDLFactory.newInstance().newWSDLReader();
        }
        catch (WSDLException wsdle) {
            // reader stays null
        }
        
    }
    
    public Investigator(String homeDir) throws JAXBException {
        this();
        this.homeDir = homeDir;
    }
    
    public Investigator(AbstractArchive archive) throws JAXBException {
        this();
        this.archive = archive;
    }
    
    /**
     * Reads the WSDL from an archive entry when an archive is set, otherwise from the path. It
     * uses the first port of the first service as the wsdl-port of every port-info. A null path, a
     * WSDLException, no services or no ports leave portQName null, and the port-info entries are
     * then written without a wsdl-port.
     */
    protected void populateJeusWebservicesClientDd(String wsdlFilePath, String serviceRefName, String bindingId, List serviceEndpointInterfaceList)
    throws JAXBException, IOException {
        
        QName portQName = null;
        Definition definition = null;
        InputStream wsdlInputStream = null;
        
        if(wsdlFilePath != null) {
            try {
                if(archive != null) {
                    wsdlInputStream = archive.getEntry(wsdlFilePath);
                    definition = wsdlReader.readWSDL(null, new InputSource(wsdlInputStream));
                } else {
                    definition = wsdlReader.readWSDL(wsdlFilePath);
                }
            } catch (WSDLException e) {
                // TODO: Should output error
            } finally {
                // Closing in finally releases the archive entry stream whether parsing succeeded
                // or threw.
                if (wsdlInputStream != null) {
                    wsdlInputStream.close();
                }
            }
            
            if (definition != null && !definition.getServices().isEmpty()) {
                                
                // With several services, which one counts as first follows the iteration order of
                // the map returned by getServices.
                Service firstService = (Service) definition.getServices().values().iterator().next();
                Collection portsOfFirstService = firstService.getPorts().values();
                
                if(portsOfFirstService.size() > 1) {
                    System.err.println("Warning - Your WSDL has multiple ports for a service");
                }
                Port firstPort = portsOfFirstService.isEmpty() ? null : (Port) portsOfFirstService.iterator().next();
                // Pairs the definition's target namespace with the port's local name: namespace
                // urn:x and port P give {urn:x}P.
                portQName = (firstPort == null) ? null : new QName(definition.getTargetNamespace(), firstPort.getName());
            }
        }
        
        ServiceClientType serviceClientType = factory.createServiceClientType();
        
        // fill serviceRefName
        serviceClientType.setServiceRefName(serviceRefName);
        
        // fill portInfoList
        for(Iterator i = serviceEndpointInterfaceList.iterator(); i.hasNext(); ) {
            String serviceEndpointInterface = (String) i.next();
            
            PortInfoType portInfoType = factory.createPortInfoType();
            portInfoType.setServiceEndpointInterface(serviceEndpointInterface);
            
            if (portQName != null) {
                portInfoType.setWsdlPort(portQName);
            }
            
            // Adds one port-info per interface, in list order. An empty list yields a
            // service-client with no port-info.
            serviceClientType.getPortInfo().add(portInfoType);
        }
        
        // fill serviceClientList
        jeusWebservicesClientDD.getServiceClient().add(serviceClientType);
    }
    
    public JeusWebservicesClientDdType getJeusWebservicesClientDD() {
        return jeusWebservicesClientDD;
    }
    
}

/*
 * Maps a WSDL service, by qualified name, to a Java service interface name and holds the
 * PortMapping entries for that service. JavaWsdlMapping.getServiceInterfaceMapping finds instances
 * by comparing this WSDL service name.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import java.util.ArrayList;

import javax.xml.namespace.QName;

public class ServiceInterfaceMapping {

    private QName wsdlServiceName;
    private String serviceInterface;
    private ArrayList portMappings;
    
    /**
     * The port list starts empty and has no add method, so entries go in through the live list
     * from getPortMappings or as a whole list through setPortMappings.
     */
    public ServiceInterfaceMapping() {
        this.portMappings = new ArrayList();
    }

    /**
     * Prints the two fields with no separator between them, then each port's multi-line text in
     * list order; an empty port list adds nothing.
     */
    public String toString () {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("wsdlServiceName = [").append(wsdlServiceName).append("]");
        strBuf.append("serviceInterface = [").append(serviceInterface).append("]");
        for (int i = 0; i < portMappings.size(); i++) {
            PortMapping port = (PortMapping) portMappings.get(i);
            strBuf.append(port.toString());
        }
        return strBuf.toString();
    }
    
    public ArrayList getPortMappings() {
        return portMappings;
    }
    
    public String getServiceInterface() {
        return serviceInterface;
    }
    
    public QName getWsdlServiceName() {
        return wsdlServiceName;
    }
    
    public void setPortMappings(ArrayList portMappings) {
        this.portMappings = portMappings;
    }
    
    public void setServiceInterface(String serviceInterface) {
        this.serviceInterface = serviceInterface;
    }
    
    public void setWsdlServiceName(QName wsdlServiceName) {
        this.wsdlServiceName = wsdlServiceName;
    }
    
}

/*
 * Maps one Java service endpoint interface to a WSDL port type and a WSDL binding, both held as
 * qualified names. It also keeps an ordered list of ServiceEndpointMethodMapping entries.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import java.util.ArrayList;

import javax.xml.namespace.QName;

public class ServiceEndpointInterfaceMapping {
    
    private String ServiceEndpointInteface;
    private QName wsdlPortType;
    private QName wsdlBinding;
    private ArrayList methodMappings;
    
    /**
     * The method list starts empty for addMethodMapping to append to. getMethodMappings returns
     * the live list, and setMethodMappings replaces it outright.
     */
    public ServiceEndpointInterfaceMapping() {
        this.methodMappings = new ArrayList();
    }
    
    public String getServiceEndpointInteface() {
        return ServiceEndpointInteface;
    }
    
    public QName getWsdlPortType() {
        return wsdlPortType;
    }
    
    public void setServiceEndpointInteface(String ServiceEndpointInteface) {
        this.ServiceEndpointInteface = ServiceEndpointInteface;
    }
    
    public void setWsdlPortType(QName wsdlPortType) {
        this.wsdlPortType = wsdlPortType;
    }

    public QName getWsdlBinding() {
        return wsdlBinding;
    }

    public void setWsdlBinding(QName wsdlBinding) {
        this.wsdlBinding = wsdlBinding;
    }

    public void addMethodMapping(ServiceEndpointMethodMapping mapping) {
        this.methodMappings.add(mapping);
    }

    public ArrayList getMethodMappings() {
        return methodMappings;
    }
    
    public void setMethodMappings(ArrayList methodMappings) {
        this.methodMappings = methodMappings;
    }

}

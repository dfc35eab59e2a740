/*
 * Groups one service interface mapping with the endpoint interface mappings of the same service.
 * Endpoint mappings can only be appended, through addEndpointIntefaceMapping, to a list created
 * empty in the constructor.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import java.util.ArrayList;

public class ServiceMapping {
    
    private ServiceInterfaceMapping interfaceMapping;
    private ArrayList endpointInterfaceMappings;

    public ServiceMapping() {
        this.endpointInterfaceMappings = new ArrayList();
    }
    
    public ServiceInterfaceMapping getInterfaceMapping() {
        return interfaceMapping;
    }
    
    public void setInterfaceMapping(ServiceInterfaceMapping interfaceMapping) {
        this.interfaceMapping = interfaceMapping;
    }
    
    public void addEndpointIntefaceMapping(ServiceEndpointInterfaceMapping eiMapping) {
        this.endpointInterfaceMappings.add(eiMapping);
    }
}

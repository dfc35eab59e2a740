/*
 * Root container for a Java-to-WSDL mapping, with five lists created empty in the constructor:
 * package, Java/XML type, exception, service interface and service endpoint interface mappings.
 * Three of these kinds have add methods. Every list except the service endpoint interface list can
 * be read through a getter that returns the live list, and every list can be replaced whole
 * through a setter. getServiceInterfaceMapping searches the service interface list by WSDL service
 * name.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import java.util.ArrayList;

import javax.xml.namespace.QName;

public class JavaWsdlMapping {

    /**
     * The lists have package access, so other classes in this package can reach them without going
     * through the accessors.
     */
    ArrayList packageMappings;
    ArrayList javaXmlTypeMappings;
    ArrayList exceptionMappings;
    ArrayList serviceInterfaceMappings;
    ArrayList serviceEndpointInterfaceMappings;

    public JavaWsdlMapping() {
        this.packageMappings = new ArrayList();
        this.javaXmlTypeMappings = new ArrayList();
        this.exceptionMappings = new ArrayList();
        this.serviceInterfaceMappings = new ArrayList();
        this.serviceEndpointInterfaceMappings = new ArrayList();
    }

    public void addPackageMapping(PackageMapping packageMapping) {
        this.packageMappings.add(packageMapping);
    }

    public void addJavaXmlTypeMapping(JavaXmlTypeMapping javaXmlTypeMapping) {
        this.javaXmlTypeMappings.add(javaXmlTypeMapping);
    }

    public void addExceptionMapping(ExceptionMapping exceptionMapping) {
        this.exceptionMappings.add(exceptionMapping);
    }

    public ArrayList getExceptionMappings() {
        return exceptionMappings;
    }

    public ArrayList getJavaXmlTypeMappings() {
        return javaXmlTypeMappings;
    }

    public ArrayList getPackageMappings() {
        return packageMappings;
    }
    
    public void setExceptionMappings(ArrayList exceptionMappings) {
        this.exceptionMappings = exceptionMappings;
    }

    public void setJavaXmlTypeMappings(ArrayList javaXmlTypeMappings) {
        this.javaXmlTypeMappings = javaXmlTypeMappings;
    }

    public void setPackageMappings(ArrayList packageMappings) {
        this.packageMappings = packageMappings;
    }

    public ArrayList getServcieEndpointInterfaceMappings() {
        return serviceEndpointInterfaceMappings;
    }

    public ArrayList getServiceInterfaceMappings() {
        return serviceInterfaceMappings;
    }

    /**
     * Scans the list in order and returns the first mapping whose WSDL service name equals the
     * argument, or null if none does. The argument must be non-null because equals is called on
     * it, while a mapping with a null service name simply fails to match. Each element is cast to
     * ServiceInterfaceMapping.
     */
    public ServiceInterfaceMapping getServiceInterfaceMapping(QName serviceQName) {
        for (int i = 0; i < serviceInterfaceMappings.size(); i++) {
            ServiceInterfaceMapping mapping = (ServiceInterfaceMapping) serviceInterfaceMappings.get(i);
            if (serviceQName.equals(mapping.getWsdlServiceName())) return mapping;
        }
        return null ; 
    }

    public void setServiceEndpointInterfaceMappings (ArrayList serviceEndpointInterfaceMappings) {
        this.serviceEndpointInterfaceMappings = serviceEndpointInterfaceMappings ; 
    }
    
    public void setServiceInterfaceMappings (ArrayList serviceInterfaceMappings) {
        this.serviceInterfaceMappings = serviceInterfaceMappings ;
    }

}

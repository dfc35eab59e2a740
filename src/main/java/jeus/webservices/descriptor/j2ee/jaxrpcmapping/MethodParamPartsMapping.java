/*
 * Links one Java method parameter, by position and type name, to the WSDL message part it maps to
 * through a WsdlMessageMapping.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

public class MethodParamPartsMapping {
    
    /**
     * Starts at 0 until set, and no range is checked here.
     */
    private int paramPosition;
    private String paramType;
    private WsdlMessageMapping wsdlMessageMapping;
    
    public WsdlMessageMapping getWsdlMessageMapping() {
        return wsdlMessageMapping;
    }

    public int getParamPosition() {
        return paramPosition;
    }
    
    public String getParamType() {
        return paramType;
    }
    
    public void setWsdlMessageMapping(WsdlMessageMapping wsdlMessageMapping) {
        this.wsdlMessageMapping = wsdlMessageMapping;
    }
    
    public void setParamPosition(int paramPosition) {
        this.paramPosition = paramPosition;
    }
    
    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

}

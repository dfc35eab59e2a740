/*
 * Maps one Java method to a WSDL operation, holding the method name, the operation name, a
 * wrapped-element flag, an ordered list of parameter-to-part mappings, and an optional
 * return-value mapping. toString walks the parameter mappings and then the return mapping to build
 * a multi-line dump that ends in a separator line.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import java.util.ArrayList;

public class ServiceEndpointMethodMapping {

    private String javaMethodName;
    private String wsdlOperation;
    private boolean wrappedElement;

    private ArrayList methodParamPartsMappings;
    private WsdlReturnValueMapping wsdlReturnValueMapping;

    /**
     * The parameter list starts empty so addParamPartsMapping can append at once.
     * setMethodParamPartsMappings replaces the list, and a null passed there makes both adding and
     * toString throw.
     */
    public ServiceEndpointMethodMapping() {
        methodParamPartsMappings = new ArrayList();
    }

    public void addParamPartsMapping(MethodParamPartsMapping methodParamPartsMapping) {
        this.methodParamPartsMappings.add(methodParamPartsMapping);
    }

    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("==> ServiceEndpointMethodMapping\n");
        strBuf.append("javaMethodName = [").append(javaMethodName).append("]\n");
        strBuf.append("wsdlOperation = [").append(wsdlOperation).append("]\n");
        
        // Each entry is cast to MethodParamPartsMapping. That class does not override toString, so
        // each entry adds Object's default class-and-hash text.
        for (int i = 0; i < methodParamPartsMappings.size(); i++) {
            MethodParamPartsMapping paramMapping = (MethodParamPartsMapping) methodParamPartsMappings.get(i);
            strBuf.append(paramMapping.toString());
        }
        // The return mapping is optional: when it is null, nothing is printed for it before the
        // separator.
        if (wsdlReturnValueMapping != null) {
            strBuf.append(wsdlReturnValueMapping.toString());
        }
        strBuf.append("=====================================\n");
        return strBuf.toString();
    }

    public String getJavaMethodName() {
        return javaMethodName;
    }

    public void setJavaMethodName(String javaMethodName) {
        this.javaMethodName = javaMethodName;
    }

    public WsdlReturnValueMapping getWsdlReturnValueMapping() {
        return wsdlReturnValueMapping;
    }

    public boolean isWrappedElement() {
        return wrappedElement;
    }

    public String getWsdlOperation() {
        return wsdlOperation;
    }

    public void setWsdlReturnValueMapping(WsdlReturnValueMapping wsdlReturnValueMapping) {
        this.wsdlReturnValueMapping = wsdlReturnValueMapping;
    }

    public void setWrappedElement(boolean wrappedElement) {
        this.wrappedElement = wrappedElement;
    }

    public void setWsdlOperation(String wsdlOperation) {
        this.wsdlOperation = wsdlOperation;
    }
    
    public ArrayList getMethodParamPartsMappings() {
        return methodParamPartsMappings;
    }
    
    public void setMethodParamPartsMappings(ArrayList mappings) {
        this.methodParamPartsMappings = mappings;
    }
}

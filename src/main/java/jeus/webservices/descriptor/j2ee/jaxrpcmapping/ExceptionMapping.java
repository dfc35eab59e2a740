/*
 * Holds one exception mapping: a Java exception type name, the WSDL message as a qualified name,
 * and a ConstructorParameterOrder supplied through a setter. All three fields start null, since
 * the constructor sets nothing.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import javax.xml.namespace.QName;

public class ExceptionMapping {
    
    private String exceptionType;
    private QName wsdlMessage;
    private ConstructorParameterOrder ctorParamOrder;
    
    public ExceptionMapping() {
    }
    
    /**
     * Prints only a fixed header line, without any of the field values.
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("==> ExceptionMapping\n");
        return strBuf.toString();
    }
    
    public String getExceptionType() {
        return exceptionType;
    }

    public QName getWsdlMessage() {
        return wsdlMessage;
    }
    
    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }
    
    public void setWsdlMessage(QName wsdlMessage) {
        this.wsdlMessage = wsdlMessage;
    }
    
    public void setConstructorParameterOrder(ConstructorParameterOrder order) {
        this.ctorParamOrder = order;
    }
}

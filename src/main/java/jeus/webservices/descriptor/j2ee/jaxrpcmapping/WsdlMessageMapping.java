/*
 * Describes the WSDL message part that a parameter maps to: the message as a qualified name, the
 * part name, a parameter mode string and a SOAP-header flag. MethodParamPartsMapping holds one of
 * these.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import javax.xml.namespace.QName;

public class WsdlMessageMapping {
    
    private QName wsdlMessage;
    private String wsdlMessagePartName;
    /**
     * Kept as a free-form string; no list of allowed modes is checked here.
     */
    private String parameterMode;
    private boolean soapHeader;
    
    public WsdlMessageMapping() { }

    public String getParameterMode() {
        return parameterMode;
    }

    public boolean isSoapHeader() {
        return soapHeader;
    }

    public QName getWsdlMessage() {
        return wsdlMessage;
    }

    public String getWsdlMessagePartName() {
        return wsdlMessagePartName;
    }

    public void setParameterMode(String parameterMode) {
        this.parameterMode = parameterMode;
    }

    public void setSoapHeader(boolean soapHeader) {
        this.soapHeader = soapHeader;
    }
    
    public void setWsdlMessage(QName wsdlMessage) {
        this.wsdlMessage = wsdlMessage;
    }

    public void setWsdlMessagePartName(String wsdlMessagePartName) {
        this.wsdlMessagePartName = wsdlMessagePartName;
    }
}

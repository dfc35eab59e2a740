/*
 * Maps a Java method's return value string to a WSDL message and a part within it, plus a
 * data-member flag. ServiceEndpointMethodMapping holds at most one of these and leaves the field
 * null when none is set.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import javax.xml.namespace.QName;

public class WsdlReturnValueMapping {
    
    private String methodReturnValue;
    private QName wsdlMessage;
    /**
     * Starts false; the class has no constructor that sets fields, so the three other fields start
     * null.
     */
    private boolean dataMember;
    private String wsdlMessagePartName;

    public boolean isDataMember() {
        return dataMember;
    }

    public String getMethodReturnValue() {
        return methodReturnValue;
    }

    public QName getWsdlMessage() {
        return wsdlMessage;
    }

    public String getWsdlMessagePartName() {
        return wsdlMessagePartName;
    }

    public void setDataMember(boolean dataMember) {
        this.dataMember = dataMember;
    }

    public void setMethodReturnValue(String methodReturnValue) {
        this.methodReturnValue = methodReturnValue;
    }

    public void setWsdlMessage(QName wsdlMessage) {
        this.wsdlMessage = wsdlMessage;
    }
    
    public void setWsdlMessagePartName(String wsdlMessagePartName) {
        this.wsdlMessagePartName = wsdlMessagePartName;
    }
}

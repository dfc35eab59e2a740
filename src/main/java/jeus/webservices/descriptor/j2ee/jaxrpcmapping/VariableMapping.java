/*
 * Maps one Java member, by variable name, to an XML element name, together with a data-member
 * flag.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

public class VariableMapping {
    private String javaVariableName;
    /**
     * Stays false unless setDataMember is called, since the constructor sets nothing.
     */
    private boolean dataMember;
    private String xmlElementName;

    public VariableMapping() {
    }

    public boolean isDataMember() {
        return dataMember;
    }

    public String getJavaVariableName() {
        return javaVariableName;
    }

    public String getXmlElementName() {
        return xmlElementName;
    }
    
    public void setDataMember(boolean dataMember) {
        this.dataMember = dataMember;
    }
    
    public void setJavaVariableName(String javaVariableName) {
        this.javaVariableName = javaVariableName;
    }
    
    public void setXmlElementName(String xmlElementName) {
        this.xmlElementName = xmlElementName;
    }

}

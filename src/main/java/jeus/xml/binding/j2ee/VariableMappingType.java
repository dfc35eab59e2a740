/*
 * Holds one variable-mapping element that JAXB reads and writes, pairing a Java variable name with
 * the XML attribute, element or wildcard it maps to. Access is by field, so JAXB fills the
 * protected fields directly without calling the setters, and propOrder fixes the order in which
 * the child elements are written.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A variable-mapping of a java-xml-type-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "variable-mappingType", propOrder = {"javaVariableName", "dataMember", "xmlAttributeName", "xmlElementName", "xmlWildcard"})
public class VariableMappingType {
    @XmlElement(name = "java-variable-name")
    protected String javaVariableName;

    // A non-null EmptyType means the data-member element was present. JAXB leaves the field null
    // when the element is absent.
    @XmlElement(name = "data-member")
    protected EmptyType dataMember;

    @XmlElement(name = "xml-attribute-name")
    protected String xmlAttributeName;

    @XmlElement(name = "xml-element-name")
    protected String xmlElementName;

    // The same presence rule as dataMember applies: the field is null when no xml-wildcard element
    // appears.
    @XmlElement(name = "xml-wildcard")
    protected EmptyType xmlWildcard;

    public String getJavaVariableName() {
        return javaVariableName;
    }

    public void setJavaVariableName(String value) {
        this.javaVariableName = value;
    }

    public EmptyType getDataMember() {
        return dataMember;
    }

    public void setDataMember(EmptyType value) {
        this.dataMember = value;
    }

    public String getXmlAttributeName() {
        return xmlAttributeName;
    }

    public void setXmlAttributeName(String value) {
        this.xmlAttributeName = value;
    }

    public String getXmlElementName() {
        return xmlElementName;
    }

    public void setXmlElementName(String value) {
        this.xmlElementName = value;
    }

    public EmptyType getXmlWildcard() {
        return xmlWildcard;
    }

    public void setXmlWildcard(EmptyType value) {
        this.xmlWildcard = value;
    }
}

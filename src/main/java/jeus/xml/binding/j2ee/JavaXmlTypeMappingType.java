/*
 * Binds one java-xml-type-mapping: the Java type, a root-type-qname and an anonymous-type-qname, a
 * qname-scope, and zero or more variable mappings, marshalled in the propOrder sequence. Each
 * single child is null when its element is absent. The variable-mapping list is created lazily and
 * handed back live, so edits to it change this object.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A java-xml-type-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "java-xml-type-mappingType", propOrder = {"javaType", "rootTypeQname", "anonymousTypeQname", "qnameScope", "variableMapping"})
public class JavaXmlTypeMappingType {
    @XmlElement(name = "java-type")
    protected JavaTypeType javaType;

    @XmlElement(name = "root-type-qname")
    protected XsdQNameType rootTypeQname;

    // Typed as String, unlike rootTypeQname, which is an XsdQNameType.
    @XmlElement(name = "anonymous-type-qname")
    protected String anonymousTypeQname;

    @XmlElement(name = "qname-scope")
    protected QnameScopeType qnameScope;

    @XmlElement(name = "variable-mapping")
    protected List<VariableMappingType> variableMapping;

    public JavaTypeType getJavaType() {
        return javaType;
    }

    public void setJavaType(JavaTypeType value) {
        this.javaType = value;
    }

    public XsdQNameType getRootTypeQname() {
        return rootTypeQname;
    }

    public void setRootTypeQname(XsdQNameType value) {
        this.rootTypeQname = value;
    }

    public String getAnonymousTypeQname() {
        return anonymousTypeQname;
    }

    public void setAnonymousTypeQname(String value) {
        this.anonymousTypeQname = value;
    }

    public QnameScopeType getQnameScope() {
        return qnameScope;
    }

    public void setQnameScope(QnameScopeType value) {
        this.qnameScope = value;
    }

    // Returns the same list on every call after the first, and appending to it is how variable
    // mappings are added, since no setter exists.
    public List<VariableMappingType> getVariableMapping() {
        if (variableMapping == null) {
            variableMapping = new ArrayList<VariableMappingType>();
        }
        return variableMapping;
    }
}

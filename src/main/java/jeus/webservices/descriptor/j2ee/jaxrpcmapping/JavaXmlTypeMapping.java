/*
 * Describes how one Java class maps to an XML type: the class name, the root type as a qualified
 * name, a scope string, and an ordered list of VariableMapping entries.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import java.util.ArrayList;

import javax.xml.namespace.QName;

public class JavaXmlTypeMapping {
    
    private String classType;
    private QName rootTypeQName;
    private String qnameScope;
    private ArrayList variableMappings;
    
    /**
     * The variable list starts empty so addVariableMapping can append without a null check.
     * setVariableMappings replaces that list outright, and a null passed there makes later adds
     * throw.
     */
    public JavaXmlTypeMapping() {
        this.variableMappings = new ArrayList();
    }
    
    public String getClassType() {
        return classType;
    }
    
    public String getQnameScope() {
        return qnameScope;
    }
    
    public QName getRootTypeQName() {
        return rootTypeQName;
    }
    
    public void setClassType(String classType) {
        this.classType = classType;
    }
    
    public void setQnameScope(String qnameScope) {
        this.qnameScope = qnameScope;
    }
    
    public void setRootTypeQName(QName rootTypeQName) {
        this.rootTypeQName = rootTypeQName;
    }
    
    public void addVariableMapping(VariableMapping mapping) {
        this.variableMappings.add(mapping);
    }
    
    public ArrayList getVariableMappings() {
        return variableMappings;
    }
    
    public void setVariableMappings(ArrayList elements) {
        this.variableMappings = elements;
    }
}

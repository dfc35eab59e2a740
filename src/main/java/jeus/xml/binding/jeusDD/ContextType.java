/*
 * Maps an XML element holding a context path and a role mapping onto two fields that JAXB fills
 * directly, written in the element order that propOrder gives. Each property is a plain field with
 * a getter, a setter and a null-based isSet check.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contextType", propOrder = {
    "contextPath",
    "roleMapping"
})
public class ContextType extends JeusBinding {

    @XmlElement(name = "context-path")
    protected String contextPath;

    @XmlElement(name = "role-mapping")
    protected RoleMappingType roleMapping;

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String value) {
        this.contextPath = value;
    }

    // True only when the element was read or set; an empty string still counts as set.
    public boolean isSetContextPath() {
        return (this.contextPath != null);
    }

    public RoleMappingType getRoleMapping() {
        return roleMapping;
    }

    public void setRoleMapping(RoleMappingType value) {
        this.roleMapping = value;
    }

    public boolean isSetRoleMapping() {
        return (this.roleMapping != null);
    }
}

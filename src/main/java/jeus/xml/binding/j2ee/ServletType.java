/*
 * Binds a servlet element with JAXB field access, writing descriptions, display name,
 * servlet-name, servlet-class, jsp-file, init params, load-on-startup, run-as and
 * security-role-refs in that propOrder. Scalar parts are nullable fields with get/set pairs, and a
 * null one is left out of the XML. The three repeating parts, description, init-param and
 * security-role-ref, are lists with no setter that their getters create on the first call.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A servlet declaration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servletType", propOrder = {"description", "displayName", "servletName", "servletClass", "jspFile", "initParam", "loadOnStartup", "runAs", "securityRoleRef"})
public class ServletType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "display-name")
    protected DescriptionGroupDisplayName displayName;

    @XmlElement(name = "servlet-name")
    protected ServletNameType servletName;

    // servletClass and jspFile are separate fields; each setter changes only its own field, and
    // marshalling writes both when both are non-null.
    @XmlElement(name = "servlet-class")
    protected FullyQualifiedClassType servletClass;

    @XmlElement(name = "jsp-file")
    protected JspFileType jspFile;

    @XmlElement(name = "init-param")
    protected List<ParamValueType> initParam;

    @XmlElement(name = "load-on-startup")
    protected XsdIntegerType loadOnStartup;

    // Holds a nested RunAsType object, whose own role-name is reached through
    // getRunAs().getRoleName().
    @XmlElement(name = "run-as")
    protected RunAsType runAs;

    @XmlElement(name = "security-role-ref")
    protected List<SecurityRoleRefType> securityRoleRef;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public DescriptionGroupDisplayName getDisplayName() {
        return displayName;
    }

    public void setDisplayName(DescriptionGroupDisplayName value) {
        this.displayName = value;
    }

    public ServletNameType getServletName() {
        return servletName;
    }

    public void setServletName(ServletNameType value) {
        this.servletName = value;
    }

    public FullyQualifiedClassType getServletClass() {
        return servletClass;
    }

    public void setServletClass(FullyQualifiedClassType value) {
        this.servletClass = value;
    }

    public JspFileType getJspFile() {
        return jspFile;
    }

    public void setJspFile(JspFileType value) {
        this.jspFile = value;
    }

    // Lazily creates the list; each ParamValueType added becomes one init-param element, kept in
    // list order.
    public List<ParamValueType> getInitParam() {
        if (initParam == null) {
            initParam = new ArrayList<ParamValueType>();
        }
        return initParam;
    }

    public XsdIntegerType getLoadOnStartup() {
        return loadOnStartup;
    }

    public void setLoadOnStartup(XsdIntegerType value) {
        this.loadOnStartup = value;
    }

    public RunAsType getRunAs() {
        return runAs;
    }

    public void setRunAs(RunAsType value) {
        this.runAs = value;
    }

    // Follows the same lazy pattern, so a servlet with no role refs still gets an empty list here
    // rather than null.
    public List<SecurityRoleRefType> getSecurityRoleRef() {
        if (securityRoleRef == null) {
            securityRoleRef = new ArrayList<SecurityRoleRefType>();
        }
        return securityRoleRef;
    }
}

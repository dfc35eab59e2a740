/*
 * Holds the content of an ejb-jar descriptor: a version attribute, optional descriptions and
 * display name, then the enterprise-beans, assembly-descriptor and ejb-client-jar children, which
 * JAXB writes in that propOrder sequence. Access is by field, so unmarshalling bypasses the
 * setters and marshalling skips any field left null. The root element subclass EjbJar inherits
 * this whole mapping, so changes to field names or annotations here affect both.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The ejb-jar.xml content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-jarType", propOrder = {"description", "displayName", "enterpriseBeans", "assemblyDescriptor", "ejbClientJar"})
public class EjbJarType {
    // Declared as java.lang.String explicitly, so this attribute is a plain Java string regardless
    // of any other type named String visible in this package.
    @XmlAttribute(name = "version")
    protected java.lang.String version;

    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "display-name")
    protected DescriptionGroupDisplayName displayName;

    @XmlElement(name = "enterprise-beans")
    protected EnterpriseBeansType enterpriseBeans;

    @XmlElement(name = "assembly-descriptor")
    protected AssemblyDescriptorType assemblyDescriptor;

    @XmlElement(name = "ejb-client-jar")
    protected PathType ejbClientJar;

    public java.lang.String getVersion() {
        return version;
    }

    public void setVersion(java.lang.String value) {
        this.version = value;
    }

    // The first call stores a new empty list, and later additions go straight into the field that
    // JAXB marshals.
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

    public EnterpriseBeansType getEnterpriseBeans() {
        return enterpriseBeans;
    }

    public void setEnterpriseBeans(EnterpriseBeansType value) {
        this.enterpriseBeans = value;
    }

    public AssemblyDescriptorType getAssemblyDescriptor() {
        return assemblyDescriptor;
    }

    public void setAssemblyDescriptor(AssemblyDescriptorType value) {
        this.assemblyDescriptor = value;
    }

    public PathType getEjbClientJar() {
        return ejbClientJar;
    }

    public void setEjbClientJar(PathType value) {
        this.ejbClientJar = value;
    }
}

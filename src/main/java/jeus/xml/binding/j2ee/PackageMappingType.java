/*
 * Binds a package-mapping, pairing a package-type value, typed as a fully qualified class value,
 * with the namespace URI it maps to; package-type is written before namespaceURI. Both fields are
 * plain get/set pairs with no checks.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A package-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "package-mappingType", propOrder = {"packageType", "namespaceURI"})
public class PackageMappingType {
    @XmlElement(name = "package-type")
    protected FullyQualifiedClassType packageType;

    @XmlElement(name = "namespaceURI")
    protected XsdAnyURIType namespaceURI;

    public FullyQualifiedClassType getPackageType() {
        return packageType;
    }

    public void setPackageType(FullyQualifiedClassType value) {
        this.packageType = value;
    }

    public XsdAnyURIType getNamespaceURI() {
        return namespaceURI;
    }

    public void setNamespaceURI(XsdAnyURIType value) {
        this.namespaceURI = value;
    }
}

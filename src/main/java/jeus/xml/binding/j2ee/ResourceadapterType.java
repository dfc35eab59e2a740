/*
 * Binds the resourceadapter element of ra.xml: the adapter class, its config properties, the
 * optional outbound and inbound sections, and security permissions, marshalled in that order. The
 * outbound section is an OutboundResourceadapterType. The two list fields are created on the first
 * get and returned live. Security permissions are held as plain java.lang.String values, and
 * SecurityPermissionType.Adapter converts each element to and from its string during marshalling
 * and unmarshalling.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The resourceadapter of ra.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceadapterType", propOrder = {"resourceadapterClass", "configProperty", "outboundResourceadapter", "inboundResourceadapter", "securityPermission"})
public class ResourceadapterType {
    @XmlElement(name = "resourceadapter-class")
    protected FullyQualifiedClassType resourceadapterClass;

    @XmlElement(name = "config-property")
    protected List<ConfigPropertyType> configProperty;

    @XmlElement(name = "outbound-resourceadapter")
    protected OutboundResourceadapterType outboundResourceadapter;

    @XmlElement(name = "inbound-resourceadapter")
    protected InboundResourceadapterType inboundResourceadapter;

    // With @XmlJavaTypeAdapter on a List field, JAXB applies the adapter to each item, so each
    // security-permission element passes through the adapter on its own.
    @XmlElement(name = "security-permission")
    @XmlJavaTypeAdapter(SecurityPermissionType.Adapter.class)
    protected List<java.lang.String> securityPermission;

    public FullyQualifiedClassType getResourceadapterClass() {
        return resourceadapterClass;
    }

    public void setResourceadapterClass(FullyQualifiedClassType value) {
        this.resourceadapterClass = value;
    }

    public List<ConfigPropertyType> getConfigProperty() {
        if (configProperty == null) {
            configProperty = new ArrayList<ConfigPropertyType>();
        }
        return configProperty;
    }

    public OutboundResourceadapterType getOutboundResourceadapter() {
        return outboundResourceadapter;
    }

    public void setOutboundResourceadapter(OutboundResourceadapterType value) {
        this.outboundResourceadapter = value;
    }

    public InboundResourceadapterType getInboundResourceadapter() {
        return inboundResourceadapter;
    }

    public void setInboundResourceadapter(InboundResourceadapterType value) {
        this.inboundResourceadapter = value;
    }

    /**
     * The security-permission-spec of each security-permission.
     */
    public List<java.lang.String> getSecurityPermission() {
        // Created on the first call and returned live. Strings added here go through the adapter
        // only when the object is marshalled.
        if (securityPermission == null) {
            securityPermission = new ArrayList<java.lang.String>();
        }
        return securityPermission;
    }
}

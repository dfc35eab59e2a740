package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * A security-permission of a resource adapter. The resource adapter hands out only the
 * security-permission-spec of each, through the Adapter below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-permissionType", propOrder = {"securityPermissionSpec"})
public class SecurityPermissionType {
    @XmlElement(name = "security-permission-spec")
    protected java.lang.String securityPermissionSpec;

    public java.lang.String getSecurityPermissionSpec() {
        return securityPermissionSpec;
    }

    public void setSecurityPermissionSpec(java.lang.String value) {
        this.securityPermissionSpec = value;
    }

    /**
     * Maps a security-permission element to its spec text and back.
     */
    public static class Adapter extends XmlAdapter<SecurityPermissionType, java.lang.String> {
        public java.lang.String unmarshal(SecurityPermissionType v) {
            return v == null ? null : v.getSecurityPermissionSpec();
        }

        public SecurityPermissionType marshal(java.lang.String v) {
            SecurityPermissionType type = new SecurityPermissionType();
            type.setSecurityPermissionSpec(v);
            return type;
        }
    }
}

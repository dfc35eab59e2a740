/*
 * Binds a run-as element under JAXB field access: propOrder writes the description entries before
 * role-name. Descriptions can only be added through the lazily created list from getDescription,
 * since there is no setter for them.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The run-as role of a servlet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "run-asType", propOrder = {"description", "roleName"})
public class RunAsType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    // JAXB reads this field directly, and a null value leaves the role-name element out when
    // marshalling.
    @XmlElement(name = "role-name")
    protected RoleNameType roleName;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public RoleNameType getRoleName() {
        return roleName;
    }

    public void setRoleName(RoleNameType value) {
        this.roleName = value;
    }
}

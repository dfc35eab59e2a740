package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The assembly-descriptor of ejb-jar.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "assembly-descriptorType", propOrder = {"securityRole", "containerTransaction"})
public class AssemblyDescriptorType {
    @XmlElement(name = "security-role")
    protected List<SecurityRoleType> securityRole;

    @XmlElement(name = "container-transaction")
    protected List<ContainerTransactionType> containerTransaction;

    public List<SecurityRoleType> getSecurityRole() {
        if (securityRole == null) {
            securityRole = new ArrayList<SecurityRoleType>();
        }
        return securityRole;
    }

    public List<ContainerTransactionType> getContainerTransaction() {
        if (containerTransaction == null) {
            containerTransaction = new ArrayList<ContainerTransactionType>();
        }
        return containerTransaction;
    }
}

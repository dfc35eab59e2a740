/*
 * JAXB binding of the assembly-descriptor in ejb-jar.xml, with security roles, method permissions,
 * container transactions and an exclude list; ModulePair.getContainerTransaction reads the
 * transaction list from here.
 */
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
@XmlType(name = "assembly-descriptorType", propOrder = {"securityRole", "methodPermission", "containerTransaction", "excludeList"})
public class AssemblyDescriptorType {
    @XmlElement(name = "security-role")
    protected List<SecurityRoleType> securityRole;

    @XmlElement(name = "method-permission")
    protected List<MethodPermissionType> methodPermission;

    @XmlElement(name = "container-transaction")
    protected List<ContainerTransactionType> containerTransaction;

    // The only child that is not a list; it has no setter, so only unmarshalling sets it, and it
    // is null when the element is absent.
    @XmlElement(name = "exclude-list")
    protected ExcludeListType excludeList;

    public List<SecurityRoleType> getSecurityRole() {
        if (securityRole == null) {
            securityRole = new ArrayList<SecurityRoleType>();
        }
        return securityRole;
    }

    public List<ContainerTransactionType> getContainerTransaction() {
        // Never returns null: an empty list is created and kept on the first call, so ModulePair
        // gets an empty list when the descriptor declares no container-transaction.
        if (containerTransaction == null) {
            containerTransaction = new ArrayList<ContainerTransactionType>();
        }
        return containerTransaction;
    }

    public List<MethodPermissionType> getMethodPermission() {
        if (methodPermission == null) {
            methodPermission = new ArrayList<MethodPermissionType>();
        }
        return methodPermission;
    }

    public ExcludeListType getExcludeList() {
        return excludeList;
    }
}

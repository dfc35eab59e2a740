/*
 * Bundles security roles, method permissions, container transactions and an exclude list. Every
 * field starts null and stays null until its setter runs. Each setter stores the given reference
 * as is, so the getters hand back the caller's own arrays and object.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class AssemblyDescriptor implements Serializable {
    private SecurityRole[] securityRoles = null;
    private MethodPermission[] methodPermission = null;
    private ContainerTransaction[] containerTransactions = null;
    private ExcludeList excList = null;

    public AssemblyDescriptor() {
    }

    public void setSecurityRoles(SecurityRole[] paramSecurityRoles) {
        securityRoles = paramSecurityRoles;
    }

    public void setMethodPermission(MethodPermission[] paramMethodPermission) {
        methodPermission = paramMethodPermission;
    }

    /**
     * The singular method name pairs with getContainerTransaction; both carry the whole array.
     */
    public void setContainerTransaction(ContainerTransaction[] paramContainerTransaction) {
        containerTransactions = paramContainerTransaction;
    }

    public SecurityRole[] getSecurityRoles() {
        return securityRoles;
    }

    public MethodPermission[] getMethodPermission() {
        return methodPermission;
    }

    public ContainerTransaction[] getContainerTransaction() {
        return containerTransactions;
    }

    public ExcludeList getExcludeList() {
        return excList;
    }

    public void setExcludeList(ExcludeList val) {
        excList = val;
    }

}

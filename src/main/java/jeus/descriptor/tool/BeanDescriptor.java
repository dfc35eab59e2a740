/*
 * Holds the deployment settings of one bean: its name, its interface and class names, a security
 * identity, and arrays of environment entries, remote and local EJB references, security role
 * references, and resource and resource-environment references. Each setter stores the given
 * reference and each getter returns it, with no validation or copying. Every field is null until
 * it is set. toString reports the bean name, so displays label the bean by it.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class BeanDescriptor extends Descriptor implements Serializable {
    private String ejbName = null;
    private String homeInterface = null;
    private String remoteInterface = null;
    private String localHome = null;
    private String local = null;
    private String ejbClass = null;
    private EnvironEntry[] environs = null;
    private EJBReference[] ejbRefs = null;
    /**
     * ejbRefs and ejbLocalRefs share the EJBReference type; only the setter used decides which
     * array an entry belongs to.
     */
    private EJBReference[] ejbLocalRefs = null;
    private SecurityRoleReference[] securityRoleRefs = null;
    /**
     * A single object, unlike the reference arrays around it; it stays null until
     * setSecurityIdentity runs.
     */
    private SecurityIdentity securityIdentity = null;
    private ResourceReference[] resourceRefs = null;
    private ResourceEnvironReference[] resourceEnvRefs = null;

    public BeanDescriptor() {
    }

    public void setEJBName(String paramName) {
        ejbName = paramName;
    }

    public void setHomeInterface(String paramHome) {
        homeInterface = paramHome;
    }

    public void setRemoteInterface(String paramRemote) {
        remoteInterface = paramRemote;
    }

    public void setEJBClass(String paramEJBClass) {
        ejbClass = paramEJBClass;
    }

    /**
     * Local interface names are kept apart from homeInterface and remoteInterface, so setting one
     * leaves the others unchanged.
     */
    public void setLocalHomeInterface(String val) {
        localHome = val;
    }

    public void setLocalInterface(String val) {
        local = val;
    }

    public void setEnvironEntries(EnvironEntry[] paramEnvirons) {
        environs = paramEnvirons;
    }

    public void setEJBReferences(EJBReference[] paramEJBRefs) {
        ejbRefs = paramEJBRefs;
    }

    /**
     * Stores into ejbLocalRefs and leaves the array set by setEJBReferences untouched.
     */
    public void setEJBLocalReferences(EJBReference[] paramEJBLocalRefs) {
        ejbLocalRefs = paramEJBLocalRefs;
    }

    public void setSecurityRoleReferences(SecurityRoleReference[] paramRoleRefs) {
        securityRoleRefs = paramRoleRefs;
    }

    public void setSecurityIdentity(SecurityIdentity securityIdentity) {
        this.securityIdentity = securityIdentity;
    }

    public void setResourceReferences(ResourceReference[] paramResourceRefs) {
        resourceRefs = paramResourceRefs;
    }

    public void setResourceEnvironReferences(ResourceEnvironReference resourceEnvRefs[]) {
        this.resourceEnvRefs = resourceEnvRefs;
    }


    public String getEJBName() {
        return ejbName;
    }

    public String getHomeInterface() {
        return homeInterface;
    }

    public String getRemoteInterface() {
        return remoteInterface;
    }

    public String getEJBClass() {
        return ejbClass;
    }

    public String getLocalHomeInterface() {
        return localHome;
    }

    public String getLocalInterface() {
        return local;
    }

    public EnvironEntry[] getEnvironEntries() {
        return environs;
    }

    public EJBReference[] getEJBReferences() {
        return ejbRefs;
    }

    public EJBReference[] getEJBLocalReferences() {
        return ejbLocalRefs;
    }

    public SecurityRoleReference[] getSecurityRoleReferences() {
        return securityRoleRefs;
    }

    public SecurityIdentity getSecurityIdentity() {
        return securityIdentity;
    }

    public ResourceReference[] getResourceReferences() {
        return resourceRefs;
    }

    /**
     * Returns the array stored by setResourceEnvironReferences, or null if none was set.
     */
    public ResourceEnvironReference[] getResourceEnvrionReferences() {
        return resourceEnvRefs;
    }

    /**
     * Returns null when no EJB name has been set. String concatenation then shows null, and
     * calling a method on the result throws NullPointerException.
     */
    public String toString() {
        return ejbName;
    }
}

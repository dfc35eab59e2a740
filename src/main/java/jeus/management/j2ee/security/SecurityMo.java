/*
 * Wraps a SecurityInstaller as the JMX managed object for the security service and keeps the
 * ObjectNames of its SecurityDomain child MBeans. addChild and removeChild act only on children
 * whose JEUS type is SecurityDomain; other types are ignored. Adding and removing a domain by name
 * is left to the installer. getCurrentDomain reads the current Domain's own managed object and
 * returns its object name. The permission name is the parent's permission name with .security
 * appended.
 */
package jeus.management.j2ee.security;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.Domain;
import jeus.security.spi.SecurityInstaller;

public class SecurityMo extends J2EEManagedObjectSupport implements SecurityMoMBean {

    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "SecurityService";

    protected static final String[] parentKeyMap = {"JeusManager"};

    private SecurityInstaller target;

    private Vector securityDomains = new Vector();

    public SecurityMo(ObjectName parent, Object target) {
        super(parent);
        this.target = (SecurityInstaller) target;
    }

    public Stats getstats() {
        return null;
    }

    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent,
                                                Object target) throws InstanceAlreadyExistsException {
        SecurityMo object = new SecurityMo(parent, target);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    public void addChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        // Only SecurityDomain children are recorded and passed on to super.addChild; any other
        // type is ignored.
        if (lType.equals(SecurityDomainMo.JEUS_TYPE)) {
            securityDomains.add(pChild);
            super.addChild(pChild);
        }
    }

    public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if (lType.equals(SecurityDomainMo.JEUS_TYPE)) {
            // Only the first equal ObjectName is removed from the list.
            securityDomains.remove(pChild);
            super.removeChild(pChild);
        }
    }

    public String[] getSecurityDomains() throws Exception {
        return JMXUtility.getAsStringArray(securityDomains);
    }

    public String getCurrentDomain() throws Exception {

        // The current domain comes from a static lookup rather than from target. If that lookup
        // returns null, or the domain's securityDomainMo is null, the next line throws
        // NullPointerException.
        Domain domain = Domain.getCurrentDomain();
        return domain.securityDomainMo.getobjectName();
    }

    public String addSecurityDomain(String name) throws Exception {
        // Returns whatever string the installer gives back for the new domain.
        return target.addDomain(name);
    }

    public void removeSecurityDomain(String name) throws Exception {
        target.removeDomain(name);
    }

    protected String initPermissionName() {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        // For example, a parent permission name of P gives P.security.
        return parent.getPermissionName() + ".security";
    }

    protected void makePermissions() {
        super.makePermissions();
    }
}

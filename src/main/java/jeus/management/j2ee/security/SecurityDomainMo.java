/*
 * Represents one security Domain as a JMX managed object and keeps the ObjectNames of its policy
 * and subject child MBeans in two separate lists. addChild and removeChild sort each child by its
 * JEUS type, SecurityPolicy or SecuritySubject. Only children of those two types reach the
 * inherited child handling; any other child is ignored. The getters turn each list into a string
 * array. The permission name is the parent's permission name, a dot, and the domain name.
 */
package jeus.management.j2ee.security;

import java.security.Permission;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.Domain;

public class SecurityDomainMo extends J2EEManagedObjectSupport implements SecurityDomainMoMBean {

    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "SecurityDomain";

    protected static final String[] parentKeyMap = {"JeusManager"};

    private Domain target;
    private Permission domainPermission;

    /**
     * Child ObjectNames are kept in the order they were added, and nothing stops the same name
     * from being added twice.
     */
    private Vector policys = new Vector();
    private Vector subjects = new Vector();

    public SecurityDomainMo(ObjectName parent, Object target) {
        super(parent);
        this.target = (Domain) target;
    }

    public Stats getstats() {
        return null;
    }

    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        SecurityDomainMo object = new SecurityDomainMo(parent, target);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    public void addChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        // A child of any other type is dropped without notice and is not passed to super.addChild
        // either.
        if (lType.equals(PolicyMo.JEUS_TYPE)) {
            policys.add(pChild);
            super.addChild(pChild);
        } else if (lType.equals(SubjectMo.JEUS_TYPE)) {
            subjects.add(pChild);
            super.addChild(pChild);
        }
    }

    public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);

        if (lType.equals(PolicyMo.JEUS_TYPE)) {
            // Vector.remove takes out only the first equal ObjectName, and super.removeChild runs
            // even if the name was never in the list.
            policys.remove(pChild);
            super.removeChild(pChild);
        } else if (lType.equals(SubjectMo.JEUS_TYPE)) {
            subjects.remove(pChild);
            super.removeChild(pChild);
        }
    }

    public String[] getPolicys() throws Exception {
        return JMXUtility.getAsStringArray(policys);
    }

    public String[] getSubjects() throws Exception {
        return JMXUtility.getAsStringArray(subjects);
    }

    public String getDomainName() throws Exception {
        return target.getName();
    }

    protected String initPermissionName() {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        // For example, a parent permission name of P and a domain named D give P.D.
        return parent.getPermissionName() + "." + target.getName();
    }

    protected void makePermissions() {
        super.makePermissions();
    }
}

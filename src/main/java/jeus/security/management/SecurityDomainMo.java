/*
 * Managed bean for one security Domain that tracks the ObjectNames of its policy and subject child
 * beans. addChild and removeChild sort children by JEUS type into two lists and forward only those
 * two types to the superclass. The getters return the lists as string arrays after checking the
 * securityDomainControl permission built in makePermissions.
 */
package jeus.security.management;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.Domain;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;

public class SecurityDomainMo extends J2EEManagedObjectSupport implements SecurityDomainMoMBean {
  private Domain target;

  private ResourcePermission securityDomainPermission;

  private Vector policys = new Vector(); // policy ObjectNames in domain

  private Vector subjects = new Vector(); // subject ObjectNames in domain

  public SecurityDomainMo(ObjectName pParentObj, Object pTarget) {
    super(pParentObj);
    target = (Domain) pTarget;
  }

  public Stats getstats() {
    return null;
  }

  public static J2EEManagedObject createMBean(String pMBeanName, ObjectName pParentObj, Object pTarget)
      throws InstanceAlreadyExistsException {
    SecurityDomainMo lObj = new SecurityDomainMo(pParentObj, pTarget);
    return lObj.createMBean(pMBeanName, "JeusService", pParentObj,
        SecurityDomainMoMBean.parentKeyMap, "SecurityDomain");
  }

  /**
   * Children of any type other than SecurityPolicy or SecuritySubject are ignored and are not
   * passed to the superclass.
   */
  public void addChild(ObjectName pChild) {
    String lType = JMXUtility.getJeusType(pChild);
    if (lType.equals("SecurityPolicy")) {
      policys.add(pChild);
      super.addChild(pChild);
    } else if (lType.equals("SecuritySubject")) {
      subjects.add(pChild);
      super.addChild(pChild);
    }
  }

  /**
   * Vector.remove drops only the first equal entry and leaves the list unchanged if the name is
   * absent, so a child added twice needs two removals.
   */
  public void removeChild(ObjectName pChild) {
    String lType = JMXUtility.getJeusType(pChild);
    if (lType.equals("SecurityPolicy")) {
      policys.remove(pChild);
      super.removeChild(pChild);
    } else if (lType.equals("SecuritySubject")) {
      subjects.remove(pChild);
      super.removeChild(pChild);
    }
  }

  public String[] getPolicys() throws Exception {
    SecurityCommonService.checkPermissionWithRuntimeException(securityDomainPermission);
    return JMXUtility.getAsStringArray(policys);
  }

  public String[] getSubjects() throws Exception {
    SecurityCommonService.checkPermissionWithRuntimeException(securityDomainPermission);
    return JMXUtility.getAsStringArray(subjects);
  }

  /**
   * Returns the wrapped Domain's name after the same permission check as the list getters.
   */
  public String getDomainName() throws Exception {
    SecurityCommonService.checkPermissionWithRuntimeException(securityDomainPermission);
    return target.getName();
  }

  /**
   * The parent's permission name, a dot and this domain's name, so each domain gets its own
   * permission.
   */
  protected String initPermissionName() {
    J2EEManagedObjectMBean lParent = JMXUtility.getProxy(mbs, parentObjectName,
        J2EEManagedObjectMBean.class, false);
    return lParent.getPermissionName() + "." + target.getName();
  }

  protected void makePermissions() {
    super.makePermissions();
    securityDomainPermission = PermissionMaker
        .makeResourcePermission(permissionName, "securityDomainControl");
  }

}

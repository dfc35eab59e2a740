/*
 * Top-level security service bean that records the ObjectNames of security domain beans and adds
 * or removes domains through the wrapped SecurityInstaller. Only children of type SecurityDomain
 * are recorded or passed to the superclass. Every public operation checks the securityControl
 * permission, which makePermissions builds from the parent's permission name plus .security.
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
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.PermissionMaker;

public class SecurityMo extends J2EEManagedObjectSupport implements SecurityMoMBean {

  private SecurityInstaller target;

  // Vector의 item 들은 domain ObjectName
  private Vector securityDomains = new Vector();

  private ResourcePermission securityPermission;

  public SecurityMo(ObjectName pParentObj, Object pTarget) {
    super(pParentObj);
    target = (SecurityInstaller) pTarget;
  }

  public Stats getstats() {
    return null;
  }

  public static J2EEManagedObject createMBean(String pMBeanName, ObjectName pParentObj, Object pTarget)
      throws InstanceAlreadyExistsException {
    SecurityMo lObj = new SecurityMo(pParentObj, pTarget);
    return lObj.createMBean(pMBeanName, "JeusService", pParentObj, SecurityMoMBean.parentKeyMap,
        "SecurityService");
  }

  /**
   * Children of any other type are dropped without notice.
   */
  public void addChild(ObjectName pChild) {
    String lType = JMXUtility.getJeusType(pChild);
    if (lType.equals(SecurityDomainMoMBean.JEUS_TYPE)) {
      securityDomains.add(pChild);
      super.addChild(pChild);
    }
  }

  /**
   * Vector.remove drops only the first equal ObjectName.
   */
  public void removeChild(ObjectName pChild) {
    String lType = JMXUtility.getJeusType(pChild);
    if (lType.equals(SecurityDomainMoMBean.JEUS_TYPE)) {
      securityDomains.remove(pChild);
      super.removeChild(pChild);
    }
  }

  public String[] getSecurityDomains() throws Exception {
    SecurityCommonService.checkPermissionWithRuntimeException(securityPermission);
    return JMXUtility.getAsStringArray(securityDomains);
  }

  /**
   * Reports whatever Domain.getCurrentDomain returns at call time, not a domain held by this bean.
   */
  public String getCurrentDomain() throws Exception {
    SecurityCommonService.checkPermissionWithRuntimeException(securityPermission);
    Domain domain = Domain.getCurrentDomain();
    return domain.getName();
  }

  /**
   * The installer creates the domain, and its returned string is passed back unchanged.
   */
  public String addSecurityDomain(String pDomain) throws Exception {
    SecurityCommonService.checkPermissionWithRuntimeException(securityPermission);
    return target.addDomain(pDomain);
  }

  /**
   * The installer removes the domain; the securityDomains list changes only when the matching
   * child bean goes through removeChild.
   */
  public void removeSecurityDomain(String pDomain) throws Exception {
    SecurityCommonService.checkPermissionWithRuntimeException(securityPermission);
    target.removeDomain(pDomain);
  }

  protected String initPermissionName() {
    J2EEManagedObjectMBean lParent = JMXUtility.getProxy(mbs, parentObjectName,
        J2EEManagedObjectMBean.class, false);
    return lParent.getPermissionName() + ".security";
  }

  protected void makePermissions() {
    super.makePermissions();
    securityPermission = PermissionMaker.makeResourcePermission(permissionName, "securityControl");
  }

}

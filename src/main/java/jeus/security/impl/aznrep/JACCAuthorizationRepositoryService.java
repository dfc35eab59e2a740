/*
 * Feeds authorization policies into the JACC provider instead of holding them itself. The first
 * doCreate installs a java.security.Policy provider and obtains a PolicyConfigurationFactory,
 * writing default class names into the system properties when they are unset. It may also load a
 * principal-to-role mapper; the factory and mapper are static and shared by every instance. Each
 * doCreate then reads policies.xml and passes each policy to doAddPolicy. doAddPolicy turns every
 * resource policy into a linked, committed PolicyConfiguration and refreshes the installed Policy.
 * Removal by policy object, listing ids and listing policies are not supported and throw
 * ServiceException.
 */
package jeus.security.impl.aznrep;

import java.io.File;
import java.security.Permission;
import java.security.Policy;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.management.ObjectName;
import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyConfigurationFactory;
import javax.security.jacc.PolicyContextException;

import jeus.security.base.PermissionMap;
import jeus.security.base.Role;
import jeus.security.base.ServiceException;
import jeus.security.impl.jacc.JACCDefaultPrincipalRoleMapper;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.NameAndPathUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class JACCAuthorizationRepositoryService extends AuthorizationRepositoryService {

  /**
   * The three default class names are used only when the matching system property is absent.
   */
  private static final String DEFAULT_JACC_POLICY_PROVIDER_CLASSNAME = "jeus.security.impl.jacc.JACCPolicyWrapper";

  private static final String DEFAULT_JACC_POLICY_CONFIGURATION_FACTORY_CLASSNAME = "jeus.security.impl.jacc.JACCPolicyConfigurationFactoryImpl";

  private static final String DEFAULT_JACC_PRINCIPAL_ROLE_MAPPER_CLASSNAME = "jeus.security.impl.jacc.JACCDefaultPrincipalRoleMapper";

  private static final String JACC_PRINCIPAL_ROLE_MAPPER_PROPERTY_KEY = "jeus.security.jacc.principalRoleMapper";

  /**
   * Static, so once the first doCreate sets it, later instances skip provider and factory setup
   * entirely.
   */
  private static PolicyConfigurationFactory thePolicyConfigurationFactory = null;

  /**
   * This can stay null when no mapper property is set and a non-default factory is in use;
   * doAddPolicy then skips role mapping.
   */
  private static JACCPrincipalRoleMapper thePrincipalRoleMapper = null;

  protected synchronized void doCreate() throws ServiceException {
    if (thePolicyConfigurationFactory == null) {
      try {
        String jaccPolicyProviderClassName = System.getProperty("javax.security.jacc.policy.provider");

        // The default is both written to the system property and used here, so later readers of
        // the property see the same provider.
        if (jaccPolicyProviderClassName == null) {
          System.setProperty("javax.security.jacc.policy.provider", DEFAULT_JACC_POLICY_PROVIDER_CLASSNAME);
          jaccPolicyProviderClassName = DEFAULT_JACC_POLICY_PROVIDER_CLASSNAME;
        }

        // The provider is created through its no-arg constructor and installed JVM-wide; a missing
        // class or a failed instantiation is wrapped in the ServiceException below.
        Policy thePolicy = (Policy) (Class.forName(jaccPolicyProviderClassName).newInstance());
        Policy.setPolicy(thePolicy);

        String jaccPolicyConfigurationFactoryClassName = null;
        jaccPolicyConfigurationFactoryClassName = System.getProperty("javax.security.jacc.PolicyConfigurationFactory.provider");

        if (jaccPolicyConfigurationFactoryClassName == null) {
          jaccPolicyConfigurationFactoryClassName = DEFAULT_JACC_POLICY_CONFIGURATION_FACTORY_CLASSNAME;
          System.setProperty("javax.security.jacc.PolicyConfigurationFactory.provider", DEFAULT_JACC_POLICY_CONFIGURATION_FACTORY_CLASSNAME);
        }
        // getPolicyConfigurationFactory reads the factory provider system property, so that
        // property must be set before this call.
        thePolicyConfigurationFactory = PolicyConfigurationFactory.getPolicyConfigurationFactory();

        if (thePrincipalRoleMapper == null) {
          String mapperClassname = System.getProperty(JACC_PRINCIPAL_ROLE_MAPPER_PROPERTY_KEY);

          // The default mapper is picked only when no mapper property is given and the factory is
          // the default one; a custom factory without the property leaves the mapper null.
          if (mapperClassname == null && jaccPolicyConfigurationFactoryClassName != null && jaccPolicyConfigurationFactoryClassName.equals(DEFAULT_JACC_POLICY_CONFIGURATION_FACTORY_CLASSNAME)) {
            mapperClassname = DEFAULT_JACC_PRINCIPAL_ROLE_MAPPER_CLASSNAME;
          }

          if (mapperClassname != null) {
            Class mapperClass = Class.forName(mapperClassname);
            thePrincipalRoleMapper = (JACCPrincipalRoleMapper) (mapperClass.newInstance());
          }
        }
      } catch (Exception e) {
        throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._32, this.getClass().getName()), e);
      }
    }

    // Resolution order is the "filename-policies" property, then <base>/<domain>/policies.xml. If
    // that file is missing, <base>/SYSTEM_DOMAIN/policies.xml is used, even when a filename was
    // given explicitly. If that file is missing too, doCreate returns with no policies loaded.
    String filename = getProperty("filename-policies");
    if (filename == null) {
      String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
      filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName()) + "policies.xml";
    }

    File theFile = new File(filename);

    try {
      if (!theFile.exists()) {
        String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
        filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator("SYSTEM_DOMAIN") + "policies.xml";
        theFile = new File(filename);

        if (!theFile.exists()) {
          return;
        }
      }

      XMLPoliciesConverter conv = new XMLPoliciesConverter();
      jeus.security.base.Policy[] policies = (jeus.security.base.Policy[]) conv.unmarshal(theFile);
      for (int i = 0; i < policies.length; i++) {
        // Each policy goes through doAddPolicy so its permissions reach the JACC provider.
        doAddPolicy(policies[i], false);
      }
    } catch (Exception e) {
      // Any failure here, including a parse error or a ServiceException from doAddPolicy, is
      // rewrapped with the file path.
      throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._29, theFile.getAbsolutePath()), e);
    }
  }

  protected void doDestroy() {
  }

  public void doRegisterMBean(ObjectName parent) {
  }

  /**
   * For each context id, the configuration is opened with remove set to false, which per JACC
   * keeps its existing statements. Excluded permissions are added first, then unchecked ones, then
   * checked permissions for each role. Owners that are not Role and entries that are not
   * Permission are skipped.
   */
  protected void doAddPolicy(jeus.security.base.Policy policy, boolean localAdd) throws ServiceException {
    try {
      Iterator rrIds = policy.getResourcePolicyIds().iterator();
      PolicyConfiguration prevPCfg = null, pCfg = null;
      Vector allPC = new Vector();
      while (rrIds.hasNext()) {
        String contextId = (String) rrIds.next();
        PermissionMap pm = policy.getResourcePolicy(contextId);
        pCfg = thePolicyConfigurationFactory.getPolicyConfiguration(contextId, false);
        this.addPermissions(pm.getExcludedPermissions().iterator(), pCfg, true);
        this.addPermissions(pm.getUncheckedPermissions().iterator(), pCfg, false);
        Iterator owners = pm.getCheckedPermissionOwners().iterator();
        if (owners != null) {
          while (owners.hasNext()) {
            Object owner = owners.next();
            if (owner != null && owner instanceof Role) {
              Role role = (Role) owner;
              Iterator permissions = pm.getCheckedPermissions(role).iterator();
              if (permissions != null) {
                while (permissions.hasNext()) {
                  Object candidate = permissions.next();
                  if (candidate != null && candidate instanceof Permission) {
                    Permission permission = (Permission) candidate;
                    pCfg.addToRole(role.getName(), permission);
                  }
                }
              }
            }
          }
        }
        // Each configuration is linked to the previous one, forming a chain: context ids A, B, C
        // give B linked to A and C linked to B.
        if (prevPCfg != null) {
          pCfg.linkConfiguration(prevPCfg);
        }
        prevPCfg = pCfg;
        allPC.add(pCfg);
        if (thePrincipalRoleMapper != null && pCfg != null) {
          // The policy's role policy is handed to the mapper once per context id.
          thePrincipalRoleMapper.addPrincipalRoleMapping(policy.getRolePolicy(), pCfg.getContextID());
        }
      }
      // Commits happen only after every context id has been configured and linked, and the refresh
      // then makes the installed Policy reload.
      Iterator iter = allPC.iterator();
      while (iter.hasNext()) {
        PolicyConfiguration pc = (PolicyConfiguration) iter.next();
        pc.commit();
      }
      Policy.getPolicy().refresh();
    } catch (Exception e) {
      throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._60), e);
    }
  }

  /**
   * Sends each Permission to the excluded or unchecked policy of pCfg depending on the flag; null
   * elements, non-Permission elements and a null iterator are ignored.
   */
  private void addPermissions(Iterator permissions, PolicyConfiguration pCfg, boolean excluded) throws Exception {
    if (permissions != null) {
      while (permissions.hasNext()) {
        Object element = permissions.next();
        if (element != null && element instanceof Permission) {
          Permission permission = (Permission) element;
          if (excluded) pCfg.addToExcludedPolicy(permission);
          else pCfg.addToUncheckedPolicy(permission);
        }
      }
    }
  }

  protected void doRemovePolicy(jeus.security.base.Policy policy, boolean localRemove) throws ServiceException {
    // Removal by Policy object always fails.
    throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._61));
  }

  /**
   * After checking that the context is in service, this builds a fresh Policy holding only the
   * principal-role mapping that JACCDefaultPrincipalRoleMapper holds for the context, with no
   * permissions.
   */
  protected jeus.security.base.Policy doGetPolicy(String contextId) throws ServiceException {
    try {
      if (!thePolicyConfigurationFactory.inService(contextId)) {
        throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._62, contextId));
      }
      jeus.security.base.Policy jeusPolicy = new jeus.security.base.Policy();
      PermissionMap principalRoleMap = JACCDefaultPrincipalRoleMapper.getPrincipalRoleMapping(contextId);
      if (principalRoleMap != null) {
        jeusPolicy.getRolePolicy().add(principalRoleMap);
      }
      return jeusPolicy;
    } catch (PolicyContextException e) {
      throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._63), e);
    }
  }

  /**
   * Listing policy ids always fails.
   */
  protected Set doGetPolicyIds() throws ServiceException {
    throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._64));
  }

  protected jeus.security.base.Policy[] doGetPoliciesAsArray() throws ServiceException, jeus.security.base.SecurityException {
    throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._65));
  }

  /**
   * Per JACC, passing true to getPolicyConfiguration removes every policy statement of the
   * context, and the refresh then lets the provider see the change.
   */
  protected void doRemovePolicy(String contextId, boolean localRemove) throws ServiceException {
    try {
      if (!thePolicyConfigurationFactory.inService(contextId)) {
        throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._66, contextId));
      }
      thePolicyConfigurationFactory.getPolicyConfiguration(contextId, true);
      Policy.getPolicy().refresh();
    } catch (Exception e) {
      throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._67), e);
    }
  }

  /**
   * Saving, refreshing and the two repository read/write methods do nothing here, and
   * readPoliciesInRepository returns null.
   */
  protected void doSave() throws ServiceException {
  }

  protected void refreshRepositryService() throws ServiceException {
  }

  public Object readPoliciesInRepository() throws ServiceException {
    return null;
  }

  public void writePoliciesToRepository(Object policies) throws ServiceException {
  }
}

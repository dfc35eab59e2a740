package jeus.security.impl.aznrep;

import java.io.File;

import jeus.security.base.Policy;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.NameAndPathUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

/*
 * Authorization repository backed by an XML policies.xml file, located in the
 * domain's security configuration directory, with the SYSTEM_DOMAIN file as
 * fallback.
 */
@Deprecated
public class FileRealmAuthorizationRepositoryService extends JeusDistributedMemoryAuthorizationRepositoryService {

  /*
   * The file containing the policies.
   */
  private File theFile;

  /**
   * Created in doCreate and reused by refreshWrite.
   */
  private XMLPoliciesConverter conv;

  /*
   * Create this service using information previously stored in the
   * configuration. If the service can not be initialized, a
   * ServiceException is thrown.
   */
  protected void doCreate() throws ServiceException, SecurityException {
    super.doCreate();

    // The property path wins. Otherwise <base>/<domain>/policies.xml is used. If that file is
    // missing, the SYSTEM_DOMAIN file is tried, and theFile may still not exist.
    String filename = getProperty("filename-policies");
    String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
    if (filename == null) {
      filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName()) + "policies.xml";
    }
    theFile = new File(filename);
    if (!theFile.exists()) {
      theFile = new File(baseDir + NameAndPathUtil.getPathWithEndingSeparator("SYSTEM_DOMAIN") + "policies.xml");
    }

    // Read call back.
    try {
      conv = new XMLPoliciesConverter();
      // In distributed environments, policies can be downloaded from remote
      // sites. Therefore, only read the file if you have not downloaded anything.
      if (policyManager.isEmpty()) {
        refreshRead();
      }
    } catch (Exception e) {
      throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._32, this.getClass().getName()), e);
    }
  }

  /**
   * Destroys this service.
   */
  protected void doDestroy() {
    super.doDestroy();
  }

  /**
   * These overrides only add synchronization on this instance, so adds and removes here run one at
   * a time. The superclass does the work.
   */
  protected synchronized void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, SecurityException {
    super.doAddPolicy(policy, localAdd);
  }

  protected synchronized void doRemovePolicy(Policy policy, boolean localRemove) throws ServiceException, SecurityException {
    super.doRemovePolicy(policy, localRemove);
  }

  protected synchronized void doRemovePolicy(String contextId, boolean localRemove) throws ServiceException, SecurityException {
    super.doRemovePolicy(contextId, localRemove);
  }

  /**
   * Write call back.
   *
   * @throws ServiceException
   *            When the update of the policies fails.
   */
  protected void doSave() throws ServiceException {
    refreshWrite();
  }

  private void refreshWrite() throws ServiceException {
    // A missing file is never created. Saving does nothing unless the file already exists.
    if (theFile != null && theFile.exists()) {
      try {
        // Only the master can write policies to the file.
        if (!SecurityInstaller.getEnvironment().master) {
          return;
        }
        Policy p;
        try {
          p = policyManager.getPolicy("default");
          if (p != null) {
            // Only the default policy is written to the file.
            conv.marshal(new Policy[]{p}, theFile);
          }
        } catch (PolicyNotExistsException f) {
        }
        return;
      } catch (Exception e) {
        throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e);
      }
    }
  }

  /*
   * Reads the policy repository from the file.
   */
  private void refreshRead() throws ServiceException {
    // A missing file is only logged here, and the repository starts empty. Any failure of the read
    // below is wrapped in a ServiceException.
    if ((theFile == null) || (!theFile.exists())) {
      if (LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL)) {
        LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL, JeusMessage_Security._46);
      }
      return;
    }
    try {
      // Cleared before unmarshalling, so if the read fails the repository is left empty.
      policyManager.clear();
      Policy[] policies = (Policy[]) conv.unmarshal(theFile);
      policyManager.addPoliciesFromArray(policies);
    } catch (Exception e) {
      throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._29, theFile.getAbsolutePath()), e);
    }
  }
}

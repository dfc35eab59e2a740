/*
 * Builds a DBSubjectsConverter from the inherited database settings, decrypting the stored
 * password first, after the parent's doCreate has run. With an update option of 2 and an empty
 * subject container, the subjects are read right away. Any failure, including decryption, is
 * rethrown as a ServiceException naming this class.
 */
package jeus.security.impl.atnrep;

import jeus.security.base.ServiceException;
import jeus.security.util.EncryptionUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * 캐시로써 사용자 인증 정보를 담고 있는 AuthRepos service이다.
 */
public class DBPersistedDistributedAuthenticationRepositoryService extends
    DBPersistedDistributedMemoryAuthenticationRepositoryService {
  protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
    super.doCreate();

    try {
      this.conv =
          new DBSubjectsConverter(getDomain().getName(), vendor, driver, url, username,
              EncryptionUtil.decryptPassword(password));
      if (updateOption == 2
          && this.subjectContainer.isSubjectEmpty()) {
        refreshRead();
      }
    }
    catch (Exception e) {
      throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
          JeusMessage_Security_Exception._32, this.getClass().getName()), e);
    }
  }
}

/*
 * Builds a DBAccountConverter that reads and writes user, group and membership rows, using the
 * inherited connection settings with the password decrypted. After the parent's doCreate has run,
 * an update option of 2 with no subjects held loads the repository at once. Any failure becomes a
 * ServiceException naming this class.
 */
package jeus.security.impl.atnrep;

import jeus.security.base.ServiceException;
import jeus.security.util.EncryptionUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class DBAccountPersistedDistributedAuthenticationRepositoryService extends
    DBPersistedDistributedMemoryAuthenticationRepositoryService {
  protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
    super.doCreate();

    try {
      this.conv =
          new DBAccountConverter(getDomain().getName(), vendor, driver, url, username,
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

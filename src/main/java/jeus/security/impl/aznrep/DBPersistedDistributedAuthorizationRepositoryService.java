/*
 * Database-backed repository that completes its parent's setup by building a DBPoliciesConverter
 * from the parent's connection settings with the decrypted password. When updateOption is 2, it
 * preloads every policy into an empty container.
 */
package jeus.security.impl.aznrep;

import jeus.security.base.ServiceException;
import jeus.security.util.EncryptionUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class DBPersistedDistributedAuthorizationRepositoryService extends DBPersistedDistributedMemoryAuthorizationRepositoryService {
    protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
        super.doCreate();

        try {
                // conv is assigned only here, so the parent's database reads and writes need this
                // creation step to have finished.
                conv = new DBPoliciesConverter(getDomain().getName(), vendor, driver, url, username, EncryptionUtil.decryptPassword(password));

                    if (updateOption == 2 && policyContainer.isEmpty())
                    refreshRead();
        } catch (Exception e) {
    		throw new ServiceException(ErrorMsgManager
    			.getErrorStringMessage(JeusMessage_Security_Exception._32,
    					getClass().getName()), e);
    	}
    }
}

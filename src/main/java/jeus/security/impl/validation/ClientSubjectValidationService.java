/*
 * Hands every validity check to the server as a network message with opcode 15. The current
 * thread's subject is the sender, and the checked subject is the only argument. No value comes
 * back from sendMessage, so a rejected subject can only show up as an exception thrown by that
 * call.
 */
package jeus.security.impl.validation;

import java.io.Serializable;

import jeus.security.base.ClientService;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.SubjectValidationService;
import jeus.security.util.SecurityNetUtil;

/**
 * Has the server check the validity of subjects (lock out, expiry).
 */
public class ClientSubjectValidationService extends SubjectValidationService implements ClientService {
    protected void doCheckValidity(Subject subject) throws ServiceException, SecurityException {
        SecurityNetUtil.sendMessage(new NetworkMessage((byte) 15, SecurityCommonService.getCurrentSubject(),
                new Serializable[]{subject}), null);
    }

    /**
     * Nothing is cached on the client, so there is nothing to remove.
     */
    public void removeCache(String node) {
    }

    protected void doCreate() {
    }

    protected void doDestroy() {
    }
}

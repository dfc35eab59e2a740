/*
 * Passes each authorization check to the server as a network message and keeps no local state, so
 * its cache and life-cycle hooks do nothing.
 */
package jeus.security.impl.azn;

import java.io.Serializable;
import java.security.Permission;

import jeus.security.base.ClientService;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthorizationService;
import jeus.security.util.SecurityNetUtil;

/**
 * Has the server decide permissions.
 */
public class ClientAuthorizationService extends AuthorizationService implements ClientService {
    protected void doAuthorize(String contextId, Permission permission, Subject subject) throws ServiceException, SecurityException {
        // Nothing is returned, so a denial can reach the caller only as an exception from
        // sendMessage. The message carries the calling subject as well as the checked one.
        SecurityNetUtil.sendMessage(new NetworkMessage((byte) 7, SecurityCommonService.getCurrentSubject(),
                new Serializable[]{contextId, permission, subject}), null);
    }

    public void removeCache(String node) {
    }

    protected void doCreate() {
    }

    protected void doDestroy() {
    }
}

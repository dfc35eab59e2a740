/*
 * Authenticates subjects by sending them to the security server through SecurityNetUtil instead of
 * checking them locally. doAuthenticate wraps the subject in a NetworkMessage, with the current
 * subject as sender, and returns the Subject the server sends back. The class keeps no state, so
 * its cache, create and destroy hooks do nothing.
 */
package jeus.security.impl.atn;

import java.io.Serializable;

import jeus.security.base.ClientService;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationService;
import jeus.security.util.SecurityNetUtil;

/**
 * Has the server authenticate subjects.
 */
public class ClientAuthenticationService extends AuthenticationService implements ClientService {
    protected Subject doAuthenticate(Subject subject, boolean trusted) throws ServiceException, SecurityException {
        return (Subject) SecurityNetUtil.sendMessage(new NetworkMessage((byte) 1, SecurityCommonService.getCurrentSubject(),
                new Serializable[]{subject}), null);
    }

    public void removeCache(String node) {
    }

    protected void doCreate() {
    }

    protected void doDestroy() {
    }
}

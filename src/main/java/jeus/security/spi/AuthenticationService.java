package jeus.security.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.security.base.Domain;
import jeus.security.base.Event;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

/**
 * Authenticates subjects: finds the subject of the repository the given one names and checks that
 * the given credentials prove it.
 */
public abstract class AuthenticationService extends Service {
    public final Class getType() {
        return AuthenticationService.class;
    }

    /**
     * Returns the authenticated subject, as the repository holds it. A trusted subject is not
     * asked for proof.
     */
    protected abstract Subject doAuthenticate(Subject subject, boolean trusted) throws ServiceException, SecurityException;

    public static Subject authenticate(Subject subject) throws ServiceException, SecurityException {
        return authenticate(subject, false);
    }

    /**
     * Authenticates the subject in its domain. A failure is also handed to the event handling
     * services as a "security.authentication.failed" event.
     */
    public static Subject authenticate(Subject subject, boolean trusted) throws ServiceException, SecurityException {
        String domainName = subject == null ? Domain.getCurrentDomain().getName() : subject.getDomainName();
        Domain.setCurrentDomain(domainName);
        try {
            AuthenticationService s = (AuthenticationService) Domain.getCurrentDomain().getOneService(AuthenticationService.class);
            return s.doAuthenticate(subject, trusted);
        } catch (SecurityException e) {
            Event event = new Event("security.authentication.failed", Event.WARNING, domainName);
            event.put("subject", subject);
            event.put("message", e.getMessage());
            EventHandlingService.handleEvent(event);
            throw e;
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    /** The subjects peers (by host and base port) authenticated as, while they stay connected. */
    private static final Map<String, Subject> authenticatedInfos = new ConcurrentHashMap<String, Subject>();

    private static String peer(String host, int basePort) {
        return host + ":" + basePort;
    }

    /** Remembers that the peer authenticated as the subject. */
    public static void addAuthenticatedInfo(String host, int basePort, Subject subject) {
        authenticatedInfos.put(peer(host, basePort), subject);
    }

    /** The subject the peer authenticated as, null if it has not (or its connection closed). */
    public static Subject getAuthenticatedInfo(String host, int basePort) {
        return authenticatedInfos.get(peer(host, basePort));
    }

    /** Forgets the authentication of the peer: its next connection must authenticate again. */
    public static void removeAuthenticatedInfo(String host, int basePort) {
        authenticatedInfos.remove(peer(host, basePort));
    }
}

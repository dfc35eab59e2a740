package jeus.security.spi;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import jeus.security.base.Domain;
import jeus.security.base.Event;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;

/**
 * Handles security events: writes an audit log, locks out subjects, ...
 */
public abstract class EventHandlingService extends Service {
    public final Class getType() {
        return EventHandlingService.class;
    }

    protected abstract boolean doHandlesEvent(Event event);

    protected abstract void doHandleEvent(Event event);

    /**
     * Hands the event to every service of its domain and of the shared domain that wants it.
     * Nothing happens while no security system is installed.
     */
    public static void handleEvent(Event event) {
        if (!SecurityInstaller.isSecurityInstalled()) {
            return;
        }
        Set services = new LinkedHashSet();
        try {
            services.addAll(Domain.getDomain(event.getDomain()).getServices(EventHandlingService.class));
        } catch (ServiceException e) {
            // an event of no domain goes to the shared services alone
        }
        services.addAll(Domain.SHARED_DOMAIN.getServices(EventHandlingService.class));
        for (Iterator iter = services.iterator(); iter.hasNext();) {
            EventHandlingService s = (EventHandlingService) iter.next();
            if (s.isCreated() && s.doHandlesEvent(event)) {
                s.doHandleEvent(event);
            }
        }
    }
}

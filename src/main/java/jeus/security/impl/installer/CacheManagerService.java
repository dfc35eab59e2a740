/*
 * Runs a daemon timer whose tasks tell every ClientService of every domain, and of the shared
 * domain, to drop its cache for this server node. The timer exists only when the domain has cache
 * info with a positive timeout; doCreate starts it and doDestroy stops it. clearCaches can also be
 * called directly.
 */
package jeus.security.impl.installer;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import jeus.security.base.ClientService;
import jeus.security.base.Domain;
import jeus.security.base.Service;
import jeus.security.resource.CacheInfo;
import jeus.security.spi.SecurityInstaller;

/**
 * Lets what the client services cache from the security server time out: after each cache time
 * out of the domain the caches of the server are dropped.
 */
public class CacheManagerService extends Service {
    /**
     * Stays null when no timeout is configured; doDestroy relies on that to know whether there is
     * anything to cancel.
     */
    private Timer timer;

    public Class getType() {
        return CacheManagerService.class;
    }

    protected void doCreate() {
        CacheInfo info = getDomain() == null ? null : getDomain().getCacheInfo();
        // With no domain, no cache info, or a timeout of zero or less, no timer is started and
        // caches are never cleared by this service.
        if (info == null || info.getTimeout() <= 0) {
            return;
        }
        // A daemon thread does not keep the JVM alive at shutdown, even if doDestroy is never
        // called.
        timer = new Timer("jeus.security.CacheManager", true);
        // The first run comes one timeout after creation and then once per timeout; Timer counts
        // in milliseconds, so a timeout of 60000 clears the caches every minute.
        timer.schedule(new TimerTask() {
            public void run() {
                clearCaches();
            }
        }, info.getTimeout(), info.getTimeout());
    }

    /** Drops what every client service caches from the server. */
    public void clearCaches() {
        if (SecurityInstaller.getEnvironment() == null) {
            return;
        }
        // The node key is "host:port" of the local environment; it must match the key under which
        // the client services stored their caches, or nothing is removed.
        String node = SecurityInstaller.getEnvironment().localHostName + ":" + SecurityInstaller.getEnvironment().baseSecurityPort;
        // Works on a copy, so adding the shared domain does not change the collection that Domain
        // returns.
        java.util.List domains = new java.util.ArrayList(Domain.getDomains());
        domains.add(Domain.SHARED_DOMAIN);
        for (Iterator d = domains.iterator(); d.hasNext();) {
            for (Iterator s = ((Domain) d.next()).getServices().iterator(); s.hasNext();) {
                Object service = s.next();
                if (service instanceof ClientService) {
                    ((ClientService) service).removeCache(node);
                }
            }
        }
    }

    protected void doDestroy() {
        if (timer != null) {
            // Cancel stops later runs, but a run already in progress is allowed to finish.
            timer.cancel();
            timer = null;
        }
    }
}

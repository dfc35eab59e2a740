/*
 * Builds and runs a central session server from a descriptor. It creates one SessionManagerImpl
 * per configured manager, a Timer thread that repeatedly has each manager check its sessions, and
 * a SessionServerAcceptor for connections. The managers live in a static Hashtable shared by every
 * instance and by the static lookups. The expected sequence is to construct, then export to start
 * the acceptor, managers and timer, then unexport to stop them and empty the table.
 */
package jeus.sessionserver.central;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.management.j2ee.statistics.Stats;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.server.service.SessionServerStatsImpl;
import jeus.sessionserver.central.network.SessionServerAcceptor;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusPort;
import jeus.util.Runner;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session0;

public class CentralSessionServer
{
    private static final JeusLogger logger = 
        (JeusLogger) JeusLogger.getLogger("jeus.session");

    /**
     * Being static, the table outlives any instance until unexport clears it, and it is handed by
     * reference to Timer and to callers of getSessionMans.
     */
    private static Hashtable sessionMans = new Hashtable();
    private Timer timer;
    private SessionServerAcceptor acceptor;

    private int vitualPort;

    public CentralSessionServer(SessionServerDescriptor desc)
        throws SessionServerException
    {
        Vector list = desc.getSessionManagerDescs();
        Enumeration e = list.elements();
        while (e.hasMoreElements()) {
            SessionManagerDescriptor sdesc = (SessionManagerDescriptor)e.nextElement();
            // A manager whose name is already in the table, whether from this descriptor or an
            // earlier instance, is logged and skipped, so the first one wins.
            if (sessionMans.containsKey(sdesc.getName()))  {
                if (logger.isLoggable(JeusMessage_Session0._1014_LEVEL)) {
                    logger.log(JeusMessage_Session0._1014_LEVEL, JeusMessage_Session0._1014, sdesc.getName());
                }
                continue;
            }
            sessionMans.put(sdesc.getName(),
                new SessionManagerImpl(sdesc, 
                                       (int)desc.getConnectTimeout(),
                                       (int)desc.getReadTimeout()));
        }
        // Timer receives the same table object, not a copy.
        timer = new Timer(sessionMans, desc.getResolution());

        vitualPort = desc.getPort();
        acceptor = new SessionServerAcceptor(desc.getPoolMin(),
                                             desc.getPoolMax(),
                                             desc.getPoolPeriod(),
                                             desc.isUseNio(),
                                             (int)desc.getConnectTimeout(),
                                             (int)desc.getReadTimeout());
    }


    /**
     * Both license checks throw inside the try, so a failed check also surfaces wrapped in a
     * SessionServerException with message _1016. timer.start() can succeed only once, since a
     * Thread cannot be started twice.
     */
    public void export(String hostAddr, J2EEManagedObject parent)
        throws SessionServerException
    {
        try {
            // Requires SESSIONSERVER and at least one of BASEPLUS, SKYMAIL or DEVELOPER; failing
            // either check throws the same message.
            if (!Runner.check(Runner.SESSIONSERVER)) {
                throw new SessionServerException(ErrorMsgManager.getLocalizedString(JeusMessage_Session0._1333));
            }
            else if (!Runner.check(Runner.BASEPLUS) && !Runner.check(Runner.SKYMAIL) && !Runner.check(Runner.DEVELOPER)) {
                throw new SessionServerException(ErrorMsgManager.getLocalizedString(JeusMessage_Session0._1333));
            }
            acceptor.init(hostAddr, vitualPort, parent);

            Enumeration e = sessionMans.elements();
            // Each manager is exported with the host, a ":" and JeusPort.JeusBase, not with the
            // acceptor's port.
            while (e.hasMoreElements()) {
                ((SessionManager)e.nextElement()).export(hostAddr + ":" + JeusPort.JeusBase, parent);
            }
            timer.start();

            if (logger.isLoggable(JeusMessage_Session0._1015_LEVEL)) {
                logger.log(JeusMessage_Session0._1015_LEVEL, JeusMessage_Session0._1015);
            }
        }
        catch (Throwable ex) {
            throw new SessionServerException(JeusMessage_Session0._1016, ex);
        }
    }


    /**
     * Signals the timer to stop first. A manager that fails to unexport is logged and the rest
     * still proceed, and the table is cleared only after the acceptor is destroyed.
     */
    public void unexport()
    {
        try {
            timer.unexport();
            Enumeration e = sessionMans.elements();
            while (e.hasMoreElements()) {
                try {
                    ((SessionManager)e.nextElement()).unexport();
                }
                catch (Throwable ex) {
                    if (logger.isLoggable(JeusMessage_Session0._1017_LEVEL))
                        logger.log(JeusMessage_Session0._1017_LEVEL, JeusMessage_Session0._1017, ex);
                }
            }
            acceptor.destroy();
            sessionMans.clear();
        }
        catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_Session0._1018_LEVEL))
                logger.log(JeusMessage_Session0._1018_LEVEL, JeusMessage_Session0._1018, ex);
        }
    }


    /**
     * The array order follows Hashtable enumeration, not descriptor order.
     */
    public SessionManagerInfo[] getInfo()
    {
        SessionManagerInfo[] infos = new SessionManagerInfo[sessionMans.size()];
        int i = 0;

        Enumeration e = sessionMans.elements();
        while (e.hasMoreElements()) {
            infos[i] = ((SessionManager)e.nextElement()).getInfo();
            i++;
        }

        return infos;
    }


    /**
     * The connection count is the number of acceptor handlers, or 0 when there is no acceptor.
     */
    public Stats updateStats(SessionServerStatsImpl stats)
    {
        int size = 0;
        if (acceptor != null)
            size += acceptor.getHandlers().size();

        ((CountStatisticImpl)stats.getConnectionCount()).setValue(size);
        return stats;
    }


    public List getHandlerNames()
    {
        ArrayList ret = new ArrayList();
        if (acceptor != null) {
            Hashtable list = acceptor.getHandlers();
            Enumeration keys = list.keys();
            while (keys.hasMoreElements()) {
                ret.add(keys.nextElement());
            }
        }
        return ret;
    }

    /**
     * Returns the live shared table, so a caller's changes affect this server and its Timer.
     */
    public static Hashtable getSessionMans()
    {
        return sessionMans;
    }

    /**
     * The manager of the given name in this JVM, or null.
     */
    public static SessionManager getSessionManager(String name)
    {
        return (name == null) ? null : (SessionManager)sessionMans.get(name);
    }

    /**
     * Loops while exported. Each pass calls checkSession on every manager, logging and skipping
     * any that throws, then sleeps resolution ms.
     */
    public static class Timer extends Thread
    {
        private Hashtable sessionMans;
        private int resolution;

        private boolean exported = true;
        private Thread thread;

        public Timer(Hashtable sessionMans, int resolution)
        {
            super("jeus.server.session.SessionServerImpl$Timer");
            this.sessionMans = sessionMans;
            this.resolution = resolution;
        }

        /**
         * interrupt() cuts the sleep short, so the loop sees exported as false without waiting out
         * resolution; a pass already running still finishes.
         */
        public void unexport()
        {
            exported = false;
            interrupt();
        }

        public void run()
        {
            thread = Thread.currentThread();
            while (exported) {
                Enumeration e = sessionMans.elements();
                while (e.hasMoreElements()) {
                    try {
                        ((SessionManager)e.nextElement()).checkSession();
                    }
                    catch (Throwable ex) {
                        if (logger.isLoggable(JeusMessage_Session0._1019_LEVEL))
                            logger.log(JeusMessage_Session0._1019_LEVEL, JeusMessage_Session0._1019, ex);
                    }
                }
                // An interrupt during sleep is swallowed, and the while condition then decides
                // whether to continue.
                try {
                    Thread.sleep(resolution);
                }
                catch (Throwable ex) {}
            }
        }
    }
}

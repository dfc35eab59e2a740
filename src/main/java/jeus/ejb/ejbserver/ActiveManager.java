/*
 * Watches EJB request threads for work that runs too long, and keeps registries of running EJB
 * threads by thread id and by container. Each request is bracketed by getTicket and returnTicket:
 * the first takes a pooled Ticket, stamps the time and records it with the current InvocationStack
 * in workinglist and a ThreadLocal, and the second removes it and pools it again. The daemon run
 * loop wakes every CheckInterval ms, removes tickets older than maxIdleTime, forcibly releases
 * their stack's resources and counts them as blocked, calling restart once the count reaches
 * maxBlockedThread. A maxBlockedThread of -1 disables tickets and the loop.
 */
package jeus.ejb.ejbserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.ejb.EJBException;
import javax.xml.bind.JAXBException;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBEngine;
import jeus.server.InvocationStack;
import jeus.server.ResourceLeakManager;
import jeus.util.CopyOnWriteMap;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.SimpleFormatter;
import jeus.util.logging.SmtpHandler;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.message.JeusMessage_EJB8;
import jeus.xml.binding.jeusDD.LoggingLevelType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SmtpHandlerType;
import jeus.xml.binding.jeusDD.SmtpSenderType;

public class ActiveManager extends Thread {
    private static final JeusLogger logger;

    /**
     * InitCap tickets are created up front; the pool never holds more than MaxCap.
     */
    private static final int InitCap = 200, MaxCap = 1000;

    /**
     * Wake period of the monitor loop in ms, fixed by the constructor.
     */
    private long CheckInterval;

    /**
     * Stack of free tickets: slots below available are filled, and every access locks freelist
     * itself.
     */
    private final Ticket[] freelist = new Ticket[MaxCap];

    private int available;

    /**
     * Maps each outstanding Ticket to the InvocationStack of the thread that took it; Ticket keeps
     * Object identity, so each ticket is its own key.
     */
    private Hashtable workinglist = new Hashtable(MaxCap);

    private ThreadLocal ticket = new ThreadLocal();

    private long currentTime;

    /**
     * Counts tickets the monitor timed out whose threads have not yet called returnTicket; it is
     * changed only under sync.
     */
    private volatile int numBlockedThread;

    private int maxBlockedThread;

    private long maxIdleTime;

    private boolean running = true;

    /**
     * Guards running and numBlockedThread and is the object the monitor waits on.
     */
    private final Object sync = new Object();

    private final ConcurrentHashMap<Long, EJBThread> ejbThreadMap; // Mapping between the thread ID and the EJBThread that has the thread

    /**
     * Per-container sets of EJB threads; interruptThread(BeanContainer) looks them up by
     * System.identityHashCode of the container.
     */
    private final CopyOnWriteMap<Integer, Collection<EJBThread>> containerThreadsMap;

    static {
        logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.ejbserver.activeManager");
    }

    /**
     * Null when there is no default EJB engine.
     */
    public static ActiveManager currentActiveManager() {
        EJBEngine engine = EJBEngine.getDefaultEngine();
        if (engine != null) {
            return engine.getActiveManager();
        }
        return null;
    }

    /** The active manager of an EJB engine of an engine container. */
    public ActiveManager(EJBServer server, int maxBlockedThread, long maxIdleTime, long checkInterval,
            SmtpSenderType emailDesc) throws Exception {
        this(maxBlockedThread, maxIdleTime, checkInterval, emailDesc);
    }

    public ActiveManager(int maxBlockedThread, long maxIdleTime, long checkInterval, SmtpSenderType emailDesc)
            throws Exception {
        super("jeus.ejb.ejbserver.ActiveManager");

        ejbThreadMap = new ConcurrentHashMap<Long, EJBThread>();
        containerThreadsMap = new CopyOnWriteMap<Integer, Collection<EJBThread>>();

        this.maxBlockedThread = maxBlockedThread;

        // A non-positive interval falls back to 300000 ms (five minutes).
        if (checkInterval <= 0) {
            checkInterval = 300000;
        }
        // The interval is capped at half the idle limit: with maxIdleTime 60000 the threshold is
        // 30000, so 300000 becomes 30000 and an overdue ticket is caught within about 1.5 idle
        // periods of its start.
        long checkThreadhold = (long) (maxIdleTime * 0.5);
        if (checkInterval > checkThreadhold) {
            checkInterval = checkThreadhold;
        }
        CheckInterval = checkInterval;

        // With -1 the constructor stops here: no ticket pool, no email handler and no daemon flag.
        if (maxBlockedThread == -1)
            return;
        this.maxIdleTime = maxIdleTime;

        available = InitCap;
        for (int i = 0; i < InitCap; i++) {
            freelist[i] = new Ticket();
        }

        // The SMTP handler attached here is what restart's email notification goes through.
        if (emailDesc != null) {
            SmtpHandler handler = new SmtpHandler();
            SmtpHandlerType handlerType = convertSmtpHandlerType(emailDesc);
            JeusLoggerConfiguration.setSmtpHandler(handlerType, handler, new SimpleFormatter());
            logger.setSmtpHandler(handler);
            logger.log(JeusMessage_EJB8._5052_LEVEL, JeusMessage_EJB8._5052);
        }
        // Daemon, so the monitor does not keep the JVM alive.
        setDaemon(true);
    }

    public void addEJBThread(EJBThread ejbThread) {
        ejbThreadMap.put(ejbThread.getThreadId(), ejbThread);

        int containerHashCode = ejbThread.getContainerHashCode();

        // Get-then-putIfAbsent: if two threads create a set for the same container at once, the
        // loser adopts the winner's set so no registration is lost.
        Collection<EJBThread> threadCollection = containerThreadsMap.get(containerHashCode);
        if (threadCollection == null) {
            threadCollection = new HashSet<EJBThread>();

            Collection<EJBThread> collection =
                    containerThreadsMap.putIfAbsent(containerHashCode, threadCollection);
            if (collection != null) {
                threadCollection = collection;
            }
        }

        // The sets are plain HashSets, so every read and write of one locks it.
        synchronized (threadCollection) {
            threadCollection.add(ejbThread);
        }
    }

    public void removeEJBThread(long threadId) {
        EJBThread ejbThread = ejbThreadMap.remove(threadId);
        // An unknown id returns here, before the interrupt check below.
        if (ejbThread == null) {
            return;
        }
        int containerHashCode = ejbThread.getContainerHashCode();

        Collection<EJBThread> threadCollection = containerThreadsMap.get(containerHashCode);

        if (threadCollection != null) {
            synchronized (threadCollection) {
                threadCollection.remove(ejbThread);
            }
        }
        // check interrupt status of thread.
        if (Thread.interrupted()) {
            // Thread.interrupted also clears the calling thread's flag, so an interrupt sent
            // through interruptThread surfaces once, as this EJBException, after the thread is
            // unregistered.
            throw new EJBException("The current thread has been interrupted.");
        }
    }

    public EJBThreadInfo getRMIThreadInfo(long threadId) {
        EJBThread ejbThread = ejbThreadMap.get(threadId);
        if (ejbThread == null) {
            return null;
        }
        return ejbThread.getThreadInfo();
    }

    public ArrayList<EJBThreadInfo> getAllRMIThreadInfos() {
        // The map's values view is weakly consistent, so threads added or removed during the copy
        // may or may not appear in the list.
        Collection<EJBThread> ejbThreads = ejbThreadMap.values();
        ArrayList<EJBThreadInfo> infos = new ArrayList<EJBThreadInfo>();
        Iterator<EJBThread> it = ejbThreads.iterator();
        while (it.hasNext()) {
            infos.add(it.next().getThreadInfo());
        }
        return infos;
    }

    public String getThreadStackTrace(long threadId) {
        EJBThread ejbThread = ejbThreadMap.get(threadId);
        if (ejbThread != null) {
            return ejbThread.getStackTrace();
        } else {
            return null;
        }
    }

    /**
     * Returns false when no EJB thread is registered under the id.
     */
    public boolean interruptThread(long threadId) {
        EJBThread ejbThread = ejbThreadMap.get(threadId);
        if (ejbThread != null) {
            ejbThread.interrupt();
            return true;
        }
        return false;
    }

    public void interruptThread() {
        Collection<EJBThread> ejbThreads = ejbThreadMap.values();
        for (EJBThread ejbThread : ejbThreads) {
            if (ejbThread != null) {
                ejbThread.interrupt();
            }
        }
    }

    public void interruptThread(BeanContainer container) {
        int containerHashCode = System.identityHashCode(container);
        Collection<EJBThread> ejbThreads = containerThreadsMap.get(containerHashCode);

        if (ejbThreads != null) {
            // Holding the set's lock while interrupting makes add and remove for that container
            // wait until the loop ends.
            synchronized (ejbThreads) {
                for (EJBThread ejbThread : ejbThreads) {
                    ejbThread.interrupt();
                }
            }
        }
    }

    public void setThreadStateToActive(long threadId) {
        EJBThread ejbThread = ejbThreadMap.get(threadId);
        if (ejbThread != null) {
            ejbThread.setThreadStateToActive();
        }
    }

    /**
     * Copies the addresses and host from the sender description, fixes the handler name, and sets
     * its level to FINEST.
     */
    private SmtpHandlerType convertSmtpHandlerType(SmtpSenderType emailDesc) throws JAXBException {
        SmtpHandlerType ret = new ObjectFactory().createSmtpHandlerType();
        ret.setBccAddress(emailDesc.getBccAddress());
        ret.setCcAddress(emailDesc.getCcAddress());
        ret.setFromAddress(emailDesc.getFromAddress());
        ret.setLevel(LoggingLevelType.valueOf(Level.FINEST.getName()));
        ret.setName("smtp sender");
        ret.setSmtpHostAddress(emailDesc.getSmtpHostAddress());
        ret.setToAddress(emailDesc.getToAddress());
        return ret;
    }

    public void getTicket() {
        if (maxBlockedThread == -1)
            return;
        Ticket tk;
        synchronized (freelist) {
            // An empty pool allocates a fresh Ticket; returnTicket pools it later only if there is
            // room.
            if (available == 0) {
                tk = new Ticket();
            } else {
                tk = freelist[available - 1];
                available--;
            }
        }
        // Stamped outside the lock; workinglist is a Hashtable and so synchronized on its own.
        tk.time = System.currentTimeMillis();
        InvocationStack myStack = ResourceLeakManager.getCurrentStack();
        workinglist.put(tk, myStack);
        // A second call before returnTicket replaces this entry, and the earlier ticket stays in
        // workinglist until the monitor times it out.
        ticket.set(tk);
    }

    public void returnTicket() {
        if (maxBlockedThread == -1)
            return;
        Ticket tk = (Ticket) ticket.get();

        if (tk != null) {
            // Null means the monitor already removed this ticket as overdue and counted it
            // blocked; since the thread has come back, the count is lowered again.
            if (workinglist.remove(tk) == null) {
                synchronized (sync) {
                    numBlockedThread--;
                }
            }

            synchronized (freelist) {
                // When the pool already holds MaxCap tickets, this one is dropped.
                if (available < MaxCap) {
                    freelist[available] = tk;
                    available++;
                }
            }
        }
    }

    /**
     * Stops the monitoring thread.
     */
    public void close() {
        if (maxBlockedThread == -1)
            return;
        synchronized (sync) {
            running = false;
            // Wakes the monitor out of its timed wait so it exits without sleeping out the
            // interval.
            sync.notify();
        }
    }

    @Override
    public void run() {
        if (maxBlockedThread == -1)
            return;

        while (true) {
            try {
                // wait
                synchronized (sync) {
                    // Checked before waiting so a close that came first ends the loop at once, and
                    // again after waking.
                    if (!running)
                        break;

                    sync.wait(CheckInterval);

                    if (!running)
                        break;
                }
                // check blocked threads
                currentTime = System.currentTimeMillis();
                Enumeration e = workinglist.keys();
                while (e.hasMoreElements()) {
                    Ticket tk = (Ticket) e.nextElement();
                    // With maxIdleTime 60000, a ticket stamped at 1000 is overdue at a check at
                    // 61001, since 60001 > 60000.
                    if ((currentTime - tk.time > maxIdleTime)) {
                        InvocationStack thisStack = (InvocationStack) workinglist.remove(tk);
                        // Null means returnTicket removed the ticket meanwhile, so it is not
                        // counted.
                        if (thisStack != null) {
                            synchronized (sync) {
                                numBlockedThread++;
                            }
                            thisStack.releaseAllResourcesForcibly();
                        }
                    }
                }
                // start restart judgment
                if (numBlockedThread >= maxBlockedThread) {
                    restart();
                }
            } catch (Throwable t) {
                logger.logp(JeusMessage_EJB7._4901_LEVEL, "ActiveManager", "run", JeusMessage_EJB7._4901, t);
            }
        }

    }

    private void restart() throws EJBServerException {
        // Reports the limit for the default engine: logs message 4902 with the engine name and,
        // when SEVERE is loggable, emails the localized message. A failure inside the try is
        // logged, not rethrown; an exception from this line reaches run's catch.
        String engineName = EJBEngine.getDefaultEngine().getName();

        try {
            String msg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7084, engineName);

            if (logger.isLoggable(JeusMessage_EJB7._4902_LEVEL)) {
                logger.logp(JeusMessage_EJB7._4902_LEVEL, "ActiveManager", "restart", JeusMessage_EJB7._4902,
                        engineName);
            }

            if (logger.isLoggable(Level.SEVERE)) {
                logger.sendEmailNotification(Level.SEVERE, msg);
            }
        } catch (Throwable e) {
            logger.logp(JeusMessage_EJB7._4903_LEVEL, "ActiveManager", "restart", JeusMessage_EJB7._4903, e);
        }
    }

    public int getMaxBlockedThread() {
        return maxBlockedThread;
    }

    public float getBlockedThreadRatio() {
        // Float division, so 2 blocked of 5 gives 0.4, and a zero limit gives NaN or infinity
        // instead of an exception.
        return ((float) numBlockedThread / (float) maxBlockedThread);
    }

    public int getNumBlockedThread() {
        return numBlockedThread;
    }

    /**
     * Only its identity and start time matter; it is reused through the pool.
     */
    public static class Ticket {

        public long time;
    }

}

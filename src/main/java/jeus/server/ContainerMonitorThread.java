/*
 * Daemon thread that watches containers while it is exported: every CONTAINER_MONITOR_PERIOD
 * milliseconds it reads the "VirtualTerminals" attribute of the container manager MBean and probes
 * each terminal with checkAlive. A terminal that keeps failing is killed and restarted. export
 * sets the shared flag under sync and wakes the idle wait; unexport clears the flag and interrupts
 * the thread, so a sleep ends early and the active loop drops back to idle. unexport needs run to
 * have started, because run sets currThread. The thread stays logged in as the code subject for
 * its whole run.
 */
package jeus.server;

import java.util.Enumeration;

import javax.management.ObjectName;

import jeus.management.JMXManager;
import jeus.security.util.LoginUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.properties.JeusEngineContainerProperties;

/**
 * Monitor Container
 */
public class ContainerMonitorThread extends Thread {
    private ObjectName containerManagerServiceName;
    private Thread currThread;
    /**
     * Guards exported and serves as the monitor for the idle wait and for export's notify.
     */
    private final Object sync = new Object();
    private boolean exported = false;

    /**
     * Passed to sleep, so it is in milliseconds.
     */
    private static final long ALIVECHECK_PERIOD = JeusEngineContainerProperties.CONTAINER_MONITOR_PERIOD;
    private static final int NUM_CHECK_RETRY = JeusEngineContainerProperties.CONTAINER_MONITOR_RETRY_COUNT;
    private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");


    public ContainerMonitorThread(ObjectName containerManagerServiceName) {
        super("jeus.server.ContainerMonitorThread");
        setDaemon(true);
        this.containerManagerServiceName = containerManagerServiceName;
    }

    /**
     * This method puts the thread in an exported state.
     */
    public void export() {
        synchronized(sync) {
            exported = true;
            sync.notify();
        }
    }

    /**
     * This method takes the thread out of exported state.
     */
    public void unexport() {
        synchronized (sync) {
            exported = false;
        }
        currThread.interrupt();
    }

    /**
     * Waits until exported, then periodically checks each container terminal
     * and restarts those that do not respond.
     */
    public void run() {
        // Logs in before any MBean call; the finally block below logs out.
        LoginUtil.loginCodeSubjectWithRuntimeException();

        try {

            // unexport interrupts this thread, so it must be set before unexport can run.
            currThread = Thread.currentThread();

            // Outer Loop (thread viable check)
            main_: for(;;) {

                // Loop-1 IDLE state waits ( (possible) export called )
                synchronized(sync) {
                    idle_: for(;;) {
                        // The flag is checked before waiting, so an export that happened before
                        // this point is not missed.
                        if (exported) {
                        	break idle_;
                        } else {
                            try {
                                // Throwable is caught so that an interrupt from unexport while
                                // idle just leads to the flag being checked again.
                                sync.wait();
                            } catch (Throwable e) {
                                // ignore
                            }
                            if (exported) {
                                break idle_;
                            }
                        }
                    }
                }

                if (logger.isLoggable(JeusMessage_Manager._196_LEVEL)) {
                    logger.log(JeusMessage_Manager._196_LEVEL, JeusMessage_Manager._196);
                }
                // Loop-2 ALIVECHECK_PERIOD checks
                active_: for(;;) {
                    // Sleep ALIVECHECK_PERIOD
                    try {
                        // unexport's interrupt ends this sleep early; interrupted() clears any
                        // leftover interrupt status so it cannot cut short the next sleep or wait.
                        sleep(ALIVECHECK_PERIOD);
                    } catch(Throwable ex) {
                        interrupted(); // clear
                    }

                    // Checked after every sleep so that an unexport during the sleep returns to
                    // idle without probing.
                    if (!exported) {
                        if (logger.isLoggable(JeusMessage_Manager._201_LEVEL)) {
                            logger.log(JeusMessage_Manager._201_LEVEL, JeusMessage_Manager._201);
                        }
                        break active_; // not active
                    }


                    // Obtain VirtualTerminals
                    Enumeration terminals = null;
                    try {
                        terminals = (Enumeration)JMXManager.getMbeanServer()
                            .getAttribute(containerManagerServiceName, "VirtualTerminals");
                    } catch(Throwable ex) {
                        if (logger.isLoggable(JeusMessage_Manager._197_LEVEL)) {
                            logger.log(JeusMessage_Manager._197_LEVEL, JeusMessage_Manager._197, ex);
                        }
                        // A failed attribute read skips only this pass; the thread stays active
                        // and tries again after the next sleep.
                        continue;  // probe next period
                    }

                    while(terminals.hasMoreElements()) {
                        VirtualTerminal term;
                        try {
                            term = (VirtualTerminal)terminals.nextElement();
                        } catch(Throwable ex) {
                            // An element that cannot be fetched ends this pass instead of the
                            // thread.
                            break; // probe next period
                        }

                        if (!exported) {
                            if (logger.isLoggable(JeusMessage_Manager._201_LEVEL)) {
                                logger.log(JeusMessage_Manager._201_LEVEL, JeusMessage_Manager._201);
                            }
                            break active_;
                        }

                        // KILL & RECREATE one-by-one
                        try {
                            // The outer catch swallows anything else, so one terminal's failure
                            // never stops the checks of the remaining terminals.
                            try {
                                // Allows NUM_CHECK_RETRY + 1 attempts; with a count of 2, failures
                                // at i = 2 and 1 are retried and a failure at i = 0 is rethrown,
                                // and a negative count rethrows the first failure.
                                for(int i=NUM_CHECK_RETRY; ;--i) {
                                    try {
                                        term.checkAlive();
                                        break;
                                    } catch(Throwable ex) {
                                        if (i <= 0) {
                                            throw ex;
                                        }
                                    }
                                }
                            } catch(Throwable ex) {
                                // Rechecked after the retries so that no container is restarted
                                // after unexport.
                                if (!exported) {
                                    if (logger.isLoggable(JeusMessage_Manager._201_LEVEL)) {
                                        logger.log(JeusMessage_Manager._201_LEVEL, JeusMessage_Manager._201);
                                    }
                                    break active_;
                                }

                                if (logger.isLoggable(JeusMessage_Manager._198_LEVEL)) {
                                    logger.log(JeusMessage_Manager._198_LEVEL,
                                        JeusMessage_Manager._198 , term.getContainerName(), ex);
                                }

                                try {
                                    // A failed restart is only logged, and the pass continues with
                                    // the next terminal.
                                    term.killAndRestart();
                                    if (logger.isLoggable(JeusMessage_Manager._199_LEVEL)) {
                                        logger.log(JeusMessage_Manager._199_LEVEL,
                                            JeusMessage_Manager._199, term.getContainerName(), ex);
                                    }
                                } catch(Throwable th) {
                                    if (logger.isLoggable(JeusMessage_Manager._200_LEVEL)) {
                                        logger.log(JeusMessage_Manager._200_LEVEL,
                                            JeusMessage_Manager._200, term.getContainerName(), th);
                                    }
                                }
                            }
                        } catch(Throwable ex) {
                            // ignore
                        }
                    }// to next containers

                    // go to active loop
                }
            }
        } finally {
            // Runs even if an unexpected Throwable escapes the loops.
            LoginUtil.logoutWithRuntimeException();
        }
    }
}

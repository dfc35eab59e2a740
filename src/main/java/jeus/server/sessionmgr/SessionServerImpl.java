/*
 * Builds and runs the session server, with one session manager per configured descriptor kept in a
 * static table keyed by manager name. export checks the license, starts the socket acceptors and
 * exports each manager under "serverName:port". It then starts a timer thread that calls
 * passivateSession on every manager, exports this object over RMI and binds it in JNDI. unexport
 * undoes these steps, logging each failure and carrying on. addSessionManagers uses the bindName
 * that export sets, so it belongs after export.
 */
package jeus.server.sessionmgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.servlet.net.JeusSocket;
import jeus.util.JeusPort;
import jeus.util.Logger;
import jeus.util.Runner;

public class SessionServerImpl implements SessionServer {
    //session managers
    private static Hashtable sessionMans = new Hashtable();
    private Timer timer;

    //pool
    private long resolution = 60000;
    private int threadPoolMinSize = 10;
    private int threadPoolMaxSize = 20;
    private int threadPoolStep = 5;
    private long threadPoolResizePeriod = 60000;


    //server bind
    private int port = JeusPort.SessionServer;
    private int backLogSize = 128;
    private static int bufferSize = 20480;
    private String bindName = null;
    private SMAcceptor acceptor, pipeAcceptor;
    /**
     * Set once at class load from the jeus.servlet.multisession.dedicated system property; only a
     * case-insensitive "true" turns it on.
     */
    static boolean dedicatedMode = false;

    static {
    	String t = System.getProperty("jeus.servlet.multisession.dedicated");
    	if (t != null && t.equalsIgnoreCase("true")) {
    		dedicatedMode = true;
    	} else {
        	dedicatedMode = false;
    	}
    }

    public SessionServerImpl(SessionServerDescriptor ssd) throws SessionServerException {

        //create sessionMans
        Vector ssmanagers = ssd.getSessionManagerDescs();
        Enumeration enumeration = ssmanagers.elements();
        while (enumeration.hasMoreElements()) {
            SessionManagerDescriptor ssmd = (SessionManagerDescriptor) enumeration.nextElement();
            // When names repeat the first manager wins; the later descriptor is logged as 10014
            // and skipped.
            if (sessionMans.containsKey(ssmd.getName())) {
                Logger.log(10014, ssmd.getName(), 0);
                continue;
            }

            // A descriptor with multi-session settings gets one of the two multi-session managers,
            // chosen by dedicatedMode; every other descriptor gets the simple manager.
            if (ssmd.getMultiSession() != null) {
            	if (dedicatedMode) {
                	sessionMans.put(ssmd.getName(), new DedicatedMultiSessionManagerImpl(ssmd));
            	} else {
                	sessionMans.put(ssmd.getName(), new MultiSessionManagerImpl(ssmd));
            	}
            }
            else {
                sessionMans.put(ssmd.getName(), new SimpleSessionManagerImpl(ssmd));
            }
        }

        //pool
        port = ssd.getPort();

        resolution = ssd.getPoolResolution();

        bufferSize = ssd.getBufferSize();

        backLogSize = ssd.getBackLogSize();

        threadPoolMinSize = ssd.getPoolMin();

        threadPoolMaxSize = ssd.getPoolMax();

        threadPoolStep = ssd.getPoolStep();

        threadPoolResizePeriod = ssd.getPoolPeriod();

        // The timer sleeps for getResolution, not the pool resolution read above. It shares this
        // manager table, so managers added later are swept too.
        timer = new Timer(sessionMans, ssd.getResolution());
    }

    public void export(String serverName) throws SessionServerException {
        try {
            //license check
            if (!(Runner.check(Runner.SESSIONSERVER) == true))
                throw new SessionServerException("this license doesn't support session clustering");
            if (Runner.check(Runner.BASEPLUS) == false && Runner.check(Runner.SKYMAIL) == false && Runner.check(Runner.DEVELOPER) == false)
                throw new SessionServerException("this license doesn't support session clustering");

            //creating acceptors
            acceptor = new SMAcceptor(false);
            acceptor.setDaemon(true);
            acceptor.setName("jeus.server.session.SMAcceptor");
            acceptor.init(port, backLogSize, bufferSize);
            acceptor.start();

            // A second acceptor with pipe support, using the same port settings, is created only
            // when JeusSocket reports that pipes are supported.
            if (JeusSocket.pipeSupported) {
                pipeAcceptor = new SMAcceptor(true);
                pipeAcceptor.setDaemon(true);
                pipeAcceptor.setName("jeus.server.session.unSMAcceptor");
                pipeAcceptor.init(port, backLogSize, bufferSize);
                pipeAcceptor.start();
            }

            // Each manager is exported under this combined name, and addSessionManagers reuses it.
            bindName = serverName + ":" + port;
            Enumeration enumeration = sessionMans.elements();
            while (enumeration.hasMoreElements()) {
                SessionManagerImpl ssm = (SessionManagerImpl) enumeration.nextElement();

                ssm.export(this.bindName);
            }

            timer.start();

            // Exported before rebind so that the object can be bound as a remote reference.
            UnicastRemoteObject.exportObject(this);

            InitialContext ctx = new InitialContext();

            ctx.rebind(serverName + "_SessionServer", this);

            Logger.log("[SessionServerImpl] SessionServer exported", 0);

        } catch (Throwable ex) {
            // A failure in any step above is wrapped as message 10016.
            throw new SessionServerException(10016, ex);
        }
    }


    /**
     * Each step has its own try, so a failure in one still lets the rest run; the table is cleared
     * last, after every manager has been unexported.
     */
    public void unexport() {
        try {
            try {
                UnicastRemoteObject.unexportObject(this, true);
            } catch (Throwable ex) {
                Logger.log(10018, ex, 0);
            }
            try {
                timer.unexport();
            } catch (Throwable ex) {
                Logger.log(10018, ex, 0);
            }

            Enumeration en = sessionMans.elements();
            while (en.hasMoreElements()) {
                try {
                    ((SessionManagerImpl) en.nextElement()).unexport();
                } catch (Throwable ex) {
                    Logger.log(10017, ex, 0);
                }
            }
            if (acceptor != null) {
                acceptor.destroy();
            }
            if (pipeAcceptor != null) {
                pipeAcceptor.destroy();
            }

            sessionMans.clear();
        } catch (Throwable ex) {
            Logger.log(10018, ex, 0);
        }
    }

    /**
     * Uses the same creation rules as the constructor, but each new manager is exported at once
     * under the bindName set by export.
     */
    public void addSessionManagers(SessionServerDescriptor ssd) throws SessionServerException {
        //create sessionMans
        Vector ssmanagers = ssd.getSessionManagerDescs();

        Enumeration enumeration = ssmanagers.elements();
        while (enumeration.hasMoreElements()) {
            SessionManagerDescriptor ssmd = (SessionManagerDescriptor) enumeration.nextElement();

            if (sessionMans.containsKey(ssmd.getName())) {
                Logger.log(10014, ssmd.getName(), 0);
                continue;
            }

            SessionManagerImpl smImpl = null;
            if (ssmd.getMultiSession() != null) {
            	if (dedicatedMode) {
            		smImpl = new DedicatedMultiSessionManagerImpl(ssmd);
            	} else {
            		smImpl = new MultiSessionManagerImpl(ssmd);
            	}
            } else {
                smImpl = new SimpleSessionManagerImpl(ssmd);
            }
            
            sessionMans.put(ssmd.getName(), smImpl);

            smImpl.export(bindName);
        }
    }

    public SessionManagerInfo[] getInfo() throws RemoteException {
        // Holding the table's lock keeps its size fixed while the array is filled, because
        // Hashtable's own put and remove synchronize on the same object.
        synchronized (sessionMans) {
        SessionManagerInfo[] infos = new SessionManagerInfo[sessionMans.size()];
        int loop = sessionMans.size();
        int index = 0;
        Enumeration enumeration = sessionMans.elements();

        while (enumeration.hasMoreElements())
            infos[index++] = ((SessionManagerImpl) enumeration.nextElement()).getInfo();

        return infos;
        }
    }

    /**
     * Background thread that sweeps every manager and then sleeps for resolution milliseconds,
     * until unexport clears the flag. A failing manager is logged as 10019 and the sweep goes on
     * with the rest.
     */
    static public class Timer extends Thread {
        private Hashtable sessionMans;
        private int resolution;
        private boolean exported = true;

        private Thread t;

        public Timer(Hashtable sessionMans, int resolution) {
            super("jeus.server.session.SessionServerImpl$Timer");
            this.sessionMans = sessionMans;
            this.resolution = resolution;
        }

        public void unexport() {
            exported = false;
            // The interrupt cuts the sleep short; the swallowed exception falls through to the
            // flag check, which ends the loop.
            interrupt();
        }

        public void run() {
            t = Thread.currentThread();
            while (exported) {
                Enumeration enumeration = sessionMans.elements();
                while (enumeration.hasMoreElements()) {
                    try {
                        ((SessionManagerImpl) enumeration.nextElement()).passivateSession();
                    } catch (Throwable ex) {
                        Logger.log(10019, ex, 0);
                    }
                }
                try {
                    Thread.sleep(resolution);
                } catch (Throwable ex) {
                }
            }
        }
    }

    /**
     * Hands out the live shared table, not a copy.
     */
    public static Hashtable getSessionMans() {
        return sessionMans;
    }
}

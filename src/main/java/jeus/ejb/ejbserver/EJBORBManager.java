package jeus.ejb.ejbserver;

import java.util.Properties;
import java.util.TimerTask;

import jeus.transaction.TMServer;
import jeus.transaction.ots.Configuration;
import jeus.transaction.ots.CoordinatorResourceServantActivator;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.util.TimerService;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusTMProperties;
import jeus.xml.binding.jeusDD.EnableInteropType;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Status;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;

/**
 * The ORB of an engine container with EJB interoperability (IIOP) enabled, and the OTS support
 * on it: the POAs the transaction manager activates its OTS coordinators and resources on, and
 * the replay of the OTS transactions left in doubt at the last shutdown.
 */
public final class EJBORBManager {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction.ots");

    private static ORB orb;
    private static final RecoveryManager recoveryManager = new RecoveryManager();

    private EJBORBManager() {
    }

    public static void init(boolean enableInterop) {
        init(enableInterop, null);
    }

    /**
     * Starts the ORB (jeus.transaction.ots.JORB in front of the configured ORB) when
     * interoperability is enabled.
     */
    public static synchronized void init(boolean enableInterop, EnableInteropType interop) {
        if (!enableInterop || orb != null)
            return;
        try {
            startORB();
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the ORB", e);
        }
    }

    private static void startORB() throws Exception {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", "jeus.transaction.ots.JORB");
        ORB newOrb = ORB.init(new String[0], props);
        POA root = POAHelper.narrow(newOrb.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        Configuration.setPOA(Configuration.COORDINATOR_POA_NAME, root);
        POA recovery = root.create_POA(Configuration.RECOVERY_POA_NAME, root.the_POAManager(), new Policy[] {
                root.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
                root.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER) });
        recovery.set_servant_manager(new CoordinatorResourceServantActivator(newOrb));
        Configuration.setPOA(Configuration.RECOVERY_POA_NAME, recovery);
        orb = newOrb;
    }

    /**
     * Asks the coordinators of the OTS transactions this transaction manager has in doubt for
     * their outcome.
     */
    public static void startOTSRecovery() {
        if (orb == null || !TMServer.isInitialized())
            return;
        ResourceImpl[] resources = TMServer.getLogManager().getIncompletedOtsResources();
        for (int i = 0; i < resources.length; i++)
            recoveryManager.replayOtsRecovery(resources[i]);
    }

    public static RecoveryManager getRecoveryManager() {
        return recoveryManager;
    }

    public static synchronized void destroy() {
        if (orb == null)
            return;
        orb.shutdown(false);
        orb.destroy();
        orb = null;
    }

    /**
     * Completes an in-doubt OTS resource by the status its coordinator reports; while the
     * coordinator cannot tell, asks again every jeus.tm.ots.replayInterval milliseconds.
     */
    public static final class RecoveryManager {
        public void replayOtsRecovery(final ResourceImpl rsc) {
            RecoveryCoordinator coordinator = rsc.getRecoveryCoordinator();
            if (coordinator == null)
                return;
            try {
                Status status = coordinator.replay_completion(rsc.object());
                switch (status.value()) {
                case Status._StatusCommitted:
                    rsc.commit();
                    return;
                case Status._StatusRolledBack:
                case Status._StatusNoTransaction:
                    rsc.rollback();
                    return;
                default:
                    // the coordinator completes the resource itself once it has decided
                    break;
                }
            } catch (Exception e) {
                logger.log(java.util.logging.Level.WARNING, "cannot replay the completion of " + rsc, e);
            }
            TimerService.getTimer().schedule(new TimerTask() {
                public void run() {
                    replayOtsRecovery(rsc);
                }
            }, JeusTMProperties.OTS_REPLAY_INTERVAL);
        }
    }
}

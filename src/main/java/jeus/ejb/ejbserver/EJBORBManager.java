package jeus.ejb.ejbserver;

import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Status;

import jeus.transaction.ots.impl.ResourceImpl;
import jeus.xml.binding.jeusDD.EnableInteropType;

/**
 * The IIOP side of the EJB engine of an engine container: whether beans may be exported over
 * IIOP (interoperability enabled in the container's settings), and the recovery of OTS
 * resources whose coordinator must still decide their transaction.
 */
public final class EJBORBManager {
    private static boolean interopEnabled;
    private static EnableInteropType interopSetting;
    private static boolean recoveryStarted;
    private static final OTSRecoveryManager recoveryManager = new OTSRecoveryManager();

    private EJBORBManager() {
    }

    public static synchronized void init(boolean enableInterop) {
        init(enableInterop, null);
    }

    public static synchronized void init(boolean enableInterop, EnableInteropType setting) {
        interopEnabled = enableInterop;
        interopSetting = setting;
    }

    public static boolean isInteropEnabled() {
        return interopEnabled;
    }

    public static EnableInteropType getInteropSetting() {
        return interopSetting;
    }

    public static synchronized void startOTSRecovery() {
        recoveryStarted = interopEnabled;
    }

    public static synchronized void destroy() {
        recoveryStarted = false;
        interopEnabled = false;
        interopSetting = null;
    }

    public static OTSRecoveryManager getRecoveryManager() {
        return recoveryManager;
    }

    /**
     * Asks the recovery coordinator of an OTS resource for the outcome of its transaction and
     * completes the resource accordingly.
     */
    public static final class OTSRecoveryManager {
        public void replayOtsRecovery(ResourceImpl resource) {
            if (!recoveryStarted)
                return;
            RecoveryCoordinator coordinator = resource.getRecoveryCoordinator();
            if (coordinator == null)
                return;
            try {
                Status status = coordinator.replay_completion(resource.object());
                if (status == Status.StatusCommitted || status == Status.StatusCommitting)
                    resource.commit();
                else if (status == Status.StatusRolledBack || status == Status.StatusRollingBack
                        || status == Status.StatusMarkedRollback || status == Status.StatusNoTransaction)
                    resource.rollback();
            } catch (Exception e) {
                // the coordinator cannot answer yet; the waiting timer asks again
            }
        }
    }
}

package jeus.deploy.deployer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.ejb.EJBEngine;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.work.Work;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

/**
 * <p>
 * EJB 에 대한 graceful undeployment 를 담당하기 위한 클래스이다.
 * </p>
 * Old module 에 대한 접근이 없어지거나 timeout 이 지날 때까지 waitForCompletion 에서 기다린 후,
 * cancel 되지 않았다면 old module 을 undeploy 한다.
 */
public class EJBGracefulUndeployer implements GracefulUndeployer, Work {
    /**
     * JeusLogger 보유
     */
    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");
    /**
     * Old module 에 대한 EJB access 가 없어졌다는 signal 을 받기 위한 lock
     */
    private final Lock checkLock = new ReentrantLock();

    /**
     * Old module 에 대한 EJB access 가 없어졌다는 signal 을 받기 위한 조건
     */
    private final Condition noMoreAccessCondition = checkLock.newCondition();

    /**
     * Graceful Undeployment 의 대상 EJB module 의 deployer 이다.
     */
    private final EJBModuleDeployer oldModuleDeployer;

    /**
     * Graceful Undeployment 에 대한 Timeout 시간을 저장한다.
     */
    private final LeftTime gracefulTimeoutLeftTime;

    /**
     * Old deployer 에 대한 Undeployment 시의 security 처리를 위한 정보를 저장하고 있다.
     */
    private Subject subject;

    /**
     * Deactivation 취소 유무를 저장...
     */
    private final AtomicBoolean cancelled;

    /**
     * Constructor
     * 
     * @param oldModuleDeployer		old deployer
     * @param gracefulTimeoutLeftTime	timeout
     * @param subject			original subject
     */
    public EJBGracefulUndeployer(EJBModuleDeployer oldModuleDeployer, LeftTime gracefulTimeoutLeftTime, Subject subject) {
        super();

        // Graceful undeployment 대상이 되는 deployer 를 찾는다.
        ApplicationDeploymentDescription oldDeploymentDescription = oldModuleDeployer.getApplicationDeploymentDescription();
        // The target is the deployer the administrator currently holds for this description, not
        // necessarily the passed instance.
        this.oldModuleDeployer = (EJBModuleDeployer) DeploymentAdministrator.getInstance().getDeployer(oldDeploymentDescription);

        this.gracefulTimeoutLeftTime = gracefulTimeoutLeftTime;
        this.cancelled = new AtomicBoolean(false);
        this.subject = subject;
    }

    /**
     * Module deployer 로 부터 current module 에 대한 접근 차단을 받은 경우 시그널로서 무조건 받아야 하는 signal 이다.
     */
    public void signalNoMoreAccess() {
        // Condition.signal must be called with the lock held. It wakes the waiter in
        // waitForCompletion, which then rechecks its loop condition itself.
        checkLock.lock();
        try {
            noMoreAccessCondition.signal();
        } finally {
            checkLock.unlock();
        }
    }

    /**
     * EJB 에서 해당 signal 을 사용하지 않는다.
     */
    public void signalAllServerSideSessionsAreDestroyed() {
        // EJB 에서는 유효하지 않은 signal 이다.
    }

    /**
     * Graceful undeployer 가 작동할 수 있는 조건을 확인한다.
     */
    public void waitForCompletion() {
        checkLock.lock();
        try {
            // The reference is registered under the lock, so a signal sent before the await blocks
            // until await releases the lock. isOldUndeployable is also rechecked before every
            // wait, so an early state change is not missed.
            oldModuleDeployer.setGracefulUndeployerRef(this);

            // EJB 를 위한 while 문의 조건
            while (!cancelled.get() && !oldModuleDeployer.isOldUndeployable() && gracefulTimeoutLeftTime.leftTime() > 0) {

                // This refreshes the left time so that the await below waits only for what
                // remains.
                gracefulTimeoutLeftTime.check();
                try {
                    // Signals, spurious returns and expiry all loop back to the condition.
                    // Interruption is swallowed and the interrupt status is not restored, so the
                    // wait simply continues.
                    noMoreAccessCondition.await(gracefulTimeoutLeftTime.leftTime(), TimeUnit.MILLISECONDS);
                } catch (final InterruptedException interruptedException) {
                    // ignored
                }
            }
        } finally {
            checkLock.unlock();
        }
    }

    /**
     * Graceful undeployer 가 worker thread 에 enqueue 되어 수행되는 로직이다.
     * 
     * 1. Injected module 이 settle down 되기를 기다린다. -> waitForCompletion() 수행
     * 
     * 2. Cancel 되었는지 여부 확인
     * 
     * 3. Fully undeployment
     */
    public void run() {
        if (logger.isLoggable(JeusMessage_EJB12._9601_LEVEL)) {
            logger.log(JeusMessage_EJB12._9601_LEVEL, JeusMessage_EJB12._9601,
                    oldModuleDeployer.getApplicationID());
        }

        // The module is registered as retiring for the whole wait and undeploy. It is removed in
        // the finally, even on cancellation or failure.
        EJBEngine.getDefaultEngine().addRetiringModule(oldModuleDeployer.getModule());

        try {
            waitForCompletion();
            // 1. Canceled 되었는지...
            if (cancelled.get()) {
                if (logger.isLoggable(JeusMessage_EJB12._9604_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9604_LEVEL, JeusMessage_EJB12._9604,
                            oldModuleDeployer.getApplicationID());
                }
                return;
            }

            // 2. Undeploy...
            try {
                SecurityCommonService.loginWithRuntimeException(subject);
                // This runs as the captured subject, and the logout in finally happens even if the
                // login or undeploy throws.
                executeUndeployment();
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }

            // This is logged even when executeUndeployment failed, since that method only logs its
            // errors.
            if (logger.isLoggable(JeusMessage_EJB12._9603_LEVEL)) {
                logger.log(JeusMessage_EJB12._9603_LEVEL, JeusMessage_EJB12._9603,
                        oldModuleDeployer.getApplicationID());
            }
        } finally {
            EJBEngine.getDefaultEngine().removeRetiringModule(oldModuleDeployer.getModule());
        }
    }

    /**
     * Old module 을 undeploy 한다. 실패한 경우 로그만 남긴다.
     */
    private void executeUndeployment() {
        ApplicationDeploymentDescription deploymentDescription = oldModuleDeployer.getApplicationDeploymentDescription();

        // Undeploy ... 실패하면 로그만 남긴다.
        try {
            // These flags select the old application for this description instead of the new one.
            deploymentDescription.setFindingOldApplication(true);
            deploymentDescription.setFindingNewApplication(false);
            DeploymentAdministrator.getInstance().undeploy(deploymentDescription, true);
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_EJB12._9602_LEVEL)) {
                logger.log(JeusMessage_EJB12._9602_LEVEL, JeusMessage_EJB12._9602,
                        oldModuleDeployer.getApplicationID(), e);
            }
        }
    }

    /**
     * @return graceful old deployer name
     */
    public String getName() {
        return "GracefulUndeployer" + "-" + oldModuleDeployer.getApplicationID() + "#" + oldModuleDeployer.getApplicationIndex();
    }

    /**
     * Administrator 에 의해 undeployment 가 cancel 된 경우 invoke 된다.
     */
    public void release() {
        // The flag is set before signalling so the woken waiter sees it at the loop check and run
        // skips undeployment.
        cancelled.set(true);
        signalNoMoreAccess();
        signalAllServerSideSessionsAreDestroyed();
    }

    /**
     * @return the oldDeployer
     */
    public AbstractDeployer getOldDeployer() {
        return oldModuleDeployer;
    }
}

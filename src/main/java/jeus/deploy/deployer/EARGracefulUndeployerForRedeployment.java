package jeus.deploy.deployer;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.work.Work;
import jeus.util.LeftTime;
import jeus.util.ScheduleTask;
import jeus.util.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;

/**
 * Redeployment 에서 발생하는 old deployer graceful undeploy 를 위한 클래스이다. <br>
 * Module deployer 에 대해서 Session 이 모두 제거될 때 상태가 변경된다. <br>
 * Module 에 대한 access 가 없다는 signal 을 받았을 때 상태가 변경된다. <br>
 * 모든 Module deployer 가 undeploy 가능한 상태가 되면 Old deployer 를 Undeploy 한다. <br>
 * 또한, Graceful 한 Undeployment 를 설정했을 때 Timeout 처리가 적용되어야 한다. 하지만, 무한대를 지정한 경우는 그렇지 않다. <br>
 * <br>
 * checkCompletion 이 worker thread 에서 돌고 있는 중에 Release 가 호출된다면(Administrator 에 의해서 Cancel 된 경우를 의미) 더이상 Undeploy 로직을 처리하지 않도록 해야 한다.
 */
class EARGracefulUndeployerForRedeployment implements GracefulUndeployer,
        Work {

    /**
     * Undeploy 가 시작되었는지 여부를 의미한다. 한 번만 TRUE 로 설정된다.
     */
    private final AtomicBoolean undeploying = new AtomicBoolean();

    /**
     * Administrator 에 의해서 Cancel 된 경우를 의미 한다. TRUE 로 설정된다면 Undeploy 가 더이상 시작되지 않게 한다.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * Graceful Undeployment 에 대해서 Timeout 을 발생한 경우를 의미한다. TRUE 가 설정되었다면 Module 에 대한 접근이 멈추기를 기다리지
     * 않고 바로 Undeploy 과정을 진행한다.
     */
    private final AtomicBoolean timeout = new AtomicBoolean();

    /**
     * Graceful Undeployment 에 대한 Timeout 시간을 저장한다.
     */
    private final LeftTime gracefulTimeoutLeftTime;

    /**
     * Graceful Undeployment 의 대상 deployer 이다.
     */
    private EARDeployer oldDeployer;

    /**
     * Old deployer 에 대한 Graceful undeployment 타임 아웃 시간을 보유한다.
     */
    private final int oldGracefulUndeploymentTimeout;

    /**
     * Old deployer 에 대한 Undeployment 시의 security 처리를 위한 정보를 저장하고 있다.
     */
    private Subject subject;

    /**
     * Graceful Undeployment 를 위한 checkCompletion 을 주기적으로 호출하기 위한 Timer task 로서, 모든 Module deployer 가
     * undeploy 가능한 상태가 되면 cancel 된다.
     */
    private TimerTask timerTask;

    /**
     * JeusLogger 보유
     */
    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");


    /**
     * Constructor
     *
     * @param earDeployer                   old deployer
     * @param oldGracefulUndeploymentTimeout old deployer GracefulUndeploymentTimeout
     * @param subject                       original subject
     */
    /*package*/
    EARGracefulUndeployerForRedeployment(EARDeployer earDeployer,
                                                int oldGracefulUndeploymentTimeout, Subject subject) {
        ApplicationDeploymentDescription oldDeploymentDescription
                = earDeployer.getApplicationDeploymentDescription();
        // The target is the deployer the administrator currently holds for this description,
        // looked up again rather than taken from the passed instance. All later calls go through
        // it.
        oldDeployer = (EARDeployer) DeploymentAdministrator.getInstance()
                .getDeployer(oldDeploymentDescription);
        this.oldGracefulUndeploymentTimeout = oldGracefulUndeploymentTimeout;
        // The timeout is taken as seconds and turned into milliseconds, so 30 gives 30000. A zero
        // timeout gives an infinite left time.
        gracefulTimeoutLeftTime =
                LeftTime.getInfiniteLeftTimeIfLeftTimeIsZero(oldGracefulUndeploymentTimeout * 1000);
        this.subject = subject;
    }

    /**
     * @return Graceful old deployer name
     */
    public String getName() {
        return "EARGracefulUndeployer-" + oldDeployer.getApplicationID() + "#"
                + oldDeployer.getApplicationIndex();
    }

    /**
     * Signal 을 contact 하기 위해 각각의 Module deployer 에 GracefulUndeployer reference
     * 를 set 해두고 주기적으로 checkCompletion 을 호출하도록 TimerTask 를 등록한다.
     */
    public void run() {
        if (logger.isLoggable(JeusMessage_Deploy._251_LEVEL)) {
            logger.log(JeusMessage_Deploy._251_LEVEL, JeusMessage_Deploy._251,
                    oldDeployer.getApplicationID(),
                    oldGracefulUndeploymentTimeout);
        }
        startCheckCompletion();
    }

    /**
     * Check 를 호출한다.
     */
    public void startCheckCompletion() {
        Collection<ModuleDeployer> moduleDeployers = oldDeployer.getModuleDeployers();
        for (ModuleDeployer moduleDeployer : moduleDeployers) {
            // These references are registered first so that module deployers can report changes
            // through the signal methods while the timer and the first check run.
            moduleDeployer.setGracefulUndeployerRef(this);
        }

        ScheduledExecutor timer = ScheduledExecutor.getInstance();

        // The task is created even when it is not scheduled, because step 5 of checkCompletion
        // always cancels it.
        timerTask = new TimerTask();
        // Zero means no timeout. No timer is scheduled, timeout is never set, and only module
        // signals can trigger undeployment.
        if (oldGracefulUndeploymentTimeout != 0) {
            timer.scheduleWithFixedDelay(timerTask, oldGracefulUndeploymentTimeout,
                    oldGracefulUndeploymentTimeout);
        }
        // The first check runs on this thread. If every module is already undeployable, the old
        // application is undeployed here without waiting for a signal.
        checkCompletion(true);
    }

    /**
     * Graceful undeployment 의 종료 여부를 확인한다. <br>
     * 종료 여부에 대한 전체적인 로직/상태는 다음과 같다. <br>
     * <br>
     * * run() is called ==> startCheckCompletion() is called ==> checkCompletion()
     * is called
     * * Setting cancelled TRUE ==> checkCompletion() is called. <br>
     * 처리가 진행 중이였다면, checkCompletion() 에서 cancelled 여부를 꼭 확인한 후에 작업을 진행해야
     * 한다. <br>
     * * Setting timeout TRUE ==> checkCompletion() is called.<br>
     * * Module 에 대한 No more access Signal ==> checkCompletion() is called.<br>
     * * Session 에 대한 All session destroyed Signal ==> checkCompletion() is
     * called.<br>
     * <br>
     * * checkCompletion() is called ==> 모든 Module deployer 가 undeployable 상태인가?
     * YES ==> doUndeploy() -> undeploying TRUE 로 설정.<br>
     * NO ==> 처리 안함. <br>
     * <br>
     * * undeploying 이 TRUE 이거나 cancelled 가 TRUE 이면 아무 처리도 하지 않는다. <br>
     * * timeout 이 TRUE 이면 Module deployer 상태와 관계없이 doUndeploy() 를 수행한다.
     *
     * @param myThread TRUE - Called from this deployment thread FALSE - Called from other
     *                 interested worker thread
     */
    private void checkCompletion(boolean myThread) {
        // 1. Check undeploying.
        if (undeploying.get()) {
            return;
        }

        // 2. Check whether administrator canceled or not.
        if (cancelled.get()) {
            return;
        }

        // 3. Check whether timeout occurs or not.
        if (timeout.get()) {
            // After a timeout the module state is ignored and the timer is cancelled here.
            // Repeated calls do no harm because doUndeployInternal undeploys at most once.
            timerTask.cancel();
            doUndeploy(myThread);
            return;
        }

        // 4. Check whether all module deployers are ready to undeploy or not.
        Collection<ModuleDeployer> moduleDeployers = oldDeployer.getModuleDeployers();
        for (ModuleDeployer moduleDeployer : moduleDeployers) {
            // One module that is not yet undeployable is enough to keep waiting, and the next
            // signal or timer run checks again. An empty module collection passes straight to
            // undeploy.
            if (!moduleDeployer.isOldUndeployable()) {
                return;
            }
        }

        // 5. Cancel timer task.
        timerTask.cancel();

        // 6. Do undeploy
        doUndeploy(myThread);
    }

    /**
     * Undeployment 작업을 수행한다.
     *
     * @param myThread whether doUndeployInternal() is called from this deployment thread or not
     */
    private void doUndeploy(boolean myThread) {
        if (myThread) {
            doUndeployInternal();
        } else {
            // Signal and cancel paths pass false, so the undeployment is handed to the deploy pool
            // instead of running on the thread that sent the signal.
            AbstractDeployer.deployPool.execute(new Runnable() {
                public void run() {
                    doUndeployInternal();
                }
            });
        }
    }

    /**
     * Undeployment 를 내부적으로 수행한다.
     */
    private void doUndeployInternal() {
        // The steps in checkCompletion are not atomic, so several threads may reach here. This
        // compare-and-set lets only the first one undeploy, and release cannot stop it after that.
        if (undeploying.compareAndSet(false, true)) {
            try {
                // Undeployment runs as the subject captured at construction. The logout in finally
                // undoes the login even when undeploy throws.
                SecurityCommonService.loginWithRuntimeException(subject);
                ApplicationDeploymentDescription deploymentDescription
                        = oldDeployer.getApplicationDeploymentDescription();
                // These flags make the administrator resolve the old application for this
                // description, not the newly deployed one.
                deploymentDescription.setFindingOldApplication(true);
                deploymentDescription.setFindingNewApplication(false);
                final DeploymentAdministrator instance
                        = DeploymentAdministrator.getInstance();
                instance.undeploy(deploymentDescription, true);
            } catch (final Exception ex) {
                // A failure is only logged. Undeploying stays true, so there is no retry.
                if (logger.isLoggable(JeusMessage_Deploy._252_LEVEL)) {
                    logger.log(JeusMessage_Deploy._252_LEVEL, JeusMessage_Deploy._252,
                            ex);
                }
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }

            // This is outside the try, so it is logged after a failed undeploy as well.
            if (logger.isLoggable(JeusMessage_Deploy._253_LEVEL)) {
                logger.log(JeusMessage_Deploy._253_LEVEL, JeusMessage_Deploy._253,
                        oldDeployer.getApplicationID());
            }
        }
    }

    /**
     * Module deployer 로 부터 application 이나 module 에 대한 접근 차단을 받은 경우 시그널로서 무조건 받아야 하는 signal 이다.
     */
    public void signalNoMoreAccess() {
        if (logger.isLoggable(JeusMessage_Deploy._255_LEVEL)) {
            logger.log(JeusMessage_Deploy._255_LEVEL, JeusMessage_Deploy._255,
                    oldDeployer.getApplicationID());
        }
        checkCompletion(false);
    }

    /**
     * Module deployer 로 부터 server side application, module 에 대한 모든 session 들이 destroy 된 경우 시그널로서 무조건 받아야 하는 signal 이다.
     */
    public void signalAllServerSideSessionsAreDestroyed() {
        if (logger.isLoggable(JeusMessage_Deploy._256_LEVEL)) {
            logger.log(JeusMessage_Deploy._256_LEVEL, JeusMessage_Deploy._256,
                    oldDeployer.getApplicationID());
        }
        checkCompletion(false);
    }

    /**
     * Administrator 에 의해서 취소된 경우...
     */
    public void release() {
        // The flag is set before the check so the call returns at step 2. The timer is
        // cancelled so that it does not keep running.
        cancelled.set(true);
        if (timerTask != null) {
            timerTask.cancel();
        }
        checkCompletion(false);
    }

    /**
     * @return the oldDeployer
     */
    public AbstractDeployer getOldDeployer() {
        return oldDeployer;
    }

    /**
     * Graceful 한 undeployment 를 위한 주기적인 호출을 위한 TimerTask 이다. Timeout 이 지나면 timeout 을 설정하고
     * checkCompletion 을 호출한다.
     */
    private class TimerTask extends ScheduleTask {

        public void run() {
            long reminingTime = gracefulTimeoutLeftTime.check();
            // Only the timer sets timeout. Once the remaining time reaches zero, the check
            // undeploys regardless of module state, and it does so on this timer thread.
            if (reminingTime <= 0) {
                timeout.set(true);
                checkCompletion(true);
            }
        }
    }

}

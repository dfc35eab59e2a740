package jeus.ejb;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.TimerContainer;
import jeus.ejb.container.TimerState;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.TimerInformation;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.management.j2ee.EJB;
import jeus.security.base.Subject;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;

/**
 * A container of one bean as the EJB engine manages it: its life cycle (start, suspend, resume,
 * stop, destroy), its identity in the module, the calls it serves, its timers and its statistics.
 */
public interface BeanContainer {
    /** Makes the container ready: pools, JNDI bindings, interceptors. It serves after resume(). */
    void start() throws ContainerException;

    /** Runs after every container of the module started: timers, startup singletons. */
    void postStart() throws ContainerException;

    void suspend();

    void resume();

    EJBStatus getStatus();

    boolean isRunning();

    /** Stops serving calls and unbinds the bean's names. */
    void stop() throws ContainerException;

    /** Stops after the calls in progress end or the time passes. */
    void stop(long gracefulTimeMillis) throws ContainerException;

    /** Removes the bean instances and everything the container holds. */
    void destroy(long gracefulTimeMillis) throws ContainerException;

    /** Waits up to the time for the calls in progress to end. */
    void checkRequestCount(long timeoutMillis);

    void waitUntilEjbRequestDone(long timeoutMillis);

    String getBeanName();

    String getModuleName();

    String getModuleId();

    String getEJBId();

    String getSecurityDomain();

    String getSecurityPolicyID();

    BeanInfo getBeanInfo();

    EJBModuleDeployer getModuleDeployer();

    /** Runs a call through the container's interceptors to the bean. */
    Object invoke(InvocationRequest request) throws Exception;

    EJBHome getEJBHome();

    EJBLocalHome getEJBLocalHome();

    Subject getRunAsSubject();

    boolean isBeanManagedTx();

    // timers of the EJB 2.x engine

    boolean isTimedObject();

    void addTimerId(Object primaryKey, Long timerId);

    void remove(Object primaryKey, Long timerId);

    Enumeration getTimerIds(Object primaryKey);

    /** Delivers a timeout; returns whether the delivery must be retried. */
    boolean invokeEJBTimeout(TimerState timerState, TimerContainer timerContainer) throws Throwable;

    // timers of the EJB 3 engine

    Method getTimeoutMethod();

    Collection<TimerImpl> getAllPersistentTimers();

    Collection<TimerImpl> getAllNonpersistentTimers();

    void addTimerInstance(TimerImpl timer);

    void removeTimerInstance(TimerImpl timer);

    /** What a stored timer is made of, or null when the bean no longer has its callback. */
    TimerInformation getTimerInformationFrom(TimerHandleImpl handle);

    /** Delivers a timeout of a timer of the EJB 3 timer service. */
    void invokeTimeoutCallbackMethod(TimerImpl timer);

    // management

    /** Passivates instances idle since before timeStamp. */
    void passivate(long timeStamp) throws Exception;

    float getActiveThreadRatio();

    boolean isWebserviceConsumer();

    EJB createMBean(ObjectName nameOfParentMBean) throws InstanceAlreadyExistsException;

    DurableTimerServiceType getDurableTimerSetting();
}

package jeus.ejb;

import java.util.Enumeration;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.ejb.container.ContainerException;
import jeus.ejb.container.TimerContainer;
import jeus.ejb.container.TimerState;
import jeus.management.j2ee.EJB;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;

/**
 * A container of one bean as the EJB engine manages it: its life cycle (start, suspend, resume,
 * stop), its identity in the module, its timers and its statistics.
 */
public interface BeanContainer {
    void start() throws ContainerException;

    void suspend();

    void resume();

    EJBStatus getStatus();

    void stop() throws ContainerException;

    String getBeanName();

    String getModuleName();

    String getEJBId();

    String getSecurityDomain();

    boolean isTimedObject();

    void addTimerId(Object primaryKey, Long timerId);

    void remove(Object primaryKey, Long timerId);

    Enumeration getTimerIds(Object primaryKey);

    /** Delivers a timeout; returns whether the delivery must be retried. */
    boolean invokeEJBTimeout(TimerState timerState, TimerContainer timerContainer) throws Throwable;

    /** Passivates instances idle since before timeStamp. */
    void passivate(long timeStamp) throws Exception;

    float getActiveThreadRatio();

    boolean isWebserviceConsumer();

    EJB createMBean(ObjectName nameOfParentMBean) throws InstanceAlreadyExistsException;

    DurableTimerServiceType getDurableTimerSetting();
}

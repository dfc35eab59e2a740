/*
 * Presents a Container through the BeanContainer interface, passing lifecycle, status, timer-id,
 * naming, security and MBean calls on to it. The constructor links the two in both directions, so
 * the container can reach its adaptor. Status is derived from the container's suspended flag and
 * isWorking. Timer ids kept per primary key, and ejbTimeout dispatch, go through the container.
 * The TimerImpl-based timer methods return empty results, return null, do nothing or throw. The
 * no-argument stop undeploys the container. The timed stop only waits and then suspends it.
 */
package jeus.ejb.container;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.BeanContainer;
import jeus.ejb.EJBStatus;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBLocalObjectBase;
import jeus.ejb.baseimpl.EJBObjectBase;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.TimerInformation;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.management.j2ee.EJB;
import jeus.security.base.Subject;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;

public class BeanContainerAdaptor implements BeanContainer {
	/**
	 * Set once in the constructor; every delegating method reads this field.
	 */
	private Container container;

	public BeanContainerAdaptor(Container in) {
		container = in;
		// Back-reference from the container to this adaptor; it is registered before any other
		// method can run.
		in.setBeanContainerAdaptor(this);
	}

	@Override
	public void start() throws ContainerException {
		container.start();
	}

	@Override
	public void suspend() {
		container.suspend();
	}

	@Override
	public void resume() {
		container.resume();
	}

	@Override
	public EJBStatus getStatus() {
		// Suspended is checked first, so a suspended container reports SUSPENDED even while
		// isWorking is true. Otherwise a working container is RUNNING, and anything else counts as
		// UNDEPLOYED.
		if (container.suspended)
			return EJBStatus.SUSPENDED;
		else if (container.isWorking())
			return EJBStatus.RUNNING;
		else
			return EJBStatus.UNDEPLOYED;
	}

	@Override
	public void stop() throws ContainerException {
		// Unlike stop(long), this undeploys the container rather than suspending it.
		stopAndUndeploy();
	}

	private void stopAndUndeploy() throws ContainerException {
		container.undeploy();
	}

	@Override
	public String getBeanName() {
		return container.getBeanName();
	}

	@Override
	public BeanInfo getBeanInfo() {
		return (BeanInfo) container.getBeanPair().getBeanInfo();
	}

	@Override
	public void postStart() throws ContainerException {
	}

	@Override
	public boolean isRunning() {
		// A container counts as running only if it is working and not suspended, matching RUNNING
		// in getStatus.
		return container.isWorking() && !container.suspended;
	}

	@Override
	public void stop(long gracefulTimeMillis) throws ContainerException {
		// Waiting comes first, so requests already in progress get up to the given time before the
		// container is suspended. The container stays deployed afterwards.
		waitUntilEjbRequestDone(gracefulTimeMillis);
		container.suspend();
	}

	@Override
	public void destroy(long gracefulTimeMillis) throws ContainerException {
		// The check keeps a second destroy call from undeploying an already undeployed container.
		if (!container.isUndeployed())
			container.undeploy();
	}

	@Override
	public void checkRequestCount(long timeoutMillis) {
		waitUntilEjbRequestDone(timeoutMillis);
	}

	/** Waits while the container's threads are busy, at most the given time. */
	@Override
	public void waitUntilEjbRequestDone(long timeoutMillis) {
		// A negative timeout is clamped to zero, so the loop ends at once. For example, with a
		// timeout of 250 ms and threads still busy, it sleeps about 100, 100 and then 50 ms before
		// giving up.
		long end = System.currentTimeMillis() + Math.max(0, timeoutMillis);
		while (container.getActiveThreadRatio() > 0 && System.currentTimeMillis() < end) {
			try {
				// Each sleep is at most 100 ms and at least 1 ms, and never runs past the
				// deadline. With 30 ms left, it sleeps 30 ms.
				Thread.sleep(Math.min(100, Math.max(1, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the caller still sees the interrupt, and
				// waiting stops early.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public String getModuleId() {
		return container.getModuleName();
	}

	@Override
	public EJBModuleDeployer getModuleDeployer() {
		BeanInfo info = getBeanInfo();
		// Returns null when either the bean info or its module info is missing, rather than
		// failing.
		return info == null || info.getModuleInfo() == null ? null : info.getModuleInfo().getEjbModuleDeployer();
	}

	@Override
	public Method getTimeoutMethod() {
		try {
			// Only timed objects have a timeout method. getMethod finds a public
			// ejbTimeout(javax.ejb.Timer), including an inherited one. If there is none, the
			// result is null.
			return container.isTimedObject() ? container.getBeanClass().getMethod("ejbTimeout", javax.ejb.Timer.class) : null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	@Override
	public Collection<TimerImpl> getAllPersistentTimers() {
		// No TimerImpl instances are reported through this adaptor, persistent or not.
		return Collections.emptyList();
	}

	@Override
	public Collection<TimerImpl> getAllNonpersistentTimers() {
		return Collections.emptyList();
	}

	/** Timers of an EJB 2.x container go through its own timer container. */
	@Override
	public void addTimerInstance(TimerImpl timer) {
		// Adding a TimerImpl here always throws, and so does invokeTimeoutCallbackMethod below.
		throw new UnsupportedOperationException("the EJB 2.x container of " + getEJBId() + " has its own timers");
	}

	@Override
	public void removeTimerInstance(TimerImpl timer) {
	}

	@Override
	public TimerInformation getTimerInformationFrom(TimerHandleImpl handle) {
		return null;
	}

	@Override
	public void invokeTimeoutCallbackMethod(TimerImpl timer) {
		throw new UnsupportedOperationException("the EJB 2.x container of " + getEJBId() + " has its own timers");
	}

	@Override
	public String getSecurityDomain() {
		return container.getSecurityPolicyID();
	}
	
	public Enumeration getTimerIds() {
		return container.getTimerIds();
	}

	@Override
	public boolean isTimedObject() {
		return container.isTimedObject();
	}	

	/**
	 * Timer ids are kept by the container, keyed by the entity's primary key.
	 */
	@Override
	public void addTimerId(Object primaryKey, Long timerId) {
		container.addTimerId(primaryKey, timerId);
	}

	@Override
	public void remove(Object pk, Long timerId) {
		container.remove(pk, timerId);
	}

	@Override
	public Enumeration getTimerIds(Object primaryKey) {
		return container.getTimerIds(primaryKey);
	}	

	@Override
	public boolean invokeEJBTimeout(TimerState timerState, TimerContainer timerContainer) throws Throwable {
		// The container runs ejbTimeout for the given timer state; the returned flag comes from it
		// unchanged.
		return container.invokeEJBTimeout(timerState, timerContainer);
	}

	@Override
	public String getModuleName() {
		return container.getModuleName();
	}

	@Override
	public String getEJBId() {
		return container.getEJBId();
	}

	@Override
	public Object invoke(InvocationRequest request) throws Exception {
		// Every interceptor-style invocation request fails with a checked Exception.
		throw new Exception("not supported");
	}

	@Override
	public void passivate(long timeStamp) throws Exception {
		// Passivation is delegated to the container's passivator.
		container.passivator();
	}

	@Override
	public float getActiveThreadRatio() {
		return container.getActiveThreadRatio();
	}

	@Override
	public boolean isWebserviceConsumer() {
		return container.isWebserviceConsumer();
	}

	public void setBeanModel(EJB ejbId) {
		container.setBeanModel(ejbId);
	}

	@Override
	public EJB createMBean(ObjectName nameOfParentMBean)
			throws InstanceAlreadyExistsException {
		return container.createMBean(nameOfParentMBean);
	}

	public EJBHome getEJBHome() {
		return container.getEJBHome();
	}

	public EJBLocalHome getEJBLocalHome() {
		return container.getEJBLocalHome();
	}

	public String getSecurityPolicyID() {
		return container.getSecurityPolicyID();
	}

	@Override
	public DurableTimerServiceType getDurableTimerSetting() {
		return container.getDurableTimerSetting();
	}

	public EJBObjectBase getEJBObjectHandler(Object primaryKey) {
		// This and the two handler getters below throw for every primary key.
		throw new RuntimeException();
	}

	public BusinessObjectHandler getBusinessObjectHandler(Object primaryKey) {
		throw new RuntimeException();
	}

	public EJBLocalObjectBase getEJBLocalObjectHandler(Object primaryKey) {
		throw new RuntimeException();
	}

	@Override
	public boolean isBeanManagedTx() {
		// Reads the container's field directly rather than through a method.
		return container.isBeanManagedTx;
	}

	public Subject getRunAsSubject() {
		return container.getRunAsSubject();
	}

	public Container getEntityContainer() {
		return container;
	}
}

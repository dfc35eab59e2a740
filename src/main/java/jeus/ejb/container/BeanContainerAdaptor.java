package jeus.ejb.container;

import java.util.Enumeration;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBStatus;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBLocalObjectBase;
import jeus.ejb.baseimpl.EJBObjectBase;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.metadata.BeanInfo;
import jeus.management.j2ee.EJB;
import jeus.security.base.Subject;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;

/**
 * Exposes a Container through the BeanContainer interface, mostly by delegating each call to the
 * wrapped container.
 */
public class BeanContainerAdaptor implements BeanContainer {
	private Container container;

	public BeanContainerAdaptor(Container in) {
		container = in;
		// The container is handed this adaptor here, so constructing the adaptor is enough to link
		// both directions.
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
		// Suspension is checked first. A suspended container reports SUSPENDED even while still
		// working. A container neither suspended nor working reports UNDEPLOYED.
		if (container.suspended)
			return EJBStatus.SUSPENDED;
		else if (container.isWorking())
			return EJBStatus.RUNNING;
		else
			return EJBStatus.UNDEPLOYED;
	}

	@Override
	public void stop() throws ContainerException {
		// Stopping through this interface undeploys the container.
		container.undeploy();
	}

	@Override
	public String getBeanName() {
		return container.getBeanName();
	}

	@Override
	public BeanInfo getBeanInfo() {
		return container.getBeanPair().getBeanInfo();
	}

	@Override
	public String getSecurityDomain() {
		// Same value as getSecurityPolicyID().
		return container.getSecurityPolicyID();
	}
	
	public Enumeration getTimerIds() {
		return container.getTimerIds();
	}

	@Override
	public boolean isTimedObject() {
		return container.isTimedObject();
	}	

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
		throw new Exception("not supported");
	}

	@Override
	public void passivate(long timeStamp) throws Exception {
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
		throw new RuntimeException();
	}

	public BusinessObjectHandler getBusinessObjectHandler(Object primaryKey) {
		throw new RuntimeException();
	}

	public EJBLocalObjectBase getEJBLocalObjectHandler(Object primaryKey) {
		throw new RuntimeException();
	}

	public boolean isBeanManagedTx() {
		// Reads the container's field directly rather than through a method.
		return container.isBeanManagedTx;
	}

	public Subject getRunAsSubject() {
		return container.getRunAsSubject();
	}

	/**
	 * Returns the wrapped container itself, not a copy.
	 */
	public Container getEntityContainer() {
		return container;
	}
}

package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.schedule.JEUS5Scheduler;
import jeus.schedule.JEUSScheduler;
import jeus.server.JeusServerException;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.PoolingType;

/**
 * The scheduler of a node, an engine container or a client: when its configuration enables it, it
 * starts the process's scheduler and binds it in JNDI as jeus_service/Scheduler (a client's
 * scheduler stays local).
 */
public class SchedulerService extends ContainerService implements SchedulerServiceMBean {
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "SchedulerService";

	private JEUSScheduler scheduler;

	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		SchedulerService mo = new SchedulerService();
		return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	/**
	 * On a node (param is its server) the scheduler starts when JEUSMain.xml enables it; for a
	 * client (param is its descriptors) it always starts, without being bound.
	 */
	public void startService(Object param) throws JeusException {
		if (param instanceof jeus.server.JeusServer) {
			try {
				jeus.descriptor.jeusserver.JeusMainDescriptor desc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
				if (desc.isSchedulerEnabled())
					start(desc.getSchedulerThreadPool(), true);
			} catch (JeusException e) {
				throw e;
			} catch (Exception e) {
				throw new JeusServerException("failed to start the scheduler", e);
			}
		} else {
			start(null, false);
		}
	}

	public void startService(EngineContainerDescriptor ed, EngineContainer ec) throws JeusException {
		if (ed.isSchedulerEnabled())
			start(ed.getSchedulerThreadPool(), true);
	}

	private synchronized void start(PoolingType pool, boolean export) throws JeusException {
		if (scheduler != null)
			return;
		if (pool != null && pool.getMin() != null && pool.getMax() != null) {
			long keepAlive = pool.getPeriod() != null ? pool.getPeriod().longValue() : JEUSScheduler.DEFAULT_POOL_KEEPALIVE;
			scheduler = JEUS5Scheduler.initDefaultScheduler(pool.getMin().intValue(), pool.getMax().intValue(), keepAlive);
		} else {
			scheduler = JEUS5Scheduler.getDefaultInstance();
		}
		if (export)
			scheduler.export();
	}

	public synchronized void stopService() throws JeusException {
		if (scheduler != null) {
			scheduler.close();
			scheduler = null;
		}
		destroyMBean();
	}

	public String getJeusType() {
		return JEUS_TYPE;
	}
}

/*
 * Binds each external resource listed in the local main descriptor and registers a child MBean for
 * each one under this service's object name. startService walks config.extResources and picks a
 * branch by descriptor class. The Tmax, Tmax cluster and Jtmax entries go through the public bind
 * methods, a Tmax monitor entry goes to startTmaxMonitor, and any other entry goes to
 * ExtResourceBinder. Each public operation first checks the externalResource permission built in
 * makePermissions and calls logout in its finally block. The bind methods report failure by
 * returning null, while startTmaxMonitor throws.
 */
package jeus.server.service;

import java.util.Enumeration;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.bind.JMSSourceDescriptorJB;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.bind.TmaxClusterDescriptorJB;
import jeus.descriptor.bind.TmaxDescriptorJB;
import jeus.descriptor.extresource.ExtResourceDescriptor;
import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.descriptor.extresource.JtmaxDescriptor;
import jeus.descriptor.extresource.TmaxClusterDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.descriptor.extresource.TmaxMonitorDescriptor;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.external.tmax.JtmaxBinder;
import jeus.external.tmax.WebtBinder;
import jeus.server.JMSSourceBinder;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.ExtResourceBinder;
import jeus.server.JeusServerException;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.JmsSourceType;
import jeus.xml.binding.jeusDD.JtmaxType;
import jeus.xml.binding.jeusDD.TmaxClusterType;
import jeus.xml.binding.jeusDD.TmaxMonitorType;
import jeus.xml.binding.jeusDD.TmaxType;

import tmax.jtmax.engine.EJBListener;
import tmax.webt.WebtConnectionPool;

/**
 * ExternalResourceService makes MBean and Binding to JNDI tree for External Resource Sources.
 * Note that this service supports with Tmax and IBM MQ.
 *
 *
 */
public class ExternalResourceService extends JEUSService implements ExternalResourceServiceMBean {
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "ExternalResourceService";

	private ResourcePermission externalResourcePermission;

	public static J2EEManagedObject createMBean(String name, ObjectName parent, Object param1) throws InstanceAlreadyExistsException {
		ExternalResourceService mo = new ExternalResourceService();
		return mo.createMBean(name, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	protected void makePermissions() {
		super.makePermissions();
		// The permission is made from permissionName and "externalResource". bindMQ, bindTmax,
		// bindClusterTmax, bindJtmax and startTmaxMonitor all check it on entry.
		externalResourcePermission = PermissionMaker.makeResourcePermission(permissionName, "externalResource");
	}

	public void startService(Object param1) throws JeusServerException {
		LoginService.checkCodeSubject();

		JeusMainDescriptor config = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
		//for external resources
        for (Enumeration e = config.extResources.elements(); e.hasMoreElements();) {
            // Any exception here ends the whole loop and is wrapped in JeusServerException _166.
            // That includes the IllegalStateException from requireBound and a ClassCastException
            // when the last branch gets a descriptor that is not an ExtResourceDescriptor. Entries
            // bound before the failing one are left bound.
            try {
                Object desc = e.nextElement();
                // the Tmax sources as the service's operations bind them
                if (desc instanceof TmaxDescriptor)
                    requireBound(bindTmax(((TmaxDescriptor) desc).getTmaxType()));
                else if (desc instanceof TmaxClusterDescriptor)
                    requireBound(bindClusterTmax(((TmaxClusterDescriptor) desc).getTmaxClusterType()));
                else if (desc instanceof JtmaxDescriptor)
                    requireBound(bindJtmax(((JtmaxDescriptor) desc).getJtmaxType()));
                else if (desc instanceof TmaxMonitorDescriptor)
                    startTmaxMonitor(((TmaxMonitorDescriptor) desc).getTmaxMonitorType());
                else
                    ExtResourceBinder.bind((ExtResourceDescriptor) desc, getObjectName());
            } catch (Exception ex) {
                throw new JeusServerException(JeusMessage_Manager._166, ex);
            }
        }
	}

	/**
	 * Turns the null that a bind method returns on failure into an exception, so startService can
	 * treat it like any other failure.
	 */
	private static void requireBound(ObjectName name) {
		if (name == null)
			throw new IllegalStateException("external resource is not bound");
	}

	public void stopService() throws JeusServerException {
		LoginService.checkCodeSubject();
		// Only the MBean is destroyed; nothing bound by startService or the bind methods is
		// unbound here.
		destroyMBean();
	}

	public ObjectName bindMQ(JmsSourceType mqSrcType) {
		LoginUtil.checkPermissionWithCodeSubject(externalResourcePermission);
		try {
			// make Descriptor
			JMSSourceDescriptor ibm = JMSSourceDescriptorJB.getJMSDescriptor(mqSrcType);
			// bind to jndi
			if (JMSSourceBinder.bind(ibm)) {
				// The MBean is recreated only when JMSSourceBinder.bind returns true. A false
				// result returns null without any log entry.
				MQExtResourceService service = (MQExtResourceService) MQExtResourceService
						.reCreateMBean(ibm.getExportName(), getObjectName(), ibm);
				return service.getObjectName();
			} else {
				return null;
			}
		} catch (Throwable e) {
			// Every failure is logged and turns into null.
			logger.log(Level.SEVERE, "failed to bind the JMS source", e);
			return null;
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	public ObjectName bindTmax(TmaxType tmaxType) {
		LoginUtil.checkPermissionWithCodeSubject(externalResourcePermission);
		try {
			// fillDefault changes the caller's tmaxType object itself before the descriptor is
			// built from it.
			tmaxType.fillDefault();
			TmaxDescriptor tmax = TmaxDescriptorJB.getTmaxDescriptor(tmaxType);
			// Binding comes before the MBean is made, so a bind failure returns null without
			// creating an MBean. The MBean is keyed by the export name and placed under this
			// service's object name.
			WebtBinder.bind(tmax);
			// make MBean
			TmaxExtResourceService service = (TmaxExtResourceService) TmaxExtResourceService
					.reCreateMBean(tmax.getExportName(), getObjectName(), tmax);
			return service.getObjectName();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "failed to bind the Tmax source", e);
			return null;
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	public ObjectName bindClusterTmax(TmaxClusterType tmaxClusterType) {
		LoginUtil.checkPermissionWithCodeSubject(externalResourcePermission);
		try {
			tmaxClusterType.fillDefault();
			TmaxClusterDescriptor tmax = TmaxClusterDescriptorJB.getTmaxDescriptor(tmaxClusterType);
			// This uses the cluster variant of the Webt binder, with the same order as bindTmax:
			// bind first, then recreate the MBean.
			WebtBinder.clusterBind(tmax);
			// make MBean
			TmaxClusterExtResourceService service = (TmaxClusterExtResourceService) TmaxClusterExtResourceService
					.reCreateMBean(tmax.getExportName(), getObjectName(), tmax);
			return service.getObjectName();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "failed to bind the Tmax cluster source", e);
			return null;
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	public ObjectName bindJtmax(JtmaxType jtmaxType) {
		LoginUtil.checkPermissionWithCodeSubject(externalResourcePermission);
		try {
			jtmaxType.fillDefault();
			JtmaxDescriptor jtmax = new JtmaxDescriptor(jtmaxType);
			// The Jtmax MBean is named by the listener's context name, not by an export name, and
			// the listener object itself is passed as the MBean parameter.
			EJBListener listener = JtmaxBinder.bind(jtmax);

			// make MBean
			J2EEManagedObject service = JtmaxExtResourceService.reCreateMBean(listener.getContextName(),
					getObjectName(), listener);
			return service.getObjectName();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "failed to bind the Jtmax source", e);
			return null;
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	public void startTmaxMonitor(TmaxMonitorType tmonitor) {
		LoginUtil.checkPermissionWithCodeSubject(externalResourcePermission);
		try {
			tmonitor.fillDefault();
			// Any failure here is passed to the caller as an unchecked exception.
			WebtConnectionPool.startMonitor(tmonitor.getMonitorInterval(), tmonitor.isCheckAlive(),
					tmonitor.isEnableFailback());
		} catch (Throwable e) {
			// Unlike the bind methods, which log and return null, a failure here is wrapped in
			// IllegalStateException. When startService reaches this through a monitor entry, that
			// exception stops the loop.
			throw new IllegalStateException("Tmax monitor is not started", e);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	public String getJeusType() {
		return JEUS_TYPE;
	}
}

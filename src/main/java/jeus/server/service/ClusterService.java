package jeus.server.service;

import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.spi.LoginService;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.server.cluster.BeaconConnector;
import jeus.server.cluster.BeaconReceiver;
import jeus.util.message.JeusMessage_Manager;

/**
 * ClusterService
 *
 *
 */
public class ClusterService extends JEUSService implements ClusterServiceMBean {
	/**
	 * Receiver of beacons.
	 *
	 * @see BeaconReceiver
	 */
	private BeaconReceiver receiver;

	/**
	 * Connector started on top of the receiver and launched with the primary node entries.
	 */
	private BeaconConnector connector;

	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "ClusterService";

	/**
	 * Generate mbean of ClusterService.
	 */
	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object param1) throws InstanceAlreadyExistsException {
		ClusterService mo = new ClusterService();
		return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	/**
	 * Do following job.<br>
	 * <ul>
	 * <li>Create BeaconReceiver.</li>
	 * <li>Create and start BeaconConnector.</li>
	 * <li>Call export method of BeaconReceiver with the primary node entries.</li>
	 * <li>Call launch method of BeaconConnector with the same entries.</li>
	 * </ul>
	 *
	 * @param param1 the JeusServer that this service's deployer
	 */
	public void startService(Object param1) throws JeusServerException {
		LoginService.checkCodeSubject();
		JeusServer server = (JeusServer) param1;
		try {
			// If the receiver cannot be built, the MBean is destroyed before the exception is
			// thrown, so a failed start leaves no registered MBean.
			receiver = new BeaconReceiver(server);
		} catch (Throwable e) {
			destroyMBean();
			throw new JeusServerException(JeusMessage_Manager._117, e);
		}

		connector = new BeaconConnector(receiver);
		// The connector is given the priority of the thread that starts the service before it is
		// started.
		connector.setPriority(Thread.currentThread().getPriority());
		connector.start();

		Map primarys = server.getPrimarys();
		try {
			receiver.export(primarys);
			if (logger.isLoggable(JeusMessage_Manager._119_LEVEL)) {
				logger.log(JeusMessage_Manager._119_LEVEL, JeusMessage_Manager._119);
			}
		} catch (JeusServerException e) {
			// An export failure is only logged and not rethrown, so the connector below is still
			// launched with the same primary entries.
			if (logger.isLoggable(JeusMessage_Manager._121_LEVEL)) {
				logger.log(JeusMessage_Manager._121_LEVEL, JeusMessage_Manager._121, e);
			}
		}
		connector.launch(primarys);
	}

	public void stopService() throws JeusServerException {
		stopServiceInternal();
		destroyMBean();
	}

	/**
	 * Unexports the connector and the receiver without destroying the MBean.
	 */
	private void stopServiceInternal() {
		try {
			// The connector is unexported before the receiver. Any throwable is logged and not
			// thrown, so stopService and restartService always go on.
			connector.unexport();
			receiver.unexport();
		} catch (Throwable e) {
			if (logger.isLoggable(JeusMessage_Manager._122_LEVEL)) {
				logger.log(JeusMessage_Manager._122_LEVEL, JeusMessage_Manager._122, e);
			}
		}
	}

	public String getJeusType() {
		return JEUS_TYPE;
	}

	/**
	 * Stops and starts the service again.
	 *
	 * @throws JeusServerException
	 */
	public void restartService() throws JeusServerException {
		// Unlike stopService, this keeps the MBean registered. It restarts with the static
		// JeusServer.server rather than the object first passed to startService.
		stopServiceInternal();
		startService(JeusServer.server);
	}
}

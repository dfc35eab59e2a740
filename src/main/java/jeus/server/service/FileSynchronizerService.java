/*
 * Admin-server service that pushes a single file to a managed server. Once makePermissions has
 * run, each sendFileToMS overload checks the send-file permission under the domain permission
 * name, resolves a HostInfo from a server name or a host and port, and hands off to a
 * FileSynchronizer. The destination is always placed under the servertemp: prefix. The lifecycle
 * methods do nothing, and isStartOnBoot always reports true.
 */
package jeus.server.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusEnvironment;
import jeus.server.JeusServerPermissions;
import jeus.server.filetransfer.FileSynchronizer;
import jeus.util.HostInfo;
import jeus.util.JeusException;

@SuppressWarnings("deprecation")
public class FileSynchronizerService extends JEUSService implements FileSynchronizerServiceMBean, JeusLifeCycleService {
	/**
	 * Assigned only in makePermissions; both sendFileToMS overloads check against it.
	 */
	private ResourcePermission sendFilePermisstion;

	private static final FileSynchronizerService instance;

	static {
		instance = new FileSynchronizerService();
	}

	/**
	 * get instance of a singleton service.
	 *
	 * @return singleton object
	 */
	public static FileSynchronizerService getInstance() {
		// The singleton is refused anywhere but the admin server, with an IllegalStateException.
		if(JeusEnvironment.currentServerContext().isAdminServer()) {
			return instance;
		} else {
			throw new IllegalStateException("FileSynchronizerService is DAS service.");
		}
	}

	@Override
	public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
		// Registers the shared singleton rather than the receiver, under JEUS type
		// FileSynchronizerService with no parent key map.
		instance.createMBean(srvName, "JeusService", parent, null, "FileSynchronizerService");
	}

	@Override
	protected String initPermissionName() {
		return JeusServerPermissions.getDomainPermissionName();
	}

	@Override
	protected void makePermissions() {
		super.makePermissions();

		// Names the action send-file on the permission name taken from initPermissionName.
		sendFilePermisstion = PermissionMaker.makeResourcePermission(permissionName, "send-file");
	}

	@Override
	public void startService() throws JeusException {
	}

	@Override
	public void stopService() throws JeusException {
	}

	@Override
	public boolean isStartOnBoot() {
		return true;
	}

	@Override
	public void setStartOnBoot(boolean start) {

	}

	@Override
	public String getServiceName() {
		return FileSynchronizerService.class.getName();
	}

	@Override
	public void sendFileToMS(String serverName, String sourceFileName, String destinationFileName) throws IOException {
		// The permission is checked before the server name is resolved, so an unauthorized caller
		// fails without any lookup.
		SecurityCommonService.checkPermissionWithRuntimeException(sendFilePermisstion);
		HostInfo hostInfo = JeusEnvironment.currentServerContext().getServerHostInfo(serverName);

		sendFile(hostInfo, sourceFileName, destinationFileName);
	}

	@Override
	public void sendFileToMS(String host, int port, String sourceFileName, String destinationFileName) throws IOException {
		SecurityCommonService.checkPermissionWithRuntimeException(sendFilePermisstion);
		HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(host, port);

		sendFile(hostInfo, sourceFileName, destinationFileName);
	}

	private void sendFile(HostInfo hostInfo, String sourceFileName, String destinationFileName) throws IOException {
		// The synchronizer is obtained before the source checks, so those checks run after this
		// lookup.
		FileSynchronizer fileSynchronizer = FileSynchronizer.getInstance(hostInfo);

		File sourceFile = new File(sourceFileName);

		// Only an existing regular file passes: a missing path throws FileNotFoundException and a
		// directory throws IOException.
		if (!sourceFile.exists()) {
			throw new FileNotFoundException("source file[" + sourceFileName + "] not found.");
		} else if (sourceFile.isDirectory()) {
			throw new IOException("does not support directory");
		}

		// A source /a/b/app.jar with no destination becomes servertemp:/app.jar; destination
		// x/y.jar becomes servertemp:/x/y.jar.
		if (destinationFileName == null || destinationFileName.isEmpty()) {
			destinationFileName = "servertemp:/" + sourceFile.getName();
		} else {
			destinationFileName = "servertemp:/" + destinationFileName;
		}

		fileSynchronizer.sendFile(sourceFileName, destinationFileName);
	}
}

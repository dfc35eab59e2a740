/*
 * Exposes one server node's management operations as a JMX managed object: it reports child JVMs,
 * servers and services, reads and edits applications in the main descriptor, lists files, scans
 * application homes and deploys modules. Instances are built only through the static createMBean
 * factory, which wraps the given server object and registers it under the service and manager
 * types. Most public operations first check a resource permission built in makePermissions from
 * the name that initPermissionName returns. The child lists kept by addChild and removeChild feed
 * the getters and the deploy path lookup, while listModules marks scanned modules that match
 * deployed objects by name and type.
 */
package jeus.management.j2ee;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanNotificationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.ModuleInfo;
import jeus.deploy.PermanentTarget;
import jeus.deploy.PermanentTargetModuleID;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.command.CommandUtils;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.enterprise.support.OrderNotificationBroadcasterSupport;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.NodeControllerStub;
import jeus.util.CUtility;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusProperties;
import jeus.util.VirtualDNS;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.JeusNodeType;
import jeus.xml.binding.jeusDD.JeusSystem;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class JEUSManager extends J2EEManagedObjectSupport implements
		JEUSManagerMBean {
	/**
	 * ObjectNames of JVM children added through addChild, returned as strings by getjavaVMs.
	 */
	private Vector mJVMs = new Vector();
	public static final String J2EE_TYPE = "JeusService";

	public static final String JEUS_TYPE = "JeusManager";

	/**
	 * The server passed to createMBean; boot, down, node lists and status queries all delegate to
	 * it.
	 */
	private JeusServer server;

	/**
	 * The same broadcaster handed to the superclass constructor, kept with its concrete type so
	 * sendNotificationByLIFO can use its LIFO send.
	 */
	private OrderNotificationBroadcasterSupport broadcaster;

	/**
	 * ObjectNames of J2EEServer children, kept without duplicates; getAbsolutePath searches it by
	 * the name key property.
	 */
	private Vector servers = new Vector();

	/**
	 * ObjectNames of child manager services; unlike servers, duplicates are not filtered out here.
	 */
	private Vector services = new Vector();

	/**
	 * Each Permission field stays null until makePermissions runs and then holds a resource
	 * permission on permissionName with its own action; several getters share
	 * getServerInfoPermission.
	 */
	private Permission addApplicationPermission;

	private Permission removeApplicationPermission;

	private Permission getServerInfoPermission;

	private Permission getFileInfoPermission;

	private Permission permanentDeployPermission;

	private Permission permanentUndeployPermission;

	private Permission getPIDPermission;

	private Permission getApplicationTypePermission;

	/**
	 * No notification types are advertised, even though sendNotificationByLIFO still sends
	 * notifications.
	 */
	public MBeanNotificationInfo[] getNotificationInfo() {
		return new MBeanNotificationInfo[0];
	}

	/**
	 * Per-node permission name, for example a local virtual name "node1" gives
	 * "jeus.server.node1".
	 */
	protected String initPermissionName() {
		return new StringBuffer().append("jeus.server.").append(
				VirtualDNS.LOCAL_VIRTUALNAME).toString();
	}

	/**
	 * The superclass permissions are made first; the action strings are matched exactly, so
	 * "getserverInfo" keeps its lower-case s.
	 */
	protected void makePermissions() {
		super.makePermissions();

		getApplicationTypePermission = PermissionMaker.makeResourcePermission(permissionName, "getApplicationType");
		addApplicationPermission = PermissionMaker.makeResourcePermission(permissionName, "addApplication");
		removeApplicationPermission = PermissionMaker.makeResourcePermission(permissionName, "removeApplication");
		getServerInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "getserverInfo");
		getFileInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "getFileInfo");
		permanentDeployPermission = PermissionMaker.makeResourcePermission(permissionName, "permanentDeploy");
		permanentUndeployPermission = PermissionMaker.makeResourcePermission(permissionName, "permanentUndeploy");
		getPIDPermission = PermissionMaker.makeResourcePermission(permissionName, "getPID");
	}

	/**
	 * Only way to build an instance, since the constructor is private; target must be a JeusServer
	 * or the cast in the constructor throws ClassCastException.
	 */
	public static J2EEManagedObject createMBean(String srvName,
			ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		JEUSManager mo = new JEUSManager(target);
		return mo.createMBean(srvName, J2EE_TYPE, parent,
				null, JEUS_TYPE);
	}

	private JEUSManager(Object target) {
		// The new broadcaster goes to the superclass first and is then read back, so both refer to
		// one broadcaster.
		super(new OrderNotificationBroadcasterSupport());
		server = (JeusServer) target;
		broadcaster = (OrderNotificationBroadcasterSupport) getNotificationBroadcasterSupport();
	}

	public String[] getjavaVMs() {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		// Converts the stored ObjectNames to a String array.
		return JMXUtility.getAsStringArray(mJVMs);
	}

	public String getserverVersion() {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		return "JEUS 5.0 (fix #16)";
	}

	public String getserverVendor() {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		return "EXAMPLE VENDOR";
	}

	public String[] getjeusServices() {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		return JMXUtility.getAsStringArray(services);
	}

	public String[] getj2eeServers() {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		return JMXUtility.getAsStringArray(servers);
	}

	public ObjectName[] getj2eeServerNames() {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		// Returns the ObjectNames themselves rather than strings; the cast holds because addChild
		// puts only ObjectNames into servers.
		return (ObjectName[]) servers.toArray(new ObjectName[servers.size()]);
	}

	public boolean isWorking() {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		return server.isBooted();
	}

	public boolean isInCluster(String nodeName) {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		return server.isInCluster(nodeName);
	}

	public ApplicationType getApplicationType(String path) throws Exception {
		LoginUtil.checkPermissionWithRuntimeException(getApplicationTypePermission);

		File moduleFile = new File(path);
		AbstractArchive moduleArchive;
		// A directory is opened as an exploded archive and anything else as a jar; no existence
		// check is made here, unlike getModuleType.
		if (moduleFile.isDirectory()) {
			moduleArchive = FileArchiveFactory.openArchiveStatic(moduleFile);
		} else {
			moduleArchive = JarArchiveFactory.openArchiveStatic(moduleFile);
		}

		try {
			return JeusDeploymentManager.fillApplicationDDInfoFromArchive(
					moduleArchive, null);
		} finally {
			// The archive is closed even when reading its descriptor throws.
			cleanArchive(moduleArchive);
		}
	}

	public ModuleType getModuleType(String path) throws Exception {
		LoginUtil.checkPermissionWithRuntimeException(getApplicationTypePermission);

		File moduleFile = new File(path);
		AbstractArchive moduleArchive;
		// Checked before opening so a missing path reports its absolute form in a
		// FileNotFoundException.
		if (!moduleFile.exists()) {
			throw new FileNotFoundException(new StringBuffer().append(
					"cannot find module file : ").append(
					moduleFile.getAbsolutePath()).toString());
		}

		if (moduleFile.isDirectory()) {
			moduleArchive = FileArchiveFactory.openArchiveStatic(moduleFile);
		} else {
			moduleArchive = JarArchiveFactory.openArchiveStatic(moduleFile);
		}

		try {
			return JeusDeploymentManager.getModuleType(moduleArchive);
		} finally {
			cleanArchive(moduleArchive);
		}
	}

	public void addApplicationType(ApplicationType appType)
			throws IOException, JAXBException {
		LoginUtil.checkPermissionWithRuntimeException(addApplicationPermission);

		// Writes the application entry into the main descriptor.
		JeusMainDescriptorJB.addApplication(appType);
	}

	public void removeApplicationType(String moduleName) throws IOException,
			JAXBException {
		LoginUtil.checkPermissionWithRuntimeException(removeApplicationPermission);

		JeusMainDescriptorJB.removeApplication(new String[] { moduleName });
	}

	public void removeApplicationType(String[] moduleName) throws IOException,
			JAXBException {
		LoginUtil.checkPermissionWithRuntimeException(removeApplicationPermission);

		JeusMainDescriptorJB.removeApplication(moduleName);
	}

	public String[] getNodesFromDescriptor() throws IOException {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		// The names come out in the descriptor's node order.
		JeusSystem jeusSystem = JeusMainDescriptorJB.getJeusMainDescriptor();
		List nodeList = jeusSystem.getNode();
		String[] names = new String[nodeList.size()];

		for (int i = 0; i < nodeList.size(); i++) {
			JeusNodeType nodeType = (JeusNodeType) nodeList.get(i);
			names[i] = nodeType.getName();
		}

		return names;
	}

	public String[] getAliveNodeNames() {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		Vector list = server.getAliveNodeList();
		return (String[]) list.toArray(new String[list.size()]);
	}

	public String[] boot() {
		Vector list = server.boot();
		return (String[]) list.toArray(new String[list.size()]);
	}

	public boolean down() {
		return server.down();
	}

	/**
	 * The code subject is checked before any change; the j2eeType key chooses the list, only
	 * servers are kept free of duplicates, and children of any other type are ignored and not
	 * passed to the superclass.
	 */
	public void addChild(ObjectName pChild) {
		LoginService.checkCodeSubject();

		String lType = JMXUtility.getJ2eeType(pChild);
		if (JVM.J2EE_TYPE.equals(lType)) {
			mJVMs.add(pChild);
			super.addChild(pChild);
		} else if ("J2EEServer".equals(lType)) {
			if (! servers.contains(pChild)) {
				servers.add(pChild);
			}
			super.addChild(pChild);
		} else if (JEUSManager.J2EE_TYPE.equals(lType)) {
			services.add(pChild);
			super.addChild(pChild);
		}
	}

	/**
	 * Mirrors addChild: the same type dispatch, and other types are neither removed nor passed on.
	 */
	public void removeChild(ObjectName pChild) {
		LoginService.checkCodeSubject();

		String lType = JMXUtility.getJ2eeType(pChild);
		if (JVM.J2EE_TYPE.equals(lType)) {
			mJVMs.remove(pChild);
			super.removeChild(pChild);
		} else if ("J2EEServer".equals(lType)) {
			servers.remove(pChild);
			super.removeChild(pChild);
		} else if (JEUSManager.J2EE_TYPE.equals(lType)) {
			services.remove(pChild);
			super.removeChild(pChild);
		}
	}

	public String[] getEventTypes() {
		return new String[0];
	}

	public void sendNotificationByLIFO(String event, String message,
			Serializable userData) {
		// The notification carries this object's name as its source.
		Notification notification = getNotificationObject(event, myObjectName,
				message, userData);

		broadcaster.sendNotificationByLIFO(notification);
	}

	public JeusServer getJeusServer() {
		return server;
	}

	/**
	 * "/" means the file system roots: drive roots on Windows, entries of "/" elsewhere; for
	 * example on Windows it yields entries such as C:\ and D:\. Any other path that is missing,
	 * not a directory or unreadable gives an empty array.
	 */
	public FileView[] listFiles(String dirpath) {
		LoginUtil.checkPermissionWithRuntimeException(getFileInfoPermission);

		File[] files = null;

		if (dirpath.equals("/")) {
			if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
				files = File.listRoots();
			} else {
				File root = new File("/");
				files = root.listFiles();
			}
		} else {
			File dir = new File(dirpath);

			if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
				return new FileView[0];
			}

			files = dir.listFiles();
		}

		// File.listFiles returns null on an I/O error, so both null and empty yield an empty
		// array.
		if (files == null || files.length == 0) {
			return new FileView[0];
		}

		List list = new ArrayList();

		for (int i = 0; i < files.length; i++) {
			// Entries that vanished or cannot be read are dropped from the result.
			if (files[i].exists() && files[i].canRead()) {
				list.add(new FileView(files[i]));
			}
		}

		FileView[] views = new FileView[list.size()];
		return (FileView[]) list.toArray(views);
	}

	public FileView getjeusHome() {
		LoginUtil.checkPermissionWithRuntimeException(getFileInfoPermission);

		return new FileView(new File(JeusBootstrapProperties.JEUS_HOME));
	}

	public void dumpThread() {
		LoginUtil.checkPermissionWithRuntimeException(getServerInfoPermission);

		// Markers are printed around the stack dump of this process so the dump can be found in
		// standard output.
		System.out
				.println("Dump Stack for the JEUS manager");
		CUtility.dumpThreadStack(CUtility.thisProcessPID);
		System.out
				.println("End of dump Stack for the JEUS manager");
	}

	public TargetModuleID deploy(String node, String srcPath,
			ApplicationType appType) throws Exception {

		LoginUtil.checkPermissionWithRuntimeException(permanentDeployPermission);

		ObjectFactory objFact = new ObjectFactory();
		// Works on a clone so setPath below does not change the caller's object.
		appType = appType.cloneType(objFact.createApplicationType());

		String desPath;
		NodeControllerStub ncStub = null;

		try {
			// The transfer runs under the code subject, which is logged out in the finally block
			// even when a step throws.
			LoginUtil.loginCodeSubjectWithRuntimeException();

			// makeObjectName sets the name key to the node name.
			String nodeName = myObjectName.getKeyProperty("name");

			String[] j2eeServers = getj2eeServers();
			String[] targets = CommandUtils.getJ2EEServerTargets(nodeName,
					j2eeServers, appType.getDeploymentTarget());

			// The first resolved server target decides the destination; for example if its first
			// AppPaths entry is "/apps" and the application path is "/src/shop.ear", desPath is
			// "/apps/shop.ear".
			desPath = getAbsolutePath(targets[0], appType);

			// send an application via rftp
			ncStub = new NodeControllerStub();
			ncStub.connectTo(VirtualDNS.getRealNodeName(node));
			// The source is prefixed with "abs:/" and copied to desPath on the named node.
			ncStub.rftp(new StringBuffer().append("abs:/").append(srcPath).toString(), desPath);
			ncStub.disconnect();

			// The path is replaced only after the transfer has returned.
			appType.setPath(desPath);
		} finally {
			if (ncStub != null) {
				ncStub.disconnect();
			}
			LoginUtil.logoutWithRuntimeException();
		}

		// add application to jeusdd
		JeusMainDescriptorJB.addApplication(appType);

		// return target module id
		return new PermanentTargetModuleID(
				new PermanentTarget(myObjectName), JeusDeploymentManager
						.getNameFromPath(appType));

	}

	/**
	 * Registers the cloned application with its path as given, with no file transfer.
	 */
	public TargetModuleID deploy(ApplicationType appType) throws Exception {

		LoginUtil.checkPermissionWithRuntimeException(permanentDeployPermission);

		ObjectFactory objFact = new ObjectFactory();
		appType = appType.cloneType(objFact.createApplicationType());

		// add application to jeusdd
		JeusMainDescriptorJB.addApplication(appType);

		// return target module id
		return new PermanentTargetModuleID(
				new PermanentTarget(myObjectName), JeusDeploymentManager
						.getNameFromPath(appType));
	}

	/**
	 * Returns null when no servers are known; otherwise it reads the AppPaths attribute of the
	 * first server whose name key equals j2eeServer, uses its first element as the base, and wraps
	 * any failure in a RuntimeException.
	 */
	private String getAbsolutePath(String j2eeServer,	ApplicationType appType) {
		if (servers == null || servers.size() == 0)
			return null;

		String basePath = null;
		ObjectName objName = null;

		for (int i = 0; i < servers.size(); i++) {
			objName = (ObjectName) servers.get(i);

			if (objName.getKeyProperty("name").equals(j2eeServer)) {

				try {
					List result = (List) MEJBUtility.getMEJBUtility()
							.getAttribute(objName, "AppPaths");
					basePath = (String) result.get(0);
					break;
				} catch (Exception ex) {
					throw new RuntimeException(ex); // NOI18N
				}
			}
		}
        String fs = File.separator;

		// base path of the server joined with the application file name
		return new StringBuffer().append(basePath).append(fs).append(
						new File(appType.getPath()).getName())
				.toString();
	}

	public void undeploy(String name) throws Exception {

		LoginUtil.checkPermissionWithRuntimeException(permanentUndeployPermission);

		// Removes only the descriptor entry with that name.
		JeusMainDescriptorJB.removeApplication(new String[] { name });
	}

	public int getPID() {
		LoginUtil.checkPermissionWithRuntimeException(getPIDPermission);
		return CUtility.thisProcessPID;
	}

	public String getConfigModifyInfo() {
		return server.getConfigModifyInfo();
	}

	public boolean isBackupNode() {
		return server.isBackupNode();
	}

	public String getCurrentStatus() {
		return server.getServerState();
	}

	/**
	 * For example "node1" gives
	 * "JEUS:j2eeType=JeusService,jeusType=JeusManager,JMXManager=node1,name=node1", matching the
	 * types used in createMBean.
	 */
	public static ObjectName makeObjectName(String nodeName)
			throws MalformedObjectNameException {
		String name = new StringBuffer().append(
				"JEUS:j2eeType=JeusService,jeusType=JeusManager,JMXManager=")
				.append(nodeName).append(",").append("name")
				.append("=").append(nodeName).toString();

		return new ObjectName(name);
	}

	/**
	 * Module file extensions, each with its leading dot as ModuleType gives it (".ear", ".war" and
	 * so on), so they compare directly with the suffix taken in listModules.
	 */
	private static Set extensions = new HashSet();
	static {
		extensions.add(ModuleType.EAR.getModuleExtension());
		extensions.add(ModuleType.WAR.getModuleExtension());
		extensions.add(ModuleType.EJB.getModuleExtension());
		extensions.add(ModuleType.CAR.getModuleExtension());
		extensions.add(ModuleType.RAR.getModuleExtension());
	}

	private List getDeployNames() {
		if (servers == null || servers.size() == 0)
			return null;
		
		List deployNames = new ArrayList();

		for (int i = 0; i < servers.size(); i++) {
			ObjectName objName = (ObjectName) servers.get(i);

			try {
				String[] deployedObjects = (String[]) MEJBUtility.getMEJBUtility().getAttribute(objName, "DeployedObjects");

				int j = 0;
				while (j < deployedObjects.length) {
					deployNames.add(deployedObjects[j]);
					j++;
				}

			} catch (Exception ex) {
			}
		}

		return deployNames;

	}

	public String getAppHome() {
		return JeusProperties.JEUS_APP_HOME;
	}

	/**
	 * A null path scans two default homes, the application home first and the deploy home second;
	 * otherwise only the given path is scanned.
	 */
	public List getAppArchives(String path) throws MalformedURLException {
		List appArchiveList = new ArrayList();

		// no application home given: use the default homes
		if (path == null) {
			appArchiveList.add(FileArchiveFactory.appendArchive(JeusProperties.JEUS_APP_HOME));
			appArchiveList.add(FileArchiveFactory.appendArchive(JeusProperties.DEPLOY_HOME));
		} else {
			appArchiveList.add(FileArchiveFactory.appendArchive(path));
		}

		return appArchiveList;
	}


    /**
     * This method find deployable modules and distributable modules in configured application home.
     * @param path application home
     * @param mDeployedObjects deployed objects in container
     * @return distributable module info list
     * @throws IOException
     */
	public ModuleInfo[] getDistributedModules(String path, Vector mDeployedObjects) throws IOException {
		// Deployed object names are gathered both as a plain name list and as a map from name to
		// the module type implied by each object's j2eeType key.
		List moduleInfos = new ArrayList();
		List appArchiveList = getAppArchives(path);
		List deployedNames = Arrays.asList(JMXUtility.getNameStringArray(
                (ObjectName[]) mDeployedObjects.toArray(
                        new ObjectName[mDeployedObjects.size()])));

		Hashtable deployedModules = new Hashtable();

		for(int k=0; k < mDeployedObjects.size(); k++) {
			ObjectName objName = (ObjectName)mDeployedObjects.get(k);
			ModuleType moduleType = null;

			String type = objName.getKeyProperty("j2eeType");

			// For example an object whose j2eeType is the web module type maps to WAR; a later
			// object with the same name overwrites an earlier entry in the map.
			if (type.equals(J2EEApplication.J2EE_TYPE)) {
                moduleType = ModuleType.EAR;
            } else if (type.equals(EJBModule.J2EE_TYPE)) {
                moduleType = ModuleType.EJB;
            } else if (type.equals(WebModule.J2EE_TYPE)) {
                moduleType = ModuleType.WAR;
            } else if (type.equals(ResourceAdapterModule.J2EE_TYPE)) {
                moduleType = ModuleType.RAR;
            } else if (type.equals("AppClientModule")) {
                moduleType = ModuleType.CAR;
            }

			String moduleName = objName.getKeyProperty("name");
			deployedModules.put(moduleName, moduleType);
		}

        // Results from each home are appended in the order getAppArchives returned them.
        for (int i = 0; i < appArchiveList.size(); i++) {
            FileArchive archive = (FileArchive) appArchiveList.get(i);
            moduleInfos.addAll(listModules(archive, deployedNames, deployedModules));
        }

        return (ModuleInfo[]) moduleInfos.toArray(new ModuleInfo[moduleInfos.size()]);
	}

	/**
	 * Checked exceptions from the descriptor read are rethrown unchecked.
	 */
	public int getContainerBasePort(String containerName) {
		try {
			return JeusMainDescriptorJB.getContainerBasePort(containerName);
		} catch (Exception e) {
			throw new RuntimeException(e); // NOI18N
		}
	}
	
	public int getContainerBasePortFromEngineName(String engineName) {
		try {
			return JeusMainDescriptorJB.getContainerBasePortFromEngineName(engineName);
		} catch (Exception e) {
			throw new RuntimeException(e); // NOI18N
		}
	}

	private List listModules(FileArchive filearch, List deployedNames, Hashtable deployedModules) throws IOException {
        // Directories always pass; a file passes only if its suffix from the last dot is a known
        // extension, so "shop.war" passes and "notes.txt" and "README" do not.
        File[] moduleFiles = filearch.getFile().listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isDirectory())
                    return true;

                if (pathname.getName().lastIndexOf('.') < 0)
                    return false;

                String extension =
                        pathname.getName().substring(pathname.getName().lastIndexOf('.'));
                return extensions.contains(extension);
            }
        });

        List modules = new ArrayList();
        // listFiles returns null when the home is not a readable directory, which yields an empty
        // list.
        if (moduleFiles == null)
            return modules;

        for (int i = 0; i < moduleFiles.length; i++) {
            File moduleFile = moduleFiles[i];

            AbstractArchive archive = null;
            try {
                if (moduleFile.isDirectory()) {
                    archive = FileArchiveFactory.openArchiveStatic(moduleFile);
                } else {
                    archive = JarArchiveFactory.openArchiveStatic(moduleFile);
                }
            } catch (IOException e) {
                continue;
            }

            ModuleType moduleType;
            // Archives whose type cannot be found, by exception or null result, are closed and
            // skipped.
            try {
                moduleType = JeusDeploymentManager.getModuleType(archive);
            } catch (RuntimeException re) {
                cleanArchive(archive);
                continue;
            }

            if (moduleType == null) {
                cleanArchive(archive);
                continue;
            }

			// Exploded directories detected as EAR are skipped and not listed.
			if (moduleFile.isDirectory() && ModuleType.EAR.equals(moduleType)) {
				cleanArchive(archive);
				continue;
			}

			String moduleName, distributedType;

			// A file "shop.war" becomes module "shop" marked ARCHIVED, while a directory keeps its
			// full name and is marked EXPLODED.
			if (moduleFile.isFile()) {
				moduleName = moduleFile.getName();
				int dot = moduleName.lastIndexOf(".");
				if (dot >= 0) {
					moduleName = moduleName.substring(0, dot);
				}

                distributedType = "ARCHIVED";
            } else {
                moduleName = moduleFile.getName();
                distributedType = "EXPLODED";
            }

			String modulePath = archive.getArchiveUri();

            ModuleInfo info = new ModuleInfo();
            info.setModuleType(moduleType);
            info.setModuleName(moduleName);
            info.setModulePath(modulePath);
            info.setDistributedType(distributedType);

			// A module is marked deployed only when its name is deployed and the deployed type
			// matches; for example "shop" deployed as EJB but scanned as WAR stays undeployed.
			if (deployedNames != null
					&& deployedNames.contains(moduleName)
					&& deployedModules.containsKey(moduleName)
					&& moduleType.equals((ModuleType) deployedModules.get(moduleName))) {
                info.setDeployed(true);
            }

            modules.add(info);
            // Each archive is closed once its info has been built.
            cleanArchive(archive);
        }
        return modules;
	}

    /**
     * Accepts null and swallows close errors, so cleanup in a finally block cannot replace the
     * exception already being thrown.
     */
    private void cleanArchive(AbstractArchive archive) {
        if (archive != null) {
            try {
                archive.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}

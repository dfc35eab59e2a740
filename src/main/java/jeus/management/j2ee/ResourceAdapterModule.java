/*
 * Manages one resource adapter (RAR) module as a JMX managed object, from unpacking its archive
 * through class loading, adapter creation, startup with transaction recovery, and undeployment.
 * The calls run in order: extract unpacks the archive, collects its embedded jars, reads the
 * connector descriptor and, for standalone modules, builds the class loader. Then deploy creates
 * and configures the adapter bean and registers the module by name, and preStart builds the
 * optional work manager, starts the adapter and resolves in-doubt transactions. A static map
 * shared by all instances lets other code look up an adapter by module name, and undeployInternal
 * reverses these steps.
 */
package jeus.management.j2ee;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.connector.ConnectorBootstrapContext;
import jeus.connector.ConnectorLogger;
import jeus.connector.ConnectorManagerException;
import jeus.connector.ConnectorUtility;
import jeus.connector.ManagedResourceAdapter;
import jeus.connector.work.WorkManager;
import jeus.deploy.TargetModuleIDImpl;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.InputJarArchive;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.management.JMXUtility;
import jeus.management.j2ee.statistics.JCAWorkManagerStatsImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.enginecontainer.EngineContainer;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.transaction.GTID;
import jeus.transaction.TMServer;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.file.FileUtils;
import jeus.xml.binding.connectorHelper.ConnectorPair;
import jeus.xml.binding.connectorHelper.WorkerPoolDescriptor;
import jeus.xml.binding.j2ee.ConfigPropertyType;
import jeus.xml.binding.jeusDD.ConnectorComponentType;
import jeus.xml.binding.jeusDD.SecurityPermissionType;

/**
 * Exposes the work manager's pool settings as MBean attributes. Getters need the stats permission
 * and setters need the pool-control permission. Both throw ResourceException while no work manager
 * exists.
 */
public class ResourceAdapterModule extends J2EEModule implements ResourceAdapterModuleMBean {

    public static String J2EE_TYPE = "ResourceAdapterModule";

    /**
     * Registry of deployed modules keyed by module name, filled by deploy and emptied by
     * undeployInternal. Deploy rejects a name already present, so two live modules cannot share
     * one name.
     */
    private static final Hashtable resourceAdapters = new Hashtable();

    /**
     * Queued connection-factory references waiting for their module; guarded by the class lock
     * through the two static synchronized accessors.
     */
    private static LinkedList recovered = new LinkedList();

    private ConnectorComponentType target;
    private FileArchive rarHomeArchive;
    /**
     * Object names of child adapter MBeans, kept alongside the superclass's child list by addChild
     * and removeChild.
     */
    private Vector adapters;

    private boolean isStandaloneDeploy;

    /**
     * Embedded jar archives found in the unpacked RAR; they become the class loader's archive
     * array and are closed on undeploy.
     */
    private ArrayList jarArchives;
    private String moduleName;
    /**
     * Directory name of the unpacked RAR inside the container archive; the shared root class
     * loader also uses it as this module's key.
     */
    private String loaderModuleName;

    /**
     * Child MBean created in deploy; undeployInternal dereferences it, so undeploy needs a
     * completed deploy.
     */
    private ResourceAdapter adapter;
    /**
     * Null when the descriptor names no resource-adapter class; preStart, preStop and
     * getResourceAdapter all treat null as having no adapter to run.
     */
    private ManagedResourceAdapter mra;
    private JCAWorkManagerStatsImpl workStats;
    /**
     * Created only in preStart, and only when the descriptor has a worker-pool section; the pool
     * getters and setters reject calls while it is null.
     */
    private WorkManager wm;
    /**
     * Connector descriptor read in deployRARExploded; deploy and preStart both read it, so extract
     * must run first.
     */
    private ConnectorPair desc;

    /**
     * Default permissions for connector code, loaded once from the installed policy for a fixed
     * connector code source.
     */
    private static PermissionCollection pc;
    private ResourcePermission poolControlPermission;

    static {
        try {
            // A malformed URL here is rethrown as a runtime exception during class initialization,
            // which makes the class unusable.
            pc = Policy.getPolicy().getPermissions(new CodeSource(new URL("file:/jeus/connector/"), (Certificate[]) null));
        } catch (MalformedURLException e) {
            throw new JeusRuntimeException(e);
        }
    }

    /**
     * Builds the module and registers it under the ResourceAdapterModule type; this fails if that
     * object name is already registered.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target, boolean standalone) throws InstanceAlreadyExistsException {
        ResourceAdapterModule object = new ResourceAdapterModule(parent, target, standalone);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
    }

    public ResourceAdapterModule(ObjectName parent, Object target, boolean standalone) {
        super(parent);
        // The cast requires a ConnectorComponentType; any other object throws ClassCastException
        // here.
        this.target = (ConnectorComponentType) target;
        this.isStandaloneDeploy = standalone;

        jarArchives = new ArrayList();
        adapters = new Vector();
    }

    protected String initPermissionName() {
        // Standalone modules take their permission prefix from the parent MBean and embedded ones
        // from the superclass. With a prefix of app and a name of ra, the result is
        // app.resource_adapter_module.ra.
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(
                mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        if (isStandaloneDeploy) {
            return parent.getPermissionName() + "." +
                    "resource_adapter_module" + "." + myNameString;
        } else {
            return super.initPermissionName() + "." +
                    "resource_adapter_module" + "." + myNameString;
        }
    }

    protected void makePermissions() {
        super.makePermissions();

        // Guards the six work manager setters below.
        poolControlPermission = PermissionMaker.makeResourcePermission(permissionName, "poolControlPermision");
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("--------------------------------------------------").append('\n');
        buf.append("ConnectorComponentType : ").append(target.toString()).append('\n');
        // Dereferences rarHomeArchive, so calling this before extract throws NullPointerException.
        buf.append("FileArchive : ").append(rarHomeArchive.getArchiveUri()).append('\n');
        buf.append("path : ").append(path).append('\n');
        buf.append("moduleName : ").append(moduleName).append('\n');
        buf.append("loaderModuleName : ").append(loaderModuleName).append('\n').append('\n');
        return buf.toString();
    }

    public void addChild(ObjectName pChild) {
        // The caller must run as the code subject before the child list changes.
        LoginService.checkCodeSubject();
        adapters.add(pChild);
        super.addChild(pChild);
    }

    public void removeChild(ObjectName pChild) {
        LoginService.checkCodeSubject();
        adapters.remove(pChild);
        super.removeChild(pChild);
    }

    public ObjectName[] getresourceAdaptors() {
        ObjectName[] names = new ObjectName[adapters.size()];
        // Returns a fresh array, so callers cannot change the child list through it.
        return (ObjectName[]) adapters.toArray(names);
    }

    public void setmin(int min) throws Exception {
        // The null check comes before the permission check, so even callers without pool-control
        // permission learn that the work manager is inactive.
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);
        wm.setMin(min);
    }

    public void setmax(int max) throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);
        wm.setMax(max);
    }

    public void setstep(int step) throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);
        wm.setStep(step);
    }

    public void setkeepAliveTime(long time) throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);
        wm.setKeepAliveTime(time);
    }

    public void setreleaseTimeout(long releaseTimeout) throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);
        wm.setReleaseTimeout(releaseTimeout);
    }

    public void setrejectTimeout(long rejectTimeout) throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);
        wm.setRejectTimeout(rejectTimeout);
    }

    public int getmax() throws Exception {
        // Reading pool settings needs only the statistics permission, not the pool-control
        // permission.
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        return wm.getMax();
    }

    public int getmin() throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        return wm.getMin();
    }

    public int getstep() throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        return wm.getStep();
    }

    public long getkeepAliveTime() throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        return wm.getKeepAliveTime();
    }

    public long getreleaseTimeout() throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        return wm.getReleaseTimeout();
    }

    public long getrejectTimeout() throws Exception {
        if (wm == null)
            throw new ResourceException("work manager is not activated");
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        return wm.getRejectTimeout();
    }

    public TargetModuleID deploy(Object nill) throws Exception {
        javax.resource.spi.ResourceAdapter ra;

        // Set first, before any of the steps below that can throw.
        isDeployed = true;

        moduleName = desc.getModuleName();

        myModuleID = new TargetModuleIDImpl(myObjectName, EngineContainer.serverMBean.getTarget());

        // A null adapter means the descriptor names no adapter class; no managed wrapper is made
        // then, and preStart later returns at once.
        ra = setupResourceAdapter(desc);
        if (ra != null)
            mra = new ManagedResourceAdapter(desc, ra, loader);

        // The name check and the insert happen under the map's lock, so two concurrent deploys of
        // one name cannot both succeed.
        synchronized (resourceAdapters) {
            if (resourceAdapters.containsKey(moduleName)) {
                throw new Exception("Invalid module name : " + moduleName);
            } else {
                resourceAdapters.put(moduleName, this);
            }
        }

        // The child MBean receives the raw adapter, which may be null, together with the
        // descriptor and class loader, and it is deployed at once.
        adapter = (ResourceAdapter) ResourceAdapter.createMBean(
                loaderModuleName, myObjectName, ra,
                moduleName, desc, appName, loader, isStandaloneDeploy);
        adapter.deploy();

        return myModuleID;
    }

    protected void undeployInternal() throws Exception {
        InputJarArchive jar;

        // Standalone modules own their loader. A shared-root module removes its classes from the
        // root by loaderModuleName, while an isolated one clears its own array loader. Embedded
        // modules leave class loading alone.
        if (isStandaloneDeploy) {
            if (!isIsolatedClassloading) {
                EJBServer.rootClassLoader.remove(loaderModuleName);
            } else {
                ((ArchiveArrayClassLoader) loader).clear();
            }
        }

        // Each close failure is printed and skipped, so one bad jar does not keep the rest open.
        for (int i = 0; i < jarArchives.size(); i++) {
            jar = (InputJarArchive) jarArchives.get(i);
            try {
                if (jar != null)
                    jar.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        jarArchives.clear();

        //clean up resources

        resourceAdapters.remove(moduleName);
        //close adapter mbean

        // a running adapter is stopped first: its connection factories unbind their names
        if (adapter.getstate() != StateManageable.STOPPED)
            adapter.stop();
        // Runs after the stop above; the registry entry is already gone by then, so lookups by
        // name no longer reach this module.
        adapter.undeploy();
        adapter = null;

        // The managed adapter is stopped last, after its MBean has been undeployed.
        if (mra != null) mra.stop();
    }

    public PermissionCollection getDefaultPermissions() {
        return pc;
    }

    public void start() throws Exception {
        // The logout in the finally block pairs with this code-subject check and runs even when
        // startRecursive throws.
        LoginUtil.checkPermissionWithCodeSubject(startPermission);

        try {
            startRecursive();
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }
    }

    /**
     * Does nothing when no adapter class was configured. Otherwise it builds the work manager and
     * its statistics from the descriptor's pool section, then starts the adapter with a bootstrap
     * context made from that work manager. A logger keyed by module name then reports activation
     * specs as recovered, and a non-empty result triggers recovery.
     */
    public void preStart() throws Exception {
        if (mra == null)
            return;

        WorkerPoolDescriptor wmDesc = desc.getWorkManagerDesc();
        if (wmDesc != null) {
            workStats = new JCAWorkManagerStatsImpl();
            wm = new WorkManager(wmDesc);
            wm.init(workStats);
        }

        BootstrapContext ctx = ConnectorBootstrapContext.getContext(wm);
        mra.start(ctx);

        ConnectorLogger logger = new ConnectorLogger(moduleName);
        mra.setLogger(logger);
        ActivationSpec[] specs = logger.checkRecovered();
        if (specs.length != 0)
            doRecovery(specs);
    }

    /**
     * Resolves in-doubt branches on the XA resources the adapter returns for the given activation
     * specs. Each Xid's global id is parsed as a GTID, and the transaction manager's decision for
     * it is applied; any other decision leaves that branch untouched. A failure while fetching
     * resources, or any XAException, ends recovery without calling completeRecovery. A null
     * resource array or a null Xid list counts as nothing to recover.
     */
    private void doRecovery(ActivationSpec[] specs) {
        XAResource[] resources;
        try {
            resources = mra.getXAResources(specs);
            if (resources == null) {
                mra.completeRecovery();
                return;
            }
        } catch (ResourceException re) {
            re.printStackTrace();
            return;
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        int len = resources.length;

        for (int i = 0; i < len; i++) {
            try {
                // TMSTARTRSCAN opens a new recovery scan on each resource.
                Xid[] xids = resources[i].recover(XAResource.TMSTARTRSCAN);
                if (xids == null) {
                    mra.completeRecovery();
                    continue;
                }

                for (int j = 0; j < xids.length; j++) {
                    byte[] bgtid = xids[j].getGlobalTransactionId();

                    GTID gtid = new GTID(bgtid);

                    // decision 1 means rollback, 0 means commit
                    byte decision = TMServer.getDecisionForUncompletedTx(gtid.getLTID(), gtid.getTime());
                    if (decision == 1) {
                        resources[i].rollback(xids[j]);
                    } else if (decision == 0) {
                        // The false flag asks for a two-phase commit, not a one-phase one.
                        resources[i].commit(xids[j], false);
                    } else {
                        // Skips this Xid without touching it and moves on to the next.
                        continue;
                    }
                }
            } catch (XAException xae) {
                xae.printStackTrace();
                return;
            }
        }

        // Reached only when every resource was scanned without an XAException.
        mra.completeRecovery();
    }

    protected void preStop() throws Exception {
        if (mra != null)
            mra.stop();
    }

    /**
     * Loads the adapter class through the module loader, creates it with its no-arg constructor,
     * and applies each config property whose type and value are both set through a JavaBean
     * setter. For example, a property named serverName of type java.lang.Integer is converted to
     * that type and passed to setServerName. A null class name returns null.
     */
    private javax.resource.spi.ResourceAdapter setupResourceAdapter(ConnectorPair desc)
            throws Exception {
        javax.resource.spi.ResourceAdapter ra = null;

        String raClassName = desc.getResourceAdapterClass();

        if (raClassName != null) {             // configure reource adapter instance
            try {
                Class cl;
                Iterator e;
                Class[] argTypes = new Class[1];
                Object[] args = new Object[1];

                cl = loader.loadClass(raClassName);
                ra = (javax.resource.spi.ResourceAdapter) cl.newInstance();

                List raProperties = desc.getResourceAdapterProperty();

                for (e = raProperties.iterator(); e.hasNext();) {
                    ConfigPropertyType property = (ConfigPropertyType) e.next();
                    if (property.getConfigPropertyType() == null ||
                            property.getConfigPropertyValue() == null)
                        continue;
                    argTypes[0] = ConnectorUtility.getTypeClass(property.getConfigPropertyType().getValue());
                    args[0] = ConnectorUtility.getValue(argTypes[0], property.getConfigPropertyValue().getValue());

                    String name = property.getConfigPropertyName().getValue();
                    // Only the first letter is capitalized: poolSize becomes PoolSize, which gives
                    // setPoolSize.
                    name = name.substring(0, 1).toUpperCase() + name.substring(1);
                    try {
                        ConnectorUtility.invokeMethod(cl, "set" + name, argTypes, ra, args);
                    } catch (Throwable th) {
                        // If the first setter call throws, it is retried once with the type that
                        // getWrapperClass maps to; a second failure reaches the catch below.
                        argTypes[0] = ConnectorUtility.getWrapperClass(argTypes[0]);
                        ConnectorUtility.invokeMethod(cl, "set" + name, argTypes, ra, args);
                    }
                }
            } catch (Exception cne) {
                cne.printStackTrace();
                // Any failure is rethrown as a plain Exception that carries only the original
                // message.
                throw new Exception(cne.getMessage());
            }
        }

        return ra;
    }


    /**
     * Opens the module's archive at path inside the container archive and unpacks the RAR if it is
     * still packed. Returns the jar archives collected. The container archive is closed whether or
     * not unpacking succeeds.
     */
    public List extract() throws IOException {
        FileArchive earHomeArchive =
                (FileArchive) EngineContainer.containerModuleArchive.getEmbeddedArchive(path);

        try {
            String uri = target.getUri();
            if (FileUtils.isExploded(earHomeArchive.getArchiveUri(), uri)) {
                deployRARExploded(uri, earHomeArchive);
            } else {
                deployRAR(uri, earHomeArchive);
            }
        } finally {
            earHomeArchive.close();
        }

        return jarArchives;
    }

    public boolean isStandaloneDeploy() {
        return isStandaloneDeploy;
    }

    public ModuleType getModuleType() {
        return ModuleType.RAR;
    }

    /**
     * Only standalone modules build a loader here; for embedded modules the loader field is left
     * as it is.
     */
    private void makeComponentClassLoader() throws JeusException {
        if (!isStandaloneDeploy)
            return;

        ArchiveArrayClassLoader loader;
        AbstractArchive[] adapterArchives = (AbstractArchive[]) jarArchives.toArray(AbstractArchive.nullArray);

        // security

        if (System.getSecurityManager() != null) {
            ArrayList permissionsList = new ArrayList();
            PermissionCollection permissions;
            AbstractArchive loaderArchive;

            // get specs

            try {
                // Permissions come from the application descriptor's spec and from each spec in
                // the connector descriptor; any failure while reading them stops loader creation.
                SecurityPermissionType permissionType = appType.getJavaSecurityPermission();
                if (permissionType != null)
                    addDescPermission(permissionType.getSecurityPermissionSpec(), permissionsList);
            } catch (Throwable t) {
                throw new JeusException("Exception", t);
            }

            try {
                List securitySpecs = desc.getJavaSecurityPermission();
                for (Iterator it = securitySpecs.iterator(); it.hasNext();) {
                    String spec = (String) it.next();
                    addDescPermission(spec, permissionsList);
                }

            } catch (Throwable t) {
                throw new JeusException("Exception", t);
            }

            // get protection domain

            permissions = getPermissions(permissionsList, EJBServer.rootClassLoader);

            // Every jar gets the same code source and permission set, so all adapter classes share
            // one protection domain.
            for (int i = 0; i < adapterArchives.length; i++) {
                loaderArchive = adapterArchives[i];
                loaderArchive.setCodeSource(codeSource);
                loaderArchive.setPermissionCollection(permissions);
            }
        }

        // Parented by the shared EJB root loader. The isolation flag and loaderModuleName decide
        // whether the classes join that root or stay in this loader, which undeployInternal
        // mirrors.
        loader = ArchiveArrayClassLoader.createClassLoader(adapterArchives, EJBServer.rootClassLoader, isIsolatedClassloading, loaderModuleName);
        this.loader = loader;
        try {
            // All classes are loaded eagerly, so a bad class fails deployment here instead of at
            // first use.
            loader.loadAllClasses();
        } catch (Throwable t) {
            throw new JeusException("Exception", t);
        }

        // reset parent cl for war

        if (!isIsolatedClassloading)
            EJBRootClassLoader.reloadWebContainer();
    }

    protected void deployRAR(String uri,
                             FileArchive earHomeArchive)
            throws IOException {
        try {
            // The unpack directory is the uri with its last .rar removed, so adapters/conn.rar
            // unpacks to adapters/conn. A uri without .rar makes substring throw
            // StringIndexOutOfBoundsException.
            String fileHome = uri.substring(0, uri.lastIndexOf(".rar"));
            // Deleting any earlier directory first keeps files from an older unpack out of the new
            // one.
            earHomeArchive.deleteEntry(fileHome);
            ArchiveHelper.extractArchive(earHomeArchive, uri, ".rar");
            System.out.println(" -- exploded " + uri + ".rar");

            deployRARExploded(fileHome, earHomeArchive);
        } catch (IOException e) {
            e.printStackTrace();
            // RemoteException is itself an IOException, so this wrap fits the method's throws
            // clause.
            throw new RemoteException("Exception occurred", e);
        }
    }

    protected void deployRARExploded(String fileHome,
                                     FileArchive earHomeArchive)
            throws IOException {

        // Set before anything can fail, so the name is already recorded on the error path.
        loaderModuleName = fileHome;

        try {
            rarHomeArchive = (FileArchive) earHomeArchive.getEmbeddedArchive(fileHome);

            for (Enumeration entries = rarHomeArchive.entries(); entries.hasMoreElements(); ) {
                String entry = (String) entries.nextElement();

                // Any entry whose name contains .jar is opened as an embedded jar.
                int index = entry.lastIndexOf(".jar");
                if (index >= 0) {
                    InputJarArchive embeddedJarArchive = rarHomeArchive.getEmbeddedJarArchive(entry);
                    jarArchives.add(embeddedJarArchive);
                }
            }

            desc = ConnectorPair.getDescriptor(rarHomeArchive, loaderModuleName);

            makeComponentClassLoader();
        } catch (Exception e) {
            // On failure, jars are closed only for embedded or isolated modules; a standalone
            // shared-root module leaves them open here.
            if (!isStandaloneDeploy || isIsolatedClassloading) {
                for (int i = 0; i < jarArchives.size(); i++) {
                    InputJarArchive inputJarArchive = (InputJarArchive) jarArchives.get(i);
                    try {
                        if (inputJarArchive != null)
                            inputJarArchive.close();
                    } catch (IOException e1) {

                    }
                }
            }

            try {
                if (rarHomeArchive != null)
                    rarHomeArchive.close();
            } catch (IOException ex) {

            }

            e.printStackTrace();
            throw new RemoteException("Exception occurred", e);
        }
    }

    /**
     * Throws when no module has that name and also when the module has no managed adapter.
     */
    public static javax.resource.spi.ResourceAdapter getResourceAdapter(String moduleName) throws ResourceException {
        ResourceAdapterModule ram = (ResourceAdapterModule) resourceAdapters.get(moduleName);
        javax.resource.spi.ResourceAdapter ra = ram == null ? null : ram.getManagedResourceAdapter();
        if (ra == null)
            throw new ResourceException("Invalid module name : " + moduleName);
        return ra;
    }

    private javax.resource.spi.ResourceAdapter getManagedResourceAdapter() {
        return mra;
    }

    /**
     * Locks the class, the same lock that getRecoveredReference takes.
     */
    public static synchronized void addRecoveredReference(Reference ref) {
        recovered.add(ref);
    }

    /**
     * Returns and removes every queued reference whose first address content equals moduleName, so
     * each reference is handed out at most once. A module with no queued references gets an empty
     * Vector.
     */
    public static synchronized Vector getRecoveredReference(String moduleName) {
        Vector v = new Vector();
        for (Iterator it = recovered.iterator(); it.hasNext();) {
            Reference ref = (Reference) it.next();
            if (moduleName.equals(ref.get(0).getContent())) {
                v.add(ref);
                it.remove();
            }
        }
        return v;
    }

    private JCAResource getJcaResource() {
        return adapter.getJcaResourceInstance();
    }

    /**
     * Returns null instead of throwing when the module is not registered.
     */
    public static JCAResource getJCAResource(String moduleName) {
        ResourceAdapterModule ram = (ResourceAdapterModule) resourceAdapters.get(moduleName);
        if (ram == null)
            return null;
        return ram.getJcaResource();
    }

    /**
     * Any failure from the resync, checked or not, is rethrown as ConnectorManagerException
     * carrying only its message.
     */
    public static void resyncCM(String moduleName, String exportName) throws ConnectorManagerException {
        JCAResource jca = getJCAResource(moduleName);
        if (jca == null)
            throw new ConnectorManagerException("Invalid module name : " + moduleName);
        try {
            jca.resyncCM(exportName);
        } catch (Throwable t) {
            throw new ConnectorManagerException(t.getMessage());
        }
    }

    /**
     * Null when no work manager was built.
     */
    public Stats getstats() {
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        return workStats;
    }

    public void setComponentType(Object deployDesc) {
        // The component type is fixed by the constructor; every attempt to replace it is refused.
        throw new RuntimeException();
    }

    public Object getComponentType() {
        return target;
    }
}

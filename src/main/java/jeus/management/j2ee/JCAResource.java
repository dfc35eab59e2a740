/*
 * Exposes a deployed resource adapter module as a management bean and builds one connection
 * factory for each outbound connection definition in its descriptor. The deploy step runs per
 * definition: create and configure the managed connection factory, build its pool and naming
 * reference, and for definitions with transaction support 2 register with the transaction manager.
 * It then wraps the result in a JCAConnectionFactory child bean and resyncs any pending recovered
 * references for that export name. The factories are kept by export name, and the many per-name
 * pool and connection manager operations look them up there and delegate to them. Undeploy
 * reverses this and closes every log writer opened along the way.
 */
package jeus.management.j2ee;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.spi.InvalidPropertyException;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterAssociation;

import jeus.connector.CMInfo;
import jeus.connector.ConnectorFactory;
import jeus.connector.ManagedConnectionManager;
import jeus.connector.ManagedConnectionPool;
import jeus.connector.RollOverFileWriter;
import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.statistics.JCAStatsImpl;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.transaction.TMService;
import jeus.util.JeusProperties;
import jeus.util.OS;
import jeus.xml.binding.connectorHelper.ConnectionDefinitionsDescriptor;
import jeus.xml.binding.connectorHelper.ConnectorPair;

public class JCAResource extends J2EEResource implements JCAResourceMBean {
    public static String MODULE_NAME = "MODULENAME";
    public static String EXPORT_NAME = "EXPORTNAME";
    public static String PROPERTIES = "PROPERTIES";

    /**
     * Key types passed to createMBean as the parent key map when this bean's object name is built.
     */
    protected static String[] parentKeyMap = new String[] {
            "JeusManager", "J2EEServer", J2EEApplication.J2EE_TYPE,
            ResourceAdapterModule.J2EE_TYPE, ResourceAdapter.J2EE_TYPE };

    protected static final String[] childTypes = new String[] {"JCAConnectionFactory"};

    public static String J2EE_TYPE = "JCAResource";

    
    /**
     * Adapter instance given to the constructor; it is attached to each managed factory that
     * implements ResourceAdapterAssociation.
     */
    private javax.resource.spi.ResourceAdapter ra;
    /**
     * References still pending for this module, taken from ResourceAdapterModule when the bean is
     * built; recover() removes each one once it has been resynced.
     */
    private Vector recovered;
    /**
     * One stats object for the whole resource, handed to every connection factory through
     * initStatsMonitor so all of them report into it.
     */
    private JCAStatsImpl stats;
    private String appName;
    private String moduleName;
    private ClassLoader loader;
    private ConnectorPair desc;
    /**
     * Export name to JCAConnectionFactory; an entry is added only after that factory has deployed
     * and been recovered, so it holds only fully set up factories.
     */
    private Hashtable cfs;
    private boolean isStandaloneDeploy;
    
    private String factoryClassName;
    /**
     * Holds whichever factory createManagedConnectionFactory built last, so after deploy it
     * belongs to the last outbound definition processed; createConnectionFactory(mcm) and undeploy
     * use this one.
     */
    private ManagedConnectionFactory managedFactory;
    private ArrayList properties;
    /**
     * Every log writer opened for a managed factory, kept so undeploy can close them all.
     */
    private ArrayList logWriters = new ArrayList();
    
    /**
     * Any failure, including a target that is not a ResourceAdapter and so fails the cast in the
     * constructor, is rethrown as an unchecked RuntimeException wrapping the cause. The bean name
     * is also used as the module name.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent,
            Object target, ConnectorPair desc, String appName, ClassLoader loader, boolean isStandaloneDeploy) {
        try {
            JCAResource object = new JCAResource(mBeanName, parent, target, desc, appName, loader, isStandaloneDeploy);
            return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JCAResource(String moduleName, ObjectName parent, Object ra, ConnectorPair desc, String appName, ClassLoader loader, boolean isStandaloneDeploy) {
        super(parent);
        this.moduleName = moduleName;
        this.ra = (javax.resource.spi.ResourceAdapter)ra;
        this.desc = desc;
        this.appName = appName;
        this.loader = loader;
        this.isStandaloneDeploy = isStandaloneDeploy;
        
        initialize();
    }
    
    /**
     * Runs from the constructor, so the maps, stats and pending recovery list exist before
     * deploy() can be called.
     */
    private void initialize() {
        cfs = new Hashtable();
        properties = new ArrayList();
        stats = new JCAStatsImpl();

        // references still to be resynced for this module, consumed by recover()
        recovered = ResourceAdapterModule.getRecoveredReference(moduleName);
    }
    
    /**
     * Builds a dotted name from the parent's permission name; for a parent named "p" and this bean
     * named "r" the result is "p.jca_resource.r".
     */
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(
                mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + "jca_resource" + "." + myNameString;
    }

    /**
     * checkCodeSubject runs before the parent's child list is changed, and the same holds in
     * removeChild.
     */
    public void addChild(ObjectName pChild) {
        LoginService.checkCodeSubject();
        logger.debug(" ---- [JCAResource/addChild] " + moduleName + " <- " + pChild);
        super.addChild(pChild);
    }
    public void removeChild(ObjectName pChild) {
        LoginService.checkCodeSubject();
        logger.debug(" ---- [JCAResource/removeChild] " + moduleName + " -> " + pChild);
        super.removeChild(pChild);
    }
    
    /**
     * Processes the outbound definitions in the descriptor's order; if one of them throws, the
     * factories already created stay in cfs and the rest are skipped.
     */
    public void deploy() throws ResourceException {
        logger.debug(" ---- [JCAResource/deploy] " + moduleName);
        Iterator it = desc.getAllOutbounds();
        while (it.hasNext()) {
            ConnectionDefinitionsDescriptor outDesc = (ConnectionDefinitionsDescriptor) it.next();
            createFactory(outDesc);
        }

    }

    /**
     * The order matters: createManagedConnectionFactory sets managedFactory, factoryClassName and
     * properties, and the connection factory, the pool and the binding reference below all read
     * them. Nothing goes into cfs unless every step succeeds, so a failed definition leaves no
     * entry behind.
     */
    private void createFactory(ConnectionDefinitionsDescriptor outDesc) throws ResourceException {
        String exportName = outDesc.getExportName();
        logger.debug(" ------ [JCAResource/createFactory] outbound factory " + exportName);
        
        createManagedConnectionFactory(outDesc);
        Referenceable cf = (Referenceable) managedFactory.createConnectionFactory();
        ManagedConnectionPool mcp = createManagedConnectionPool(appName, exportName, outDesc, managedFactory);
        Reference ref = getBindingReference(exportName);
        // XA transaction support: register with the transaction manager for recovery
        if (outDesc.getTransactionSupport() == 2) {
            try {
                TMService.registerDataSource(getRecoveryReference(exportName), exportName);
            } catch (Exception ex) {
                throw new ResourceException("failed to deply jca resource " + moduleName, ex);
            }
        }
        // The reference is set only after transaction manager registration has succeeded; a
        // registration failure ends this method with a ResourceException.
        cf.setReference(ref);
        if (managedFactory instanceof ResourceAdapterAssociation) {
            ((ResourceAdapterAssociation)managedFactory).setResourceAdapter(ra);
        }
        JCAConnectionFactory jcaFactory = (JCAConnectionFactory)JCAConnectionFactory.createMBean(exportName, myObjectName, mcp);
        jcaFactory.setConnectionFactory(cf);
        jcaFactory.initStatsMonitor(stats);
        jcaFactory.deploy();
        // Runs after jcaFactory.deploy(), so pending references are resynced against a factory
        // that is already deployed.
        recover(exportName, jcaFactory); // recover Unrecovered CMs
        cfs.put(exportName, jcaFactory);
    }

    /**
     * Matches on the content of the address at position 1, which is where this class puts
     * EXPORTNAME in both of its reference layouts. The synchronized method and the iterator's
     * remove let a reference be consumed exactly once, even when iteration and removal run at the
     * same time; references for export names that never deploy stay in the list.
     */
    private synchronized void recover(String exportName, JCAConnectionFactory jcaFactory
            ) {
        Iterator it = recovered.iterator();
        while(it.hasNext()) {
            Reference ref = (Reference)it.next();
            if(exportName.equals(ref.get(1).getContent())) {
                jcaFactory.resyncCM(ref);
                it.remove();
            }
        }
    }
    
    /**
     * The factories are undeployed before the map is cleared. The current managedFactory's writer
     * is closed first, then every tracked writer. destroyMBean runs last, so the bean stays
     * registered until cleanup has finished.
     */
    public void undeploy() throws ResourceException {
        logger.debug(" ---- [JCAResource/undeploy] " + moduleName);
        Iterator it = cfs.values().iterator();
        while (it.hasNext()) {
            JCAConnectionFactory jcaFactory = (JCAConnectionFactory)it.next();
            jcaFactory.undeploy();
        }
        cfs.clear();
        // The log writers created for every managed factory of this resource are closed here.
        if (managedFactory != null) {

            PrintWriter writer = managedFactory.getLogWriter();
            if (writer != null) {
                writer.close();
            }
        }
        for (int i = 0; i < logWriters.size(); i++) {
            ((PrintWriter) logWriters.get(i)).close();
        }
        logWriters.clear();
        destroyMBean();
    }
    /**
     * The connection interface class is loaded through the module's class loader. Any Throwable,
     * including ClassNotFoundException or a linkage error, is rethrown as an
     * InvalidPropertyException wrapping it.
     */
    public ManagedConnectionPool createManagedConnectionPool(
            String appName, String export, 
            ConnectionDefinitionsDescriptor desc, 
            ManagedConnectionFactory factory) throws ResourceException {
        logger.debug(" ---- [JCAResource/createManagedConnectionPool] " + export  + " -> " + factory);
        try {
            String conInt = desc.getConnectionIntClassName();
            Class clazz = loader.loadClass(conInt);
            return new ManagedConnectionPool(appName, desc, factory, loader, clazz);
        } catch(Throwable t) {
            throw new InvalidPropertyException(t);
        }
    }

 
    /**
     * A new properties list is built for each definition: first the jar-level properties, then the
     * descriptor's own properties, in that order, and the list is passed to ConnectorFactory. A
     * log writer is created only when the descriptor names a log file, and it is tracked in
     * logWriters so undeploy can close it. Any Throwable becomes a ResourceException.
     */
    private void createManagedConnectionFactory(ConnectionDefinitionsDescriptor desc) throws ResourceException {
        factoryClassName = desc.getManagedconnectionfactoryClass();
        try {
            properties = new ArrayList();
            properties.addAll(desc.getJarProperties());
            properties.addAll(desc.getProperties());
            managedFactory = ConnectorFactory.createManagedConnectionFactory(factoryClassName, loader, properties);
            if(desc.getLogFile() != null) {
                PrintWriter logWriter = createLogWriter(desc);
                logWriters.add(logWriter);
                managedFactory.setLogWriter(logWriter);
            }
        } catch (Throwable t) {
            throw new ResourceException(t);
        }
    }
    
    /**
     * Splits the absolute path at its last dot, but only when that dot comes after the last
     * separator. "/logs/jca/out.txt" gives filename "/logs/jca/out" with extension "txt".
     * "/logs/v1.0/out" has its dot before the last separator, so filename stays "/logs/v1.0/out"
     * and the extension defaults to "log".
     */
    private static PrintWriter createLogWriter(ConnectionDefinitionsDescriptor desc) throws IOException {
        String logFilename = getAbsolutePath(desc.getLoggerFileName());
        String filename = logFilename;
        String extension = "log";
        int pos1 = logFilename.lastIndexOf('.');
        int pos2 = logFilename.lastIndexOf(File.separatorChar);
        if (pos1 >= 0 && pos1 > pos2) {
            filename = logFilename.substring(0, pos1);
            extension = logFilename.substring(pos1 + 1);
        }
        
        int validDay = desc.getLoggerFileValidDay();
        int bufSize = desc.getBufferSize();
        // The PrintWriter is created without auto-flush, so output is written out only as the
        // wrapped rolling writer and its buffer size allow.
        return new PrintWriter(new RollOverFileWriter(filename, extension, true, bufSize, validDay), false);
    }
    
    /**
     * Relative paths are resolved under JEUS_LOG_HOME; for example "jca/out.log" becomes
     * JEUS_LOG_HOME + separator + "jca/out.log".
     */
    private static String getAbsolutePath(String path) {
        if(isAbsolutePath(path)) return path;
        return JeusProperties.JEUS_LOG_HOME + File.separatorChar + path;
    }

    /**
     * On Windows a path counts as absolute only with a drive prefix, meaning ":" followed by the
     * separator at index 1, as in "C:\logs". Elsewhere it must begin with the separator. A
     * UNC-style path or an empty string is treated as relative.
     */
    private static boolean isAbsolutePath(String path) {
        if(OS.isWindows()) {
            if(path.indexOf(":" + File.separatorChar) == 1) return true;
        } else if(path.indexOf(File.separatorChar) == 0) return true;
        return false;
    }
    
    /**
     * Layout: position 0 holds the module name, position 1 the export name and position 2 the
     * serializable properties list. ConnectorFactory is given as the factory class name. The class
     * name and properties come from the fields set by the most recent
     * createManagedConnectionFactory call.
     */
    private Reference getBindingReference(String export) {
        Reference ref =  new PropertyReference(
                factoryClassName,
                ConnectorFactory.class.getName(),
                null);
        ref.add(0, new StringRefAddr(MODULE_NAME, moduleName));
        ref.add(1, new StringRefAddr(EXPORT_NAME, export));
        ref.add(2, new SerializableRefAddr(PROPERTIES, properties)); 
        return ref;
    }
    
    /**
     * Carries only the module and export name at positions 0 and 1, with no properties, and is
     * registered with the transaction manager under the export name.
     */
    private Reference getRecoveryReference(String export) {
        Reference ref =  new Reference("javax.resource.spi.ManagedConnection",
                                    ConnectorFactory.class.getName(),
                                    null);
        ref.add(0, new StringRefAddr("MODULENAME", moduleName));
        ref.add(1, new StringRefAddr("EXPORTNAME", export));
        return ref;
    }
    
    
    
    public ObjectName getresourceAdaptor() {
        return parentObjectName;
    }
    
    /**
     * Works on a snapshot array of the map's values; the order of the names follows the
     * Hashtable's iteration order, which is not defined.
     */
    public ObjectName[] getconnectionFactories() {
        JCAConnectionFactory[] jcaCfs = (JCAConnectionFactory[])cfs.values().toArray(new JCAConnectionFactory[0]);
        Vector v = new Vector();
        for(int i = 0; i < jcaCfs.length; i++) {
            v.add(jcaCfs[i].getObjectName());
        }
        return (ObjectName[])v.toArray(new ObjectName[0]);
    }

    public JCAConnectionFactory getJCAConnectionFactory(String exportName) {
        return (JCAConnectionFactory)cfs.get(exportName);
    }

    /**
     * Builds a fresh binding reference for each export name and passes it to that factory's
     * resync.
     */
    public void resyncCM() throws Exception {
        Iterator it = cfs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            JCAConnectionFactory factory = (JCAConnectionFactory)entry.getValue();
            Reference ref = getBindingReference((String)entry.getKey());
            factory.resyncCM(ref);
        }
    }

    /**
     * Every per-name operation from here on goes through getConnectionFacotry, so an unknown
     * export name fails with a ResourceException instead of a NullPointerException.
     */
    public void resyncCM(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        Reference ref = getBindingReference(exportName);
        factory.resyncCM(ref);
    }

    public void enableCM() throws Exception {
        Iterator it = cfs.values().iterator();
        while (it.hasNext()) {
            JCAConnectionFactory factory = (JCAConnectionFactory)it.next();
            factory.enableCM();
        }
    }

    public void enableCM(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.enableCM();
    }

    public void disableCM() throws Exception {
        Iterator it = cfs.values().iterator();
        while (it.hasNext()) {
            JCAConnectionFactory factory = (JCAConnectionFactory)it.next();
            factory.disableCM();
        }
    }

    public void disableCM(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.disableCM();
    }

    public boolean isWorking(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.isWorking();
    }
    
    /**
     * Iterates over a copy of the values; the factories stay in cfs after being destroyed.
     */
    public void destroy() {
        JCAConnectionFactory[] factorys = (JCAConnectionFactory[])cfs.values().toArray(new JCAConnectionFactory[0]);
        for(int i = 0; i < factorys.length; i++) {
            JCAConnectionFactory factory = factorys[i];
            factory.destroy();
        }
    }
    
    public void destroy(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.destroy();
    }

    public void shrinkCM() throws Exception {
        Iterator it = cfs.values().iterator();
        while (it.hasNext()) {
            JCAConnectionFactory factory = (JCAConnectionFactory)it.next();
            factory.shrinkCM();
        }
    }

    public void shrinkCM(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.shrinkCM();
    }

    public void invalidateCM() throws Exception {
        Iterator it = cfs.values().iterator();
        while (it.hasNext()) {
            JCAConnectionFactory factory = (JCAConnectionFactory)it.next();
            factory.invalidateCM();
        }
    }

    public void invalidateCM(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.invalidateCM();
    }
    
    public void dissociateCM() throws Exception {
        Iterator it = cfs.values().iterator();
        while (it.hasNext()) {
            JCAConnectionFactory factory = (JCAConnectionFactory)it.next();
            factory.dissociateCM();
        }
    }
    
    public void dissociateCM(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.dissociateCM();
    }
    
    /**
     * Returns one CMInfo per factory, in the map's iteration order, and an empty array when
     * nothing has been deployed.
     */
    public CMInfo[] getCMInfo() throws Exception {
        JCAConnectionFactory[] factorys = (JCAConnectionFactory[])cfs.values().toArray(new JCAConnectionFactory[0]);
        Vector v = new Vector();
        for(int i = 0; i < factorys.length; i++) {
            JCAConnectionFactory factory = factorys[i];
            v.add(factory.getCMInfo());
        }
        return (CMInfo[])v.toArray(new CMInfo[0]);
    }

    public int getmin(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getmin();
    }
    
    public void setmin(String exportName, int min) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setmin(min);
    }
    
    public int getmax(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getmax();
    }
    
    public int getmaxWaiter(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getmaxWaiter();
    }
    
    public void setmaxWaiter(String exportName, int maxWaiter) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setmaxWaiter(maxWaiter);
    }
    
    public int getmaxDisposableCount(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getmaxDisposableCount();
    }
    
    public void setmaxDisposableCount(String exportName, int maxDisposableCount) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setmaxDisposableCount(maxDisposableCount);
    }
    
    public int getwaitTrial(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getwaitTrial();
    }
    
    public void setwaitTrial(String exportName, int waitTrial) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setwaitTrial(waitTrial);
    }
    
    public long getwaitingTime(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getwaitingTime();
    }
    
    public void setwaitingTime(String exportName, long waitingTime) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setwaitingTime(waitingTime);
    }
    
    public long getpooledTimeout(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getpooledTimeout();
    }
    
    public void setpooledTimeout(String exportName, long pooledTimeout) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setpooledTimeout(pooledTimeout);
    }
    
    public long getdissociationtimeout(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getdissociationtimeout();
    }
    
    public void setdissociationtimeout(String exportName, long dissociationtimeout) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setdissociationtimeout(dissociationtimeout);
    }
    
    public long getinvalidationtimeout(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getinvalidationtimeout();
    }
    
    public void setinvalidationtimeout(String exportName, long invalidationtimeout) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setinvalidationtimeout(invalidationtimeout);
    }
    
    public boolean getskipMatching(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getskipMatching();
    }
    
    public void setskipMatching(String exportName, boolean skipMatching) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setskipMatching(skipMatching);
    }
    
    public boolean getuseWrapper(String exportName) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        return factory.getuseWrapper();
    }
    
    public void setuseWrapper(String exportName, boolean useWrapper) throws Exception {
        JCAConnectionFactory factory = getConnectionFacotry(exportName);
        factory.setuseWrapper(true); // support wrapping always.
    }

    /**
     * The single lookup for per-name operations; it throws a ResourceException that names the
     * missing export.
     */
    private JCAConnectionFactory getConnectionFacotry(String exportName) throws ResourceException {
        JCAConnectionFactory factory = (JCAConnectionFactory)cfs.get(exportName);
        if(factory == null) {
            throw new ResourceException("invalid export name " + exportName);
        }
        return factory;
    }
    
    public boolean isStandalone() {
        return isStandaloneDeploy;
    }
    
    // checks the stats permission before handing out the statistics
    public Stats getstats() {
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        return stats;
    }

    /**
     * Delegates to the managed factory that createManagedConnectionFactory built most recently.
     */
    public Object createConnectionFactory(ManagedConnectionManager mcm) throws ResourceException {
        return managedFactory.createConnectionFactory(mcm);
    }
}

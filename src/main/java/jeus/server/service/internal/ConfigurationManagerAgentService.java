/*
 * Runs on a server to apply configuration changes it is sent. activate handles each configuration
 * type in turn. For the domain type it merges optional change entries into a base domain, diffs
 * that against the new domain, notifies the registered observers, records whether changes are
 * pending, writes the XML when this host differs from the DAS host, and reloads the runtime
 * configuration. Account and policy types go to the security utilities and are then written.
 * Listeners live in a static map shared through the singleton, and startService must run before
 * loadConfigurations, because it builds the file monitor task that loadConfigurations runs.
 */
package jeus.server.service.internal;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEServer;
import jeus.security.base.SecurityCommonService;
import jeus.server.DomainContext;
import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.config.ConfigurationUtility;
import jeus.server.admin.config.JEUSSecurityConfigurationUtil;
import jeus.server.config.ConfigurationChange;
import jeus.server.config.ConfigurationChangeDetector;
import jeus.server.config.Diff;
import jeus.server.config.Observable;
import jeus.server.config.Observer;
import jeus.server.config.ObserverList;
import jeus.server.config.Utils;
import jeus.server.config.util.EmptyElementCleaner;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.service.descriptor.JEUSDomainDescriptorFile;
import jeus.util.FileMonitorTask;
import jeus.util.HostInfo;
import jeus.util.JeusException;
import jeus.util.XmlUtils;
import jeus.server.ConfigFile;
import jeus.util.file.FileLockManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.PoliciesType;
import jeus.xml.binding.util.JeusBindingInterface;

public class ConfigurationManagerAgentService extends JEUSService
        implements ConfigurationManagerAgentServiceMBean, JeusLifeCycleService {
    private static final JeusLogger logger =
            (JeusLogger) JeusLogger.getLogger("jeus.config.agent");
    private static final JeusLogger perfLogger =
            (JeusLogger) JeusLogger.getLogger("jeus.config.perf");
    /**
     * Created eagerly when the class loads; getInstance and createMBean both use this one object.
     */
    private static final ConfigurationManagerAgentService instance =
            new ConfigurationManagerAgentService();
    /**
     * Plain HashMap keyed by configuration type, with no synchronization. In this class only
     * addDomainListener creates an entry, and only for the domain type. activate reads the domain
     * entry from here, so a domain listener must have been added before a domain type is
     * activated.
     */
    private static final Map<ConfigurationType, Observable> listenerManagers =
            new HashMap<>();
    /**
     * Null until startService builds it from the runtime XML paths.
     */
    private FileMonitorTask fileMonitorTask;

    /**
     * Guards the shared config lock file while writeXml decides whether to write and does the
     * write.
     */
    private final FileLockManager fileLockManager =
            FileLockManager.getNIOFileLockManager(Integer.MAX_VALUE);

    /**
     * Only read and written through isStartOnBoot and setStartOnBoot; defaults to true.
     */
    private boolean startOnBoot = true;

    /**
     * get service name
     * @return service name
     */
    @Override
    public String getServiceName() {
        return getClass().getSimpleName();
    }

    /**
     * get singleton object
     * @return instance
     */
    public static ConfigurationManagerAgentService getInstance() {
        return instance;
    }

    @Override
    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
        // Registers through the singleton rather than this object, with J2EEServer as the parent
        // key.
        instance.createMBean(srvName, J2EE_TYPE, parent, ConfigurationManagerAgentServiceMBean.parentKeyMap, JEUS_TYPE);
    }

    @Override
    protected String initPermissionName() throws JMXManagerException {
        // Builds the name from the parent MBean's permission name, e.g. parent "p" gives
        // "p.ConfigurationManagerAgentService." followed by myNameString.
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + getJeusType() +  "." + myNameString;
    }

    /**
     * add specified listener to the domain type.
     *
     * @param listener listener.
     */
    public static void addDomainListener(Observer listener) {
        Observable observable = listenerManagers.get(ConfigurationType.DOMAIN_TYPE);

        // The domain Observable is created lazily on the first listener added.
        if (observable == null) {
            observable = new Observable();
            listenerManagers.put(ConfigurationType.DOMAIN_TYPE, observable);
        }

        observable.add(listener);
    }

    public static void removeDomainListener(Observer listener) {
        Observable observable = listenerManagers.get(ConfigurationType.DOMAIN_TYPE);

        if (observable == null) {
            return;
        }

        // Removes by the listener's query string, unlike removeDomainListenerImmediately, which
        // passes the listener object itself.
        observable.remove(listener.getQuery());
    }

    public static void removeDomainListenerImmediately(Observer listener) {
        Observable observable = listenerManagers.get(ConfigurationType.DOMAIN_TYPE);

        if (observable == null) {
            return;
        }

        observable.remove(listener);
    }

    /**
     * add specified listener to specified type.
     * @param type target root type
     * @param listener listener
     */
    public static void addListener(ConfigurationType type, Observer listener) {
        // Domain types go through addDomainListener so their Observable is created if missing;
        // other types call add on whatever the map already holds.
        if (type.isDomainType()) {
            addDomainListener(listener);
        }
        else {
            listenerManagers.get(type).add(listener);
        }
    }

    @Override
    public void startService() throws JeusException {
        // init must come first, because the monitor task is built from the runtime XML paths it
        // provides.
        ConfigurationUtility.init();

        fileMonitorTask = new FileMonitorTask(ConfigurationUtility.getRuntimeXmlPaths().values(), Server.getInstance());
    }

    @Override
    public void stopService() throws JeusException { }

    /**
     * activate configuration changes.
     * @param beforeRootTypes beforeRootTypes
     * @param afterRootTypes afterRootTypes
     * @param queryList query list
     * @return the activated changes per configuration type.
     */
    @Override
    public Map<ConfigurationType, ConfigurationChange> activate(Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                                                                Map<ConfigurationType, JeusBindingInterface> afterRootTypes,
                                                                Map<ConfigurationType, List<String>> queryList) {
        // Passes null timestamps and changes, so no merge happens and writeXml receives 0, which
        // means it never writes.
        return activate(beforeRootTypes, afterRootTypes, queryList, null, null);
    }

    @Override
    public Map<ConfigurationType, ConfigurationChange> activate(Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                                                                Map<ConfigurationType, JeusBindingInterface> afterRootTypes,
                                                                Map<ConfigurationType, List<String>> queryList,
                                                                Map<ConfigurationType, Long> xmlFileLMTs,
                                                                Map<String, Object> changes) {
        // startTime is moved forward after each logged phase, so each perf entry measures only the
        // time since the previous one.
        long startTime = System.currentTimeMillis();
        long currentTime = startTime;

        // Types whose activation throws are left out of this map.
        Map<ConfigurationType, ConfigurationChange> resultChangeMap = new HashMap<ConfigurationType, ConfigurationChange>();

        for (ConfigurationType type : afterRootTypes.keySet()) {
            ConfigurationChange change = new ConfigurationChange(type.toString());
            try {
                if (type.isDomainType()) {
                    // A null beforeRootTypes map, or one with no entry for the type, falls back to
                    // the current domain descriptor below.
                    DomainType baseDomainType = beforeRootTypes == null ? null : (DomainType) beforeRootTypes.get(type);

                    //When baseDomainType is null, the current domain descriptor is used as the base
                    if (baseDomainType == null) {
                        baseDomainType = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType();
                    }

                    if (changes != null) {
                        if (logger.isLoggable(Level.FINE))
                            logger.fine("merge changes to base domain type: " + changes);
                        DomainType mergedDomainType = mergeDiffs(baseDomainType, changes);
                        new EmptyElementCleaner().clean(mergedDomainType, "");
                        // Replaces the entry in the caller's map, so the diff, write and reload
                        // below all use the merged domain.
                        afterRootTypes.put(type, mergedDomainType);
                    }

                    // Observers receive this editable runtime domain as their root object and
                    // apply their changes to it.
                    DomainType resultDomainType = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getEditableDomainType();
                    // Cloned before fillDefault runs, so the pending check compares the new domain
                    // without the filled-in defaults.
                    DomainType editingDomainType = ((DomainType) afterRootTypes.get(type)).cloneDomainType();
                    Observable observable = listenerManagers.get(type);

                    observable.setRootObject(resultDomainType);
                    observable.setRootChange(change);

                    // Both sides get defaults before diffing, so an element left out on one side
                    // and set to its default on the other is not reported as a change.
                    XmlUtils.fillDefault(baseDomainType);
                    XmlUtils.fillDefault(afterRootTypes.get(type));

                    // Diffs start at the root query "" and are limited to the queries of
                    // registered observers; the result is keyed by query string.
                    Map<String, Diff> diffs =
                            ConfigurationChangeDetector.process(baseDomainType, afterRootTypes.get(type),
                                    "", ObserverList.getObserverQueries());

                    observable.notifyObservers(diffs);

                    change.setValues(baseDomainType, afterRootTypes.get(type), resultDomainType);

                    // Pending when the new domain still differs from the runtime domain after the
                    // observers ran, i.e. some change was not applied at runtime.
                    boolean hasPending = !ConfigurationManager.sameConfigWithXml(editingDomainType,
                            JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getDomainType());
                    Server.getInstance().setHasPending(hasPending);
                    change.setHasPending(hasPending);

                    // Port information is returned only when one of this type's queries touches
                    // this server's listeners.
                    change.setListenerInfos(getListenerInfos((queryList == null ? null : queryList.get(type))));

                    if (perfLogger.isLoggable(JeusMessage_Configuration._707_LEVEL)) {
                        currentTime = System.currentTimeMillis();
                        perfLogger.log(JeusMessage_Configuration._707_LEVEL, JeusMessage_Configuration._707, currentTime - startTime);
                        startTime = currentTime;
                    }

                    // A timestamp of 0 is used when none were supplied, which makes writeXml skip
                    // the write.
                    writeXml(type, afterRootTypes.get(type), xmlFileLMTs == null ? 0 : xmlFileLMTs.get(type));
                    loadConfigurations((DomainType) afterRootTypes.get(type));

                    if (perfLogger.isLoggable(JeusMessage_Configuration._708_LEVEL)) {
                        currentTime = System.currentTimeMillis();
                        perfLogger.log(JeusMessage_Configuration._708_LEVEL, JeusMessage_Configuration._708, currentTime - startTime);
                        startTime = currentTime;
                    }
                } else if (type.isAccountType()) {
                    // Accounts skip diffing and observers: they are set on the security domain and
                    // marked activated directly.
                    JEUSSecurityConfigurationUtil.setAccountsType(type.getSecurityDomain(), (AccountsType) afterRootTypes.get(type));
                    change.setActivated();

                    writeXml(type, afterRootTypes.get(type), xmlFileLMTs == null ? 0 : xmlFileLMTs.get(type));
                } else {
                    // Any type that is neither a domain nor an account type is treated as
                    // policies.
                    JEUSSecurityConfigurationUtil.setPoliciesType(type.getSecurityDomain(), (PoliciesType) afterRootTypes.get(type));
                    change.setActivated();

                    writeXml(type, afterRootTypes.get(type), xmlFileLMTs == null ? 0 : xmlFileLMTs.get(type));
                }

                resultChangeMap.put(type, change);
            } catch (Exception e) {
                // A failure is logged, and the loop continues with the next type.
                logger.log("failed to activate for " + type, e);
            }
        }

        return resultChangeMap;
    }

    /**
     * Each key is a query and each value the desired element at that query. Before is always read
     * from the unmodified input, not from the partly merged copy. Example: {"x": null} with x
     * present deletes x; {"x": v} with x absent creates it.
     */
    private DomainType mergeDiffs(DomainType domainType, Map<String, Object> changes) throws JAXBException {
        String query;
        Object before, after;
        DomainType merged = domainType.cloneDomainType();

        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            query = entry.getKey();

            before = Utils.read(domainType, query);

            after = entry.getValue();

            // Replacing the root with a DomainType returns a clone at once, discarding the entries
            // already merged and ignoring the remaining ones.
            if (query.equals("") && before instanceof DomainType && after instanceof DomainType) {
                return ((DomainType) after).cloneDomainType();
            }

            // create, delete or update the element depending on which side is missing
            if (before == null && after != null) {
                Utils.create(merged, query, after);
            } else if (before != null && after == null) {
                Utils.delete(merged, query);
            } else {
                // Reached when both sides are present, or both are null.
                Utils.update(merged, query, after);
            }
        }

        return merged;
    }

    private void writeXml(ConfigurationType type, JeusBindingInterface configType, long xmlFileLMT) throws Exception {

        // When the host name matches the DAS host, nothing is written here.
        if (isSameMachineWithDAS()) {
            return;
        } else {
            // in case of different machine, write the xml.
            File configLockFile = ConfigurationType.getConfigLockFile();

            // If the lock cannot be taken, writing is skipped with a warning rather than an
            // exception.
            if (!fileLockManager.acquireLock(configLockFile)) {
                logger.log(Level.WARNING, "File lock [" + configLockFile + "] can't not acquire. we don't write config file.");
                return;
            }

            try {
                String xmlPath = JeusEnvironment.currentDomain().getConfigDirPath() + File.separator + type.getXMLPath();
                File configFile = new File(xmlPath);

                boolean writeXml = false;
                // Writes only for a positive timestamp, an existing file, and a differing mtime.
                // Example: timestamp 1000 with file mtime 2000 writes; mtime 1000 skips.
                if (xmlFileLMT > 0 && configFile.exists() && configFile.lastModified() != xmlFileLMT) {
                    writeXml = true;
                }

                if (writeXml) {
                    logger.log("write the xml : " + type.getXMLPath());
                    switch (type.getRootType()) {
                        case domain:
                            JEUSDomainDescriptorFile domainDescriptorFile = new JEUSDomainDescriptorFile(new ConfigFile("config://domain.xml"));
                            domainDescriptorFile.marshalConfigDescriptor(configType);
                            break;
                        case accounts:
                            JEUSSecurityConfigurationUtil.writeAccountsXml(type.getSecurityDomain(), (AccountsType) configType, xmlPath);
                            break;
                        case policies:
                            JEUSSecurityConfigurationUtil.writePoliciesXml(type.getSecurityDomain(), (PoliciesType) configType, xmlPath);
                            break;
                    }

                    // Resets the mtime to the given timestamp, so a later call with the same
                    // timestamp sees equal times and skips the write.
                    if (xmlFileLMT > 0  && configFile.exists()) {
                        configFile.setLastModified(xmlFileLMT);
                    }
                }
            } finally {
                // Released in finally, even when marshalling throws.
                fileLockManager.releaseLock(configLockFile);
            }
        }
    }

    private String getListenerInfos(List<String> queryList) throws IOException {
        // With no queries there is nothing to report, so null is returned.
        if (queryList == null) return null;

        for (String query : queryList) {
            // Substring match on the server query plus ".listeners", so queries below the
            // listeners element match as well.
            if (query.contains(QueryFactory.getServer(Server.getInstance().getServerName()) + ".listeners")) {
                return ManagedServerManager.getPortInfoResult(J2EEServer.getInstance().getAllNetworkListenerInfo());
            }
        }

        return null;
    }

    private boolean loadConfigurations(DomainType modifiedDomainType) {
        DomainContext domainContext = JeusEnvironment.currentDomain();
        // Without a domain context the method returns false and reloads nothing.
        if (domainContext == null) return false;
        // The reload runs as the code subject; the logout in finally pairs with this login on
        // every path.
        SecurityCommonService.loginCodeSubjectWithRuntimeException();
        try {
            JEUSConfigurationRoot.getInstance().loadConfigurationIfChanged(modifiedDomainType);
            return true;
        } catch (Exception e) {
            // Errors are logged and reported only through the false return.
            logger.log("failed to reload configurations: " + e);
            return false;
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    @Override
    public boolean loadConfigurations() {
        try {
            // Rescans the monitored runtime XML files; any exception results in false.
            fileMonitorTask.run();
        } catch (Exception e) {
            logger.log("failed to reload xmls." + e);
            return false;
        }

        return true;
    }

    /**
     * activate the given root types and reload the configuration files.
     * @param beforeRootTypes beforeRootTypes
     * @param afterRootTypes afterRootTypes
     */
    @Override
    public void resynchronizeConfigurations(Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                                            Map<ConfigurationType, JeusBindingInterface> afterRootTypes) {
        // No queries or timestamps are passed, so no listener info is gathered and writeXml never
        // writes; the file rescan follows activation.
        activate(beforeRootTypes, afterRootTypes, null);
        loadConfigurations();
    }

    /**
     * @return the config object
     */
    @Override
    public JeusBindingInterface getServerRunningConfig() {
        // Returns the runtime domain type, not the editable one that activate hands to observers.
        return JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getDomainType();
    }

    private boolean isSameMachineWithDAS() {
        HostInfo localServerHosInfo = JeusEnvironment.currentServerContext().getLocalServerHostInfo();
        HostInfo dasHostInfo = JeusEnvironment.currentServerContext().getDasHostInfo();

        String localServerHost = localServerHosInfo.getHostname();
        String dasHost = dasHostInfo.getHostname();

        // Exact, case-sensitive string comparison of host names, so two spellings of one host
        // count as different machines.
        return localServerHost.equals(dasHost);
    }

    @Override
    public String getJeusType() {
        return ConfigurationManagerAgentServiceMBean.JEUS_TYPE;
    }

    @Override
    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    @Override
    public void setStartOnBoot(boolean start) {
        startOnBoot = start;
    }
}

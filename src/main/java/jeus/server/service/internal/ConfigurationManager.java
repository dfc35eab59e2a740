/*
 * Keeps the domain's configuration edits in memory between calls and pushes them out on
 * activation. getEditingRootType takes the lock and hands out one working copy per type.
 * saveRootTypes writes that tree as the pending file, moves it to the saved map and appends its
 * queries. activate snapshots the cached runtime trees, promotes each pending file to runtime,
 * then has the local agent and each other live server's agent (over JMX) apply the before/after
 * trees. It records which changes stayed pending, clears all edit state and releases the lock;
 * cancel drops the same state without activating. The maps are guarded by this object's monitor,
 * and the user-level ConfigurationLock spans calls.
 */
package jeus.server.service.internal;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusEnvironment;
import jeus.server.JeusServerPermissions;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.config.ConfigurationLock;
import jeus.server.admin.config.ConfigurationUtility;
import jeus.server.config.ConfigurationChange;
import jeus.server.config.Utils;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.JeusException;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * The editing of the domain's configuration on the domain administration server. A user takes the
 * configuration lock, edits a copy of a configuration file (getEditingRootType), saves it (it is
 * written as the pending file) and activates the saved files: they become the runtime files and
 * every running server of the domain applies the changes (ConfigurationManagerAgentService).
 */
public class ConfigurationManager extends JEUSService implements ConfigurationManagerMBean, JeusLifeCycleService {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config.admin");

    private static final ConfigurationManager instance = new ConfigurationManager();

    private static final Permission dynamicConfigPermission =
            PermissionMaker.makeResourcePermission(JeusServerPermissions.getDomainPermissionName(), "dynamicConfig");

    /**
     * The user-level lock across calls. The editing methods try to take it; checkLock only
     * verifies that the current user holds it, so cancel and activate need it to have been taken
     * earlier.
     */
    private final ConfigurationLock lock = new ConfigurationLock();
    /**
     * The working copy per type. Repeated getEditingRootType calls return the same object, so
     * edits build up on it until the type is saved, or cancel or activate clears the map.
     */
    private final Map<ConfigurationType, JeusBindingInterface> editing = new HashMap<ConfigurationType, JeusBindingInterface>();
    /**
     * A LinkedHashMap, so activate walks the types and promotes their pending files in the order
     * they were first saved.
     */
    private final Map<ConfigurationType, JeusBindingInterface> saved = new LinkedHashMap<ConfigurationType, JeusBindingInterface>();
    /**
     * Queries accumulated over every save since the last activation or cancel, per type. They are
     * passed unchanged to each agent on activation.
     */
    private final Map<ConfigurationType, List<String>> savedQueries = new HashMap<ConfigurationType, List<String>>();
    /**
     * Leaf queries whose change came back PENDING in the local result of the last activation. The
     * set is rebuilt at each activation.
     */
    private final Set<String> pendingQueries = new LinkedHashSet<String>();
    /**
     * Volatile because getLastActivationTime reads it without the monitor.
     */
    private volatile long lastActivationTime;
    private boolean startOnBoot = true;

    public static ConfigurationManager getInstance() {
        return instance;
    }

    /** The permission of changing the configuration at runtime. */
    public static Permission getDynamicConfigPermission() {
        return dynamicConfigPermission;
    }

    /**
     * Whether two configuration trees hold the same configuration (their defaults filled in; the
     * trees themselves are not changed).
     */
    public static boolean sameConfigWithXml(JeusBindingInterface one, JeusBindingInterface other) {
        // A JAXBException while cloning yields false rather than an exception, so a failed
        // comparison reads as "different".
        try {
            return Utils.equals(XmlUtils.fillDefault(copy(one)), XmlUtils.fillDefault(copy(other)));
        } catch (JAXBException e) {
            return false;
        }
    }

    private static Object copy(JeusBindingInterface root) throws JAXBException {
        // Only DomainType trees are cloned; any other root is passed on as the same object.
        return root instanceof DomainType ? ((DomainType) root).cloneDomainType() : root;
    }

    @Override
    public String getServiceName() {
        return getClass().getSimpleName();
    }

    @Override
    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
        // Registers the shared singleton, whichever object this is called on.
        instance.createMBean(srvName, J2EE_TYPE, parent, ConfigurationManagerMBean.parentKeyMap, JEUS_TYPE);
    }

    @Override
    protected String initPermissionName() {
        return JeusServerPermissions.getDomainPermissionName();
    }

    @Override
    public String getJeusType() {
        return JEUS_TYPE;
    }

    @Override
    public void startService() throws JeusException {
        // Only initialises the configuration utility. The lock and the edit maps belong to the
        // singleton and are not reset here.
        ConfigurationUtility.init();
    }

    @Override
    public void stopService() throws JeusException {
    }

    @Override
    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    @Override
    public void setStartOnBoot(boolean start) {
        startOnBoot = start;
    }

    // ---- the lock

    public void tryLock() throws ConfigurationException {
        // A failed attempt reports the current holder in the exception's message arguments.
        if (!lock.tryLock())
            throw new ConfigurationException(JeusMessage_Configuration._100, new Object[]{lock.getLockHolder()});
    }

    public void tryLockForcibly() {
        // When another user holds the lock, that holder is interrupted, the lock is released and a
        // second attempt is made. The outcome of that attempt is not reported to the caller.
        if (!lock.tryLock()) {
            lock.interruptToLockHoder();
            lock.unlock();
            lock.tryLock();
        }
    }

    public void tryLockExclusive(boolean forceLock) throws ConfigurationException {
        if (forceLock)
            tryLockForcibly();
        else
            tryLock();
    }

    public void tryLock(long forceLockTimeoutMillis) throws ConfigurationException, InterruptedException {
        // Waits up to the given milliseconds before failing with the holder's name.
        if (!lock.tryLock(forceLockTimeoutMillis))
            throw new ConfigurationException(JeusMessage_Configuration._100, new Object[]{lock.getLockHolder()});
    }

    public void tryLockForcibly(long forceLockTimeoutMillis) throws ConfigurationException, InterruptedException {
        // Waits up to the timeout first, and only then falls back to taking the lock by force.
        if (!lock.tryLock(forceLockTimeoutMillis))
            tryLockForcibly();
    }

    public boolean currentUserHasLock() {
        return lock.currentUserHasLock();
    }

    public String currentLockHoder() {
        return lock.getLockHolder();
    }

    private void checkLock() throws ConfigurationException {
        // Does not try to acquire, so a user who never locked cannot cancel or activate.
        if (!lock.currentUserHasLock())
            throw new ConfigurationException(JeusMessage_Configuration._100, new Object[]{lock.getLockHolder()});
    }

    // ---- editing

    public JeusBindingInterface getEditingDomainType() throws ConfigurationException {
        return getEditingRootType(ConfigurationType.DOMAIN_TYPE);
    }

    public synchronized JeusBindingInterface getEditingRootType(ConfigurationType type) throws ConfigurationException {
        // Taking the lock here means the first read for editing claims the configuration for this
        // user.
        tryLock();
        JeusBindingInterface root = editing.get(type);
        // The first request for a type clones the saved tree if one is waiting for activation,
        // else the tree read from its XML file. Edits therefore build on saved but unactivated
        // changes, and the clone keeps them off the saved tree and the file's copy.
        if (root == null) {
            JeusBindingInterface base = saved.get(type);
            if (base == null)
                base = ConfigurationUtility.getRootTypeFromXml(type);
            root = ConfigurationUtility.cloneJaxbType(type, base);
            editing.put(type, root);
        }
        return root;
    }

    public JeusBindingInterface getXmlDomainType() throws ConfigurationException {
        return getXmlRootType(ConfigurationType.DOMAIN_TYPE);
    }

    public JeusBindingInterface getXmlRootType(ConfigurationType type) throws ConfigurationException {
        return ConfigurationUtility.getRootTypeFromXml(type);
    }

    @Deprecated
    public void saveDomainType(JeusBindingInterface domainType, List<String> queryList) throws ConfigurationException {
        // Wraps the single domain tree and its query list into one-entry maps for the general
        // save.
        Map<ConfigurationType, JeusBindingInterface> roots = new HashMap<ConfigurationType, JeusBindingInterface>();
        roots.put(ConfigurationType.DOMAIN_TYPE, domainType);
        Map<ConfigurationType, List<String>> queries = new HashMap<ConfigurationType, List<String>>();
        queries.put(ConfigurationType.DOMAIN_TYPE, queryList);
        saveRootTypes(roots, queries);
    }

    @Deprecated
    public synchronized void saveRootTypes(Map<ConfigurationType, JeusBindingInterface> rootTypes,
            Map<ConfigurationType, List<String>> queryMap) throws ConfigurationException {
        tryLock();
        for (Map.Entry<ConfigurationType, JeusBindingInterface> entry : rootTypes.entrySet()) {
            ConfigurationType type = entry.getKey();
            // The pending file is written before the in-memory maps change. A write failure leaves
            // this type's state as it was, but types earlier in the loop stay saved.
            ConfigurationUtility.writePendingXml(type, entry.getValue());
            // The caller's tree itself is stored, not a copy, and activate later passes clones of
            // it as the "after" state.
            saved.put(type, entry.getValue());
            // Dropping the working copy makes the next getEditingRootType clone from this saved
            // tree.
            editing.remove(type);
            List<String> queries = queryMap == null ? null : queryMap.get(type);
            if (queries != null) {
                // Queries append across saves. Saving ["a.b"] and then ["c"] for the same type
                // leaves [a.b, c] for activation.
                List<String> all = savedQueries.get(type);
                if (all == null)
                    savedQueries.put(type, all = new ArrayList<String>());
                all.addAll(queries);
            }
        }
    }

    public void saveDomainType(JeusBindingInterface domainType) throws ConfigurationException {
        // A null query list records no queries for the save.
        saveDomainType(domainType, null);
    }

    public void saveRootTypes(Map<ConfigurationType, JeusBindingInterface> rootTypes) throws ConfigurationException {
        saveRootTypes(rootTypes, null);
    }

    public synchronized void cancel() throws ConfigurationException {
        // Only the in-memory working copies, saved trees and queries are dropped, then the lock is
        // released.
        checkLock();
        editing.clear();
        saved.clear();
        savedQueries.clear();
        lock.unlock();
    }

    /**
     * Makes the saved files the runtime files and has this server and every other running server
     * of the domain apply them. The lock is released.
     */
    public synchronized Map<ConfigurationType, ConfigurationChange> activate() throws ConfigurationException {
        checkLock();
        Map<ConfigurationType, ConfigurationChange> result = new HashMap<ConfigurationType, ConfigurationChange>();
        // With nothing saved there is nothing to promote. Working copies are dropped, the lock is
        // released and an empty map is returned.
        if (saved.isEmpty()) {
            editing.clear();
            lock.unlock();
            return result;
        }
        Map<ConfigurationType, JeusBindingInterface> before = new HashMap<ConfigurationType, JeusBindingInterface>();
        Map<ConfigurationType, JeusBindingInterface> after = new HashMap<ConfigurationType, JeusBindingInterface>();
        Map<ConfigurationType, Long> lastModifiedTimes = new HashMap<ConfigurationType, Long>();
        for (Map.Entry<ConfigurationType, JeusBindingInterface> entry : saved.entrySet()) {
            ConfigurationType type = entry.getKey();
            // The "before" tree is cloned from the cache before the pending file is promoted, so
            // it still holds the pre-activation runtime configuration.
            before.put(type, ConfigurationUtility.cloneJaxbType(type, ConfigurationUtility.getRootTypeFromCache(type)));
            ConfigurationUtility.updatePendingToRuntimeXml(type);
            after.put(type, entry.getValue());
            // Each type's new runtime file modification time goes to every agent with the trees.
            lastModifiedTimes.put(type, new File(ConfigurationUtility.getRuntimeXmlPath(type)).lastModified());
        }

        // this server first, then the others that run
        result.putAll(ConfigurationManagerAgentService.getInstance().activate(copy(before), copy(after), savedQueries,
                lastModifiedTimes, null));
        // This server was already handled through the local agent, so it is skipped in the remote
        // loop.
        String self = JeusEnvironment.getCurrentServerName();
        for (String serverName : ManagedServerManager.aliveServerNamesInDomain()) {
            if (serverName.equals(self))
                continue;
            try {
                // Each server receives fresh clones, so no two agents share or alter the same
                // trees. Remote results are not merged; only the local result is returned.
                getAgent(serverName).activate(copy(before), copy(after), savedQueries, lastModifiedTimes, null);
            } catch (Exception e) {
                // A failure on one server is logged and the loop goes on. The runtime files stay
                // promoted and the other servers still get the change.
                logger.log(Level.WARNING, "failed to activate the configuration on " + serverName, e);
            }
        }

        // The pending set is rebuilt from the local result only, replacing that of the previous
        // activation.
        pendingQueries.clear();
        for (ConfigurationChange change : result.values())
            collectPending(change);
        editing.clear();
        saved.clear();
        savedQueries.clear();
        // All edit state is cleared and the lock is released only after every server has been
        // called.
        lastActivationTime = System.currentTimeMillis();
        lock.unlock();
        return result;
    }

    private static Map<ConfigurationType, JeusBindingInterface> copy(Map<ConfigurationType, JeusBindingInterface> roots) {
        // A new map whose trees are all cloned with cloneJaxbType, so callees can change them
        // freely.
        Map<ConfigurationType, JeusBindingInterface> copy = new HashMap<ConfigurationType, JeusBindingInterface>();
        for (Map.Entry<ConfigurationType, JeusBindingInterface> entry : roots.entrySet())
            copy.put(entry.getKey(), ConfigurationUtility.cloneJaxbType(entry.getKey(), entry.getValue()));
        return copy;
    }

    private void collectPending(ConfigurationChange change) {
        // Only leaves count. A parent with children is never checked itself; a leaf adds its query
        // when its result is PENDING and adds nothing otherwise.
        if (change.getChildChanges().isEmpty()) {
            if (change.getResult() == ConfigurationChange.RESULT.PENDING)
                pendingQueries.add(change.getQuery());
            return;
        }
        for (ConfigurationChange child : change.getChildChanges())
            collectPending(child);
    }

    private ConfigurationManagerAgentServiceMBean getAgent(String serverName) throws IOException {
        // Looks up the server's agent by its j2eeType, jeusType and J2EEServer keys on that
        // server's connection. It returns an interface proxy whose calls go over the connection.
        MBeanServerConnection connection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(serverName);
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("j2eeType", ConfigurationManagerAgentServiceMBean.J2EE_TYPE);
        table.put("jeusType", ConfigurationManagerAgentServiceMBean.JEUS_TYPE);
        table.put("J2EEServer", serverName);
        ObjectName name = JMXUtility.queryObjectNameWithTable(connection, table);
        return MBeanServerInvocationHandler.newProxyInstance(connection, name, ConfigurationManagerAgentServiceMBean.class, false);
    }

    public synchronized boolean hasPendingConfig() {
        // True while saves wait for activation, or while the last activation left changes pending.
        return !saved.isEmpty() || !pendingQueries.isEmpty();
    }

    /** Whether a saved or activated change of the query (or below it) waits. */
    public synchronized boolean hasPendingConfig(String query) {
        for (String pending : pendingQueries) {
            // A query matches itself and anything beneath it by "." or "[". For "a.b", the entries
            // "a.b", "a.b.c" and "a.b[0]" match, but "a.bc" does not.
            if (pending.equals(query) || pending.startsWith(query + ".") || pending.startsWith(query + "["))
                return true;
        }
        // Queries saved but not yet activated count too, for every type.
        for (List<String> queries : savedQueries.values()) {
            for (String saved : queries) {
                if (saved.equals(query) || saved.startsWith(query + ".") || saved.startsWith(query + "["))
                    return true;
            }
        }
        return false;
    }

    public JeusBindingInterface getServerRunningDomainType(String serverName) {
        // A null name or this server's own name is answered from the local agent without JMX.
        if (serverName == null || serverName.equals(JeusEnvironment.getCurrentServerName()))
            return ConfigurationManagerAgentService.getInstance().getServerRunningConfig();
        try {
            return getAgent(serverName).getServerRunningConfig();
        } catch (IOException e) {
            // A connection failure is rethrown as the unchecked ConfigurationException.
            throw new ConfigurationException("cannot reach the server " + serverName, e);
        }
    }

    public long getLastActivationTime() {
        return lastActivationTime;
    }
}

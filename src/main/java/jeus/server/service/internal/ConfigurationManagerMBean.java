package jeus.server.service.internal;

import java.util.List;
import java.util.Map;

import jeus.server.config.ConfigurationChange;
import jeus.server.service.JEUSServiceMBean;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * Management operations for editing and activating the domain configuration.
 */
public interface ConfigurationManagerMBean extends JEUSServiceMBean {

    String J2EE_TYPE =  "JeusService";
    String JEUS_TYPE =  "ConfigurationManager";
    /**
     * Registered under J2EEDomain, one per domain, while the agent service registers per
     * J2EEServer.
     */
    String[] parentKeyMap = {"J2EEDomain"};

    void tryLock() throws ConfigurationException;

    void tryLockForcibly();

    void tryLockExclusive(boolean forceLock) throws ConfigurationException;

    /**
     * The timed variants may wait, so they declare InterruptedException.
     */
    void tryLock(long forceLockTimeoutMillis) throws ConfigurationException, InterruptedException;

    void tryLockForcibly(long forceLockTimeoutMillis) throws ConfigurationException, InterruptedException;

    JeusBindingInterface getEditingDomainType() throws ConfigurationException;

    JeusBindingInterface getEditingRootType(ConfigurationType type) throws ConfigurationException;

    JeusBindingInterface getXmlDomainType() throws ConfigurationException;

    JeusBindingInterface getXmlRootType(ConfigurationType type) throws ConfigurationException;

    /**
     * while saving the configuration, if query list is null, we make all the change detectors activate.
     * @param domainType domainType
     * @param queryList query list
     * @throws ConfigurationException when exception occurs
     */
    @Deprecated
    void saveDomainType(JeusBindingInterface domainType, List<String> queryList) throws ConfigurationException;

    /**
     * while saving the configuration, if query map is null, we make all the change detectors activate.
     * @param rootTypes rootTypes
     * @param queryMap query map
     * @throws ConfigurationException when exception occurs
     */
    @Deprecated
    void saveRootTypes(Map<ConfigurationType, JeusBindingInterface> rootTypes, Map<ConfigurationType, List<String>> queryMap) throws ConfigurationException;

    /**
     * save the domain configuration.
     * @param domainType domainType
     * @throws ConfigurationException when exception occurs
     * */
    void saveDomainType(JeusBindingInterface domainType) throws ConfigurationException;

    /**
     * save the given root configurations.
     * @param rootTypes rootTypes
     * @throws ConfigurationException when exception occurs
     */
    void saveRootTypes(Map<ConfigurationType, JeusBindingInterface> rootTypes) throws ConfigurationException;

    /**
     * cancel current editing.
     * @throws ConfigurationException when exception occurs
     */
    void cancel() throws ConfigurationException;

    /**
     * activate saved configurations
     * @return the activated changes per configuration type.
     * @throws ConfigurationException when exception occurs
     */
    Map<ConfigurationType, ConfigurationChange> activate() throws ConfigurationException;

    /**
     * Reports whether saved configuration is still waiting to be activated.
     */
    boolean hasPendingConfig();

    /**
     * Takes a configuration query that names which part of the configuration to check.
     */
    boolean hasPendingConfig(String query);

    /**
     * Takes a server name and returns the domain tree that server is running, as the agent's
     * getServerRunningConfig reports it.
     */
    JeusBindingInterface getServerRunningDomainType(String serverName);

    /**
     * Lets a caller confirm it holds the lock before saving or activating.
     */
    boolean currentUserHasLock();

    String currentLockHoder();

    /**
     * Returns the time of the last activation in milliseconds.
     */
    long getLastActivationTime();
}

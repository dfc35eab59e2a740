/*
 * Wraps a parsed domain configuration tree (DomainType). The constructor runs setupConfigurations,
 * which fills unset elements with defaults, checks names and cross-references, and builds a
 * JEUSServerDescriptor per server plus name indexes for clusters and groups. Resource descriptors
 * (mail, URL, custom, external, JMS and connector) are built only when the code is running inside
 * a server. Most getters read the tree live, while the descriptor lists and name maps are derived
 * once at construction. validate() is a separate later step. Two lock objects guard the
 * deployed-application list and the connector resources, and addConnectorResource changes both the
 * tree and the connector descriptor list before saving through JEUSConfigurationRoot.
 */
package jeus.descriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.bind.JAXBException;

import jeus.descriptor.bind.ConnectorResourceJaxbHelper;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.descriptor.bind.JMSSourceDescriptorJB;
import jeus.descriptor.extresource.ConnectorResourceDescriptor;
import jeus.descriptor.extresource.ExternalResourceDescriptor;
import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.descriptor.jeusserver.CustomResourceDescriptor;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jdbc.util.JDBCConnectionPoolDefaultValueUtil;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.Constants;
import jeus.security.util.NameAndPathUtil;
import jeus.server.JeusEnvironment;
import jeus.util.JeusException;
import jeus.util.Runner;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.message.JeusMessage_Server1;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ApplicationRepositoryType;
import jeus.xml.binding.jeusDD.ApplicationTargetsType;
import jeus.xml.binding.jeusDD.AuthenticationType;
import jeus.xml.binding.jeusDD.AuthorizationType;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.ClusterServersType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.ClustersType;
import jeus.xml.binding.jeusDD.ConfigFileType;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;
import jeus.xml.binding.jeusDD.ConnectorType;
import jeus.xml.binding.jeusDD.CredentialVerificationType;
import jeus.xml.binding.jeusDD.CustomResourcePropertyType;
import jeus.xml.binding.jeusDD.CustomResourceType;
import jeus.xml.binding.jeusDD.DataSourceType;
import jeus.xml.binding.jeusDD.DataSourcesType;
import jeus.xml.binding.jeusDD.DatabaseConnectionPoolType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.DefaultCredentialVerificationServiceType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DeploymentOptionsType;
import jeus.xml.binding.jeusDD.DestinationType;
import jeus.xml.binding.jeusDD.DomainBackupType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.DurableSubscriberType;
import jeus.xml.binding.jeusDD.EmptyType;
import jeus.xml.binding.jeusDD.ExternalResourceType;
import jeus.xml.binding.jeusDD.ExternalSourceType;
import jeus.xml.binding.jeusDD.FileDbType;
import jeus.xml.binding.jeusDD.GmsType;
import jeus.xml.binding.jeusDD.GroupCommunicationInfoType;
import jeus.xml.binding.jeusDD.IdentityAssertionType;
import jeus.xml.binding.jeusDD.JaxrEntryType;
import jeus.xml.binding.jeusDD.JaxrSourceType;
import jeus.xml.binding.jeusDD.JcaConnectionTraceType;
import jeus.xml.binding.jeusDD.JcaConnectionValidationType;
import jeus.xml.binding.jeusDD.JcaWorkerPoolType;
import jeus.xml.binding.jeusDD.JmsResourceType;
import jeus.xml.binding.jeusDD.JmsSourceType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;
import jeus.xml.binding.jeusDD.MailEntryType;
import jeus.xml.binding.jeusDD.MailPropertyType;
import jeus.xml.binding.jeusDD.MailSourceType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.PropertyType;
import jeus.xml.binding.jeusDD.RepositoryServiceType;
import jeus.xml.binding.jeusDD.ResourcesType;
import jeus.xml.binding.jeusDD.SecurityDomainType;
import jeus.xml.binding.jeusDD.SecurityDomainsType;
import jeus.xml.binding.jeusDD.SecurityManagerType;
import jeus.xml.binding.jeusDD.SecurityServiceType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.ServersType;
import jeus.xml.binding.jeusDD.SessionClusterConfigType;
import jeus.xml.binding.jeusDD.SessionClusterType;
import jeus.xml.binding.jeusDD.SessionClustersType;
import jeus.xml.binding.jeusDD.SessionRouterConfigType;
import jeus.xml.binding.jeusDD.UrlEntryType;
import jeus.xml.binding.jeusDD.UrlSourceType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;
import jeus.xml.binding.jeusDD.XmlFileRepositoryType;

/**
 * Construction throws DomainDescriptorException as soon as setupConfigurations finds a broken
 * rule, so callers never receive a half-initialised instance. The one exception to throwing is the
 * license check, which ends the process instead.
 */
public class JEUSDomainDescriptor implements JEUSConfiguration {
    static final long serialVersionUID = 8486974460580711013L;
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");

    /**
     * Live JAXB tree. setupConfigurations writes defaults straight into it, getEditableDomainType
     * hands it out as is, and getDomainType hands out a clone when cloning succeeds.
     */
    private final DomainType domainType;

    private final String domainName;

    /**
     * Stays empty until validateApplicationRepositoryType runs on an admin server, then holds the
     * absolute path of each configured repository in document order. The getter returns this list
     * itself, not a copy.
     */
    private final List<String> applicationRepositoryList = new ArrayList<>();

    /**
     * Copied from the tree's id during setup and served by getDomainId; later edits to the tree do
     * not update it.
     */
    private int domainIntegerId;

    /**
     * Each of these lists stays null unless its section was present and the code ran inside a
     * server during setup. The getters substitute empty lists, but they do so in different ways.
     */
    private List<LifecycleInvocationType> invocationTypes;
    private List<MailSessionDescriptor> mailSession;
    private List<URLDescriptor> urls;
    private List<CustomResourceDescriptor> customResources;
    private List<ExternalResourceDescriptor> externalResources;
    private List<JMSSourceDescriptor> jmsResources;
    private List<ConnectorResourceDescriptor> connectorResources;

    /**
     * Keyed by server name. A second server with the same name makes setup throw, so each name
     * maps to exactly one descriptor.
     */
    private final Map<String, JEUSServerDescriptor> serverDescriptors = new HashMap<>();
    /**
     * Sorted, unmodifiable snapshot of the server names taken at setup. It stays null if the
     * servers section had no server elements.
     */
    private List<String> serverNameList;

    /**
     * Cluster name mapped to the list of its member server names. Only clusters that declare
     * server-name entries are recorded.
     */
    private Map<String, List<String>> clusterServersMap = new HashMap<>();
    /**
     * Group name mapped to the servers in that group, in document order. Servers with a null or
     * empty group are left out.
     */
    private Map<String, List<String>> groupServersMap = new HashMap<>();

    /**
     * Held by getDeployedApplicationList and validateDeployedApplicationsType so they never read
     * the deployed-application list at the same time.
     */
    private final Object applicationModificationLock = new Object();
    /**
     * Guards every read and write of connectorResources, and is also held while
     * addConnectorResource edits the tree's connector list and saves.
     */
    private final Object connectorResourceModificationLock = new Object();

    /**
     * The asserts only run when assertions are enabled. A null argument otherwise fails later
     * inside setupConfigurations, when the tree is first dereferenced.
     */
    public JEUSDomainDescriptor(String domainName, DomainType domainType) throws DomainDescriptorException {
        assert domainName != null;
        assert domainType != null;
        this.domainName = domainName;
        this.domainType = domainType;
        setupConfigurations();
    }

    /**
     * Returns the first server in document order whose name equals serverName, or null when none
     * matches.
     */
    public ServerType getServerType(String serverName) {
        List<ServerType> servers = domainType.getServers().getServer();
        for (ServerType server : servers) {
            if (server.getName().equals(serverName)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Returns null when the clusters section or its cluster list is unset, as well as when no
     * cluster name matches.
     */
    public ClusterType getClusterType(String clusterName) {
        if (domainType.isSetClusters() && domainType.getClusters().isSetCluster()) {
            List<ClusterType> clusters = domainType.getClusters().getCluster();

            for (ClusterType clusterType : clusters) {
                if (clusterType.getName().equals(clusterName)) {
                    return clusterType;
                }
            }
        }

        return null;
    }

    /**
     * The order of steps matters. fillSecurityManager runs first because the server loop calls
     * isSetDataSourceIdInSecurityManager, which dereferences the security-domain list that
     * fillSecurityManager guarantees exists. Server descriptors must be built before clusters are
     * linked to them, and before the two session-config updates look them up by name.
     */
    private void setupConfigurations() throws DomainDescriptorException {
        domainIntegerId = domainType.getId();
        domainType.setId(domainIntegerId);

        // securityManagerType is dereferenced directly, so the domain tree must carry a
        // security-manager element.
        fillSecurityManager(domainType.getSecurityManager());

        // fillGroupCommunicationTypeWithDefaultValues creates the element when it is absent and
        // returns it, so the result must be set back into the tree.
        GroupCommunicationInfoType filledGroupCommunicationInfoType = fillGroupCommunicationTypeWithDefaultValues(
                domainType.getGroupCommunicationInfo());
        domainType.setGroupCommunicationInfo(filledGroupCommunicationInfoType);
        if (!domainType.isSetGms()) {
            domainType.setGms(XmlUtils.fillDefault(new GmsType()));
        }

        // Goes through getDeployedApplicationList. That list is a new ArrayList, but its elements
        // are the tree's own objects, so the defaults written into them land in the tree.
        fillDeployedApplicationType();

        if (domainType.isSetServers()) {
            ServersType serversType = domainType.getServers();
            if (serversType.isSetServer()) {
                List<ServerType> serverList = serversType.getServer();
                // A servers section holding an empty list is rejected with the same message used
                // when the section is missing.
                if (serverList.isEmpty()) {
                    throw new DomainDescriptorException("there must be one or more server in a domain");
                } else if (Runner.getLicenseType() == 5 && serverList.size() > 2) {
                    logger.log(JeusMessage_Server1._506_LEVEL, JeusMessage_Server1._506);
                    System.exit(1);
                }

                for (ServerType serverType : serverList) {
                    // Each server descriptor gets a back-reference to this domain descriptor.
                    JEUSServerDescriptor serverDesc = new JEUSServerDescriptor(this, serverType);
                    // When any security domain names a database repository with a data source id,
                    // each such id is added to every server's data-sources list, which is created
                    // if absent. An id already present is not added again. The id must match a
                    // database entry, not a cluster-ds, or setup stops. Example: security id "ds1"
                    // and a server listing ["ds2"] gives ["ds2", "ds1"].
                    if (isSetDataSourceIdInSecurityManager()) {
                        if (!serverType.isSetDataSources()) {
                            DataSourcesType dataSourcesType = ObjectFactoryHelper.getJeusDDObjectFactory().createDataSourcesType();
                            serverType.setDataSources(dataSourcesType);
                        }

                        for (String dataSourceID : getDataSourceIdsInSecurityManager()) {
                            if (getDatabaseType(dataSourceID) != null) {
                                if (!serverType.getDataSources().getDataSource().contains(dataSourceID)) {
                                    serverType.getDataSources().getDataSource().add(dataSourceID);
                                }
                            } else {
                                throw new DomainDescriptorException(
                                        "data source [" + dataSourceID + "] for security service does not exist in domain");
                            }
                        }
                    }
                    // Map.put returns the descriptor it replaced. A non-null result means two
                    // servers share a name, and setup is aborted.
                    JEUSServerDescriptor previoustServerDesc = serverDescriptors.put(serverType.getName(), serverDesc);
                    if (previoustServerDesc != null) {
                        throw new DomainDescriptorException(
                                "there are two server having the same server name - " + serverType.getName());
                    }
                }
                // Example: servers declared as "b", "a" give the list ["a", "b"]. The list is
                // read-only for callers.
                List<String> nameList = new ArrayList<>(serverDescriptors.keySet());
                Collections.sort(nameList);
                serverNameList = Collections.unmodifiableList(nameList);
            }
            // Records which cluster claimed each server. If a server is listed by a second
            // cluster, setup throws message _829 naming the server and both clusters.
            Map<String, ClusterType> clusterPerServer = new HashMap<>();
            if (domainType.isSetClusters()) {
                ClustersType clustersType = domainType.getClusters();
                if (clustersType.isSetCluster()) {
                    Set<String> names = new HashSet<>();
                    List<ClusterType> clusters = clustersType.getCluster();
                    for (ClusterType clusterType : clusters) {
                        String name = clusterType.getName();
                        // Set.add returns false for a name already seen, which rejects duplicate
                        // cluster names.
                        if (!names.add(name)) {
                            throw new DomainDescriptorException("The cluster name should be unique : " + name + " in domain.");
                        }
                        // Defaults are written into every cluster, including clusters that list no
                        // servers.
                        fillClusterTypeWithDefaultValues(clusterType);

                        if (clusterType.isSetServers()) {
                            ClusterServersType clusterServersType = clusterType.getServers();
                            if (clusterServersType.isSetServerName()) {
                                List<String> clusterServerNames = clusterServersType.getServerName();
                                for (String serverName : clusterServerNames) {
                                    ClusterType duplicatedClusterType = clusterPerServer.put(serverName, clusterType);
                                    if (duplicatedClusterType != null) {
                                        throw new DomainDescriptorException(JeusMessageBundles.getMessage(
                                                JeusMessage_Server1._829, serverName, clusterType.getName(),
                                                duplicatedClusterType.getName()));
                                    }

                                    // Every member must already be a known server. The cluster
                                    // type is pushed into that server's descriptor so the server
                                    // knows its cluster.
                                    JEUSServerDescriptor serverDesc = serverDescriptors.get(serverName);
                                    if (serverDesc != null) {
                                        serverDesc.setClusterType(clusterType);
                                    } else {
                                        throw new DomainDescriptorException("server named "
                                                + serverName + " can not be in cluster named " + name
                                                + " because it is not exist in domain.xml. try to create server first.");
                                    }
                                }

                                // Only clusters with server-name elements get an entry, so
                                // clusters without members are absent from getAllClusterNames.
                                clusterServersMap.put(clusterType.getName(), clusterServerNames);
                            }
                        }
                    }
                }
            }
            // Only the map's entries are dropped here; the map is local and is not used again.
            clusterPerServer.clear();

            // Example: servers s1 (group g), s2 (no group) and s3 (group g) produce {g: [s1, s3]}.
            List<ServerType> servers = domainType.getServers().getServer();
            for (ServerType serverType : servers) {
                String serverName = serverType.getName();
                String groupName = serverType.getGroup();
                if (groupName != null && !groupName.isEmpty()) {
                    List<String> serversInGroup = groupServersMap.get(groupName);
                    if (serversInGroup == null) {
                        serversInGroup = new ArrayList<>();
                        groupServersMap.put(groupName, serversInGroup);
                    }
                    serversInGroup.add(serverName);
                }
            }
            // Both updates look server descriptors up by name, so they must run after
            // serverDescriptors is filled.
            updateHttpSessionConfig();
            updateSessionClusterConfig();

            if (domainType.isSetLifecycleInvocation()) {
                invocationTypes = domainType.getLifecycleInvocation();
            }

            // Outside a server, none of the resource sections are defaulted, checked for
            // duplicates or turned into descriptors, and those descriptor fields stay null.
            if (JeusEnvironment.isRunningInServer()) {
                if (domainType.isSetResources()) {
                    ResourcesType resourcesType = domainType.getResources();

                    // Fill default value of database configurations
                    if (resourcesType.isSetDataSource()) {
                        DataSourceType dataSourceType = resourcesType.getDataSource();
                        // One set serves both database and cluster-ds entries, so the same id used
                        // by both kinds triggers message _382. Example: database "ds1" and then
                        // cluster-ds "ds1" fails on the cluster-ds. Entries without an id skip
                        // this check but still receive defaults.
                        Set<String> dataSourceIdSet = new HashSet<>();
                        if (dataSourceType.isSetDatabase()) {
                            for (DatabaseType databaseType : dataSourceType.getDatabase()) {
                                if (databaseType.isSetDataSourceId()) {
                                    if (!dataSourceIdSet.add(databaseType.getDataSourceId())) {
                                        throw new DomainDescriptorException(
                                                JeusMessageBundles.getMessage(
                                                        JeusMessage_JDBC._382,
                                                        databaseType.getDataSourceId()
                                                )
                                        );
                                    }
                                }
                                fillDatabaseTypeWithDefaultValues(databaseType);
                            }
                        }

                        // Fill default value of clusterDs configurations
                        if (dataSourceType.isSetClusterDs()) {
                            for (ClusterDsType clusterDsType : dataSourceType.getClusterDs()) {
                                if (clusterDsType.isSetDataSourceId()) {
                                    if (!dataSourceIdSet.add(clusterDsType.getDataSourceId())) {
                                        throw new DomainDescriptorException(JeusMessageBundles.getMessage(
                                                JeusMessage_JDBC._382, clusterDsType.getDataSourceId()
                                        ));
                                    }
                                }
                                fillClusterDsTypeWithDefaultValues(clusterDsType);
                            }
                        }
                    }

                    // Build descriptors of mail configurations
                    if (resourcesType.isSetMailSource()) {
                        MailSourceType mailSourceType = resourcesType.getMailSource();
                        List<MailEntryType> mailEntryList = mailSourceType.getMailEntry();
                        Vector<MailSessionDescriptor> mailEntrys = new Vector<>();
                        Set<String> exportNames = new HashSet<>();
                        for (MailEntryType mailType : mailEntryList) {
                            // Export names are only compared among mail entries that set one. Each
                            // resource kind below keeps its own set, so a mail entry and a URL
                            // entry may share an export name.
                            if (mailType.isSetExportName() && !exportNames.add(mailType.getExportName())) {
                                throw new DomainDescriptorException("The export name should be unique : " + mailType.getExportName());
                            }
                            MailSessionDescriptor descriptor = getMailSessionDescriptor(mailType);
                            mailEntrys.add(descriptor);
                        }
                        this.mailSession = mailEntrys;
                    }

                    // Build descriptors of url configurations
                    if (resourcesType.isSetUrlSource()) {
                        UrlSourceType urlSourceType = resourcesType.getUrlSource();
                        Vector<URLDescriptor> urlEntrys = new Vector<>();

                        List<UrlEntryType> urlEntryList = urlSourceType.getUrlEntry();

                        Set<String> exportNames = new HashSet<>();
                        for (UrlEntryType urlType : urlEntryList) {
                            if (urlType.isSetExportName() && !exportNames.add(urlType.getExportName())) {
                                throw new DomainDescriptorException("The export name should be unique : " + urlType.getExportName());
                            }
                            // Only non-null export name and URL are copied into the descriptor;
                            // other fields keep the descriptor's own defaults.
                            URLDescriptor desc = new URLDescriptor();
                            if (urlType.getExportName() != null) {
                                desc.setExportName(urlType.getExportName());
                            }
                            if (urlType.getUrl() != null) {
                                desc.setURL(urlType.getUrl());
                            }
                            urlEntrys.add(desc);
                        }
                        this.urls = urlEntrys;
                    }

                    // Build descriptors of custom resources
                    if (resourcesType.isSetCustomResource()) {
                        List<CustomResourceDescriptor> customResourceDesList = new ArrayList<>();
                        Set<String> exportNames = new HashSet<>();
                        for (CustomResourceType customResourceType : resourcesType.getCustomResource()) {
                            if (customResourceType.isSetExportName() && !exportNames.add(customResourceType.getExportName())) {
                                throw new DomainDescriptorException("export-name should be unique : " + customResourceType.getExportName());
                            }
                            CustomResourceDescriptor customResourceDesc = getCustomResourceDescriptor(customResourceType);
                            customResourceDesList.add(customResourceDesc);
                        }
                        this.customResources = customResourceDesList;
                    }

                    // Build descriptors of external resources
                    if (resourcesType.isSetExternalResource()) {
                        List<ExternalResourceDescriptor> externalResourceDescriptorList = new ArrayList<>();
                        Set<String> names = new HashSet<>();
                        for (ExternalResourceType externalResourceType : resourcesType.getExternalResource()) {
                            // The name is checked even when it is null. HashSet holds a single
                            // null, so two unnamed external resources also fail here.
                            if (!names.add(externalResourceType.getName())) {
                                throw new DomainDescriptorException("external-resource's name should be unique : " + externalResourceType.getName());
                            }
                            ExternalResourceDescriptor externalResourceDescriptor =
                                    getExternalResourceDescriptor(externalResourceType);
                            externalResourceDescriptorList.add(externalResourceDescriptor);
                        }
                        this.externalResources = externalResourceDescriptorList;
                    }

                    // Build descriptors of jms source configurations
                    // Fill default values of connector configurations
                    if (resourcesType.isSetExternalSource()) {
                        ExternalSourceType externalSourceType = resourcesType.getExternalSource();
                        if (externalSourceType.isSetJmsSource()) {
                            Vector<JMSSourceDescriptor> jmsSources = new Vector<>();
                            List<JmsSourceType> jmsList = externalSourceType.getJmsSource();
                            Set<String> exportNames = new HashSet<>();
                            for (JmsSourceType jmsObject : jmsList) {
                                if (jmsObject.isSetExportName() && !exportNames.add(jmsObject.getExportName())) {
                                    throw new DomainDescriptorException("export-name shall be unique : " + jmsObject.getExportName());
                                }
                                JMSSourceDescriptor jmsDesc = JMSSourceDescriptorJB.getJMSDescriptor(jmsObject);
                                jmsSources.add(jmsDesc);
                            }
                            this.jmsResources = jmsSources;
                        }
                        // Defaults are written into each connector before conversion, so the
                        // descriptor reflects the filled values. A JAXBException from the helper
                        // is wrapped, and the new list is only published under the lock once it is
                        // complete.
                        if (externalSourceType.isSetConnector()) {
                            List<ConnectorResourceDescriptor> jcaList = new ArrayList<>();
                            for (ConnectorType connectorType : externalSourceType.getConnector()) {

                                fillConnectorTypeWithDefaultValues(connectorType);

                                ConnectorResourceDescriptor jcaDesc;
                                try {
                                    jcaDesc = ConnectorResourceJaxbHelper.getDescriptor(connectorType);
                                } catch (JAXBException e) {
                                    throw new DomainDescriptorException("failed to parse connector resource", e);
                                }
                                jcaList.add(jcaDesc);
                            }
                            synchronized (connectorResourceModificationLock) {
                                this.connectorResources = jcaList;
                            }
                        }
                    }
                    // Check that export names of JAXR source configurations are unique
                    if (resourcesType.isSetJaxrSource()) {
                        // JAXR entries are only checked for duplicate export names; no descriptors
                        // are built for them.
                        JaxrSourceType jaxrSourceType = resourcesType.getJaxrSource();
                        List<JaxrEntryType> jaxrEntryTypeList = jaxrSourceType.getJaxrEntry();

                        Set<String> exportNames = new HashSet<>();

                        for (JaxrEntryType jaxrEntryType : jaxrEntryTypeList) {
                            if (jaxrEntryType.isSetExportName() && !exportNames.add(jaxrEntryType.getExportName())) {
                                throw new DomainDescriptorException("The export name should be unique : " + jaxrEntryType.getExportName());
                            }
                        }
                    }

                    if (resourcesType.isSetMessageBridge()) {
                        XmlUtils.fillDefault(resourcesType.getMessageBridge());
                    }
                }
            }
        } else {
            throw new DomainDescriptorException("there must be one or more server in a domain");
        }
    }

    /**
     * Makes sure a file-db element exists before defaults are filled. It then stores the filled
     * config back and gives the config object to every server descriptor as the domain-wide
     * session-sharing setting.
     */
    private void updateHttpSessionConfig() {
        if (domainType.isSetHttpSessionConfig()) {
            SessionRouterConfigType sessionRouterConfigType = domainType.getHttpSessionConfig();
            if (!sessionRouterConfigType.isSetFileDb()) {
                sessionRouterConfigType.setFileDb(new FileDbType());
            }
            domainType.setHttpSessionConfig(XmlUtils.fillDefault(sessionRouterConfigType));

            ServersType serversType = domainType.getServers();
            if (serversType.isSetServer()) {
                List<ServerType> serverList = serversType.getServer();
                for (ServerType serverType : serverList) {

                    JEUSServerDescriptor serverDesc = serverDescriptors.get(serverType.getName());
                    if (serverDesc != null) {
                        serverDesc.setDomainWideSessionShareConfigType(sessionRouterConfigType);
                    }
                }
            }
        }
    }

    /**
     * If session clustering is in use, every server descriptor is flagged first; this happens even
     * when no session clusters are listed, because the early return below comes after it. Each
     * session cluster then uses its own config, or the common config when it has none. A common
     * config is built with a file-db when it is absent. The defaulted result is set back on the
     * cluster.
     */
    private void updateSessionClusterConfig() {
        if (!domainType.isSetSessionClusterConfig()) {
            return;
        }
        SessionClusterConfigType sessionClusterConfigType = domainType.getSessionClusterConfig();

        if (sessionClusterConfigType.isUsingSessionCluster()) {
            ServersType serversType = domainType.getServers();
            if (serversType.isSetServer()) {
                List<ServerType> serverList = serversType.getServer();
                for (ServerType serverType : serverList) {
                    JEUSServerDescriptor serverDesc = serverDescriptors.get(serverType.getName());
                    if (serverDesc != null) {
                        serverDesc.setUsingSessionCluster(true);
                    }
                }
            }
        }

        if (!sessionClusterConfigType.isSetSessionClusters()) {
            return;
        }

        SessionRouterConfigType commonSessionClusterConfig = null;
        if (sessionClusterConfigType.isSetCommonClusterConfig()) {
            commonSessionClusterConfig = sessionClusterConfigType.getCommonClusterConfig();
            if (!commonSessionClusterConfig.isSetFileDb()) {
                commonSessionClusterConfig.setFileDb(new FileDbType());
            }
        } else {
            commonSessionClusterConfig = new SessionRouterConfigType();
            commonSessionClusterConfig.setFileDb(new FileDbType());
        }
        XmlUtils.fillDefault(commonSessionClusterConfig);

        SessionClustersType sessionClustersType = sessionClusterConfigType.getSessionClusters();
        if (sessionClustersType.isSetSessionCluster()) {
            for (SessionClusterType sessionclusterType : sessionClustersType.getSessionCluster()) {
                SessionRouterConfigType specificSessionRouterConfigType;
                if (sessionclusterType.isSetClusterConfig()) {
                    specificSessionRouterConfigType = sessionclusterType.getClusterConfig();
                    if (!specificSessionRouterConfigType.isSetFileDb()) {
                        specificSessionRouterConfigType.setFileDb(new FileDbType());
                    }
                } else {
                    specificSessionRouterConfigType = commonSessionClusterConfig;
                }
                sessionclusterType.setClusterConfig(XmlUtils.fillDefault(specificSessionRouterConfigType));

                String clusterName = sessionclusterType.getName();
                ServersType serversType = domainType.getServers();
                if (serversType.isSetServer()) {
                    List<ServerType> serverList = serversType.getServer();
                    // Every server descriptor, not only servers that belong to a cluster, is told
                    // about each session cluster by name.
                    for (ServerType serverType : serverList) {
                        JEUSServerDescriptor serverDesc = serverDescriptors.get(serverType.getName());
                        if (serverDesc != null) {
                            serverDesc.setSessionClusterType(clusterName, sessionclusterType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the other flags, which fall back to schema defaults, an unset production-mode counts
     * as true.
     */
    public boolean isProductionMode() {
        return domainType.isSetProductionMode() ? domainType.getProductionMode() : true;
    }

    /**
     * Runs for each security domain. Where JAAS login config or a JACC service is not chosen, it
     * installs the default service class and a repository service. If no repository kind is set it
     * adds an XML file repository, then fills missing file names and paths under the security
     * directory. It also fills X.509 and Kerberos identity assertion, credential verification and
     * audit defaults.
     */
    private void fillSecurityManager(SecurityManagerType securityManagerType) {
        if (!securityManagerType.isSetSecurityDomains()) {
            securityManagerType.setSecurityDomains(new SecurityDomainsType());
        }

        if (!securityManagerType.getSecurityDomains().isSetSecurityDomain()) {
            securityManagerType.getSecurityDomains().setSecurityDomain(new ArrayList<SecurityDomainType>());
        }

        for (SecurityDomainType securityDomainType : securityManagerType.getSecurityDomains().getSecurityDomain()) {
            if (!securityDomainType.isSetAuthentication()) {
                securityDomainType.setAuthentication(new AuthenticationType());
            }

            if (!securityDomainType.getAuthentication().isSetJaasLoginConfig()) {
                if (!securityDomainType.getAuthentication().isSetCustomAuthenticationService()) {
                    securityDomainType.getAuthentication().setCustomAuthenticationService(new SecurityServiceType());
                    securityDomainType.getAuthentication().getCustomAuthenticationService()
                            .setClassname(Constants.DEFAULT_AUTHENTICATION_SERVICE_CLASSNAME);
                }

                if (!securityDomainType.getAuthentication().isSetRepositoryService()) {
                    securityDomainType.getAuthentication().setRepositoryService(new RepositoryServiceType());
                }

                // XML becomes the repository only when none of custom, database and XML is set. An
                // explicit database or custom repository gets no file defaults.
                if (!securityDomainType.getAuthentication().getRepositoryService().isSetCustomRepository()
                        && !securityDomainType.getAuthentication().getRepositoryService().isSetDatabaseRepository()
                        && !securityDomainType.getAuthentication().getRepositoryService().isSetXmlFileRepository()) {
                    securityDomainType.getAuthentication().getRepositoryService().setXmlFileRepository(new XmlFileRepositoryType());
                }

                // Example: an XML repository with no config file ends up with file name
                // "accounts.xml" and a path from getRelativeSecurityPath.
                if (securityDomainType.getAuthentication().getRepositoryService().isSetXmlFileRepository()) {
                    if (!securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository().isSetConfigFile()) {
                        securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository()
                                .setConfigFile(new ConfigFileType());
                    }

                    if (!securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository()
                            .getConfigFile().isSetFilename()) {
                        securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository().getConfigFile()
                                .setFilename("accounts.xml");
                    }

                    if (!securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository()
                            .getConfigFile().isSetFilepath()) {
                        securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository().getConfigFile()
                                .setFilepath(getRelativeSecurityPath());
                    }
                }
            }

            if (!securityDomainType.isSetAuthorization()) {
                securityDomainType.setAuthorization(new AuthorizationType());
            }

            if (!securityDomainType.getAuthorization().isSetJaccService()) {
                if (!securityDomainType.getAuthorization().isSetCustomAuthorizationService()) {
                    securityDomainType.getAuthorization().setCustomAuthorizationService(new SecurityServiceType());
                    securityDomainType.getAuthorization().getCustomAuthorizationService()
                            .setClassname(Constants.DEFAULT_AUTHORIZATION_SERVICE_CLASSNAME);
                }

                if (!securityDomainType.getAuthorization().isSetRepositoryService()) {
                    securityDomainType.getAuthorization().setRepositoryService(new RepositoryServiceType());
                }

                // Same rule as for authentication: XML is added only when no repository kind was
                // chosen, and the file name defaults to "policies.xml".
                if (!securityDomainType.getAuthorization().getRepositoryService().isSetCustomRepository()
                        && !securityDomainType.getAuthorization().getRepositoryService().isSetDatabaseRepository()
                        && !securityDomainType.getAuthorization().getRepositoryService().isSetXmlFileRepository()) {
                    securityDomainType.getAuthorization().getRepositoryService().setXmlFileRepository(new XmlFileRepositoryType());
                }

                if (securityDomainType.getAuthorization().getRepositoryService().isSetXmlFileRepository()) {
                    if (!securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository().isSetConfigFile()) {
                        securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository()
                                .setConfigFile(new ConfigFileType());
                    }

                    if (!securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository()
                            .getConfigFile().isSetFilename()) {
                        securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository().getConfigFile()
                                .setFilename("policies.xml");
                    }

                    if (!securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository()
                            .getConfigFile().isSetFilepath()) {
                        securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository().getConfigFile()
                                .setFilepath(getRelativeSecurityPath());
                    }
                }
            }

            if (securityDomainType.isSetIdentityAssertion()) {
                IdentityAssertionType identityAssertionType = securityDomainType.getIdentityAssertion();
                if (identityAssertionType.isSetDefaultIdentityAssertionService()) {
                    if (identityAssertionType.getDefaultIdentityAssertionService().isSetX509IdentityAssertion()) {
                        if (!identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion()
                                .isSetConfigFile()) {
                            identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion()
                                    .setConfigFile(new ConfigFileType());
                        }

                        if (!identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion()
                                .getConfigFile().isSetFilename()) {
                            identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion()
                                    .getConfigFile().setFilename("cert-user-map.xml");
                        }

                        if (!identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion()
                                .getConfigFile().isSetFilepath()) {
                            identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion()
                                    .getConfigFile().setFilepath(getRelativeSecurityPath());
                        }
                    }
                } else if (identityAssertionType.isSetKerberosIdentityAssertion()) {
                    if (!identityAssertionType.getKerberosIdentityAssertion().isSetServicePrincipal()) {
                        String realmName = Constants.KERBEROS_REALM_NAME;
                        // The principal is built as "krbtgt/" + R + "@" + R, where R is
                        // Constants.KERBEROS_REALM_NAME.
                        identityAssertionType.getKerberosIdentityAssertion().setServicePrincipal(
                                "krbtgt/" + realmName + "@" + realmName);
                    }
                }
            }

            // Only a completely missing credential-verification element gets the default password
            // verification. An existing element is left as written.
            if (!securityDomainType.isSetCredentialVerification()) {
                securityDomainType.setCredentialVerification(new CredentialVerificationType());
                securityDomainType.getCredentialVerification()
                        .setDefaultCredentialVerificationService(new DefaultCredentialVerificationServiceType());
                securityDomainType.getCredentialVerification().getDefaultCredentialVerificationService()
                        .setPasswordVerification(new EmptyType());
            }

            // Audit defaults apply only when the default audit service is present. Its log file
            // then defaults to "audit.log" in the security directory.
            if (securityDomainType.isSetAudit() && securityDomainType.getAudit().isSetDefaultAuditService()) {
                if (!securityDomainType.getAudit().getDefaultAuditService().isSetConfigFile()) {
                    securityDomainType.getAudit().getDefaultAuditService().setConfigFile(new ConfigFileType());
                }

                if (!securityDomainType.getAudit().getDefaultAuditService().getConfigFile().isSetFilename()) {
                    securityDomainType.getAudit().getDefaultAuditService().getConfigFile().setFilename("audit.log");
                }

                if (!securityDomainType.getAudit().getDefaultAuditService().getConfigFile().isSetFilepath()) {
                    securityDomainType.getAudit().getDefaultAuditService().getConfigFile().setFilepath(getRelativeSecurityPath());
                }
            }
        }
    }

    /**
     * Gives the security configuration directory with a trailing separator, and replaces a leading
     * jeus.home with a placeholder. Example: with jeus.home "/opt/jeus" and directory
     * "/opt/jeus/domains/d1/config/security/", the result is
     * "${JEUS_HOME}/domains/d1/config/security/". Without the property, or outside jeus.home, the
     * path is returned unchanged.
     */
    private static String getRelativeSecurityPath() {
        String path = NameAndPathUtil.getPathWithEndingSeparator(
                SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);

        String jeusHome = System.getProperty("jeus.home");
        if (jeusHome != null && path.startsWith(jeusHome)) {
            path = path.substring(jeusHome.length());
            path = "${JEUS_HOME}" + path;
        }

        return path;
    }

    /**
     * Both branches end with the same four options set: classloading, fast-deploy, keep-generated
     * and shared. A new options object gets all four defaults, while an existing one only has its
     * unset options filled.
     */
    private void fillDeployedApplicationType() {
        List<DeployedApplicationType> deployedApplicationTypeList = getDeployedApplicationList();

        for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {

            if (!deployedApplicationType.isSetOptions()) {
                DeploymentOptionsType deploymentOptionsType =
                        ObjectFactoryHelper.getJeusDDObjectFactory().createDeploymentOptionsType();

                deploymentOptionsType.setClassloading(deploymentOptionsType.getDefaultClassloading());
                deploymentOptionsType.setFastDeploy(deploymentOptionsType.getDefaultFastDeploy());
                deploymentOptionsType.setKeepGenerated(deploymentOptionsType.getDefaultKeepGenerated());
                deploymentOptionsType.setShared(deploymentOptionsType.getDefaultShared());
                deployedApplicationType.setOptions(deploymentOptionsType);
            } else {
                DeploymentOptionsType deploymentOptionsType = deployedApplicationType.getOptions();

                if (!deploymentOptionsType.isSetClassloading()) {
                    deploymentOptionsType.setClassloading(deploymentOptionsType.getDefaultClassloading());
                }
                if (!deploymentOptionsType.isSetFastDeploy()) {
                    deploymentOptionsType.setFastDeploy(deploymentOptionsType.getDefaultFastDeploy());
                }
                if (!deploymentOptionsType.isSetKeepGenerated()) {
                    deploymentOptionsType.setKeepGenerated(deploymentOptionsType.getDefaultKeepGenerated());
                }
                if (!deploymentOptionsType.isSetShared()) {
                    deploymentOptionsType.setShared(deploymentOptionsType.getDefaultShared());
                }
            }
        }
    }

    /**
     * Every connection pool is defaulted, and a worker pool is created when absent. After this
     * call each connector has a fully defaulted worker pool.
     */
    private void fillConnectorTypeWithDefaultValues(ConnectorType connectorType) {
        if (connectorType.isSetConnectionPool()) {
            fillConnectorConnectionPoolTypeListWithDefaultValues(connectorType.getConnectionPool());
        }

        if (connectorType.isSetWorkerPool()) {
            fillWorkerPoolTypeWithDefaultValues(connectorType.getWorkerPool());
        } else {
            JcaWorkerPoolType jcaWorkerPoolType = ObjectFactoryHelper.getJeusDDObjectFactory().createJcaWorkerPoolType();
            fillWorkerPoolTypeWithDefaultValues(jcaWorkerPoolType);
            connectorType.setWorkerPool(jcaWorkerPoolType);
        }
    }

    private void fillConnectorConnectionPoolTypeListWithDefaultValues(
            List<ConnectorConnectionPoolType> connectorConnectionPoolTypeList) {
        for (ConnectorConnectionPoolType connectorConnectionPoolType : connectorConnectionPoolTypeList) {
            fillConnectorConnectionPoolTypeWithDefaultValues(connectorConnectionPoolType);
        }
    }

    /**
     * Pooling and wait-free settings use the same JDBCConnectionPoolDefaultValueUtil fillers as
     * database pools. Validation and trace elements are created when absent, so every connector
     * pool carries both after setup.
     */
    private void fillConnectorConnectionPoolTypeWithDefaultValues(ConnectorConnectionPoolType connectorConnectionPoolType) {

        if (connectorConnectionPoolType.isSetPooling()) {
            JDBCConnectionPoolDefaultValueUtil.fillOldPoolingTypeWithDefaultValues(connectorConnectionPoolType.getPooling());
        } else {
            OldPoolingType poolingType = ObjectFactoryHelper.getJeusDDObjectFactory().createOldPoolingType();
            JDBCConnectionPoolDefaultValueUtil.fillOldPoolingTypeWithDefaultValues(poolingType);
            connectorConnectionPoolType.setPooling(poolingType);
        }

        if (connectorConnectionPoolType.isSetWaitFreeConnection()) {
            JDBCConnectionPoolDefaultValueUtil.fillWaitFreeConnectionTypeWithDefaultValues(
                    connectorConnectionPoolType.getWaitFreeConnection());
        } else {
            WaitFreeConnectionType waitFreeConnectionType = ObjectFactoryHelper.getJeusDDObjectFactory()
                    .createWaitFreeConnectionType();
            JDBCConnectionPoolDefaultValueUtil.fillWaitFreeConnectionTypeWithDefaultValues(waitFreeConnectionType);
            connectorConnectionPoolType.setWaitFreeConnection(waitFreeConnectionType);
        }
        if (!connectorConnectionPoolType.isSetUseMatchConnection()) {
            connectorConnectionPoolType.setUseMatchConnection(connectorConnectionPoolType.getDefaultUseMatchConnection());
        }
        if (!connectorConnectionPoolType.isSetAllowDisposableConnectionWhenMatchFailed()) {
            connectorConnectionPoolType.setAllowDisposableConnectionWhenMatchFailed(
                    connectorConnectionPoolType.getDefaultAllowDisposableConnectionWhenMatchFailed());
        }
        if (!connectorConnectionPoolType.isSetUseLazyTransactionEnlistment()) {
            connectorConnectionPoolType.setUseLazyTransactionEnlistment(
                    connectorConnectionPoolType.getDefaultUseLazyTransactionEnlistment());
        }
        if (connectorConnectionPoolType.isSetConnectionValidation()) {
            fillJcaConnectionValidationTypeWithDefaultValues(connectorConnectionPoolType.getConnectionValidation());
        } else {
            JcaConnectionValidationType jcaConnectionValidationType = ObjectFactoryHelper.getJeusDDObjectFactory()
                    .createJcaConnectionValidationType();
            fillJcaConnectionValidationTypeWithDefaultValues(jcaConnectionValidationType);
            connectorConnectionPoolType.setConnectionValidation(jcaConnectionValidationType);
        }
        if (connectorConnectionPoolType.isSetConnectionTrace()) {
            fillJcaConnectionTraceTypeWithDefaultValues(connectorConnectionPoolType.getConnectionTrace());
        } else {
            JcaConnectionTraceType jcaConnectionTraceType = ObjectFactoryHelper.getJeusDDObjectFactory()
                    .createJcaConnectionTraceType();
            fillJcaConnectionTraceTypeWithDefaultValues(jcaConnectionTraceType);
            connectorConnectionPoolType.setConnectionTrace(jcaConnectionTraceType);
        }
        if (!connectorConnectionPoolType.isSetMaxUseCount()) {
            connectorConnectionPoolType.setMaxUseCount(connectorConnectionPoolType.getDefaultMaxUseCount());
        }
        if (!connectorConnectionPoolType.isSetPoolDestroyTimeout()) {
            connectorConnectionPoolType.setPoolDestroyTimeout(connectorConnectionPoolType.getDefaultPoolDestroyTimeout());
        }
    }

    /**
     * Fills only unset fields from the schema defaults of the element itself; explicit values are
     * kept.
     */
    private void fillJcaConnectionValidationTypeWithDefaultValues(JcaConnectionValidationType jcaConnectionValidationType) {
        if (!jcaConnectionValidationType.isSetEnabled()) {
            jcaConnectionValidationType.setEnabled(jcaConnectionValidationType.getDefaultEnabled());
        }
        if (!jcaConnectionValidationType.isSetPeriod()) {
            jcaConnectionValidationType.setPeriod(jcaConnectionValidationType.getDefaultPeriod());
        }
        if (!jcaConnectionValidationType.isSetNonValidationInterval()) {
            jcaConnectionValidationType.setNonValidationInterval(jcaConnectionValidationType.getDefaultNonValidationInterval());
        }
        if (!jcaConnectionValidationType.isSetValidationRetrialCount()) {
            jcaConnectionValidationType
                    .setValidationRetrialCount(jcaConnectionValidationType.getDefaultValidationRetrialCount());
        }
        if (!jcaConnectionValidationType.isSetDestroyPolicyOnValidation()) {
            jcaConnectionValidationType
                    .setDestroyPolicyOnValidation(jcaConnectionValidationType.getDefaultDestroyPolicyOnValidation());
        }
    }

    private void fillJcaConnectionTraceTypeWithDefaultValues(JcaConnectionTraceType jcaConnectionTraceType) {
        if (!jcaConnectionTraceType.isSetEnabled()) {
            jcaConnectionTraceType.setEnabled(jcaConnectionTraceType.getDefaultEnabled());
        }
        if (!jcaConnectionTraceType.isSetGetConnectionTrace()) {
            jcaConnectionTraceType.setGetConnectionTrace(jcaConnectionTraceType.getDefaultGetConnectionTrace());
        }
        if (!jcaConnectionTraceType.isSetLocalTransactionTrace()) {
            jcaConnectionTraceType.setLocalTransactionTrace(jcaConnectionTraceType.getDefaultLocalTransactionTrace());
        }
    }

    /**
     * Public so callers outside setup can default a worker pool the same way. Only fields that are
     * unset are touched.
     */
    public void fillWorkerPoolTypeWithDefaultValues(JcaWorkerPoolType jcaWorkerPoolType) {
        if (!jcaWorkerPoolType.isSetMin()) {
            jcaWorkerPoolType.setMin(jcaWorkerPoolType.getDefaultMin());
        }
        if (!jcaWorkerPoolType.isSetMax()) {
            jcaWorkerPoolType.setMax(jcaWorkerPoolType.getDefaultMax());
        }
        if (!jcaWorkerPoolType.isSetKeepAliveTime()) {
            jcaWorkerPoolType.setKeepAliveTime(jcaWorkerPoolType.getDefaultKeepAliveTime());
        }
        if (!jcaWorkerPoolType.isSetQueueSize()) {
            jcaWorkerPoolType.setQueueSize(jcaWorkerPoolType.getDefaultQueueSize());
        }
        if (!jcaWorkerPoolType.isSetShutdownTimeout()) {
            jcaWorkerPoolType.setShutdownTimeout(jcaWorkerPoolType.getDefaultShutdownTimeout());
        }
    }

    /**
     * Afterwards every cluster has a defaulted session router config with a file-db. JMS
     * destinations without an export name take their own name, e.g. destination "q1" gets export
     * name "q1". That matters because validateClusteredJmsDestination compares export names.
     */
    private void fillClusterTypeWithDefaultValues(ClusterType clusterType) {
        if (!clusterType.isSetSessionRouterConfig()) {
            SessionRouterConfigType sessionRouterConfigType = new SessionRouterConfigType();
            FileDbType fileDbType = new FileDbType();
            sessionRouterConfigType.setFileDb(fileDbType);
            clusterType.setSessionRouterConfig(XmlUtils.fillDefault(sessionRouterConfigType));
        } else {
            SessionRouterConfigType sessionRouterConfigType = clusterType.getSessionRouterConfig();
            if (!sessionRouterConfigType.isSetFileDb()) {
                sessionRouterConfigType.setFileDb(XmlUtils.fillDefault(new FileDbType()));
            }
            clusterType.setSessionRouterConfig(XmlUtils.fillDefault(sessionRouterConfigType));
        }

        if (clusterType.isSetJmsResource()) {
            XmlUtils.fillDefault(clusterType.getJmsResource());
            JmsResourceType jmsResourceType = clusterType.getJmsResource();
            if (jmsResourceType.isSetDestination()) {
                for (DestinationType destinationType : jmsResourceType.getDestination()) {
                    if (!destinationType.isSetExportName()) {
                        destinationType.setExportName(destinationType.getName());
                    }
                }
            }
        }
    }

    /**
     * A null argument is replaced by a new factory-made element. The caller must store the
     * returned object, because in that case the tree still lacks it.
     */
    private GroupCommunicationInfoType fillGroupCommunicationTypeWithDefaultValues(
            GroupCommunicationInfoType groupCommunicationInfoType) {
        if (groupCommunicationInfoType == null) {
            ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
            groupCommunicationInfoType = objectFactory.createGroupCommunicationInfoType();
        }
        XmlUtils.fillDefault(groupCommunicationInfoType);
        return groupCommunicationInfoType;
    }

    /**
     * Without a lifecycle-invocation section, this returns a new empty list on every call, and the
     * list is not stored.
     */
    public List<LifecycleInvocationType> getLifecycleInvocationList() {
        if (invocationTypes != null) {
            return invocationTypes;
        }
        return new ArrayList<>();
    }

    /**
     * Returns null when either the resources section or its data-source element is unset.
     */
    public DataSourceType getDataSourceType() {
        if (domainType.isSetResources()) {
            if (domainType.getResources().isSetDataSource()) {
                return domainType.getResources().getDataSource();
            }
        }

        return null;
    }

    /**
     * Only database entries are searched; cluster-ds entries with the same id are not matched.
     * Setup relies on this to check that every security data source id is a database.
     */
    public DatabaseType getDatabaseType(String dataSourceID) {
        if (getDataSourceType() != null) {
            if (getDataSourceType().isSetDatabase()) {
                for (DatabaseType databaseType : getDataSourceType().getDatabase()) {
                    if (databaseType.getDataSourceId().equals(dataSourceID)) {
                        return databaseType;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Counterpart of getDatabaseType that searches only cluster-ds entries, returning the first
     * match or null.
     */
    public ClusterDsType getClusterDsType(String dataSourceID) {
        if (getDataSourceType() != null) {
            if (getDataSourceType().isSetClusterDs()) {
                for (ClusterDsType clusterDsType : getDataSourceType().getClusterDs()) {
                    if (clusterDsType.getDataSourceId().equals(dataSourceID)) {
                        return clusterDsType;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The export name defaults to the data source id, e.g. id "ds1" gets export name "ds1". A
     * missing connection pool is created and defaulted through the shared JDBC utility.
     */
    public void fillDatabaseTypeWithDefaultValues(DatabaseType databaseType) {
        if (!databaseType.isSetExportName()) {
            databaseType.setExportName(databaseType.getDataSourceId());
        }
        if (!databaseType.isSetLoginTimeout()) {
            databaseType.setLoginTimeout(databaseType.getDefaultLoginTimeout());
        }
        if (!databaseType.isSetAutoCommit()) {
            databaseType.setAutoCommit(databaseType.getDefaultAutoCommit());
        }
        if (!databaseType.isSetStmtQueryTimeout()) {
            databaseType.setStmtQueryTimeout(databaseType.getDefaultStmtQueryTimeout());
        }
        if (!databaseType.isSetPoolDestroyTimeout()) {
            databaseType.setPoolDestroyTimeout(databaseType.getDefaultPoolDestroyTimeout());
        }
        if (!databaseType.isSetSupportXaEmulation()) {
            databaseType.setSupportXaEmulation(databaseType.getDefaultSupportXaEmulation());
        }

        if (databaseType.isSetConnectionPool()) {
            JDBCConnectionPoolDefaultValueUtil.fillDatabaseConnectionPoolTypeWithDefaultValues(
                    databaseType.getConnectionPool());
        } else {
            DatabaseConnectionPoolType databaseConnectionPoolType = ObjectFactoryHelper.getJeusDDObjectFactory()
                    .createDatabaseConnectionPoolType();
            JDBCConnectionPoolDefaultValueUtil.fillDatabaseConnectionPoolTypeWithDefaultValues(databaseConnectionPoolType);
            databaseType.setConnectionPool(databaseConnectionPoolType);
        }
    }

    /**
     * Same export-name rule as for databases: id "cds" with no export name gets "cds". The other
     * cluster-ds flags take schema defaults only when unset.
     */
    public void fillClusterDsTypeWithDefaultValues(ClusterDsType clusterDsType) {
        if (!clusterDsType.isSetExportName()) {
            clusterDsType.setExportName(clusterDsType.getDataSourceId());
        }
        if (!clusterDsType.isSetLoadBalance()) {
            clusterDsType.setLoadBalance(clusterDsType.getDefaultLoadBalance());
        }
        if (!clusterDsType.isSetIsPreConn()) {
            clusterDsType.setIsPreConn(clusterDsType.getDefaultIsPreConn());
        }
        if (!clusterDsType.isSetUseFailback()) {
            clusterDsType.setUseFailback(clusterDsType.getDefaultUseFailback());
        }
        if (!clusterDsType.isSetXaAffinity()) {
            clusterDsType.setXaAffinity(clusterDsType.getDefaultXaAffinity());
        }
    }

    /**
     * A null key gives 0. Otherwise a negative hash is negated, e.g. -42 becomes 42.
     * Integer.MIN_VALUE negates to itself, so that hash stays negative.
     */
    private int makeDomainHashId(String domainKey) {
        int value;

        if (domainKey == null) {
            value = 0;
        } else {
            value = domainKey.hashCode();
            if (value < 0) {
                value = -value;
            }
        }

        return value;
    }

    public String getAdminServerName() {
        return domainType.getAdminServerName();
    }

    /**
     * This getter and the next two return the explicit value, or the schema default declared on
     * DomainType when it is unset.
     */
    public boolean isEnableWebAdmin() {
        return domainType.isSetEnableWebadmin() ? domainType.getEnableWebadmin() : domainType.getDefaultEnableWebadmin();
    }

    public boolean isEnableJsonCommand() {
        return domainType.isSetEnableJsonCommand() ? domainType.getEnableJsonCommand() : domainType.getDefaultEnableJsonCommand();
    }

    public boolean isEnableToResynchronizeApplications() {
        return domainType.isSetEnableToResynchronizeApplications() ? domainType.getEnableToResynchronizeApplications()
                                                                   : domainType.getDefaultEnableToResynchronizeApplications();
    }

    /**
     * Property names and values go into a Hashtable, which throws NullPointerException on a null
     * name or value. For a repeated name the later value wins, e.g. ("a", "1") then ("a", "2")
     * leaves a=2.
     */
    public MailSessionDescriptor getMailSessionDescriptor(MailEntryType mailType) {
        MailSessionDescriptor mailDesc = new MailSessionDescriptor();

        if (mailType.getExportName() != null) {
            mailDesc.setExportName(mailType.getExportName());
        }

        if (mailType.getMailProperty() != null) {
            List<MailPropertyType> list = mailType.getMailProperty();
            Hashtable<String, String> env = new Hashtable<>();
            for (MailPropertyType type : list) {
                env.put(type.getName(), type.getValue());
            }
            mailDesc.properties = env;
        }

        return mailDesc;
    }

    /**
     * Only non-null fields are copied. Properties follow the same Hashtable rules as mail
     * properties: nulls throw and a later duplicate name overwrites an earlier one.
     */
    public CustomResourceDescriptor getCustomResourceDescriptor(CustomResourceType customResourceType) {
        CustomResourceDescriptor customResourceDesc = new CustomResourceDescriptor();

        if (customResourceType.getExportName() != null) {
            customResourceDesc.setExportName(customResourceType.getExportName());
        }

        if (customResourceType.getResourceClassName() != null) {
            customResourceDesc.setResourceClassName(customResourceType.getResourceClassName());
        }

        if (customResourceType.getFactoryClassName() != null) {
            customResourceDesc.setFactoryClassName(customResourceType.getFactoryClassName());
        }

        if (customResourceType.getCustomResourceProperty() != null) {
            List<CustomResourcePropertyType> list = customResourceType.getCustomResourceProperty();
            Hashtable<String, String> env = new Hashtable<>();
            for (CustomResourcePropertyType type : list) {
                env.put(type.getName(), type.getValue());
            }
            customResourceDesc.setProperties(env);
        }

        return customResourceDesc;
    }

    /**
     * Properties here are read by key rather than name, with the same Hashtable null and duplicate
     * behaviour.
     */
    public ExternalResourceDescriptor getExternalResourceDescriptor(ExternalResourceType externalResourceType) {
        ExternalResourceDescriptor externalResourceDescriptor = new ExternalResourceDescriptor();
        if (externalResourceType.getName() != null) {
            externalResourceDescriptor.setName(externalResourceType.getName());
        }

        if (externalResourceType.getClassName() != null) {
            externalResourceDescriptor.setClassName(externalResourceType.getClassName());
        }

        if (externalResourceType.getProperty() != null) {
            List<PropertyType> list = externalResourceType.getProperty();
            Hashtable<String, String> env = new Hashtable<>();
            for (PropertyType type : list) {
                env.put(type.getKey(), type.getValue());
            }
            externalResourceDescriptor.setProperties(env);
        }

        return externalResourceDescriptor;
    }

    /**
     * The empty Vector created here is stored, so later callers and additions share it.
     */
    public List<MailSessionDescriptor> getMailSession() {
        if (mailSession == null) {
            mailSession = new Vector<>();
        }
        return mailSession;
    }

    public List<URLDescriptor> getUrls() {
        if (urls == null) {
            urls = new Vector<>();
        }
        return urls;
    }

    public List<CustomResourceDescriptor> getCustomResources() {
        if (customResources == null) {
            customResources = new Vector<>();
        }
        return customResources;
    }

    /**
     * Unlike the neighbouring getters, the empty list is not stored, so anything added to it is
     * not kept by this descriptor.
     */
    public List<ExternalResourceDescriptor> getExternalResources() {
        if (externalResources == null) {
            return new ArrayList<>();
        }
        return externalResources;
    }

    public List<JMSSourceDescriptor> getJmsResources() {
        if (jmsResources == null) {
            jmsResources = new Vector<>();
        }

        return jmsResources;
    }

    /**
     * Returns a read-only copy taken under the lock, so callers can iterate it while
     * addConnectorResource appends to the field.
     */
    public List<ConnectorResourceDescriptor> getConnectorResources() {
        synchronized (connectorResourceModificationLock) {
            if (connectorResources == null) {
                connectorResources = new ArrayList<>();
            }
            return Collections.unmodifiableList(new ArrayList<>(connectorResources));
        }
    }

    /**
     * The list is a new copy made under the lock, but its elements are the tree's own objects.
     * Changing an element changes the tree; adding to or removing from the list does not.
     */
    public List<DeployedApplicationType> getDeployedApplicationList() {
        synchronized (applicationModificationLock) {
            if (domainType.isSetDeployedApplications()) {
                DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
                if (deployedApplicationsType.isSetDeployedApplication()) {
                    List<DeployedApplicationType> clonedDeployedApplicationTypeList = new ArrayList<>();
                    clonedDeployedApplicationTypeList.addAll(deployedApplicationsType.getDeployedApplication());
                    return clonedDeployedApplicationTypeList;
                }
            }

            return new ArrayList<>();
        }
    }

    /**
     * Returns null for a name that was not in the servers section at construction.
     */
    public JEUSServerDescriptor getServerDescriptor(String serverName) {
        return serverDescriptors.get(serverName);
    }

    /**
     * A clone is returned so callers cannot change the live tree. If cloneDomainType throws
     * JAXBException, the stack trace is printed and the live tree is returned instead.
     */
    public DomainType getDomainType() {
        try {
            return domainType.cloneDomainType();
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        return domainType;
    }

    /**
     * Edits made through this tree show up in getters that read the tree. They do not show up in
     * the server descriptors, name maps or resource descriptors built at construction.
     */
    public DomainType getEditableDomainType() {
        return domainType;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getDomainId() {
        return domainIntegerId;
    }

    public DomainBackupType getDomainBackupType() {
        return domainType.getDomainBackup();
    }

    public List<String> getApplicationRepositoryList() {
        return applicationRepositoryList;
    }

    /**
     * A null id throws explicitly. A missing deployed-applications section means false, and
     * otherwise the id must match exactly.
     */
    public boolean doesApplicationExist(String applicationId) throws NullPointerException {

        if (applicationId == null) {
            throw new NullPointerException("The application name is null");
        }

        DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
        if (deployedApplicationsType == null) {
            return false;
        }

        List<DeployedApplicationType> deployedAppTypeList = deployedApplicationsType.getDeployedApplication();

        for (DeployedApplicationType deployedAppType : deployedAppTypeList) {
            if (deployedAppType.getId().equals(applicationId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null argument is ignored without error, and a missing or empty module id throws
     * JAXBException. Under the connector lock, the resources and external-source sections are
     * created if needed and a duplicate module id is rejected. The descriptor is built and
     * validated before the tree is touched, so a failure there leaves the tree unchanged. Only
     * after that are the tree and descriptor list updated and the configuration saved.
     */
    public void addConnectorResource(ConnectorType newConnectorType) throws IOException, JAXBException {
        if (newConnectorType == null) {
            return;
        }
        if (!newConnectorType.isSetResourceAdapterModuleId()) {
            throw new JAXBException("<resource-adapter-module-id> shall be valid");
        }
        String id = newConnectorType.getResourceAdapterModuleId();
        if (id.equals("")) {
            throw new JAXBException("<resource-adapter-module-id> shall be valid");
        }

        synchronized (connectorResourceModificationLock) {
            ObjectFactory objFact = new ObjectFactory();

            if (!domainType.isSetResources()) {
                ResourcesType tempResourcesType = objFact.createResourcesType();
                domainType.setResources(tempResourcesType);
            }

            ResourcesType resourcesType = domainType.getResources();

            if (!resourcesType.isSetExternalSource()) {
                ExternalSourceType externalSourceType = objFact.createExternalSourceType();
                resourcesType.setExternalSource(externalSourceType);
            }

            ExternalSourceType externalSourceType = resourcesType.getExternalSource();

            List<ConnectorType> connectorTypeList = externalSourceType.getConnector();

            for (ConnectorType existingConnectorType : connectorTypeList) {
                String moduleId = existingConnectorType.getResourceAdapterModuleId();
                String newModuleId = newConnectorType.getResourceAdapterModuleId();
                if (moduleId != null && newModuleId != null) {
                    if (moduleId.equals(newModuleId)) {
                        throw new JAXBException("already exist : " + moduleId);
                    }
                }
            }

            ConnectorResourceDescriptor connectorDescriptor = ConnectorResourceJaxbHelper.getDescriptor(newConnectorType);
            connectorDescriptor.validate();

            connectorTypeList.add(newConnectorType);

            if (connectorResources == null) {
                connectorResources = new ArrayList<>();
            }
            connectorResources.add(connectorDescriptor);

            // Runs after the in-memory tree and list have been updated. If the save throws
            // IOException, those in-memory changes remain.
            JEUSConfigurationRoot.getInstance().saveConfiguration();
        }
    }

    /**
     * A live view of the map's values; it reflects the descriptors built at construction.
     */
    public Collection<JEUSServerDescriptor> getAllServerDescriptors() {
        return serverDescriptors.values();
    }

    /**
     * Null when the servers section held no server elements.
     */
    public List<String> getAllServerNames() {
        return serverNameList;
    }

    /**
     * A key-set view of the cluster map, so clusters declared without servers are absent.
     */
    public Set<String> getAllClusterNames() {
        return clusterServersMap.keySet();
    }

    /**
     * Returns the stored list itself for a known cluster, or a new empty list otherwise.
     */
    public List<String> getServerNamesFromClusterName(String clusterName) {
        Set<String> allClusterNames = getAllClusterNames();

        if (allClusterNames.contains(clusterName)) {
            return clusterServersMap.get(clusterName);
        }

        return new ArrayList<>();
    }

    public Set<String> getAllGroupNames() {
        return groupServersMap.keySet();
    }

    /**
     * Returns the stored group list itself, or a new empty list for an unknown group name.
     */
    public List<String> getServerNamesFromGroupName(String groupName) {
        Set<String> allGroupNames = getAllGroupNames();

        if (allGroupNames.contains(groupName)) {
            return groupServersMap.get(groupName);
        }

        return new ArrayList<>();
    }

    /**
     * The checks run in this order, and the first failure ends validation: repositories,
     * applications, group communication, JMS, connector descriptors (under the lock), mail, URL,
     * JMS sources, each server, databases and then cluster data sources. A JeusException from a
     * JMS source is rewrapped as DomainDescriptorException.
     */
    @Override
    public void validate() throws DomainDescriptorException {
        validateApplicationRepositoryType();
        validateDeployedApplicationsType();
        validateGroupCommunicationInfoTypes();
        validateJmsResourceType();

        synchronized (connectorResourceModificationLock) {
            if (connectorResources != null) {
                for (ConnectorResourceDescriptor desc : connectorResources) {
                    desc.validate();
                }
            }
        }

        if (mailSession != null) {
            for (MailSessionDescriptor e : mailSession) {
                e.validate();
            }
        }

        if (urls != null) {
            for (URLDescriptor e : urls) {
                e.validate();
            }
        }

        if (jmsResources != null) {
            for (JMSSourceDescriptor descriptor : jmsResources) {
                try {
                    descriptor.validate();
                } catch (JeusException e) {
                    throw new DomainDescriptorException(e.getMessage(), e);
                }
            }
        }

        for (JEUSServerDescriptor serverDesc : serverDescriptors.values()) {
            serverDesc.validate();
        }
        validateDatabaseType();
        validateClusterDsType();
    }

    /**
     * Each database entry is turned into a JDBCConnectionPoolInfo through
     * DatabaseResourceJaxbHelper, and the pool info runs its own checks.
     */
    private void validateDatabaseType() throws DomainDescriptorException {
        if (domainType.isSetResources()) {
            if (domainType.getResources().isSetDataSource()) {
                if (domainType.getResources().getDataSource().isSetDatabase()) {
                    for (DatabaseType databaseType : domainType.getResources().getDataSource().getDatabase()) {
                        JDBCConnectionPoolInfo jdbcConnectionPoolInfo = DatabaseResourceJaxbHelper
                                .getJDBCConnectionPoolInfo(databaseType);
                        jdbcConnectionPoolInfo.validate();
                    }
                }
            }
        }
    }

    /**
     * Each cluster-ds entry is converted to a ClusterDSInfo and validated in document order.
     */
    private void validateClusterDsType() throws DomainDescriptorException {
        if (domainType.isSetResources()) {
            if (domainType.getResources().isSetDataSource()) {
                if (domainType.getResources().getDataSource().isSetClusterDs()) {
                    for (ClusterDsType clusterDsType : domainType.getResources().getDataSource().getClusterDs()) {
                        ClusterDSInfo clusterDsInfo = DatabaseResourceJaxbHelper.getClusterDSInfo(clusterDsType);
                        clusterDsInfo.validate();
                    }
                }
            }
        }
    }

    /**
     * When virtual multicast is on, every server descriptor must have a specified listen address.
     * The first one without it is named in the exception.
     */
    private void validateGroupCommunicationInfoTypes() throws DomainDescriptorException {
        GroupCommunicationInfoType groupCommunicationInfoType = domainType.getGroupCommunicationInfo();
        if (groupCommunicationInfoType != null) {
            if (groupCommunicationInfoType.getUseVirtualMulticast()) {
                for (JEUSServerDescriptor serverDescriptor : getAllServerDescriptors()) {
                    if (serverDescriptor.getSpecifiedListenAddress() == null) {
                        throw new DomainDescriptorException(
                                "When virtual-multicast is used, all server should have a listen-address of base listener, "
                                        + "but " + serverDescriptor.getServerName() + " doesn't.");
                    }
                }
            }
        }
    }

    /**
     * Durable subscribers are checked in every server and cluster JMS resource. Cluster
     * destinations are also checked against the destinations of the cluster's member servers.
     */
    private void validateJmsResourceType() throws DomainDescriptorException {
        ServersType serversType = domainType.getServers();

        if (serversType != null) {
            for (ServerType serverType : serversType.getServer()) {
                JmsResourceType jmsResourceType = serverType.getJmsResource();
                if (jmsResourceType != null) {
                    validateJmsDurableSubscriber(jmsResourceType);
                }
            }
        }

        ClustersType clustersType = domainType.getClusters();
        if (clustersType != null) {
            for (ClusterType clusterType : clustersType.getCluster()) {
                JmsResourceType jmsResourceType = clusterType.getJmsResource();
                if (jmsResourceType != null) {
                    validateJmsDurableSubscriber(jmsResourceType);
                    List<String> clusteredServerNames = clusterType.isSetServers()
                            ? clusterType.getServers().getServerName() : new ArrayList<String>();
                    validateClusteredJmsDestination(jmsResourceType, clusteredServerNames, serversType);
                }
            }
        }
    }

    /**
     * Collects the cluster's destination names and export names, then rejects any destination on a
     * member server that shares either. Example: cluster destination export "jms/q1" and a member
     * server destination "q2" with export "jms/q1" fails on the export name. Servers outside the
     * cluster are ignored.
     */
    private void validateClusteredJmsDestination(JmsResourceType jmsResourceType, List<String> clusteredServer,
            ServersType serversType) throws DomainDescriptorException {
        List<DestinationType> destinationTypes = jmsResourceType.getDestination();
        Set<String> destinations = new HashSet<>();
        Set<String> destinationExportNames = new HashSet<>();
        if (destinationTypes != null) {
            for (DestinationType destinationType : destinationTypes) {
                destinations.add(destinationType.getName());
                destinationExportNames.add(destinationType.getExportName());
            }
        }

        for (ServerType serverType : serversType.getServer()) {
            if (clusteredServer.contains(serverType.getName())) {
                if (serverType.isSetJmsResource()) {
                    List<DestinationType> serverDestinationTypes = serverType.getJmsResource().getDestination();

                    for (DestinationType destinationType : serverDestinationTypes) {
                        if (destinations.contains(destinationType.getName())) {
                            throw new DomainDescriptorException("Duplicated destination name: " + destinationType.getName());
                        }

                        if (destinationExportNames.contains(destinationType.getExportName())) {
                            throw new DomainDescriptorException(
                                    "Duplicated destination export name: " + destinationType.getExportName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Each durable subscriber's destination name must equal the name of a destination in the same
     * JMS resource. Example: subscriber "sub1" on "topicA" with only "topicB" defined throws.
     */
    private void validateJmsDurableSubscriber(JmsResourceType jmsResourceType) throws DomainDescriptorException {
        List<DurableSubscriberType> durableSubscriberTypes = jmsResourceType.getDurableSubscriber();

        if (durableSubscriberTypes != null) {
            for (DurableSubscriberType durableSubscriberType : durableSubscriberTypes) {
                String durableName = durableSubscriberType.getName();
                String destName = durableSubscriberType.getDestinationName();

                boolean destinationExist = false;
                for (DestinationType destinationType : jmsResourceType.getDestination()) {
                    if (destName.equals(destinationType.getName())) {
                        destinationExist = true;
                    }
                }

                if (!destinationExist) {
                    throw new DomainDescriptorException("The durable subscriber " + durableName
                            + " refers to the non-existent destination " + destName + ".");
                }
            }
        }
    }

    /**
     * Runs only on an admin server. Each repository path must exist, be absolute and be a
     * directory, in that order, and must not repeat an earlier one. The second duplicate check
     * uses File.equals, which follows the platform's path comparison, so on Windows it also
     * catches entries that differ only in letter case.
     */
    private void validateApplicationRepositoryType() throws DomainDescriptorException {
        if (domainType.isSetApplicationRepositories()) {
            if (JeusEnvironment.currentServerContext() != null && JeusEnvironment.currentServerContext().isAdminServer()) {
                ApplicationRepositoryType applicationRepositoryType = domainType.getApplicationRepositories();
                for (String applicationRepository : applicationRepositoryType.getApplicationRepository()) {

                    File appRepoFile = new File(applicationRepository);

                    if (!appRepoFile.exists()) {
                        throw new DomainDescriptorException(JeusMessage_Server1._511, applicationRepository);
                    }

                    if (!appRepoFile.isAbsolute()) {
                        throw new DomainDescriptorException(JeusMessage_Server1._512, applicationRepository);
                    }

                    if (!appRepoFile.isDirectory()) {
                        throw new DomainDescriptorException(JeusMessage_Server1._513, applicationRepository);
                    }

                    if (applicationRepositoryList.contains(appRepoFile.getAbsolutePath())) {
                        throw new DomainDescriptorException(JeusMessage_Server1._514, applicationRepository);
                    }

                    for (String appRepo : applicationRepositoryList) {
                        if (new File(appRepo).equals(appRepoFile)) {
                            throw new DomainDescriptorException(JeusMessage_Server1._515, applicationRepository);
                        }
                    }

                    applicationRepositoryList.add(appRepoFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Application ids must be unique. Each application needs at least one target kind, and
     * all-target cannot be combined with server or cluster targets. Example: all-target together
     * with a server target throws.
     */
    private void validateDeployedApplicationsType() throws DomainDescriptorException {
        synchronized (applicationModificationLock) {
            if (domainType.isSetDeployedApplications()) {
                DeployedApplicationsType deployedApplications = domainType.getDeployedApplications();
                if (deployedApplications.isSetDeployedApplication()) {
                    List<DeployedApplicationType> deployedApplicationTypeList = deployedApplications.getDeployedApplication();
                    List<String> appIdList = new ArrayList<>();

                    for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                        String appid = deployedApplicationType.getId();
                        if (appIdList.contains(appid)) {
                            throw new DomainDescriptorException("The application id should be unique : " + appid);
                        } else {
                            appIdList.add(appid);
                        }

                        ApplicationTargetsType targetsType = deployedApplicationType.getTargets();
                        if (!targetsType.isSetAllTarget() && !targetsType.isSetServer() && !targetsType.isSetCluster()) {
                            throw new DomainDescriptorException(
                                    "application targets are required. you can set targets among server, cluster and all-target");
                        } else if (targetsType.isSetAllTarget()) {
                            if (targetsType.isSetServer() || targetsType.isSetCluster()) {
                                throw new DomainDescriptorException(
                                        "if set the all-target, could not set the server or cluster");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the group of the first server with a matching name, or null when no server matches
     * or the server has no group.
     */
    public String getGroupNameOf(String serverName) {
        ServersType servers = domainType.getServers();

        for (ServerType serverType : servers.getServer()) {
            if (serverName.equals(serverType.getName())) {
                return serverType.getGroup();
            }
        }

        return null;
    }

    /**
     * Returns the first cluster whose server-name list contains the server, or null when there is
     * no clusters section or no match.
     */
    public String getClusterNameOf(String serverName) {
        ClustersType clustersType = domainType.getClusters();
        if (clustersType == null) {
            return null;
        }
        List<ClusterType> clusterTypes = clustersType.getCluster();

        for (ClusterType clusterType : clusterTypes) {
            ClusterServersType clusterServersType = clusterType.getServers();
            if (clusterServersType != null && clusterServersType.getServerName().contains(serverName)) {
                return clusterType.getName();
            }
        }

        return null;
    }

    /**
     * Same lookup as getClusterNameOf but guarded by isSet checks, and it returns the cluster
     * element instead of its name.
     */
    public ClusterType getClusterTypeOf(String serverName) {
        if (domainType.isSetClusters()) {
            ClustersType clusterTypes = domainType.getClusters();
            if (clusterTypes.isSetCluster()) {
                List<ClusterType> clusters = clusterTypes.getCluster();
                for (ClusterType clusterType : clusters) {
                    if (clusterType.isSetServers()) {
                        ClusterServersType clusterServersType = clusterType.getServers();
                        if (clusterServersType.isSetServerName()) {
                            List<String> clusterServerNames = clusterServersType.getServerName();
                            for (String clusterServerName : clusterServerNames) {
                                if (clusterServerName.equals(serverName)) {
                                    return clusterType;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * True as soon as any security domain's authentication or authorization uses a database
     * repository that sets a data source id.
     */
    public boolean isSetDataSourceIdInSecurityManager() {
        for (SecurityDomainType securityDomainType : domainType.getSecurityManager().getSecurityDomains().getSecurityDomain()) {
            if (securityDomainType.isSetAuthentication()
                    && securityDomainType.getAuthentication().isSetRepositoryService()
                    && securityDomainType.getAuthentication().getRepositoryService().isSetDatabaseRepository()
                    && securityDomainType.getAuthentication().getRepositoryService().getDatabaseRepository().isSetDatasourceId()) {
                return true;
            }

            if (securityDomainType.isSetAuthorization()
                    && securityDomainType.getAuthorization().isSetRepositoryService()
                    && securityDomainType.getAuthorization().getRepositoryService().isSetDatabaseRepository()
                    && securityDomainType.getAuthorization().getRepositoryService().getDatabaseRepository().isSetDatasourceId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gathers ids from both authentication and authorization. The set collapses an id used by
     * several domains, or by both sides of one domain, to a single entry.
     */
    public Set<String> getDataSourceIdsInSecurityManager() {
        Set<String> result = new HashSet<>();

        for (SecurityDomainType securityDomainType : domainType.getSecurityManager().getSecurityDomains().getSecurityDomain()) {
            if (securityDomainType.isSetAuthentication()
                    && securityDomainType.getAuthentication().isSetRepositoryService()
                    && securityDomainType.getAuthentication().getRepositoryService().isSetDatabaseRepository()
                    && securityDomainType.getAuthentication().getRepositoryService().getDatabaseRepository().isSetDatasourceId()) {
                result.add(securityDomainType.getAuthentication().getRepositoryService().getDatabaseRepository()
                        .getDatasourceId());
            }

            if (securityDomainType.isSetAuthorization()
                    && securityDomainType.getAuthorization().isSetRepositoryService()
                    && securityDomainType.getAuthorization().getRepositoryService().isSetDatabaseRepository()
                    && securityDomainType.getAuthorization().getRepositoryService().getDatabaseRepository().isSetDatasourceId()) {
                result.add(securityDomainType.getAuthorization().getRepositoryService().getDatabaseRepository()
                        .getDatasourceId());
            }
        }

        return result;
    }

    /**
     * After fillSecurityManager this also includes domains whose authentication was given the
     * default XML repository.
     */
    public Set<String> getSecurityDomainNamesUsingXmlAuthenticationRepository() {
        Set<String> result = new HashSet<>();

        for (SecurityDomainType securityDomainType : domainType.getSecurityManager().getSecurityDomains().getSecurityDomain()) {
            if (securityDomainType.isSetAuthentication()
                    && securityDomainType.getAuthentication().isSetRepositoryService()
                    && securityDomainType.getAuthentication().getRepositoryService().isSetXmlFileRepository()) {
                result.add(securityDomainType.getName());
            }
        }

        return result;
    }

    /**
     * Like the authentication variant: domains that received the default XML authorization
     * repository during setup are included too.
     */
    public Set<String> getSecurityDomainNamesUsingXmlAuthorizationRepository() {
        Set<String> result = new HashSet<>();

        for (SecurityDomainType securityDomainType : domainType.getSecurityManager().getSecurityDomains().getSecurityDomain()) {
            if (securityDomainType.isSetAuthorization()
                    && securityDomainType.getAuthorization().isSetRepositoryService()
                    && securityDomainType.getAuthorization().getRepositoryService().isSetXmlFileRepository()) {
                result.add(securityDomainType.getName());
            }
        }

        return result;
    }

    /**
     * Returns the ids of applications whose deployment options name this plan exactly.
     * Applications without options or without a plan are skipped.
     */
    public Set<String> getApplicationIDsDeploymentPlanApplied(String deploymentPlanName) {
        Set<String> applicationIDSet = new HashSet<>();

        for (DeployedApplicationType deployedApplicationType : getDeployedApplicationList()) {
            if (deployedApplicationType.isSetOptions() && deployedApplicationType.getOptions().isSetPlan()
                    && deployedApplicationType.getOptions().getPlan().equals(deploymentPlanName)) {
                applicationIDSet.add(deployedApplicationType.getId());
            }
        }

        return applicationIDSet;
    }
}

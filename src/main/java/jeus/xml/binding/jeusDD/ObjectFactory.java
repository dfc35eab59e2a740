/*
 * Gives JAXB one method per bound class that returns a new instance, plus two methods that wrap an
 * AccountsType or PoliciesType value as a named root element. The only fields are the namespace
 * string and two QNames, all static and final, so a factory holds no state of its own and any
 * number of callers can share one. When a JAXB context is built for this package, JAXB finds this
 * registry and learns the accounts and policies root elements from its @XmlElementDecl methods.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates the binding objects of the JEUS descriptors, and the root elements that are
 * written from a value of a named type.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NAMESPACE = "http://www.tmaxsoft.com/xml/ns/jeus";

    /**
     * Built once and used by every JAXBElement that createAccounts returns; a QName cannot be
     * changed after construction, so one instance serves every call.
     */
    private static final QName _Accounts_QNAME = new QName(NAMESPACE, "accounts");

    /**
     * Built once for policies in the same way as the accounts name, and reused by every
     * createPolicies call.
     */
    private static final QName _Policies_QNAME = new QName(NAMESPACE, "policies");

    /**
     * A public no-argument constructor through which the registry can be instantiated; it sets
     * nothing because all state is static.
     */
    public ObjectFactory() {
    }

    /**
     * Every plain create method in this class works this way: it calls the no-argument constructor
     * and returns the new object, so two calls never share an instance and nothing is cached.
     */
    public AccessLogType createAccessLogType() {
        return new AccessLogType();
    }

    public AccountsType createAccountsType() {
        return new AccountsType();
    }

    public ActionOnResourceLeakType createActionOnResourceLeakType() {
        return new ActionOnResourceLeakType();
    }

    public ActiveManagementType createActiveManagementType() {
        return new ActiveManagementType();
    }

    public AddedClasspathType createAddedClasspathType() {
        return new AddedClasspathType();
    }

    public Ajp13ListenerType createAjp13ListenerType() {
        return new Ajp13ListenerType();
    }

    public AliasType createAliasType() {
        return new AliasType();
    }

    public AliasingType createAliasingType() {
        return new AliasingType();
    }

    public AllTargetType createAllTargetType() {
        return new AllTargetType();
    }

    public AllTargetsType createAllTargetsType() {
        return new AllTargetsType();
    }

    public AllowIndexingType createAllowIndexingType() {
        return new AllowIndexingType();
    }

    public AppTargetType createAppTargetType() {
        return new AppTargetType();
    }

    public ApplicationRepositoryType createApplicationRepositoryType() {
        return new ApplicationRepositoryType();
    }

    public ApplicationTargetsType createApplicationTargetsType() {
        return new ApplicationTargetsType();
    }

    public ApplicationType createApplicationType() {
        return new ApplicationType();
    }

    public ApplicationsType createApplicationsType() {
        return new ApplicationsType();
    }

    public AuditType createAuditType() {
        return new AuditType();
    }

    public AuthenticationType createAuthenticationType() {
        return new AuthenticationType();
    }

    public AuthorizationType createAuthorizationType() {
        return new AuthorizationType();
    }

    public AutoDeployType createAutoDeployType() {
        return new AutoDeployType();
    }

    public AutoReloadType createAutoReloadType() {
        return new AutoReloadType();
    }

    public BackupSessionRouterType createBackupSessionRouterType() {
        return new BackupSessionRouterType();
    }

    public BeanlistType createBeanlistType() {
        return new BeanlistType();
    }

    public CertType createCertType() {
        return new CertType();
    }

    public CertUserMapType createCertUserMapType() {
        return new CertUserMapType();
    }

    public CertUserType createCertUserType() {
        return new CertUserType();
    }

    public ClientComponentType createClientComponentType() {
        return new ClientComponentType();
    }

    public ClusterDsType createClusterDsType() {
        return new ClusterDsType();
    }

    public ClusterServersType createClusterServersType() {
        return new ClusterServersType();
    }

    public ClusterType createClusterType() {
        return new ClusterType();
    }

    public ClusterWideTimerServiceType createClusterWideTimerServiceType() {
        return new ClusterWideTimerServiceType();
    }

    public ClusteringType createClusteringType() {
        return new ClusteringType();
    }

    public ClustersType createClustersType() {
        return new ClustersType();
    }

    public CommonHandlerType createCommonHandlerType() {
        return new CommonHandlerType();
    }

    public ConfigFileType createConfigFileType() {
        return new ConfigFileType();
    }

    public ConnectionFactoryType createConnectionFactoryType() {
        return new ConnectionFactoryType();
    }

    public ConnectionPoolType createConnectionPoolType() {
        return new ConnectionPoolType();
    }

    public ConnectorComponentType createConnectorComponentType() {
        return new ConnectorComponentType();
    }

    public ConnectorConnectionPoolType createConnectorConnectionPoolType() {
        return new ConnectorConnectionPoolType();
    }

    public ConnectorType createConnectorType() {
        return new ConnectorType();
    }

    public ContainerAutoDeployType createContainerAutoDeployType() {
        return new ContainerAutoDeployType();
    }

    public ContextGroupType createContextGroupType() {
        return new ContextGroupType();
    }

    public ContextType createContextType() {
        return new ContextType();
    }

    public CreatingTableType createCreatingTableType() {
        return new CreatingTableType();
    }

    public CredentialPropertyType createCredentialPropertyType() {
        return new CredentialPropertyType();
    }

    public CredentialType createCredentialType() {
        return new CredentialType();
    }

    public CredentialVerificationType createCredentialVerificationType() {
        return new CredentialVerificationType();
    }

    public CustomHeaderType createCustomHeaderType() {
        return new CustomHeaderType();
    }

    public CustomResourcePropertyType createCustomResourcePropertyType() {
        return new CustomResourcePropertyType();
    }

    public CustomResourceType createCustomResourceType() {
        return new CustomResourceType();
    }

    public DataSourceType createDataSourceType() {
        return new DataSourceType();
    }

    public DataSourcesType createDataSourcesType() {
        return new DataSourcesType();
    }

    public DatabaseConnectionPoolType createDatabaseConnectionPoolType() {
        return new DatabaseConnectionPoolType();
    }

    public DatabaseRepositoryType createDatabaseRepositoryType() {
        return new DatabaseRepositoryType();
    }

    public DatabaseSettingType createDatabaseSettingType() {
        return new DatabaseSettingType();
    }

    public DatabaseType createDatabaseType() {
        return new DatabaseType();
    }

    public DbStorageType createDbStorageType() {
        return new DbStorageType();
    }

    public DedicatedPoolType createDedicatedPoolType() {
        return new DedicatedPoolType();
    }

    public DefaultAuditServiceType createDefaultAuditServiceType() {
        return new DefaultAuditServiceType();
    }

    public DefaultCredentialVerificationServiceType createDefaultCredentialVerificationServiceType() {
        return new DefaultCredentialVerificationServiceType();
    }

    public DefaultIdentityAssertionServiceType createDefaultIdentityAssertionServiceType() {
        return new DefaultIdentityAssertionServiceType();
    }

    public DenyDownloadType createDenyDownloadType() {
        return new DenyDownloadType();
    }

    public DeployedApplicationType createDeployedApplicationType() {
        return new DeployedApplicationType();
    }

    public DeployedApplicationsType createDeployedApplicationsType() {
        return new DeployedApplicationsType();
    }

    public DeploymentOptionsType createDeploymentOptionsType() {
        return new DeploymentOptionsType();
    }

    public DeploymentTargetType createDeploymentTargetType() {
        return new DeploymentTargetType();
    }

    /**
     * Creates the nested AllTargets class of DeploymentTargetType. Writing new
     * DeploymentTargetType.AllTargets() without an outer instance compiles only for a static
     * nested class, so no DeploymentTargetType object is needed.
     */
    public DeploymentTargetType.AllTargets createDeploymentTargetTypeAllTargets() {
        return new DeploymentTargetType.AllTargets();
    }

    /**
     * Creates the static nested Target class of DeploymentTargetType, again with no outer object
     * involved.
     */
    public DeploymentTargetType.Target createDeploymentTargetTypeTarget() {
        return new DeploymentTargetType.Target();
    }

    public DeprecatedWorkerPoolType createDeprecatedWorkerPoolType() {
        return new DeprecatedWorkerPoolType();
    }

    public DestinationType createDestinationType() {
        return new DestinationType();
    }

    public DisposableConnectionType createDisposableConnectionType() {
        return new DisposableConnectionType();
    }

    public DomainBackupType createDomainBackupType() {
        return new DomainBackupType();
    }

    public DomainType createDomainType() {
        return new DomainType();
    }

    public DurableSettingType createDurableSettingType() {
        return new DurableSettingType();
    }

    public DurableSubscriberType createDurableSubscriberType() {
        return new DurableSubscriberType();
    }

    public DurableTimerServiceType createDurableTimerServiceType() {
        return new DurableTimerServiceType();
    }

    public EjbComponentType createEjbComponentType() {
        return new EjbComponentType();
    }

    public EjbEngine createEjbEngine() {
        return new EjbEngine();
    }

    public EjbEngineType createEjbEngineType() {
        return new EjbEngineType();
    }

    public EjbRefType createEjbRefType() {
        return new EjbRefType();
    }

    public EmptyType createEmptyType() {
        return new EmptyType();
    }

    public EnableInteropType createEnableInteropType() {
        return new EnableInteropType();
    }

    public EncodingSubType createEncodingSubType() {
        return new EncodingSubType();
    }

    public EncodingType createEncodingType() {
        return new EncodingType();
    }

    public EngineCommandType createEngineCommandType() {
        return new EngineCommandType();
    }

    public EngineContainerType createEngineContainerType() {
        return new EngineContainerType();
    }

    public ExportIiopType createExportIiopType() {
        return new ExportIiopType();
    }

    public ExternalResourceType createExternalResourceType() {
        return new ExternalResourceType();
    }

    public ExternalSourceType createExternalSourceType() {
        return new ExternalSourceType();
    }

    public FileCachingType createFileCachingType() {
        return new FileCachingType();
    }

    public FileDbType createFileDbType() {
        return new FileDbType();
    }

    public FileHandlerType createFileHandlerType() {
        return new FileHandlerType();
    }

    public FileStorageType createFileStorageType() {
        return new FileStorageType();
    }

    public GmsType createGmsType() {
        return new GmsType();
    }

    public GroupCommunicationInfoType createGroupCommunicationInfoType() {
        return new GroupCommunicationInfoType();
    }

    public GroupType createGroupType() {
        return new GroupType();
    }

    public GroupsType createGroupsType() {
        return new GroupsType();
    }

    public HandlerType createHandlerType() {
        return new HandlerType();
    }

    /**
     * The five HandlerType methods from here on each create one of its static nested handler
     * classes, and none of them ties the new object to a HandlerType instance.
     */
    public HandlerType.ConsoleHandler createHandlerTypeConsoleHandler() {
        return new HandlerType.ConsoleHandler();
    }

    public HandlerType.FileHandler createHandlerTypeFileHandler() {
        return new HandlerType.FileHandler();
    }

    public HandlerType.SmtpHandler createHandlerTypeSmtpHandler() {
        return new HandlerType.SmtpHandler();
    }

    public HandlerType.SocketHandler createHandlerTypeSocketHandler() {
        return new HandlerType.SocketHandler();
    }

    public HandlerType.UserHandler createHandlerTypeUserHandler() {
        return new HandlerType.UserHandler();
    }

    public HeaderFieldType createHeaderFieldType() {
        return new HeaderFieldType();
    }

    public HierarchicalPropertyType createHierarchicalPropertyType() {
        return new HierarchicalPropertyType();
    }

    public HttpListenerType createHttpListenerType() {
        return new HttpListenerType();
    }

    public IdentityAssertionType createIdentityAssertionType() {
        return new IdentityAssertionType();
    }

    public IntervalType createIntervalType() {
        return new IntervalType();
    }

    public InvocationType createInvocationType() {
        return new InvocationType();
    }

    public InvokeHttpType createInvokeHttpType() {
        return new InvokeHttpType();
    }

    public JaasLoginConfigType createJaasLoginConfigType() {
        return new JaasLoginConfigType();
    }

    public JaxrEntryType createJaxrEntryType() {
        return new JaxrEntryType();
    }

    public JaxrPropertyType createJaxrPropertyType() {
        return new JaxrPropertyType();
    }

    public JaxrSourceType createJaxrSourceType() {
        return new JaxrSourceType();
    }

    public JcaConnectionTraceType createJcaConnectionTraceType() {
        return new JcaConnectionTraceType();
    }

    public JcaConnectionValidationType createJcaConnectionValidationType() {
        return new JcaConnectionValidationType();
    }

    public JcaWorkerPoolType createJcaWorkerPoolType() {
        return new JcaWorkerPoolType();
    }

    public JeusBeanType createJeusBeanType() {
        return new JeusBeanType();
    }

    public JeusClientDd createJeusClientDd() {
        return new JeusClientDd();
    }

    public JeusConnectorDd createJeusConnectorDd() {
        return new JeusConnectorDd();
    }

    public JeusEjbDd createJeusEjbDd() {
        return new JeusEjbDd();
    }

    public JeusEjbDdType createJeusEjbDdType() {
        return new JeusEjbDdType();
    }

    public JeusNodeType createJeusNodeType() {
        return new JeusNodeType();
    }

    public JeusSystem createJeusSystem() {
        return new JeusSystem();
    }

    public JeusSystemType createJeusSystemType() {
        return new JeusSystemType();
    }

    public JeusWebDd createJeusWebDd() {
        return new JeusWebDd();
    }

    public JeusWebservicesClientDdType createJeusWebservicesClientDdType() {
        return new JeusWebservicesClientDdType();
    }

    public JeusWebservicesDd createJeusWebservicesDd() {
        return new JeusWebservicesDd();
    }

    public JmsResourceType createJmsResourceType() {
        return new JmsResourceType();
    }

    public JmsServer createJmsServer() {
        return new JmsServer();
    }

    public JmsServerClusterType createJmsServerClusterType() {
        return new JmsServerClusterType();
    }

    public JmsServerInfoType createJmsServerInfoType() {
        return new JmsServerInfoType();
    }

    public JmsServerType createJmsServerType() {
        return new JmsServerType();
    }

    public JmsSourceType createJmsSourceType() {
        return new JmsSourceType();
    }

    public JmsThreadPoolType createJmsThreadPoolType() {
        return new JmsThreadPoolType();
    }

    public JmxConnectorType createJmxConnectorType() {
        return new JmxConnectorType();
    }

    public JmxManagerType createJmxManagerType() {
        return new JmxManagerType();
    }

    public JndiInfoType createJndiInfoType() {
        return new JndiInfoType();
    }

    public JndiPropertiesType createJndiPropertiesType() {
        return new JndiPropertiesType();
    }

    public JndiRefType createJndiRefType() {
        return new JndiRefType();
    }

    public JobListType createJobListType() {
        return new JobListType();
    }

    public JobType createJobType() {
        return new JobType();
    }

    public JspEngineType createJspEngineType() {
        return new JspEngineType();
    }

    public JspResourceType createJspResourceType() {
        return new JspResourceType();
    }

    public JtmaxType createJtmaxType() {
        return new JtmaxType();
    }

    public JvmConfigType createJvmConfigType() {
        return new JvmConfigType();
    }

    public KerberosIdentityAssertionType createKerberosIdentityAssertionType() {
        return new KerberosIdentityAssertionType();
    }

    public LibrariesType createLibrariesType() {
        return new LibrariesType();
    }

    public LibraryFilesIncludeType createLibraryFilesIncludeType() {
        return new LibraryFilesIncludeType();
    }

    public LibraryFilesType createLibraryFilesType() {
        return new LibraryFilesType();
    }

    public LibraryRefType createLibraryRefType() {
        return new LibraryRefType();
    }

    /**
     * Returns an object whose text value and exact-match attribute are both null, so both isSet
     * methods return false until set.
     */
    public LibraryRefVersionType createLibraryRefVersionType() {
        return new LibraryRefVersionType();
    }

    /**
     * The new object has all three text fields null and no files list; the list appears on the
     * first getFiles call.
     */
    public LibraryType createLibraryType() {
        return new LibraryType();
    }

    /**
     * The class name starts null and the invocation list is not created yet.
     */
    public LifecycleInvocationType createLifecycleInvocationType() {
        return new LifecycleInvocationType();
    }

    /**
     * Every field of the new listener is null, so each numeric getter returns 0, the two Boolean
     * getters return null and every isSet method returns false.
     */
    public ListenerType createListenerType() {
        return new ListenerType();
    }

    /**
     * The listener list and base both start null; getListener creates the list on demand, or
     * setListener can install one.
     */
    public ListenersType createListenersType() {
        return new ListenersType();
    }

    /**
     * Both integer getters of the new object read 0 and both isSet checks read false until values
     * are set.
     */
    public LogFileType createLogFileType() {
        return new LogFileType();
    }

    /**
     * The new object has neither an access log nor a user log, so its fillDefault and cleanDefault
     * calls do nothing until those children are set.
     */
    public LoggingType createLoggingType() {
        return new LoggingType();
    }

    /**
     * The class name and control flag start null; the option list is created by the first
     * getOption call.
     */
    public LoginModuleType createLoginModuleType() {
        return new LoginModuleType();
    }

    /**
     * The export name starts null and the property list is not created yet.
     */
    public MailEntryType createMailEntryType() {
        return new MailEntryType();
    }

    /**
     * The name and value both start null.
     */
    public MailPropertyType createMailPropertyType() {
        return new MailPropertyType();
    }

    /**
     * The mail entry list is created on the first getMailEntry call.
     */
    public MailSourceType createMailSourceType() {
        return new MailSourceType();
    }

    /**
     * Both the nested parameters and the method name start null; attaching a MethodParamsType
     * through setMethodParams builds the nesting.
     */
    public MethodParamType createMethodParamType() {
        return new MethodParamType();
    }

    /**
     * Holds no list on creation; getMethodParam creates it.
     */
    public MethodParamsType createMethodParamsType() {
        return new MethodParamsType();
    }

    /**
     * All three strings start null.
     */
    public ModuleInfoType createModuleInfoType() {
        return new ModuleInfoType();
    }

    /**
     * All three Long fields start null, so every getter returns 0L until a value is set.
     */
    public MonitoringType createMonitoringType() {
        return new MonitoringType();
    }

    /**
     * The new object has no pooling element, so its fillDefault and cleanDefault calls do nothing
     * until one is set.
     */
    public NamingServerType createNamingServerType() {
        return new NamingServerType();
    }

    public OldPoolingType createOldPoolingType() {
        return new OldPoolingType();
    }

    public OptionType createOptionType() {
        return new OptionType();
    }

    public PersistenceOptimizeType createPersistenceOptimizeType() {
        return new PersistenceOptimizeType();
    }

    public PoliciesType createPoliciesType() {
        return new PoliciesType();
    }

    public PolicyType createPolicyType() {
        return new PolicyType();
    }

    public PoolManagementType createPoolManagementType() {
        return new PoolManagementType();
    }

    public PoolingType createPoolingType() {
        return new PoolingType();
    }

    public PortInfoType createPortInfoType() {
        return new PortInfoType();
    }

    public PortType createPortType() {
        return new PortType();
    }

    public PrincipalType createPrincipalType() {
        return new PrincipalType();
    }

    public PropertiesType createPropertiesType() {
        return new PropertiesType();
    }

    public PropertyType createPropertyType() {
        return new PropertyType();
    }

    public QueueClusterType createQueueClusterType() {
        return new QueueClusterType();
    }

    public RemoteWebtobListType createRemoteWebtobListType() {
        return new RemoteWebtobListType();
    }

    public RemoteWebtobType createRemoteWebtobType() {
        return new RemoteWebtobType();
    }

    public RepositoryServiceType createRepositoryServiceType() {
        return new RepositoryServiceType();
    }

    public ResEnvRefType createResEnvRefType() {
        return new ResEnvRefType();
    }

    public ResRefType createResRefType() {
        return new ResRefType();
    }

    public ResourcePermissionType createResourcePermissionType() {
        return new ResourcePermissionType();
    }

    public ResourcePermissionsType createResourcePermissionsType() {
        return new ResourcePermissionsType();
    }

    public ResourceRefsType createResourceRefsType() {
        return new ResourceRefsType();
    }

    public ResourceType createResourceType() {
        return new ResourceType();
    }

    public ResourcesType createResourcesType() {
        return new ResourcesType();
    }

    public ResponseHeaderType createResponseHeaderType() {
        return new ResponseHeaderType();
    }

    public RoleMappingType createRoleMappingType() {
        return new RoleMappingType();
    }

    public RolePermissionType createRolePermissionType() {
        return new RolePermissionType();
    }

    public RolePermissionsType createRolePermissionsType() {
        return new RolePermissionsType();
    }

    public RunAsIdentityType createRunAsIdentityType() {
        return new RunAsIdentityType();
    }

    public SchedulerType createSchedulerType() {
        return new SchedulerType();
    }

    public SchemaInfoType createSchemaInfoType() {
        return new SchemaInfoType();
    }

    public SecretKeyType createSecretKeyType() {
        return new SecretKeyType();
    }

    public SecurityDomainType createSecurityDomainType() {
        return new SecurityDomainType();
    }

    public SecurityDomainsType createSecurityDomainsType() {
        return new SecurityDomainsType();
    }

    public SecurityInteropType createSecurityInteropType() {
        return new SecurityInteropType();
    }

    public SecurityManagerType createSecurityManagerType() {
        return new SecurityManagerType();
    }

    public SecurityPermissionType createSecurityPermissionType() {
        return new SecurityPermissionType();
    }

    public SecurityServicePropertyType createSecurityServicePropertyType() {
        return new SecurityServicePropertyType();
    }

    public SecurityServiceType createSecurityServiceType() {
        return new SecurityServiceType();
    }

    public SecurityServices createSecurityServices() {
        return new SecurityServices();
    }

    public SecuritySslType createSecuritySslType() {
        return new SecuritySslType();
    }

    public ServerSslType createServerSslType() {
        return new ServerSslType();
    }

    public ServerTargetType createServerTargetType() {
        return new ServerTargetType();
    }

    public ServerTemplateType createServerTemplateType() {
        return new ServerTemplateType();
    }

    public ServerType createServerType() {
        return new ServerType();
    }

    public ServersType createServersType() {
        return new ServersType();
    }

    public ServiceClientType createServiceClientType() {
        return new ServiceClientType();
    }

    public ServiceConfig createServiceConfig() {
        return new ServiceConfig();
    }

    public ServiceType createServiceType() {
        return new ServiceType();
    }

    public ServletType createServletType() {
        return new ServletType();
    }

    public SessionClusterConfigType createSessionClusterConfigType() {
        return new SessionClusterConfigType();
    }

    public SessionClusterType createSessionClusterType() {
        return new SessionClusterType();
    }

    public SessionClustersType createSessionClustersType() {
        return new SessionClustersType();
    }

    public SessionConfigType createSessionConfigType() {
        return new SessionConfigType();
    }

    public SessionIdCookieType createSessionIdCookieType() {
        return new SessionIdCookieType();
    }

    public SessionRouterConfigType createSessionRouterConfigType() {
        return new SessionRouterConfigType();
    }

    public SessionRouterType createSessionRouterType() {
        return new SessionRouterType();
    }

    public SessionServerType createSessionServerType() {
        return new SessionServerType();
    }

    public SharedPoolType createSharedPoolType() {
        return new SharedPoolType();
    }

    public SmtpHandlerType createSmtpHandlerType() {
        return new SmtpHandlerType();
    }

    public SmtpSenderType createSmtpSenderType() {
        return new SmtpSenderType();
    }

    public SnmpAdaptorType createSnmpAdaptorType() {
        return new SnmpAdaptorType();
    }

    public SslConfigType createSslConfigType() {
        return new SslConfigType();
    }

    public StorageType createStorageType() {
        return new StorageType();
    }

    public StuckThreadHandlingType createStuckThreadHandlingType() {
        return new StuckThreadHandlingType();
    }

    public SubjectType createSubjectType() {
        return new SubjectType();
    }

    public Subjects createSubjects() {
        return new Subjects();
    }

    public SubjectsType createSubjectsType() {
        return new SubjectsType();
    }

    public SystemLoggingType createSystemLoggingType() {
        return new SystemLoggingType();
    }

    public SystemThreadPoolType createSystemThreadPoolType() {
        return new SystemThreadPoolType();
    }

    public TcpListenerType createTcpListenerType() {
        return new TcpListenerType();
    }

    public ThreadPoolType createThreadPoolType() {
        return new ThreadPoolType();
    }

    public ThreadPoolingType createThreadPoolingType() {
        return new ThreadPoolingType();
    }

    public ThreadStateNotifyType createThreadStateNotifyType() {
        return new ThreadStateNotifyType();
    }

    public TimerServiceType createTimerServiceType() {
        return new TimerServiceType();
    }

    public TmConfigType createTmConfigType() {
        return new TmConfigType();
    }

    public TmaxClusterType createTmaxClusterType() {
        return new TmaxClusterType();
    }

    public TmaxConnectionPoolType createTmaxConnectionPoolType() {
        return new TmaxConnectionPoolType();
    }

    public TmaxListenerType createTmaxListenerType() {
        return new TmaxListenerType();
    }

    public TmaxMonitorType createTmaxMonitorType() {
        return new TmaxMonitorType();
    }

    public TmaxPropertyType createTmaxPropertyType() {
        return new TmaxPropertyType();
    }

    public TmaxSecurityType createTmaxSecurityType() {
        return new TmaxSecurityType();
    }

    public TmaxSourceType createTmaxSourceType() {
        return new TmaxSourceType();
    }

    public TmaxType createTmaxType() {
        return new TmaxType();
    }

    public TopicClusterType createTopicClusterType() {
        return new TopicClusterType();
    }

    public TrapDemonType createTrapDemonType() {
        return new TrapDemonType();
    }

    public TypePropertyType createTypePropertyType() {
        return new TypePropertyType();
    }

    public UdpListenerType createUdpListenerType() {
        return new UdpListenerType();
    }

    public UrlEntryType createUrlEntryType() {
        return new UrlEntryType();
    }

    public UrlSourceType createUrlSourceType() {
        return new UrlSourceType();
    }

    public UserCertMapType createUserCertMapType() {
        return new UserCertMapType();
    }

    public UserCertType createUserCertType() {
        return new UserCertType();
    }

    public UserInterceptorType createUserInterceptorType() {
        return new UserInterceptorType();
    }

    public UserLogType createUserLogType() {
        return new UserLogType();
    }

    public UserType createUserType() {
        return new UserType();
    }

    public UsersType createUsersType() {
        return new UsersType();
    }

    public VirtualHostTargetType createVirtualHostTargetType() {
        return new VirtualHostTargetType();
    }

    public VirtualHostType createVirtualHostType() {
        return new VirtualHostType();
    }

    public VirtualHostsType createVirtualHostsType() {
        return new VirtualHostsType();
    }

    public VirtualNodeType createVirtualNodeType() {
        return new VirtualNodeType();
    }

    public WaitConnectionType createWaitConnectionType() {
        return new WaitConnectionType();
    }

    public WaitFreeConnectionType createWaitFreeConnectionType() {
        return new WaitFreeConnectionType();
    }

    public WebComponentType createWebComponentType() {
        return new WebComponentType();
    }

    public WebConnectionsType createWebConnectionsType() {
        return new WebConnectionsType();
    }

    public WebContainer createWebContainer() {
        return new WebContainer();
    }

    public WebContainerType createWebContainerType() {
        return new WebContainerType();
    }

    public WebContextGroupType createWebContextGroupType() {
        return new WebContextGroupType();
    }

    public WebadminConfigType createWebadminConfigType() {
        return new WebadminConfigType();
    }

    public WebserverConnectionType createWebserverConnectionType() {
        return new WebserverConnectionType();
    }

    /**
     * Creates the static nested Ajp13Listener class of WebserverConnectionType without any outer
     * instance.
     */
    public WebserverConnectionType.Ajp13Listener createWebserverConnectionTypeAjp13Listener() {
        return new WebserverConnectionType.Ajp13Listener();
    }

    public WebserviceSecurityType createWebserviceSecurityType() {
        return new WebserviceSecurityType();
    }

    public WebtFileHandlerType createWebtFileHandlerType() {
        return new WebtFileHandlerType();
    }

    public WebtobBackupType createWebtobBackupType() {
        return new WebtobBackupType();
    }

    public WebtobListenerType createWebtobListenerType() {
        return new WebtobListenerType();
    }

    public WorkerPoolType createWorkerPoolType() {
        return new WorkerPoolType();
    }

    public WsEngine createWsEngine() {
        return new WsEngine();
    }

    public WsEngineType createWsEngineType() {
        return new WsEngineType();
    }

    public X509IdentityAssertionType createX509IdentityAssertionType() {
        return new X509IdentityAssertionType();
    }

    /**
     * This is the last of the plain create methods; the two that follow return a JAXBElement
     * wrapper instead of a bound object.
     */
    public XmlFileRepositoryType createXmlFileRepositoryType() {
        return new XmlFileRepositoryType();
    }

    /**
     * The annotation declares accounts as a global element of type AccountsType in this namespace,
     * which lets JAXB read an accounts root element into a JAXBElement of AccountsType.
     */
    @XmlElementDecl(namespace = NAMESPACE, name = "accounts")
    public JAXBElement<AccountsType> createAccounts(AccountsType value) {
        // Wraps the value with the accounts name and the declared type AccountsType. Passing null
        // as the scope makes JAXBElement use its global scope, so marshalling writes the value as
        // a top-level accounts element.
        return new JAXBElement<AccountsType>(_Accounts_QNAME, AccountsType.class, null, value);
    }

    /**
     * Declares policies as a global element in the same way, with PoliciesType as its type.
     */
    @XmlElementDecl(namespace = NAMESPACE, name = "policies")
    public JAXBElement<PoliciesType> createPolicies(PoliciesType value) {
        // Wraps the value in the same way for policies; the wrapper holds the given object itself,
        // so changes made to it before marshalling show in the output.
        return new JAXBElement<PoliciesType>(_Policies_QNAME, PoliciesType.class, null, value);
    }
}

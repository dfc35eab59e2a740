/*
 * Deploys one EJB module and drives it through its lifecycle, using the AtomicReference status as
 * the shared state machine. createAndDeploy builds the module from the current DeploymentContext.
 * create() then fills ModuleInfo, binds managed beans, builds the security policy and entity
 * transaction data, generates and compiles bean code, creates one container per bean, and leaves
 * status at DISTRIBUTING. Callers next run distribute() to boot CDI, the cluster timer listener
 * and each container, then postDistribute() to post-start containers and singletons and reach
 * DISTRIBUTED. start() and stop() switch between DISTRIBUTED and RUNNING; teardown is stop(long)
 * to UNDISTRIBUTING followed by destroy(), which returns to INSTALLED. Failures caught in create,
 * distribute and postDistribute set status back to INSTALLED.
 */
package jeus.ejb;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.ejb.TransactionInfo;
import jeus.ejb.ejbserver.ejbsourcegenerator.EJBPkeyGenerator;
import jeus.ejb.ejbserver.ejbsourcegenerator.EJBSourceGenerator;
import jeus.ejb.compiler.JavaCompilerInvoker;
import jeus.ejb.container.BeanContainerFactory;
import jeus.ejb.container3.SingletonSessionContainer;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.ejbserver.FailedBeanInfo;
import jeus.ejb.generator.EJBCodeBuilder;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.ModuleSchema;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;
import jeus.ejb.timer.cluster.ClusterWideTimerMessageListener;
import jeus.gms.JeusGMS;
import jeus.jndi.jns.delegate.BindingLogicalNamespace;
import jeus.management.j2ee.DeploymentContext;
import jeus.security.base.Policy;
import jeus.security.container.ejb.EJBSecurity;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.JeusProperties;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.properties.JeusAppProperties;
import jeus.webservices.spi.EWSProvider;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.ejbHelper.EntityBeanPair;
import jeus.xml.binding.j2ee.ContainerTransactionType;
import jeus.xml.binding.j2ee.JavaTypeType;
import jeus.xml.binding.j2ee.MethodIntfType;
import jeus.xml.binding.j2ee.MethodParamsType;
import jeus.xml.binding.j2ee.MethodType;
import jeus.xml.binding.j2ee.TransAttributeType;
import jeus.xml.binding.jeusDD.EjbEngineType;
import jeus.xml.binding.jeusDD.InvokeHttpType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;

/**
 * Registered with the engine as a deployed module only after create() finishes without error, and
 * removed again by destroy().
 */
public class EJB3Module implements EJBEngine.DeployedModule {
    private static final JeusLogger logger = EJBLoggers.logger;

    protected String moduleId;
    protected EJBEngine ejbEngine;
    protected ModuleInfo moduleInfo;
    protected String moduleJndiDomain;
    protected boolean moduleDomainCreated;
    /**
     * Lifecycle state read and changed by every phase method. compareAndSet calls in create, start
     * and stop let only one caller make each transition; stop(long) also locks on this object.
     */
    protected final AtomicReference<ApplicationState> status = new AtomicReference<ApplicationState>(ApplicationState.INSTALLED);
    /**
     * Bean name to container. Insertion order follows the module's bean list, so containers are
     * started, stopped and destroyed in deployment order. The map is replaced only when create
     * succeeds, and destroyContainers empties it.
     */
    protected Map<String, BeanContainer> beanContainerList = new LinkedHashMap<String, BeanContainer>();
    protected EJBModuleDeployer ejbModuleDeployer;
    protected HashMap successList;
    /**
     * Collects singleton containers in postDistribute and shuts them down before the containers
     * are destroyed; setSingletonInitializer can swap it for another instance.
     */
    private SingletonInitializer singletonInitializer = new SingletonInitializer();
    /**
     * Set only by prepareModule when the application and the server are clustered; destroyModule
     * deregisters it under the same conditions.
     */
    private ClusterWideTimerMessageListener clusterWideTimerMessageListener;
    /**
     * Non-null only between a startCDI that found META-INF/beans.xml and destroyModule.
     */
    private jeus.cdi.weld.JeusWeldContainer cdiContainer;

    /**
     * Private, so instances come only from createAndDeploy. Uses the default engine, which tracks
     * deploying and deployed modules.
     */
    private EJB3Module(String moduleId) {
        this.moduleId = moduleId;
        ejbEngine = EJBEngine.getDefaultEngine();
    }

    public ApplicationState getStatus() {
        return status.get();
    }

    /**
     * Creates and deploys a module for the current deployment context.
     *
     * @return deployed {@link EJB3Module}
     * @throws JeusDeploymentException
     */
    public static EJB3Module createAndDeploy() throws JeusDeploymentException {
        // The module is built from whatever deployment is bound to the calling thread; without a
        // current DeploymentContext there is nothing to deploy.
        DeploymentContext dc = DeploymentContext.currentContext();
        assert dc != null;

        // The deployer's unique module name becomes moduleId, which also forms the module's JNDI
        // domain in create().
        EJB3Module module = new EJB3Module(dc.getModuleDeployer().getUniqueModuleName());
        module.create();
        return module;
    }

    private void create() throws JeusDeploymentException {

        // Only a fresh INSTALLED module may be created. A second call, or a call on a module in
        // any other state, fails here without touching shared state.
        if (!status.compareAndSet(ApplicationState.INSTALLED, ApplicationState.DISTRIBUTING)) {
            throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB8._5051,
                    new Object[]{moduleId}));
        }

        DeploymentContext dc = DeploymentContext.currentContext();
        EJBModuleDeployer moduleDeployer = (EJBModuleDeployer) dc.getModuleDeployer();
        ejbModuleDeployer = moduleDeployer;

        FileArchive moduleHome = moduleDeployer.getDeploymentRootArchive();
        boolean fastDeploy = moduleDeployer.isFastDeploy();
        boolean isKeepGenerated = moduleDeployer.isKeepGenerated();
        // May replace the deployer's class loader with an ArchiveClassLoader wrapper, so later
        // deployer.getClassLoader() calls see the wrapper.
        ArchiveClassLoader loader = toArchiveClassLoader(moduleDeployer);
        boolean compileOnlyMode = dc.isCompileOnlyMode();
        FileArchive clientViewHome = dc.getClientViewHome();
        Policy appPolicy = moduleDeployer.getAppPolicy();
        JeusEjbDdType ejbDD = dc.getJeusEjbDD();
        // Bean compilation covers all beans exactly when the deployment is compile-only.
        boolean compileAllBeans = dc.isCompileOnlyMode();
        String securityDomainName = dc.getSecurityDomainName();

        logger.log(JeusMessage_EJB8._5103_LEVEL, JeusMessage_EJB8._5103);
        if (compileOnlyMode) {
            logger.log(JeusMessage_EJB8._5098_LEVEL, JeusMessage_EJB8._5098, moduleId);
        } else {
            logger.log(JeusMessage_EJB8._5099_LEVEL, JeusMessage_EJB8._5099, moduleId);
        }

        Throwable exception = null;
        int failedStep = 0;
        List<FailedBeanInfo> failedBeans = new ArrayList<FailedBeanInfo>();

        // The engine tracks this module as deploying for the whole of create(); the finally block
        // at the end undoes this under the same compile-only condition, so the two calls stay
        // paired.
        if (!compileOnlyMode) {
            ejbEngine.addDeployingModule(this);
        }

        try {
            // For moduleId "orders", for example, the domain is "_orders".
            moduleJndiDomain = "_" + moduleId;
            boolean validate = true;
            moduleInfo = ModuleInfo.create(moduleId, moduleJndiDomain);
            // Compile-only runs need no persistence units, because no containers are created.
            if (!compileOnlyMode) {
                loadPersistenceUnits(moduleDeployer, loader);
            }

            // Managed beans are prepared, bound and given their interceptors under an execution
            // context naming the application, module and deployer. The pop in finally keeps the
            // thread's context stack balanced even when binding fails.
            if (!ejbModuleDeployer.getJ2EEDeployedObject().isEmbedded()) {
                HashMap executionContextMap = new HashMap();
                executionContextMap.put("jeus.jndi.app.name", ejbModuleDeployer.getApplicationName());
                executionContextMap.put("jeus.jndi.module.name", ejbModuleDeployer.getModuleName());
                executionContextMap.put("jeus.logger", logger);
                executionContextMap.put("jeus.jndi.app.index", ejbModuleDeployer.getApplicationIndex());
                executionContextMap.put("jeus.container.execution-module", ejbModuleDeployer);
                if (ejbModuleDeployer.isBelongToEAR()) {
                    executionContextMap.put("jeus.jndi.ear", true); //FILTER 시 해당  모듈이 EAR 내부 모듈임을 전파
                }

                ExecutionContext.push(executionContextMap);
                try {
                    moduleInfo.getEjbModuleDeployer().prepareManagedBeanManager(ejbModuleDeployer.getClassLoader());
                    moduleInfo.getEjbModuleDeployer().bindManagedBean(false);
                    moduleInfo.getEjbModuleDeployer().initManagedBeanInterceptors();
                } catch (Exception e) {
                    if (e instanceof JeusDeploymentException) {
                        throw new JeusDeploymentException(e);
                    } else {
                        throw new JeusDeploymentException(e);
                    }
                } finally {
                    ExecutionContext.pop();
                }
            }

            // An embedded module with no beans stops here. It is never validated, compiled or
            // registered with the engine as deployed, and status stays DISTRIBUTING.
            if (moduleInfo.getBeanList().isEmpty() && moduleInfo.getEjbModuleDeployer().getJ2EEDeployedObject().isEmbedded()) {
                return;
            }

            if (validate) {
                // Fails the deployment when the module has no beans; unbound interceptors are only
                // logged.
                validateModuleInfo(moduleInfo);
            }

            // A module-level fast-deploy setting can switch fast deploy on, but compile-only mode
            // then forces it off again, because a compile-only run exists to generate and compile
            // code.
            if (moduleInfo.isFastDeploy()) {
                fastDeploy = true;
            }

            if (compileOnlyMode) {
                fastDeploy = false;
            }

            if (moduleInfo.isKeepGenerated()) {
                isKeepGenerated = true;
            }

            JavaCompilerInvoker compiler = null;
            // Fast deploy skips code compilation, so the compiler stays null and every later step
            // must accept a null compiler.
            if (!fastDeploy) {
                compiler = new JavaCompilerInvoker(moduleInfo.getModuleId());

                String classpath = RootClassLoaderHelper.getRootClassPaths();
                // An ISOLATED module's classes are visible only through its own loader, so that
                // loader's classpath is appended to the server's root classpath for generated
                // sources to compile.
                if (moduleDeployer.getClassLoading().equals(ClassLoading.ISOLATED)) {
                    classpath = classpath + File.pathSeparator + loader.getClassPath();
                }
                compiler.init(classpath, clientViewHome.getArchiveUri(), isKeepGenerated);
            }

            List<BeanInfo> beanlist = moduleInfo.getBeanList();
            List<BeanPair> beanPairList = moduleInfo.getBeanPairList();
            // Filled locally and published to beanContainerList only after every step succeeds, so
            // a failed deployment never exposes half its containers.
            Map<String, BeanContainer> containerList = new LinkedHashMap<String, BeanContainer>(beanlist.size() * 2);
            try {

                // Both calls return at once for EJB 3.0 and later modules; only older modules get
                // web service processing here.
                processWebserviceServiceRefs(beanlist, ejbDD, clientViewHome, fastDeploy, isKeepGenerated);
                processWebserviceEndpoint(fastDeploy, isKeepGenerated);

                // deploy container transaction info for entity
                Map<String, HashMap<String, Integer>> transactionInfo = new HashMap<String, HashMap<String, Integer>>();
                if (exception == null) {
                    if (!compileOnlyMode) {
                        // Skipped in compile-only mode because no containers will enforce the
                        // policy.
                        makeSecurityPolicy(appPolicy);
                    }
                    makeTransactionInfoForEntity(transactionInfo);
                }

                if (exception == null) {
                    // A bad primary key class throws out of this try with failedStep still 0, so
                    // nothing is torn down; no container exists yet at that point.
                    checkPrimaryKeyClass(beanlist, loader, moduleHome, clientViewHome, fastDeploy, compiler);
                }

                // generate schema
                ModuleSchema mSchema = null;
                // The schema is built only when the module has bean pairs. deployBean reads CMP
                // source generators from mSchema for entity beans, so it relies on this having
                // run.
                if (exception == null && beanPairList.size() > 0) {
                    try {
                        mSchema = new ModuleSchema(moduleId, moduleHome, clientViewHome, loader);
                        EJBPkeyGenerator autoKeyGenerator
                                = new EJBPkeyGenerator(moduleId, moduleHome, clientViewHome, loader, compiler);
                        failedBeans = mSchema.generateModuleSchema(beanPairList,
                                moduleInfo.getRelationPairList(),
                                fastDeploy,
                                compileAllBeans,
                                compileOnlyMode,
                                compiler,
                                autoKeyGenerator);
                    } catch (Throwable ex) {
                        logger.log(JeusMessage_EJB8._5134_LEVEL, JeusMessage_EJB8._5134, moduleId, ex);
                        // Step 3 fails before any container exists, so the teardown switch below
                        // does nothing for it.
                        failedStep = 3;
                        exception = new EJBServerException(JeusMessage_EJB8._5134, moduleId, ex);
                    }
                }

                // generate code classes & deploy beans
                if (exception == null) {

                    EjbEngineType desc = ejbEngine.getEjbEngineDescriptor();
                    InvokeHttpType invokeHttpType = null;
                    // Engine-wide HTTP invocation settings are copied onto each bean that has not
                    // set its own.
                    if (desc != null) {
                        invokeHttpType = desc.getInvokeHttp();
                    }

                    for (BeanInfo beanInfo : beanlist) {
                        String beanName = beanInfo.getBeanName();

                        try {
                            if (invokeHttpType != null && !beanInfo.isInvocationWithHttp()) {
                                beanInfo.setInvocationWithHttp(invokeHttpType.getUrl(), invokeHttpType.getHttpPort());
                            }

                            // Returns null in compile-only mode, which is why the result is stored
                            // only when containers are being created.
                            BeanContainer container = deployBean(moduleJndiDomain, beanInfo, fastDeploy,
                                    transactionInfo, mSchema, moduleHome, clientViewHome,
                                    loader, compileOnlyMode, securityDomainName, compiler);

                            // no container is created in compileOnlyMode, so nothing is stored then
                            if (!compileOnlyMode) {
                                containerList.put(beanName, container);
                            }
                        } catch (Throwable ex) {
                            // The first failing bean ends the loop. Containers already made are
                            // torn down below, because failedStep 4 selects the stop-and-destroy
                            // case.
                            failedBeans.add(new FailedBeanInfo(beanName, ex));
                            failedStep = 4;
                            exception = ex;
                            break;
                        }
                    }
                }

                if (exception == null) {
                    if (!compileOnlyMode && !moduleDeployer.isEmbeddableContainerMode()) {
                        String targetServer = moduleInfo.getDefinedPrimaryTarget();
                        moduleDeployer.setCurrentTargetedRuntime(targetServer);
                    }
                    // Marked before batchCompile, so a compile failure also tears down every
                    // container already created.
                    failedStep = 5;
                    if (compiler != null) {
                        // Generated sources are queued during deployBean and compiled here in one
                        // batch, after all beans have been processed.
                        compiler.batchCompile();
                    }
                    // Publishing the containers and registering with the engine come last, after
                    // everything that can fail.
                    beanContainerList = containerList;
                    ejbEngine.addDeployedModule(this);

                    status.set(ApplicationState.DISTRIBUTING);
                }
            } catch (Throwable t) {
                exception = t;
            }

            // Step numbers 4 and 5 mean containers may exist in containerList; they are stopped
            // and destroyed with the default graceful timeout before the error is rethrown. Other
            // steps leave the map empty.
            if (exception != null) {
                if (logger.isLoggable(JeusMessage_EJB8._5143_LEVEL)) {
                    logger.log(JeusMessage_EJB8._5143_LEVEL, JeusMessage_EJB8._5143, moduleId, exception);
                }

                status.set(ApplicationState.INSTALLED);

                switch (failedStep) {

                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        stopAndDestroyContainers(containerList);
                        break;

                    default:
                        break;
                }

                logger.log(JeusMessage_EJB8._5103_LEVEL, JeusMessage_EJB8._5103);

                // A JeusDeploymentException passes through unchanged; any other Throwable is
                // wrapped.
                if (exception instanceof JeusDeploymentException) {
                    throw (JeusDeploymentException) exception;
                } else {
                    throw new JeusDeploymentException(exception);
                }
            }

            if (compileOnlyMode) {
                logger.log(JeusMessage_EJB8._5202_LEVEL, JeusMessage_EJB8._5202, moduleId);
            } else {
                logger.log(JeusMessage_EJB8._5142_LEVEL, JeusMessage_EJB8._5142, moduleId);
            }

            logger.log(JeusMessage_EJB8._5103_LEVEL, JeusMessage_EJB8._5103);

        } finally {
            // Paired with addDeployingModule at the start; it runs on success, on failure and on
            // the early embedded return.
            if (!compileOnlyMode) {
                ejbEngine.removeDeployingModule(this);
            }
        }
    }

    /**
     * Boots the CDI container (Weld) of a module that is a bean archive (it has a
     * META-INF/beans.xml) and hands it to the containers of its beans, so that their instances
     * get their @Inject points filled. A module without beans.xml has no CDI container.
     */
    private void startCDI() {
        // Weld gets the module's class loader, which create() may already have replaced with an
        // ArchiveClassLoader wrapper.
        ClassLoader loader = ejbModuleDeployer.getClassLoader();
        java.net.URL beansXml = null;
        try {
            if (ejbModuleDeployer.getDeploymentRootArchive() != null
                    && ejbModuleDeployer.getDeploymentRootArchive().contains("META-INF/beans.xml")) {
                beansXml = new java.io.File(ejbModuleDeployer.getDeploymentRootArchive().getArchiveUri(),
                        "META-INF/beans.xml").toURI().toURL();
            }
        } catch (IOException e) {
            // An unreadable archive is treated as having no beans.xml, so the module simply runs
            // without CDI.
            logger.log(java.util.logging.Level.WARNING, "cannot read the beans.xml of " + moduleId, e);
        }
        if (beansXml == null) {
            return;
        }
        cdiContainer = new jeus.cdi.weld.JeusWeldContainer(moduleId, loader);
        List<EJBModuleDeployer> deployers = new ArrayList<EJBModuleDeployer>();
        deployers.add(ejbModuleDeployer);
        // Weld is given the module's class names, its single beans.xml URL and its bean list. It
        // must start before distribute() starts the containers, so that each container already
        // holds it.
        cdiContainer.start(moduleInfo.getModuleClassNames(), java.util.Collections.singletonList(beansXml),
                moduleInfo.getBeanList(), deployers);
        for (BeanContainer container : beanContainerList.values()) {
            // Only containers of the BaseBeanContainer kind take the CDI container; others are
            // left unchanged.
            if (container instanceof jeus.ejb.container3.BaseBeanContainer) {
                ((jeus.ejb.container3.BaseBeanContainer) container).setCDIContainer(cdiContainer);
            }
        }
    }

    /**
     * Makes the persistence units of the module's META-INF/persistence.xml, if it has one, and
     * gives them to the deployer, through which the module's references find them.
     */
    private void loadPersistenceUnits(EJBModuleDeployer deployer, ClassLoader loader) throws JeusDeploymentException {
        // Units already set on the deployer are reused, so a second call loads nothing new; a
        // module without a root archive has no persistence.xml to read.
        if (deployer.getPersistenceUnits() != null || deployer.getDeploymentRootArchive() == null) {
            return;
        }
        HashMap executionContextMap = new HashMap();
        executionContextMap.put("jeus.jndi.app.name", deployer.getApplicationName());
        executionContextMap.put("jeus.jndi.module.name", deployer.getModuleName());
        executionContextMap.put("jeus.container.execution-module", deployer);
        // The reader runs with the application and module names in the execution context, and the
        // pop in finally restores the stack on every path.
        ExecutionContext.push(executionContextMap);
        try {
            jeus.persistence.container.PersistenceUnits units =
                    jeus.persistence.container.PersistenceDescriptorReader.load(deployer.getDeploymentRootArchive(), loader);
            // A null result leaves the deployer's units unset, which later calls such as
            // destroyModule treat as no units.
            if (units != null) {
                deployer.setPersistenceUnits(units);
            }
        } catch (jeus.management.j2ee.DeploymentException e) {
            // Descriptor errors surface as JeusDeploymentException, which create() lets propagate.
            throw new JeusDeploymentException(e);
        } finally {
            ExecutionContext.pop();
        }
    }

    /**
     * The module's class loader as an ArchiveClassLoader, to which the engine adds the classes it
     * generates; a loader of another kind is wrapped once and becomes the module's loader.
     */
    private static ArchiveClassLoader toArchiveClassLoader(EJBModuleDeployer deployer) {
        // An existing ArchiveClassLoader is returned as is, so calling this twice never wraps
        // twice.
        ClassLoader cl = deployer.getClassLoader();
        if (cl instanceof ArchiveClassLoader)
            return (ArchiveClassLoader) cl;
        // The wrapper starts with no URLs and delegates to the original loader, or to this class's
        // loader when the deployer has none.
        ArchiveClassLoader wrapper = new ArchiveClassLoader(new java.net.URL[0],
                cl != null ? cl : EJB3Module.class.getClassLoader());
        // Storing the wrapper on the deployer makes it the module loader for everything after this
        // point.
        deployer.setClassLoader(wrapper);
        return wrapper;
    }

    private void validateModuleInfo(ModuleInfo moduleInfo) throws EJBDeploymentException {
        // check if ModuleInfo is created correctly
        if (moduleInfo.getBeanList().isEmpty()) {
            // A module with no beans has nothing to deploy and is rejected.
            throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB11._8102,
                    new Object[]{moduleInfo.getModuleId()}));
        }

        // check if InterceptorInfo is created correctly
        if (logger.isLoggable(JeusMessage_EJB11._8101_LEVEL)) {
            for (InterceptorInfo interceptor : moduleInfo.getInterceptorInfos()) {
                if (!interceptor.isBound()) {
                    String name = interceptor.getInterceptorClass().getName();
                    logger.log(JeusMessage_EJB11._8101_LEVEL, JeusMessage_EJB11._8101, name);
                }
            }
        }
    }

    /**
     * Adds EJB Security policy to the Application Policy.
     */
    private void makeSecurityPolicy(Policy appPolicy) throws EJBServerException {
        try {
            logger.log(JeusMessage_EJB8._5123_LEVEL, JeusMessage_EJB8._5123);

            // The module's own EJB policy is built from ModuleInfo, stored on the deployer, and
            // merged into the application policy under the module's security domain and the
            // application index.
            Policy ejbPolicy = EJBSecurity.getEJBPolicyFromModuleInfo(moduleInfo);
            ejbModuleDeployer.setAppPolicy(ejbPolicy);
            EJBSecurity.addEJBPolicyToApp(ejbPolicy, appPolicy, moduleInfo.getSecurityDomain(),
                    String.valueOf(ejbModuleDeployer.getApplicationIndex()));

            logger.log(JeusMessage_EJB8._5124_LEVEL, JeusMessage_EJB8._5124);
        } catch (Throwable th) {
            // Any failure, including unchecked errors, becomes an EJBServerException, which
            // create() turns into a failed deployment.
            throw new EJBServerException(JeusMessageBundles.getMessage(JeusMessage_EJB8._5125), th);
        }
    }

    /**
     * Turns each container-transaction element into per-bean method keys mapped to a BeanPair
     * transaction code. For example, Required on method getName(java.lang.String) of bean Emp
     * through Remote gives transactionInfo["Emp"]["getName(java.lang.String)R"] = TX_REQUIRED.
     */
    private void makeTransactionInfoForEntity(Map<String, HashMap<String, Integer>> transactionInfo) {
        List<ContainerTransactionType> containerTransactions = moduleInfo.getContainerTransaction();
        if (containerTransactions != null) {
            if (logger.isLoggable(JeusMessage_EJB8._5126_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5126_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5126);
            }
            for (ContainerTransactionType containerTransactionType : containerTransactions) {
                TransAttributeType attrType = containerTransactionType.getTransAttribute();
                // Attribute strings are compared case-sensitively; a value matching none of the
                // six names keeps TX_NOT_SUPPORTED.
                int type = BeanPair.TX_NOT_SUPPORTED;
                String transAttr = attrType.getValue();
                if (transAttr.equals("NotSupported")) {
                    type = BeanPair.TX_NOT_SUPPORTED;
                } else if (transAttr.equals("Supports")) {
                    type = BeanPair.TX_SUPPORTS;
                } else if (transAttr.equals("Required")) {
                    type = BeanPair.TX_REQUIRED;
                } else if (transAttr.equals("RequiresNew")) {
                    type = BeanPair.TX_REQUIRES_NEW;
                } else if (transAttr.equals("Mandatory")) {
                    type = BeanPair.TX_MANDATORY;
                } else if (transAttr.equals("Never")) {
                    type = BeanPair.TX_NEVER;
                }

                List<MethodType> methods = containerTransactionType.getMethod();

                for (MethodType methodType : methods) {
                    String ejbName = methodType.getEjbName().getValue();
                    // The inner map for a bean is made on first use. When two elements name the
                    // same method key, the later one wins.
                    HashMap<String, Integer> list = transactionInfo.get(ejbName);
                    if (list == null) {
                        list = new HashMap<String, Integer>();
                        transactionInfo.put(ejbName, list);
                    }

                    String methodFullName = getMethodFullName(methodType);

                    if (logger.isLoggable(JeusMessage_EJB8._5127_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5127_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5127,
                                new Object[]{methodFullName, ejbName, TransactionInfo.state[type]});
                    }
                    list.put(methodFullName, type);
                }
            }
        }
        if (logger.isLoggable(JeusMessage_EJB8._5128_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5128_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5128);
        }
    }

    private void processWebserviceServiceRefs(List<BeanInfo> beanlist, JeusEjbDdType ejbDD, FileArchive clientViewHome,
                                              boolean fastDeploy, boolean keepGenerated)
            throws EJBDescriptorValidationException, IOException, JAXBException, JeusDeploymentException {
        // EJB 3.0 and later modules skip service reference processing entirely.
        if (moduleInfo.getEjbVersion() >= 3.0) {
            return;
        }
        for (BeanInfo bp : beanlist) {
            if (bp.getServiceRefs() == null) {
                continue;
            }

            // The provider is looked up once per bean that has service references; with no
            // provider installed, nothing is processed.
            EWSProvider provider = EWSProvider.getProvider();
            if (provider != null) {
                provider.processServiceRefs(ejbModuleDeployer, fastDeploy, keepGenerated,
                        ejbDD, (jeus.xml.binding.j2ee.EjbJar) moduleInfo.getStandardDD(), bp, clientViewHome);
            }
        }
    }

    private void processWebserviceEndpoint(boolean fastDeploy, boolean keepGenerated) throws JeusDeploymentException {

        // 	EJB3.0 do not process endpoint class
        if (moduleInfo.getEjbVersion() >= 3.0) {
            return;
        }

        EWSProvider provider = EWSProvider.getProvider();
        if (provider != null) {
            provider.preDeploy(ejbModuleDeployer, moduleInfo, fastDeploy, keepGenerated);
        }
    }

    private void checkPrimaryKeyClass(List<BeanInfo> beanlist, ArchiveClassLoader loader, FileArchive moduleHome,
                                      FileArchive clientViewHome, boolean fastDeploy, JavaCompilerInvoker compiler)
            throws EJBSQLGeneratorException {
        // Only entity beans have primary key classes. Any failure for one bean, checked or not, is
        // rewrapped with this module's id and stops the scan.
        for (BeanInfo desc : beanlist) {
            try {
                if (desc instanceof EntityBeanInfo) {
                    EntityBeanPair beanInfo = ((EntityBeanInfo) desc).getBeanPair();
                    checkPrimaryKeyClass(beanInfo, loader);
                }
            } catch (Throwable t) {
                throw new EJBSQLGeneratorException(JeusMessage_EJB8._5131, moduleId, t);
            }
        }
        if (logger.isLoggable(JeusMessage_EJB8._5132_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5132_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5132);
        }
    }

    private void checkPrimaryKeyClass(EntityBeanPair beanPair, ArchiveClassLoader loader)
            throws EJBSQLGeneratorException {
        String pkeyClassName = beanPair.getPkeyClassName();
        // Beans with no primary key class name are skipped.
        if (pkeyClassName != null) {
            try {
                Class pkeyClass = loader.loadClass(pkeyClassName);

                // getDeclaredMethod finds only methods the class itself declares, so a key class
                // that inherits hashCode or equals from a superclass is rejected.
                try {
                    // the primary key class has to declare hashCode() and equals(Object)
                    pkeyClass.getDeclaredMethod("hashCode");
                    pkeyClass.getDeclaredMethod("equals", Object.class);
                } catch (NoSuchMethodException e) {
                    throw new EJBSQLGeneratorException(
                            JeusMessageBundles.getMessage(JeusMessage_EJB8._5145, new Object[]{pkeyClassName}));
                }
            } catch (ClassNotFoundException ex) {
                // A key class the module loader cannot find is reported with its name.
                throw new EJBSQLGeneratorException(JeusMessage_EJB8._5146, pkeyClassName, ex);
            }
        }
    }

    public void stop(long gracefulTimeMillis) throws EJBServerException {
        logger.log(JeusMessage_EJB8._5156_LEVEL, JeusMessage_EJB8._5156, moduleId);

        // Holding the lock on status serializes concurrent stop requests. The container stop for
        // the normal case runs after the lock is released, so other threads are not blocked for
        // the grace period.
        synchronized (status) {
            ApplicationState st = status.get();

            // Already stopping or never deployed: nothing to stop.
            if (st == ApplicationState.UNDISTRIBUTING || st == ApplicationState.INSTALLED) {
                return;
            }

            // A module still DISTRIBUTING is stopped only when its deployer is back in INSTALLED;
            // otherwise the call returns and leaves the module as it is.
            if (st == ApplicationState.DISTRIBUTING) {
                if (ApplicationState.INSTALLED == ejbModuleDeployer.getState()) { // 진정한 stop 인 경우
                    status.set(ApplicationState.UNDISTRIBUTING);
                    stopContainers(beanContainerList, gracefulTimeMillis);
                }
                return;
            }

            // !JeusProperties.CTS_ENABLED : CTS 테스트중이면 destroy 를 막지 않기 위해
            boolean destroyable = (st == ApplicationState.RUNNING || st == ApplicationState.DISTRIBUTED);

            if (!JeusProperties.CTS_ENABLED && !destroyable) {
                throw new EJBServerException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8001,
                        new Object[]{moduleId, status.get()}));
            }

            status.set(ApplicationState.UNDISTRIBUTING);
        }

        stopContainers(beanContainerList, gracefulTimeMillis);
    }

    /**
     * destroyContainers empties beanContainerList, so after this call the module reports no beans.
     * The engine forgets the module and status returns to INSTALLED whatever state it was in.
     */
    public void destroy(long gracefulTimeMillis) throws EJBServerException {

        destroyContainers(beanContainerList, gracefulTimeMillis);
        destroyModule();
        ejbEngine.removeDeployedModule(this);

        status.set(ApplicationState.INSTALLED);

        logger.log(JeusMessage_EJB8._5158_LEVEL, JeusMessage_EJB8._5158, moduleId);
    }

    public Map<String, BeanContainer> getBeanContainerList() {
        return beanContainerList;
    }

    public List<SingletonSessionContainer> getSingletonContainerList() {
        // A new list on each call, in deployment order, holding only the singleton session
        // containers.
        List<SingletonSessionContainer> allSingletonContainers = new ArrayList<SingletonSessionContainer>();

        for (String beanName : beanContainerList.keySet()) {
            BeanContainer container = beanContainerList.get(beanName);
            if (container instanceof SingletonSessionContainer) {
                allSingletonContainers.add((SingletonSessionContainer) container);
            }
        }
        return allSingletonContainers;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public void distribute() throws JeusDeploymentException {
        // distribute runs only after a successful create(), which leaves status at DISTRIBUTING.
        ApplicationState st = status.get();

        if (st != ApplicationState.DISTRIBUTING) {
            throw new JeusDeploymentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8002, moduleId));
        }

        // Boots CDI and the cluster timer listener before any container starts, so each container
        // starts with its CDI container set.
        prepareModule();

        for (BeanContainer container : beanContainerList.values()) {
            try {
                // When one container fails to start, every container in the module is stopped with
                // the default graceful timeout, including any not yet started, and status goes
                // back to INSTALLED.
                container.start();
            } catch (Throwable e) {
                stopContainers(beanContainerList, JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);
                status.set(ApplicationState.INSTALLED);
                if (e instanceof JeusDeploymentException) {
                    throw (JeusDeploymentException) e;
                }
                throw new JeusDeploymentException(e.getMessage(), e);
            } finally {
                // Runs after each start attempt, successful or not, so CORBA thread locals set
                // during a container start do not stay on this thread.
                cleanUpCORBAThreadLocals();
            }
        }

        EWSProvider provider = EWSProvider.getProvider();
        if (provider != null) {
            try {
                // The web service provider sees all containers only after every one has started;
                // its failure also puts status back to INSTALLED.
                provider.postDeploy(ejbModuleDeployer, beanContainerList.values());
            } catch (Exception e) {
                status.set(ApplicationState.INSTALLED);
                throw new JeusDeploymentException("Distributing the web service endpoint failed.", e);
            }
        }
    }

    private void cleanUpCORBAThreadLocals() {
        // Clear the Current ClassLoader thread local.
        clearThreadLocal("com.sun.corba.ee.impl.orbutil.codegen.CurrentClassLoader", "current");
        clearThreadLocal("com.sun.corba.ee.spi.orbutil.codegen.Wrapper", "tl");
        clearThreadLocal("com.sun.corba.ee.spi.orbutil.codegen.Type", "classMap");
        clearThreadLocal("com.sun.corba.ee.spi.orbutil.codegen.Type", "classNameMap");
    }

    @SuppressWarnings("unchecked")
    private void clearThreadLocal(String className, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className);
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The field is static, so get(null) reads it without an instance.
            ThreadLocal<ClassLoader> threadLocal = (ThreadLocal<ClassLoader>) field.get(null);
            // Any failure, such as the CORBA classes not being on the classpath, is ignored, since
            // clearing is best effort.
            threadLocal.remove();
        } catch (Throwable t) {
            //ignore
        }
    }

    public void postDistribute() throws Exception {
        try {
            for (BeanContainer container : beanContainerList.values()) {
                // Singleton containers are gathered only while the initializer has not run yet, so
                // a second postDistribute does not add them again.
                if (isSingletonInitialized() == false) {
                    if (container instanceof SingletonSessionContainer) {
                        singletonInitializer.addSingletonContainer((SingletonSessionContainer) container);
                    }
                }
            }

            // Every container is post-started before singleton startup, so singleton startup code
            // can rely on the other beans having been post-started.
            for (BeanContainer container : beanContainerList.values()) {
                container.postStart();
            }

            if (isSingletonInitialized() == false) {
                singletonInitializer.startup(moduleId);
            }
        } catch (Exception e) {
            // Any failure returns the module to INSTALLED and propagates to the caller.
            status.set(ApplicationState.INSTALLED);

            throw e;
        }

        // DISTRIBUTED is the state start() requires before it resumes the containers.
        status.set(ApplicationState.DISTRIBUTED);
    }

    protected void prepareModule() {
        startCDI();
        // The timer listener is registered only when both the application and this server are
        // clustered; destroyModule deregisters it under the same checks.
        if (moduleInfo.getEjbModuleDeployer().isClusteredApplication()) {

            JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getServerDescriptor();
            if (serverDes.isClustered()) {
                JeusGMS jeusGMS = JEUSGroupManagementService.getJeusClusterGMS();
                clusterWideTimerMessageListener = new ClusterWideTimerMessageListener(moduleId);
                jeusGMS.registerListener(clusterWideTimerMessageListener);
            }
        }
    }

    protected void destroyModule() {
        // Order of release: CDI container, then persistence units, then the module's JNDI env
        // context, then the cluster listener.
        if (cdiContainer != null) {
            cdiContainer.shutdown();
            cdiContainer = null;
        }
        // Units are closed and then unset, so a second destroyModule does not close them again.
        if (ejbModuleDeployer.getPersistenceUnits() != null) {
            ejbModuleDeployer.getPersistenceUnits().close();
            ejbModuleDeployer.setPersistenceUnits(null);
        }
        HashMap executionContextMap = new HashMap();
        executionContextMap.put("jeus.jndi.app.name", ejbModuleDeployer.getApplicationName());
        executionContextMap.put("jeus.jndi.module.name", ejbModuleDeployer.getModuleName());
        executionContextMap.put("jeus.jndi.app.index", ejbModuleDeployer.getApplicationIndex());

        executionContextMap.put("jeus.container.execution-module", ejbModuleDeployer);

        if (ejbModuleDeployer.isBelongToEAR()) {
            executionContextMap.put("jeus.jndi.ear", true); //FILTER 시 해당  모듈이 EAR 내부 모듈임을 전파
        }

        // The java:module/env context is removed under an execution context naming this
        // application and module. A failure is only logged, so destroy() still goes on to remove
        // the module from the engine.
        ExecutionContext.push(executionContextMap);

        try {
            Hashtable env = new Hashtable();
            BindingLogicalNamespace.destroySubcontext("java:module/env", env);
            logger.log(JeusMessage_EJB8._5169_LEVEL, JeusMessage_EJB8._5169);
        } catch (Throwable ex) {
            logger.log(JeusMessage_EJB8._5170_LEVEL, JeusMessage_EJB8._5170, ex);
        } finally {
            ExecutionContext.pop();
        }

        if (moduleInfo.getEjbModuleDeployer().isClusteredApplication()) {
            JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();
            if (serverDes.isClustered()) {
                JeusGMS jeusGMS = JEUSGroupManagementService.getJeusClusterGMS();
                // The GMS may be absent at shutdown, in which case deregistration is skipped.
                if (jeusGMS != null) {
                    jeusGMS.deregisterListener(clusterWideTimerMessageListener);
                }
            }
        }
    }

    public void start() {

        // Only a DISTRIBUTED module starts, and only the caller that wins the compareAndSet
        // resumes the containers; other callers return at once.
        if (!status.compareAndSet(ApplicationState.DISTRIBUTED, ApplicationState.STARTING)) {
            return;
        }

        for (BeanContainer beanContainer : beanContainerList.values()) {
            beanContainer.resume();
        }

        // STARTING covers the resume loop, and RUNNING is set only after every container has been
        // resumed.
        status.set(ApplicationState.RUNNING);
        logger.log(JeusMessage_EJB7._4952_LEVEL, JeusMessage_EJB7._4952, moduleId);
    }

    public void stop() {

        // Mirrors start(): only a RUNNING module is suspended, by a single caller, passing through
        // STOPPING and back to DISTRIBUTED.
        if (!status.compareAndSet(ApplicationState.RUNNING, ApplicationState.STOPPING)) {
            return;
        }

        for (BeanContainer beanContainer : beanContainerList.values()) {
            beanContainer.suspend();
        }

        status.set(ApplicationState.DISTRIBUTED);
        logger.log(JeusMessage_EJB7._4953_LEVEL, JeusMessage_EJB7._4953, moduleId);
    }

    /**
     * Synchronized on the module itself, not on status, so passivation runs alongside state
     * changes made through status.
     */
    public synchronized void passivate(long timeStamp) {
        if (status.get() != ApplicationState.RUNNING) {
            return;
        }

        for (BeanContainer container : beanContainerList.values()) {
            // Containers that are not running are skipped. A failure in one container is logged
            // and the others are still passivated.
            if (container.isRunning()) {
                try {
                    container.passivate(timeStamp);
                } catch (Throwable th) {
                    logger.log(JeusMessage_EJB7._4954_LEVEL, JeusMessage_EJB7._4954, moduleId, container.getBeanName(), th);
                }
            }
        }
    }

    public EJBModuleDeployer getEJBModuleDeployer() {
        return ejbModuleDeployer;
    }

    public String getModuleId() {
        return moduleId;
    }

    private BeanContainer deployBean(String moduleDomain, BeanInfo beanInfo, boolean fastDeploy,
                                     Map<String, HashMap<String, Integer>> transactionInfo, ModuleSchema mSchema,
                                     FileArchive moduleHome, FileArchive tempHome, ArchiveClassLoader loader,
                                     boolean isOnlyGenerating, String securityDomain, JavaCompilerInvoker compiler)
            throws JeusDeploymentException {

        String beanName = beanInfo.getBeanName();
        try {
            BeanContainer container = null;

            HashMap<String, Integer> beanTransactionInfo = transactionInfo.get(beanName);

            // Generates code for the bean according to its type. Message-driven beans need no
            // generated code, and any other type is rejected.
            switch (beanInfo.getEJBType()) {
                case SESSION: {
                    SessionBeanInfo sessionInfo = (SessionBeanInfo) beanInfo;
                    EJBCodeBuilder generator = new EJBCodeBuilder(tempHome, loader, compiler);
                    generator.generateSessionCodes(sessionInfo, fastDeploy);
                }
                break;

                case MESSAGE_DRIVEN:
                    break;

                case ENTITY: {
                    BeanPair beanPair = ((EntityBeanInfo) beanInfo).getBeanPair();

                    EJBSourceGenerator generator;
                    // CMP entity generators come from the module schema built in create(), chosen
                    // by CMP version 2 or 1 and looked up by bean name; BMP entities get a new
                    // generator.
                    if (beanPair instanceof CMEntityBeanPair) {
                        CMEntityBeanPair cmBeanPair = (CMEntityBeanPair) beanPair;
                        if (cmBeanPair.getCMPVersion() == 2) {
                            generator = ((BeanSchema) mSchema.entitiesCMP2.get(beanInfo.getBeanName())).sourceGen;
                        } else {
                            generator = ((BeanSchema) mSchema.entitiesCMP1.get(beanInfo.getBeanName())).sourceGen;
                        }
                    } else {
                        generator = new EJBSourceGenerator(moduleHome, tempHome, moduleId, loader, compiler);
                    }

                    // The bean's transaction map, which may be null when no container-transaction
                    // names this bean, goes into the generated code.
                    generator.generateCode(moduleDomain, beanPair, fastDeploy, beanTransactionInfo);
                }
                break;

                default:
                    throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB8._5050,
                            new Object[]{moduleId, beanInfo.getBeanName(), beanInfo.getEJBType()}));
            }

            // In compile-only mode no container is created and null is returned.
            if (!isOnlyGenerating) {
                // The container gets the module loader, the security domain and the same per-bean
                // transaction map used for code generation.
                container = BeanContainerFactory.createBeanContainer(beanInfo, loader, securityDomain, beanTransactionInfo);
                logger.log(JeusMessage_EJB8._5187_LEVEL, JeusMessage_EJB8._5187, moduleId, beanName);
            }

            return container;
        } catch (JeusDeploymentException ex) {
            // Deployment exceptions pass through unchanged; anything else is wrapped with the
            // module id and bean name.
            throw ex;
        } catch (Throwable ex) {
            throw new EJBDeploymentException(ex, moduleId, beanName);
        }
    }

    private void stopAndDestroyContainers(Map<String, BeanContainer> containerList) {
        // Used on failed deployment: containers are stopped and then destroyed, each phase with
        // its own default timeout.
        stopContainers(containerList, JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);
        destroyContainers(containerList, JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);
    }

    private void stopContainers(Map<String, BeanContainer> containerList, long gracefulTimeMillis) {
        // One LeftTime is made from the grace period and consulted before each container call, so
        // every container in this method receives the value leftTime.check() returns at that
        // moment.
        LeftTime leftTime = new LeftTime(gracefulTimeMillis);

        // All containers are first checked for outstanding requests, and only afterwards stopped,
        // in a second pass.
        for (String beanName : containerList.keySet()) {
            BeanContainer container = containerList.get(beanName);
            container.checkRequestCount(leftTime.check());
        }

        for (String beanName : containerList.keySet()) {
            BeanContainer container = containerList.get(beanName);
            if (container != null) {
                try {
                    container.stop(leftTime.check());
                } catch (Throwable ex) {
                    // A failing container is reported and the loop continues, so one broken
                    // container does not keep the rest running.
                    ex.printStackTrace();
                }
            }
        }
    }

    private void destroyContainers(Map<String, BeanContainer> containerList, long gracefulTimeMillis) {
        LeftTime leftTime = new LeftTime(gracefulTimeMillis);

        // Singletons are shut down through the initializer before any container is destroyed.
        singletonInitializer.shutdown(containerList, leftTime);

        for (String beanName : containerList.keySet()) {
            BeanContainer container = containerList.get(beanName);
            if (container != null) {
                try {
                    container.destroy(leftTime.check());

                    logger.log(JeusMessage_EJB8._5191_LEVEL, JeusMessage_EJB8._5191, container.getEJBId());
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }

        EJBModuleDeployer ejbModuleDeployer = moduleInfo.getEjbModuleDeployer();
        // Managed beans bound in create() are unbound under the same execution context keys,
        // except in embedded mode, where create() did not bind them.
        if (!ejbModuleDeployer.getJ2EEDeployedObject().isEmbedded()) {
            HashMap executionContextMap = new HashMap();
            executionContextMap.put("jeus.jndi.app.name", ejbModuleDeployer.getApplicationName());
            executionContextMap.put("jeus.jndi.module.name", ejbModuleDeployer.getModuleName());
            executionContextMap.put("jeus.logger", logger);
            executionContextMap.put("jeus.jndi.app.index", ejbModuleDeployer.getApplicationIndex());

            executionContextMap.put("jeus.container.execution-module", ejbModuleDeployer);
            if (ejbModuleDeployer.isBelongToEAR()) {
                executionContextMap.put("jeus.jndi.ear", true); //FILTER 시 해당  모듈이 EAR 내부 모듈임을 전파
            }

            ExecutionContext.push(executionContextMap);
            try {
                moduleInfo.getEjbModuleDeployer().unbindManagedBean();
            } finally {
                ExecutionContext.pop();
            }
        }
        // Emptying the map means a later destroy or stop finds no containers to act on again.
        containerList.clear();
    }

    public void waitUntilEjbRequestDone(long remainedTimeout) {
        // Each container waits with leftTime.leftTime() and then check() is called, so the
        // containers share the one timeout given.
        LeftTime leftTime = new LeftTime(remainedTimeout);

        for (String beanName : beanContainerList.keySet()) {
            BeanContainer container = beanContainerList.get(beanName);
            if (container != null) {
                container.waitUntilEjbRequestDone(leftTime.leftTime());
                leftTime.check();
            }
        }
    }

    /**
     * Builds the method key used in the transaction maps. "*" is returned unchanged without an
     * interface suffix. A missing params element or an empty one both give "()". For example, find
     * with int and java.lang.String through LocalHome gives "find(int,java.lang.String)LH".
     */
    private String getMethodFullName(MethodType method) {
        String methodFullName = method.getMethodName().getValue();
        if (methodFullName.equals("*")) {
            return methodFullName;
        }

        MethodParamsType params = method.getMethodParams();
        if (params != null) {
            List methodParams = params.getMethodParam();
            methodFullName = methodFullName + "(";
            if (methodParams.size() > 0) {
                methodFullName = methodFullName + ((JavaTypeType) methodParams.get(0)).getValue();
                for (int i = 1; i < methodParams.size(); i++) {
                    methodFullName = methodFullName + "," + ((JavaTypeType) methodParams.get(i)).getValue();
                }
            }
            methodFullName = methodFullName + ")";
        } else {
            methodFullName = methodFullName + "()";
        }

        // The interface name is matched ignoring case and mapped to a short suffix; an
        // unrecognised interface adds no suffix.
        MethodIntfType intf = method.getMethodIntf();
        if (intf != null) {
            String interfaceType = intf.getValue();
            if (interfaceType.equalsIgnoreCase("Home")) {
                methodFullName = methodFullName + "RH";
            } else if (interfaceType.equalsIgnoreCase("Remote")) {
                methodFullName = methodFullName + "R";
            } else if (interfaceType.equalsIgnoreCase("LocalHome")) {
                methodFullName = methodFullName + "LH";
            } else if (interfaceType.equalsIgnoreCase("Local")) {
                methodFullName = methodFullName + "L";
            } else if (interfaceType.equalsIgnoreCase("ServiceEndpoint")) {
                methodFullName = methodFullName + "S";
            }
        }

        logger.log(JeusMessage_EJB8._5149_LEVEL, JeusMessage_EJB8._5149, new Object[]{methodFullName, methodFullName});
        return methodFullName;
    }

    public boolean isSingletonInitialized() {
        // Becomes true once the initializer has run, which makes postDistribute skip singleton
        // collection and startup.
        return singletonInitializer.isInitialized();
    }

    public void setSingletonInitializer(SingletonInitializer singletonInitializer) {
        this.singletonInitializer = singletonInitializer;
    }

    public boolean containsBeans() {
        // False before a successful create() and after destroy(), since the map is empty at both
        // points.
        return !beanContainerList.isEmpty();
    }
}

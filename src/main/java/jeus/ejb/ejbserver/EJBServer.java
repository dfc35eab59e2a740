/*
 * Runs one EJB engine: it reads the engine descriptor, starts a watchdog and a periodic timer, and
 * deploys, suspends, resumes, reports on and undeploys EJB modules. Modules are kept by name in a
 * static table that every instance shares. start sets engineName, constructs the server, creates
 * the engine MBean and timer container, and starts the EJB 3 engine; down stops these again.
 * deploy goes through fixed stages: web-service client stubs, endpoint generation, security
 * policy, the transaction-attribute map, primary-key checks, schema generation, per-bean container
 * creation, then compile and registration. If a stage fails, any containers already built are
 * undeployed. Each timer tick passivates the beans of every registered module until DOWN is set.
 */
package jeus.ejb.ejbserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.FileArchive;
import jeus.descriptor.ejb.TransactionInfo;
import jeus.ejb.ejbserver.ejbsourcegenerator.EJBPkeyGenerator;
import jeus.ejb.ejbserver.ejbsourcegenerator.EJBSourceGenerator;
import jeus.ejb.container.BMEntityContainer;
import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.Container;
import jeus.ejb.container.MessageDrivenContainer;
import jeus.ejb.container.StatefulSessionContainer;
import jeus.ejb.container.StatelessSessionContainer;
import jeus.ejb.container.TimerContainer;
import jeus.ejb.ejbserver.containerinfo.BMEntityContainerInfo;
import jeus.ejb.ejbserver.containerinfo.CMEntityContainerInfo;
import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.ejb.ejbserver.containerinfo.EJBInfo;
import jeus.ejb.ejbserver.containerinfo.EJBModuleInfo;
import jeus.ejb.ejbserver.containerinfo.MessageDrivenContainerInfo;
import jeus.ejb.ejbserver.containerinfo.StatefulSessionContainerInfo;
import jeus.ejb.ejbserver.containerinfo.StatelessSessionContainerInfo;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;
import jeus.ejb.util.EJBCompiler;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.ejb.EJBEngineMo;
import jeus.security.base.Policy;
import jeus.security.container.ejb.EJBSecurity;
import jeus.security.util.LoginUtil;
import jeus.server.ConfigFile;
import jeus.server.JeusServer;
import jeus.server.enginecontainer.EngineContainer;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.service.descriptor.EJBMainDescriptorFile;
import jeus.util.EmailSender;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusException;
import jeus.util.JeusPort;
import jeus.util.JeusRootClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.Runner;
import jeus.util.SimpleTimer;
import jeus.util.TimerEnabled;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.webservices.deploy.client.EJBContainerWSStubGenerator;
import jeus.webservices.deploy.service.ServiceClientDDInitializer;
import jeus.webservices.deploy.service.ServiceGenContext;
import jeus.webservices.deploy.service.ServiceGenerator;
import jeus.webservices.server.EjbEndpointRegistry;
import jeus.webservices.server.EjbEndpointTie;
import jeus.xml.binding.ejbHelper.BMEntityBeanPair;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.ejbHelper.EntityBeanPair;
import jeus.xml.binding.ejbHelper.MessageDrivenBeanPair;
import jeus.xml.binding.ejbHelper.ModulePair;
import jeus.xml.binding.ejbHelper.StatefulSessionBeanPair;
import jeus.xml.binding.ejbHelper.StatelessSessionBeanPair;
import jeus.xml.binding.j2ee.ContainerTransactionType;
import jeus.xml.binding.j2ee.EjbJar;
import jeus.xml.binding.j2ee.JavaTypeType;
import jeus.xml.binding.j2ee.MethodIntfType;
import jeus.xml.binding.j2ee.MethodParamsType;
import jeus.xml.binding.j2ee.MethodType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.TransAttributeType;
import jeus.xml.binding.jeusDD.ActiveManagementType;
import jeus.xml.binding.jeusDD.EjbEngine;
import jeus.xml.binding.jeusDD.InvokeHttpType;
import jeus.xml.binding.jeusDD.JeusEjbDd;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.jeusDD.SmtpSenderType;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * Implements TimerEnabled so that the SimpleTimer built in the argument constructor calls
 * TimerTimeout on this instance once every resolution period. Most state is static, so all
 * instances share modules, timer, loggers and the active manager, and server names the instance
 * built last.
 */
public final class EJBServer implements TimerEnabled {
    private static final String fs = File.separator;

    /**
     * Timer period read from the engine descriptor in initEnvironment. It stays 0 when engineName
     * is null at that point. The same value is given to both the ActiveManager and the
     * SimpleTimer.
     */
    private long resolution;
    // module name -> module
    private static final Hashtable modules = new Hashtable();

    // To get total/free memory
    private Runtime runtime;
    /**
     * Static so that down can stop it without an instance; only the argument constructor assigns
     * it.
     */
    private static SimpleTimer timer;

    public static String engineName;
    /**
     * Names of modules whose deploy is still running. Together with modules, it refuses a second
     * deploy of the same name while the first is still going. Checks and additions happen under
     * the modules lock, and both exits of deploy remove the name.
     */
    private Vector deploying = new Vector();
    /**
     * Engine descriptor. It stays null when engineName was null during initEnvironment, which is
     * why deploy checks it before reading invoke-http settings. The argument constructor and
     * initTimerContainer read it directly, so they need engineName set before construction.
     */
    private EjbEngine desc = null;
    public static EJBRootClassLoader rootClassLoader = null;

    /**
     * Created and started by the argument constructor from the active-management settings; down
     * closes it when it is non-null.
     */
    public static ActiveManager activeManager;

    /**
     * Copied from the descriptor's enable-user-notify flag by the argument constructor; stays
     * false otherwise.
     */
    public static boolean isUserLogging = false;
    /**
     * Built once, when the class loads, from JEUS_HOME and the engine container's name. The server
     * and client directories below are subdirectories of it.
     */
    public static String tmpDirRoot =  JeusBootstrapProperties.JEUS_HOME + fs + "workspace" + fs +
            EngineContainer.containerName;
    public static String tmpServerJarDir = tmpDirRoot + fs + "ejbserver";
    public static String tmpClientJarDir = tmpDirRoot + fs + "ejbclient";
    public static EmailSender emailSender = null;
    // true if down is called
    public static boolean DOWN = false;
    // container for EJB timers
    private static TimerContainer timerContainer;

    /**
     * Set by both constructors and again by start, so it refers to whichever instance was
     * constructed most recently.
     */
    public static EJBServer server;

    /**
     * MBean of this EJB engine
     */
    public static J2EEManagedObject engineMo;

    /**
     * Assigned in initEnvironment, so every logging method needs a constructor to have run first.
     * getContainer, for instance, logs when a module is not found.
     */
    private static JeusLogger logger;

    /**
     * Assigned only in start. down flushes and closes it, and getLogger hands it out.
     */
    private static JeusLogger ejbLogger;

    /**
     * Holds the current thread's EJBCompiler during a non-fast deploy, so code called from deploy
     * on that thread can reach it. deploy clears the slot in its finally block.
     */
    public static ThreadLocal ejbCompiler = new ThreadLocal();
    // constructor that only initializes the environment
    public EJBServer() {
        // Assigned before initEnvironment, so server is set even when initialization fails. An
        // EJBServerException from it is only logged here, so this constructor does not report a
        // missing home or a bad descriptor to its caller.
        server = this;
        try {
            initEnvironment();
        } catch (EJBServerException e) {
            if (logger.isLoggable(JeusMessage_EJB11._7183_LEVEL)) {
                logger.log(JeusMessage_EJB11._7183_LEVEL, JeusMessage_EJB11._7183, e);
            }
        }
    }
    
    /**
     * Constructs this instance.
     *
     * @throws JeusException if an error occurs
     */
    public EJBServer(String[] args) throws EJBServerException, JeusException {
        // initialize 'DOWN' to false.
        DOWN = false;
        
        // Must run first: it sets logger, desc and resolution, which every later step reads. desc
        // is non-null only if engineName was set before construction, as start does.
        initEnvironment();
        ActiveManagementType activeManagementType = desc.getActiveManagement();
        // The email-notify settings go to the watchdog as they are, together with its thread and
        // idle limits and the timer resolution.
        SmtpSenderType emailDesc = activeManagementType.getEmailNotify(); 
        // create active manager
        try {
            // Any failure while creating or starting the watchdog is logged and rethrown as
            // EJBServerException, so construction stops before the timer exists.
            activeManager = new ActiveManager(this,
                    activeManagementType.getMaxBlockedThread(),
                    activeManagementType.getMaxIdleTime(),
                    resolution, emailDesc);
            activeManager.start();
            if (logger.isLoggable(JeusMessage_EJB8._5054_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5054_LEVEL, "EJBServer", "<init>", JeusMessage_EJB8._5054);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_EJB8._5055_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5055_LEVEL, "EJBServer", "<init>", JeusMessage_EJB8._5055, t);
            }
            throw new EJBServerException(JeusMessage_EJB8._5055, t);
        }

        
        isUserLogging = desc.isEnableUserNotify();

        // global runtime object that allows the application to interface with the environment (total mem free mem)
        runtime = Runtime.getRuntime();

        try {
            // The timer calls TimerTimeout on this instance every resolution period. It is created
            // and started after the active manager, so a watchdog failure means no passivation
            // timer is ever started.
            timer = new SimpleTimer(resolution, this);
            timer.start();
            if (logger.isLoggable(JeusMessage_EJB8._5060_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5060_LEVEL, "EJBServer", "<init>", JeusMessage_EJB8._5060);
            }
        } catch(Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB8._5061_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5061_LEVEL, "EJBServer", "<init>", JeusMessage_EJB8._5061, ex);
            }
            throw new EJBServerException(JeusMessage_EJB8._5061, ex);
        }
    }

    //---------------------------------------------------------------
    // private methods
    //---------------------------------------------------------------

    /**
     * Initializes EJB Server environment.
     * <li> initializes log environment.
     * <li> reads the engine configuration.
     * <li> sets necessary system properties.
     */
    private void initEnvironment() throws EJBServerException {

        // A logger failure becomes an unchecked JeusRuntimeException. The no-argument constructor
        // catches only EJBServerException, so this one reaches its caller.
        try {
            logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.ejbserver.EJBServer");
        } catch (Exception e) {
            throw new JeusRuntimeException("Cannot initialize logger");
        }

        // Checked before the descriptor is read; without JEUS_HOME the engine refuses to
        // initialize.
        if ( JeusBootstrapProperties.JEUS_HOME == null ) {
            if (logger.isLoggable(JeusMessage_EJB8._5063_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5063_LEVEL, "EJBServer", "initEnvironment", JeusMessage_EJB8._5063);
            }
            throw new EJBServerException(JeusMessage_EJB8._5063);
        }

        //read config info
        if ( engineName != null ) {
            // Without an engine name no descriptor is read, which leaves desc null, resolution 0
            // and the codebase property unset.
            try {
                    // Loads this engine's descriptor from the server's configuration archive.
                    EJBMainDescriptorFile descFile = new EJBMainDescriptorFile(engineName , new ConfigFile());
                    desc = (EjbEngine) descFile.getDeploymentDescriptor(JeusServer.configArchive);
            // Resolution becomes the timer and watchdog period. Next, jeus.ejb.codebase is set to
            // a jeuscftp URL built from the local host name and the class FTP port, with path
            // /JeusEJBApp/.
            resolution = desc.getResolution();
            // set ejb.codebase
            System.setProperty("jeus.ejb.codebase", "jeuscftp://" +
                    JeusNetPropertyValues.LOCAL_HOSTNAME + ":" +
                    JeusPort.ClassFTP +
                    "/JeusEJBApp/");

            } catch (Throwable exc) {
                // Every failure in this block becomes one EJBServerException with the original as
                // its cause. That includes a ClassCastException when the descriptor is not an
                // EjbEngine.
                throw new EJBServerException(JeusMessage_EJB8._5066, exc);
            }
        }

        if (logger.isLoggable(JeusMessage_EJB8._5067_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5067_LEVEL, "EJBServer", "initEnvironment", JeusMessage_EJB8._5067);
        }
    }

    //---------------------------------------------------------------
    // public interface
    //---------------------------------------------------------------

    /**
     * Gets container of the module from deployed module list.
     *
     * @param moduleName module name.
     * @param beanName bean name.
     * @return container instance
     */
    public static Container getContainer(String moduleName, String beanName) {
        // Looks up the module without an explicit lock; each Hashtable call is synchronized on its
        // own. It returns null when the module is unknown, which is logged, and also when the
        // module has no container under beanName, which is not logged.
        EJBModule module = (EJBModule)modules.get(moduleName);

        if (module == null) {
            if (logger.isLoggable(JeusMessage_EJB8._5077_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5077_LEVEL, "EJBServer", "getContainer", JeusMessage_EJB8._5077, moduleName);
            }
            return null;
        }
        Container con = (Container) module.getContainerList().get(beanName);

        return con;
    }
    
    /**
     * Converts text to a boxed value of the given primitive class, or returns it unchanged for
     * String. For example int.class with " 42 " is trimmed to "42" and yields Integer 42. Bad
     * numbers surface as NumberFormatException from the wrapper constructors. Wrapper classes such
     * as Integer.class are not accepted and raise EJBServerException with _5091.
     */
    public static Object getObjectFromString(Class cl, String s) throws EJBServerException {

        // trims leading/trailing whitespaces from any string conversion except java.lang.String
        if (cl != String.class) {
        	// String values keep their whitespace exactly. For every other type s must be
        	// non-null, because trim is called on it.
        	s = s.trim();
        }

        // Boolean.valueOf does not throw: any text other than a case-insensitive "true" becomes
        // false.
        if (cl == boolean.class)
            return Boolean.valueOf(s);
        else if (cl == byte.class)
            return new Byte(s);
        else if (cl == char.class) {
            // A char needs at most one character after trimming; more than one raises _5090. An
            // empty string passes this test, and charAt(0) then throws
            // StringIndexOutOfBoundsException.
            if (s.length() > 1)
                throw new EJBServerException(JeusMessage_EJB8._5090, s);
            return new Character(s.charAt(0));
        }
        else if (cl == short.class)
            return new Short(s);
        else if (cl == int.class)
            return new Integer(s);
        else if (cl == long.class)
            return new Long(s);
        else if (cl == float.class)
            return new Float(s);
        else if (cl == double.class)
            return new Double(s);
        else if (cl == String.class)
            return s;
        else
            throw new EJBServerException(JeusMessage_EJB8._5091, cl.toString());
    }

    /**
     * Deploys the EJB module whose information is provided as the arguments.
     * returns the deployed EJBModule object.
     *
     * @param jarArchive deploy archive resource.
     * @param fastDeploy true if fast deploy needed.
     * @param forcedCompile true if force compile needed.
     * @param isKeepGenerated true to save source.
     * @param loader class loader used to instantiate container.
     * @param appName application name
     * @param isOnlyGenerating if true, just generates skeleton, stub. Does not create container.
     * @param clientViewArchive client view archive
     * @param appPolicy application policy
     * @param ejbJar ejb module descriptor object
     * @param ejbDD jeus ejb module descriptor object
     * @param compileAllBeans if true continue deploying beans whenever some beans are failed
     * @param securityDomainName security domain name
     * @param moduleName module name
     * @return EJBModule deployed module
     * @throws EJBServerException if occurs during deployment
     */
    public synchronized EJBModule deploy(FileArchive jarArchive,
                                         boolean fastDeploy,
                                         boolean forcedCompile,
                                         boolean isKeepGenerated,
                                         ArchiveArrayClassLoader loader,
                                         String appName,
                                         boolean isOnlyGenerating,
                                         FileArchive clientViewArchive,
                                         Policy appPolicy,
                                         EjbJar ejbJar,
                                         JeusEjbDd ejbDD,
                                         boolean compileAllBeans,
                                         String securityDomainName,
                                         String moduleName)
                throws EJBServerException {

        // The method is synchronized on this instance, so deploys through one server run one after
        // another. The deploying set and the modules lock still guard the static table that all
        // instances share.
        if (logger.isLoggable(JeusMessage_EJB8._5103_LEVEL)) {
            logger.log(JeusMessage_EJB8._5103_LEVEL, JeusMessage_EJB8._5103);
        }

        if (!isKeepGenerated) {
            if (logger.isLoggable(JeusMessage_EJB8._5099_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5099_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5099, new Object[]{jarArchive.getArchiveUri(), appName});
            }
        }

        EJBModule ejbModule = null;
        // Later replaced by the list that generateModuleSchema returns. Before container creation
        // it is checked with contains(beanName), FailedBeanInfo records are appended when a bean
        // fails, and on success it is stored on the module as an array.
        List failedBeans = new ArrayList();

        if (logger.isLoggable(JeusMessage_EJB8._5104_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5104_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5104);
        }
        ModulePair modulePair;
        try {
            // Binds the standard and JEUS descriptors of the module. Web services are set up only
            // when both META-INF/webservices.xml and META-INF/jeus-webservices-dd.xml exist; if
            // only one of them is present it is ignored.
            modulePair = new ModulePair(ejbJar, ejbDD, moduleName, securityDomainName, jarArchive.getArchiveUri());
            if ((jarArchive.getEntry("META-INF/webservices.xml") != null) && (jarArchive.getEntry("META-INF/jeus-webservices-dd.xml") != null)) {
                if (logger.isLoggable(JeusMessage_EJB8._5107_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5107_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5107);
                }
                WebservicesPair wsPair = WebservicesPair.makeNewPair("META-INF", jarArchive);
                modulePair.setWebservicesPair(wsPair);
                if (logger.isLoggable(JeusMessage_EJB8._5108_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5108_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5108);
                }
            }
        } catch (EJBDescriptorValidationException e) {
            if (logger.isLoggable(JeusMessage_EJB8._5109_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5109_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5109, e);
            }
            throw new EJBServerException("exception occurred while validating deploy descriptor", e);
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_EJB8._5110_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5110_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5110, e);
            }
            throw new EJBServerException("exception occurs while creating deploy descriptor information", e);
        } catch (JAXBException e) {
            if (logger.isLoggable(JeusMessage_EJB8._5111_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5111_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5111, e);
            }
            throw new EJBServerException("exception occurs by JAXB implementation", e);
        }
        // The flags combine in order. The descriptor can turn fast deploy on, and forcedCompile
        // then forces it off whatever was set. The descriptor can only turn keep-generated on. For
        // example fastDeploy=false, descriptor fast-deploy=true and forcedCompile=true ends with
        // fastDeploy=false.
        if(modulePair.isFastDeploy())
            fastDeploy = true;
        if (forcedCompile) {
            fastDeploy = false;
        }
        if(modulePair.isKeepGenerated())
            isKeepGenerated = true;

        EJBCompiler compiler;
        // Only a full deploy gets a compiler. Its classpath joins the module archive, the
        // client-view archive and the loader's root class paths with the platform path separator.
        // The client-view archive's URI is also passed on its own, along with the keep-generated
        // flag and the loader.
        if (!fastDeploy) {
            compiler = new EJBCompiler();
            compiler.init(jarArchive.getArchiveUri() + File.pathSeparator
                        + clientViewArchive.getArchiveUri() + File.pathSeparator
                        + JeusRootClassLoader.getRootClassPaths(loader), clientViewArchive.getArchiveUri(), isKeepGenerated, loader);
            // Published for this thread only. The finally block clears it under the same
            // !fastDeploy test, and fastDeploy is not changed after this point.
            ejbCompiler.set(compiler);
        } else {
            compiler = null;
        }

        // Every later step, success or failure, runs inside this try so that the thread-local
        // compiler is cleared at the end.
        try {

        if (logger.isLoggable(JeusMessage_EJB8._5112_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5103_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5103);
            if (logger.isLoggable(JeusMessage_EJB8._5112_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5112_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5112, moduleName);
            }
        }
        // A generate-only run skips the duplicate-name check and does not reserve the name.
        if(!isOnlyGenerating) {
            synchronized(modules) {
                // Under the modules lock, a name that is already registered or being deployed is
                // refused, so two deploys of one name cannot both go ahead. The reservation made
                // here is released on both the failure and the success path.
                if ((modules.get(moduleName) != null) || deploying.contains(moduleName)) {
                    if (logger.isLoggable(JeusMessage_EJB8._5113_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5113_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5113, moduleName);
                    }
                    throw new EJBServerException(ErrorMsgManager.getLocalizedString(
                            JeusMessage_EJB8._5113, moduleName));
                } else
                    deploying.add(moduleName);
            }
        }

        List beanlist = modulePair.getBeanPairList();
        List relationList = modulePair.getRelationPairList();
        Throwable exception = null;
        // Only values 4 to 8 lead to container cleanup; 2 and 3 mark failures that happen before
        // any container exists. Stages that throw directly, such as stub, endpoint and policy
        // generation, reach the outer catch with the value still 0, and no containers exist at
        // that point.
        int failedStep = 0; // 2: primary key check, 3: schema generation, 4: container creation, 8: module registration
        // containerList stores containers after creating container successfully.
        // if error occurs, the created containers are undeployed.
        Map containerList = new LinkedHashMap(beanlist.size() * 2);
        Iterator it;
        int i;
        try {

            //
            // Generates web service client stubs for service-ref elements
            //
            it = beanlist.iterator();
            // For each bean, all of its service-ref elements are paired with their JEUS client
            // entries and generated in one call. Beans without service-refs generate nothing.
            while(it.hasNext()) {
                BeanPair bp = (BeanPair)it.next();
                List svcRefPairs = new ArrayList();
                //get service-ref list from bean.
                Iterator j = bp.getServiceRefs().iterator();
                while (j.hasNext()) {
                ServiceRefType stdRef = (ServiceRefType)j.next();
                //get jeus_webservicesclient-dd element for the given service-ref.
                //it may return null.
                ServiceClientType extRef = bp.getWebservicesClientDD(stdRef);
                // When no JEUS client entry exists, one is built into the archive from the
                // module's standard and runtime descriptors and the lookup is repeated, so modules
                // without jeus_webservicesclient.xml still deploy.
                if (extRef == null) {
                    //supports ejb modules without jeus_webservicesclient.xml
                   ServiceClientDDInitializer.makeJeusWebservicesclientDdFromEjbModule(jarArchive, bp.getModulePair().getStandardDD(), bp.getModulePair().getRuntimeDD());
                   extRef = bp.getWebservicesClientDD(stdRef);
                }
                ServiceRefPair pair = new ServiceRefPair(stdRef, extRef);
                svcRefPairs.add(pair);
                }

                //call webservicesclient stub generator after the service-ref loop so that
                //all service-ref elements of the bean are handled together.
                if (svcRefPairs.size() > 0) {
                    EJBContainerWSStubGenerator wsStubGenerator = new EJBContainerWSStubGenerator(svcRefPairs, loader);
                    try {
                        if (logger.isLoggable(JeusMessage_EJB8._5114_LEVEL)) {
                            logger.logp(JeusMessage_EJB8._5114_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5114);
                        }
                        // Generated against the client-view archive's URI. The pairs are stored on
                        // the bean only if generation succeeds; any failure ends the whole deploy
                        // before any container exists.
                        wsStubGenerator.generate(clientViewArchive.getArchiveUri(), fastDeploy, isKeepGenerated);
                        if (logger.isLoggable(JeusMessage_EJB8._5115_LEVEL)) {
                            logger.logp(JeusMessage_EJB8._5115_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5115);
                        }
                        bp.setServiceRefPairs(svcRefPairs);
                    } catch (Throwable t) {
                        if (logger.isLoggable(JeusMessage_EJB8._5116_LEVEL)) {
                            logger.logp(JeusMessage_EJB8._5116_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5116, t);
                        }
                        throw new EJBServerException("service-ref deployment failed", t);
                    }
                }
            }

            //
            // Generates web service endpoints and rereads the webservices deployment descriptor.
            //
            ServiceGenContext wsGenContext = null;
            // Runs only when both webservices descriptors were found at the start. wsGenContext
            // keeps the generated endpoints for startEjbEndpoints and stays null for modules
            // without web services, which makes that method return at once.
            if(modulePair.getWebservicesPair() != null) {
                try {
                    if (logger.isLoggable(JeusMessage_EJB8._5117_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5117_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5117);
                    }
                    
                    ServiceGenerator serviceGenerator = new ServiceGenerator(jarArchive, 
                            loader, 2, fastDeploy, isKeepGenerated, null, modulePair);
                    
                    serviceGenerator.generate();
                    wsGenContext = serviceGenerator.getGenContext();
                    if (logger.isLoggable(JeusMessage_EJB8._5118_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5118_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5118);
                    }
                } catch (Throwable t) {
                    throw new EJBServerException("EJB Webservice endpoint deployment failed", t);
                }
                try {
                    if (logger.isLoggable(JeusMessage_EJB8._5120_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5120_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5120);
                    }
                    // Reading the pair again replaces the one built when the ModulePair was
                    // created, so later steps see the descriptors as they are after generation.
                    WebservicesPair wsPair = WebservicesPair.makeNewPair("META-INF", jarArchive);
                    modulePair.setWebservicesPair(wsPair);
                    if (logger.isLoggable(JeusMessage_EJB8._5121_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5121_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5121);
                    }
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_EJB8._5122_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5122_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5122, t);
                    }
                    throw new EJBServerException("exception occurs during reading webservices deploy descriptor", t);
                }
            }

            // JNDI subcontext name of the module, for example module "shop" gives "_shop".
            // deployBean and undeployBean remove the underscore again with substring(1) for their
            // log messages.
            String moduleDomain = "_" + moduleName;

            // Stays null when the descriptor lists no container transactions; every bean then gets
            // a null transaction map.
            Map transactionInfo = null;

            // Add policy associated with the ejb module to the application residing in current module.
            if(exception == null) {
                try {
                    // Policy is added to the application only on real deploys; generate-only runs
                    // skip it.
                    if (!isOnlyGenerating) {
                        if (logger.isLoggable(JeusMessage_EJB8._5123_LEVEL)) {
                            logger.logp(JeusMessage_EJB8._5123_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5123);
                        }
                        EJBSecurity.addEJBPolicyToApp(modulePair.getModuleName(), ejbJar, ejbDD, appPolicy, loader);
                        if (logger.isLoggable(JeusMessage_EJB8._5124_LEVEL)) {
                            logger.logp(JeusMessage_EJB8._5124_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5124);
                        }
                    }
                } catch(Throwable e) {
                    if (logger.isLoggable(JeusMessage_EJB8._5125_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5125_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5125, e);
                    }
                    throw new EJBServerException("add EJB Policy failed", e);
                }
    
                // assemble transaction information into map
                List containerTransactions = modulePair.getContainerTransaction();
                // Builds a map from ejb-name to a map of method key to Integer attribute. Unknown
                // attribute text keeps the NotSupported default. A later entry for the same bean
                // and key overwrites an earlier one. For example Required on method getName of
                // bean Cust, with no method-params element and intf Remote, stores Cust ->
                // {getName()R -> TX_REQUIRED}.
                if (containerTransactions != null) {
                    if (logger.isLoggable(JeusMessage_EJB8._5126_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5126_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5126);
                    }
                    transactionInfo = new HashMap();
                    for (i = 0; i < containerTransactions.size(); i++) {
                        ContainerTransactionType containerTransactionType = (ContainerTransactionType) containerTransactions.get(i);
                        TransAttributeType attrType = containerTransactionType.getTransAttribute();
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
                        List methods = containerTransactionType.getMethod();
                        for (int j = 0; j < methods.size(); j++) {
                            MethodType methodType = (MethodType) methods.get(j);
                            String ejbName = methodType.getEjbName().getValue();
                            HashMap list = (HashMap) transactionInfo.get(ejbName);
                            if (list == null) {
                                list = new HashMap();
                                transactionInfo.put(ejbName, list);
                            }
                            // Keys come from getMethodFullName, so the same method always produces
                            // the same string, whatever order the descriptor lists it in.
                            String methodFullName = getMethodFullName(methodType);
                            if (logger.isLoggable(JeusMessage_EJB8._5127_LEVEL)) {
                                logger.logp(JeusMessage_EJB8._5127_LEVEL, "EJBServer", "deploy", 
                                        JeusMessage_EJB8._5127, new Object[]{methodFullName, ejbName, TransactionInfo.state[type]});
                            }
                            list.put(methodFullName, new Integer(type));
                        }
                    }
                }
                // Stored even when null, so the module pair always carries the map from this
                // deploy.
                modulePair.setTransactionInfo(transactionInfo);
                if (logger.isLoggable(JeusMessage_EJB8._5128_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5128_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5128);
                }
            }

            //
            // Checks primary key classes and generates them for CMP beans with automatic key generation
            //
            if(exception == null){
                if (logger.isLoggable(JeusMessage_EJB8._5129_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5129_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5129);
                }
                // Every bean is checked. A failure sets failedStep 2 and an exception, but the
                // loop goes on, so the exception that is kept belongs to the last failing bean.
                for(i=0; i<beanlist.size(); i++) {
                    try {
                        BeanPair desc = (BeanPair)beanlist.get(i);
                        if(desc instanceof EntityBeanPair) {
                            // Entity beans need a key class that loads and declares hashCode and
                            // equals. Beans with no key class name pass without a check.
                            checkPrimaryKeyClass((EntityBeanPair)desc, loader);

                            if(desc instanceof CMEntityBeanPair) {
                                CMEntityBeanPair beanPair = (CMEntityBeanPair)desc;
                                // The key check above used the descriptor's key class name;
                                // automatic key generation then forces the key type to
                                // java.lang.Integer. A key class is generated only when no CMP key
                                // fields are listed.
                                if(beanPair.isAutoKeyGenerator()){
                                    beanPair.setPkeyClassName("java.lang.Integer");
                                    if(beanPair.getCMPkeyFields().size() == 0) {    // it's not proprietary pkey class
                                        if (logger.isLoggable(JeusMessage_EJB8._5130_LEVEL)) {
                                            logger.logp(JeusMessage_EJB8._5130_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5130, beanPair.getBeanName());
                                        }
    
                                        new EJBPkeyGenerator(moduleName, jarArchive, clientViewArchive, loader).generate((CMEntityBeanPair)desc, fastDeploy);
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        if (logger.isLoggable(JeusMessage_EJB8._5131_LEVEL)) {
                            logger.logp(JeusMessage_EJB8._5131_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5131, moduleName, t);
                        }
                        failedStep = 2;
                        exception = new EJBServerException(JeusMessage_EJB8._5131, moduleName, t);
                    }
                }
                if (logger.isLoggable(JeusMessage_EJB8._5132_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5132_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5132);
                }
            }

            //
            // Generates classes necessary for container generation.
            //
            ModuleSchema mSchema = null;
            if(exception == null){
                // generates class files for container
                if (logger.isLoggable(JeusMessage_EJB8._5133_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5133_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5133);
                }
                try {
                    mSchema = new ModuleSchema(moduleName, jarArchive, clientViewArchive, loader);
                    // The returned list replaces failedBeans, and container creation below skips
                    // any bean whose name is in it.
                    failedBeans = mSchema.generateModuleSchema(beanlist, relationList, fastDeploy, compileAllBeans, isOnlyGenerating);
                } catch (Throwable ex) {
                    if (logger.isLoggable(JeusMessage_EJB8._5134_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5134_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5134, moduleName, ex);
                    }
                    failedStep = 3;
                    exception = new EJBServerException(JeusMessage_EJB8._5134, moduleName, ex);
                }
                
                if (logger.isLoggable(JeusMessage_EJB8._5135_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5135_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5135);
                }

            }
            //
            // Generates container instances
            //
            if(exception == null) {
                // Beans are handled in descriptor order. A failure records the bean and, unless
                // compileAllBeans is set, stops the loop. With compileAllBeans the remaining beans
                // still get containers, but because exception is set the module is not registered
                // and every created container is undeployed again.
                for (i = 0; i < beanlist.size(); i++) {
                    BeanPair desc = (BeanPair)beanlist.get(i);
                    String beanName = desc.getBeanName();
                    try {
                        if (!failedBeans.contains(beanName)) {
                            if (logger.isLoggable(JeusMessage_EJB8._5136_LEVEL)) {
                                logger.logp(JeusMessage_EJB8._5136_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5136, beanName);
                            }
                            // this.desc is the engine descriptor; the local desc is the bean's.
                            // When the engine configures invoke-http, beans not already set for
                            // HTTP invocation take the engine's URL and port.
                            if (this.desc != null) {
                                InvokeHttpType invokeHttpType = this.desc.getInvokeHttp();
                                if ((invokeHttpType != null) && (!desc.isInvocationWithHttp())) {
                                    desc.setInvocationWithHttp(invokeHttpType.getUrl(), invokeHttpType.getHttpPort());
                                }
                            }
                            // Passes only this bean's transaction map, or null when there is none.
                            // deployBean adds the container to containerList itself, so the
                            // cleanup below can reach whatever was created before a failure.
                            deployBean(moduleDomain, containerList, desc, fastDeploy,
                                    transactionInfo == null ? null : (HashMap) transactionInfo.get(beanName),
                                    mSchema,
                                    jarArchive, clientViewArchive, loader,
                                    isOnlyGenerating,
                                    securityDomainName);
                        }
                    } catch (Throwable ex) {
                        failedBeans.add(new FailedBeanInfo(beanName, ex));
                        failedStep = 4;
                        exception = new EJBServerException(JeusMessage_EJB8._5138, new String[]{beanName, moduleName}, ex);
                        if (!compileAllBeans) {
                            break;
                        }
                    }
                }
            }

            //
            // Compiles generated classes and registers the module
            //
            if(exception == null) {
                // Set before compiling, so that a compile or class-registration failure, which
                // reaches the outer catch, still undeploys the containers.
                failedStep = 8;
                if (compiler != null) {
                    compiler.compile();
                }
                // Runs after compiling and before the endpoints start; the endpoints load their
                // Tie classes through this loader.
                loader.registerClasses();
                try {
                    if (logger.isLoggable(JeusMessage_EJB8._5139_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5139_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5139);
                    }
    
                    if (!isOnlyGenerating)
                        startEjbEndpoints(wsGenContext, modulePair, containerList, loader);
                    // The module becomes visible to getContainer and the other lookups only here,
                    // after its containers and endpoints exist. A generate-only run also registers
                    // a module; every container in its map is null, because deployBean creates
                    // none in that mode.
                    ejbModule = new EJBModule(modulePair, this);
                    ejbModule.setContainerList(containerList);
                    modules.put(moduleName, ejbModule);
                    if (logger.isLoggable(JeusMessage_EJB8._5140_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5140_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5140);
                    }
                } catch(Exception ex) {
                    if (logger.isLoggable(JeusMessage_EJB8._5141_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5141_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5141, ex);
                    }
                    exception = ex;
                    failedStep = 8;
                }
            }
        } catch (Throwable t) {
            // Catches what the stages throw directly, such as stub, endpoint, policy and compile
            // failures, and keeps whatever failedStep was set before.
            exception = t;
        }

        //
        // Failed
        //
        if (exception != null) {
            // do cleanup
            switch(failedStep) {
                // Cases 8 down to 4 all fall through to one cleanup. Any other value, including 0,
                // 2 and 3, skips it, because no container can exist yet at those stages.
                case 8:
                case 7:
                case 6:
                case 5:
                case 4:
                    // containers may have been created
                    if (!isOnlyGenerating) {
                        // The false argument marks this as a rollback; it changes only which
                        // message is logged when a bean fails to undeploy.
                        undeployContainers(containerList, moduleName, false);
                    }
            }

            // Releases the reservation so that the same name can be deployed again later.
            if (!isOnlyGenerating) {
                deploying.remove(moduleName);
            }
            if (logger.isLoggable(JeusMessage_EJB8._5143_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5143_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5143, new Object[]{moduleName, exception.getMessage()}, exception);
                if (logger.isLoggable(JeusMessage_EJB8._5103_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5103_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5103);
                }
            }
            // The original exception becomes the cause, and the localized message combines the
            // module name with that exception's message.
            throw new EJBServerException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_EJB8._5143, new Object[]{moduleName, exception.getMessage()}), exception);
        } else {
            // Also runs after generate-only deploys, where the name was never added; Vector.remove
            // then does nothing.
            deploying.remove(moduleName);
            if (!isOnlyGenerating) {
                if (logger.isLoggable(JeusMessage_EJB8._5142_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5142_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5142, moduleName);
                }
            } else {
                if (logger.isLoggable(JeusMessage_EJB8._5202_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5202_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5202, moduleName);
                }
            }

            if (logger.isLoggable(JeusMessage_EJB8._5103_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5103_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5103);
            }
        }
        } finally {
            // Clears the thread-local compiler on success and on failure, so it does not outlive
            // this call on this thread.
            if (!fastDeploy) {
                ejbCompiler.set(null);
            }
        }
        // Reached only on success, because the failure path throws; ejbModule is always set by
        // then.
        ejbModule.setFailedBeanInfo((FailedBeanInfo[]) failedBeans.toArray(new FailedBeanInfo[failedBeans.size()]));
        return ejbModule;
    }

    /**
     * Requires the key class to declare hashCode() and equals(Object) itself. getDeclaredMethod
     * looks only at that class, so a key class that inherits both from a superclass fails. A null
     * class name skips the check. Load failures and missing methods both become
     * EJBSQLGeneratorException, which deploy records as failedStep 2.
     */
    private void checkPrimaryKeyClass(EntityBeanPair beanPair, ArchiveArrayClassLoader loader) throws EJBSQLGeneratorException {
        String pkeyClassName = beanPair.getPkeyClassName();
        if(pkeyClassName == null)
            return;

        if (logger.isLoggable(JeusMessage_EJB8._5144_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5144_LEVEL, "EJBServer", "checkPrimaryKeyClass", JeusMessage_EJB8._5144, pkeyClassName);
        }
        try {
            Class pkeyClass = loader.loadClass(pkeyClassName);
            try {
                pkeyClass.getDeclaredMethod("hashCode", NULL_CLASS);
                pkeyClass.getDeclaredMethod("equals", OBJECT_CLASS);
            } catch(NoSuchMethodException e) {
                if (logger.isLoggable(JeusMessage_EJB8._5145_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5145_LEVEL, "EJBServer", "checkPrimaryKeyClass", JeusMessage_EJB8._5145, pkeyClassName);
                }
                throw new EJBSQLGeneratorException("The primary key class should override hashCode and equals methods");
            }
        } catch(ClassNotFoundException ex) {
            if (logger.isLoggable(JeusMessage_EJB8._5146_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5146_LEVEL, "EJBServer", "checkPrimaryKeyClass", JeusMessage_EJB8._5146, pkeyClassName, ex);
            }
            throw new EJBSQLGeneratorException(JeusMessage_EJB8._5146, pkeyClassName, ex);
        }
        if (logger.isLoggable(JeusMessage_EJB8._5147_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5147_LEVEL, "EJBServer", "checkPrimaryKeyClass", JeusMessage_EJB8._5147);
        }
    }

    /**
     * Converts method descriptor into method name.
     * @param method method element of the deployment descriptor
     * @return Method fingerprint which uniquely identifies a method.
     */
    public String getMethodFullName(MethodType method) {
        // Builds a method key from the name, the parameter types and an interface suffix. For
        // example findByName with params java.lang.String and int and intf Home gives
        // "findByName(java.lang.String,int)RH". A missing method-params element and an empty one
        // both give "()". The wildcard "*" is returned bare, with no parentheses or suffix.
        String methodFullName = method.getMethodName().getValue();

        if (logger.isLoggable(JeusMessage_EJB8._5148_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5148_LEVEL, "EJBServer", "getMethodFullName", JeusMessage_EJB8._5148, methodFullName);
        }

        if (methodFullName.equals("*"))
            return methodFullName;

        MethodParamsType params = method.getMethodParams();

        if (params != null) {
            List  methodParams = params.getMethodParam();
            methodFullName += "(";
            if(methodParams.size() > 0) {
                methodFullName += ((JavaTypeType)methodParams.get(0)).getValue();
                for(int i=1; i < methodParams.size(); i++) {
                    methodFullName += ","+((JavaTypeType)methodParams.get(i)).getValue();
                }
            }
            methodFullName += ")";
        } else {
            methodFullName += "()";
        }

        // Interface names are matched case-insensitively. A missing or unrecognised intf adds no
        // suffix, so "getName()" and "getName()R" are different keys.
        MethodIntfType intf = method.getMethodIntf();
        if (intf != null) {
            String interfaceType = intf.getValue();
            if (interfaceType.equalsIgnoreCase("Home")) {
                methodFullName += "RH";
            }
            else if (interfaceType.equalsIgnoreCase("Remote"))
                methodFullName += "R";
            else if (interfaceType.equalsIgnoreCase("LocalHome"))
                methodFullName += "LH";
            else if (interfaceType.equalsIgnoreCase("Local"))
                methodFullName += "L";
            else if (interfaceType.equalsIgnoreCase("ServiceEndpoint"))
                methodFullName += "S";
        }

        if (logger.isLoggable(JeusMessage_EJB8._5149_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5149_LEVEL, "EJBServer", "getMethodFullName", JeusMessage_EJB8._5149, new Object[]{methodFullName, methodFullName});
        }

        return methodFullName;
    }

    /**
     * Suspends the EJBModule whose module name is specified by the argument.
     * @param moduleName module name of the jar archive.
     * @throws EJBServerException if occurred.
     */
    public void suspend(String moduleName)
            throws EJBServerException {
        if (logger.isLoggable(JeusMessage_EJB8._5150_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5150_LEVEL, "EJBServer", "suspend", JeusMessage_EJB8._5150, moduleName);
        }
        // Only registered modules are found, so a module whose deploy is still running is reported
        // as missing here, as in resume and undeploy.
        EJBModule ejbModule = (EJBModule)modules.get(moduleName);
        if (ejbModule == null) {
            if (logger.isLoggable(JeusMessage_EJB8._5151_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5151_LEVEL, "EJBServer", "suspend", JeusMessage_EJB8._5151, moduleName);
            }
            throw new EJBServerException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_EJB8._5151, moduleName));
        }
        // No lock is taken here; any locking is left to EJBModule.
        ejbModule.suspend();
        if (logger.isLoggable(JeusMessage_EJB8._5152_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5152_LEVEL, "EJBServer", "suspend", JeusMessage_EJB8._5152, moduleName);
        }
    }

    /**
     * Resumes the EJBModule whose module name is specified by the argument.
     * @param moduleName module name of the jar archive.
     * @throws EJBServerException if occurred.
     *
     */
    public void resume(String moduleName)
            throws EJBServerException {
        if (logger.isLoggable(JeusMessage_EJB8._5153_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5153_LEVEL, "EJBServer", "resume", JeusMessage_EJB8._5153, moduleName);
        }
        EJBModule ejbModule = (EJBModule)modules.get(moduleName);
        if (ejbModule == null) {
            if (logger.isLoggable(JeusMessage_EJB8._5154_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5154_LEVEL, "EJBServer", "resume", JeusMessage_EJB8._5154, moduleName);
            }
            throw new EJBServerException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_EJB8._5154, moduleName));
        }
        // Same lookup and not-found handling as suspend, with the resume messages.
        ejbModule.resume();
        if (logger.isLoggable(JeusMessage_EJB8._5155_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5155_LEVEL, "EJBServer", "resume", JeusMessage_EJB8._5155, moduleName);
        }
    }

    /**
     * Undeploys EJB module whose name is given.
     * @param moduleName the module name of the EJBModule to undeploy.
     */
    public void undeploy(String moduleName)
            throws EJBServerException {
        if (logger.isLoggable(JeusMessage_EJB8._5156_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5156_LEVEL, "EJBServer", "undeploy", JeusMessage_EJB8._5156, moduleName);
        }
        EJBModule ejbModule = (EJBModule)modules.get(moduleName);
        if (ejbModule == null) {
            if (logger.isLoggable(JeusMessage_EJB8._5157_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5157_LEVEL, "EJBServer", "undeploy", JeusMessage_EJB8._5157, moduleName);
            }
            throw new EJBServerException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_EJB8._5157, moduleName));
        }
        // Teardown holds the module's lock, which getBeanList and getEJBInfo also take, so they do
        // not read its containers while they are being taken down.
        synchronized(ejbModule) {
            Map containerList = ejbModule.getUndeployContainerList();
            undeployContainers(containerList, moduleName, true);
        }
        // The name leaves the table only after teardown, so until then getContainer can still
        // return a container of this module.
        modules.remove(moduleName);
        if (logger.isLoggable(JeusMessage_EJB8._5158_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5158_LEVEL, "EJBServer", "undeploy", JeusMessage_EJB8._5158, moduleName);
        }
    }

    /**
     * Starts the module's EJB web service endpoints: the Tie of each port component serves the
     * container of its ejb-link bean at the ejb-context-path and ejb-endpoint-url of
     * jeus-webservices-dd.xml, registered in the EjbEndpointRegistry where the web container
     * finds it.
     */
    private static void startEjbEndpoints(ServiceGenContext genContext, ModulePair modulePair, Map containerList,
            ClassLoader loader) throws Exception {
        // A null context means the module has no web services, so there are no endpoints to start.
        if (genContext == null)
            return;
        jeus.xml.binding.jeusDD.JeusWebservicesDd extDD = modulePair.getWebservicesPair().getExtDD();
        for (Iterator i = genContext.getEndpoints().iterator(); i.hasNext();) {
            ServiceGenContext.Endpoint endpoint = (ServiceGenContext.Endpoint) i.next();
            // The default path is "/" plus the ejb-link. A matching port in
            // jeus-webservices-dd.xml that has an ejb-endpoint-url replaces it, and if several
            // match, the last one wins. For example context path "ws", ejb-link "Calc" and no URL
            // gives "/ws/Calc".
            String endpointUrl = "/" + endpoint.getEjbLink();
            for (Iterator s = extDD.getService().iterator(); s.hasNext();) {
                for (Iterator p = ((jeus.xml.binding.jeusDD.ServiceType) s.next()).getPort().iterator(); p.hasNext();) {
                    jeus.xml.binding.jeusDD.PortType port = (jeus.xml.binding.jeusDD.PortType) p.next();
                    if (endpoint.getPortComponentName().equals(port.getPortComponentName()) && port.getEjbEndpointUrl() != null)
                        endpointUrl = port.getEjbEndpointUrl();
                }
            }
            String url = "/" + extDD.getEjbContextPath() + endpointUrl;
            // The container is looked up by ejb-link in this deploy's map and cast to
            // StatelessSessionContainer, so the link has to name a stateless bean of this module.
            StatelessSessionContainer container = (StatelessSessionContainer) containerList.get(endpoint.getEjbLink());
            // The Tie class is loaded and initialised through the module's loader. It is built
            // reflectively with its (BeanPair, StatelessSessionContainer, String) constructor,
            // initialised with the full URL, and registered under that URL.
            Class tieClass = Class.forName(endpoint.getTieClassName(), true, loader);
            EjbEndpointTie tie = (EjbEndpointTie) tieClass.getConstructor(new Class[] {BeanPair.class, StatelessSessionContainer.class, String.class})
                    .newInstance(new Object[] {modulePair.getBeanPair(endpoint.getEjbLink()), container, endpoint.getPortComponentName()});
            tie.init(url);
            EjbEndpointRegistry.getRegistry().register(url, tie);
        }
    }

    /**
     * Tears down in three steps: the endpoints served by these containers, then each container,
     * then the module's JNDI subcontext. Errors at each step are logged and swallowed so that the
     * remaining steps still run, and the map passed in is cleared at the end.
     */
    private void undeployContainers(Map containerList, String moduleName, boolean undeploy) {
        if (logger.isLoggable(JeusMessage_EJB8._5164_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5164_LEVEL, "EJBServer", "undeployContainers", JeusMessage_EJB8._5164, moduleName);
        }

        String moduleDomain = "_"+moduleName;

        // the web service endpoints of the module's stateless beans go first
        EjbEndpointRegistry endpoints = EjbEndpointRegistry.getRegistry();
        // An empty prefix returns every registered Tie. Only Ties whose container is a value in
        // this map are unregistered and destroyed, so other modules' endpoints stay. This happens
        // before the containers are undeployed.
        for (Iterator t = endpoints.getTiesByUrlPrefix("").iterator(); t.hasNext();) {
            EjbEndpointTie tie = (EjbEndpointTie) t.next();
            if (containerList.containsValue(tie.getStatelessSessionContainer())) {
                endpoints.unregister(tie.getUrl());
                tie.destroy();
            }
        }

        // destroy container
        Iterator e = containerList.keySet().iterator();
        while(e.hasNext()) {
            String beanName = (String) e.next();
            Container con = (Container) containerList.get(beanName);
            // Null entries, such as the ones a generate-only deploy leaves, are skipped.
            if (con != null) {
                try {
                    undeployBean(moduleDomain, con, beanName);
                } catch (Throwable ex) {
                    // The flag picks the message: _5165 for a real undeploy, _5166 for a rollback
                    // after a failed deploy. Either way the next bean is still processed.
                    if (undeploy) {
                        if (logger.isLoggable(JeusMessage_EJB8._5165_LEVEL)) {
                            logger.logp(JeusMessage_EJB8._5165_LEVEL, "EJBServer", "undeployContainers", JeusMessage_EJB8._5165, beanName, ex);
                        }
    
                    } else {
                        if (logger.isLoggable(JeusMessage_EJB8._5166_LEVEL)) {
                            logger.logp(JeusMessage_EJB8._5166_LEVEL, "EJBServer", "undeployContainers", JeusMessage_EJB8._5166, beanName, ex);
                        }
    
                    }
                    // ignore any errors
                    if (logger.isLoggable(JeusMessage_EJB8._5167_LEVEL)) {
                        logger.logp(JeusMessage_EJB8._5167_LEVEL, "EJBServer", "undeployContainers", JeusMessage_EJB8._5167);
                    }
                }
            }
        }

        // remove container bindings from JNDI tree
        try {
            if (logger.isLoggable(JeusMessage_EJB8._5168_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5168_LEVEL, "EJBServer", "undeployContainers", JeusMessage_EJB8._5168);
            }
            // Both JEUS naming properties are set to true for this context. Destroying the
            // "_moduleName" subcontext removes the module's bindings, and close runs even when
            // destroy fails.
            Hashtable envs = new Hashtable();
            envs.put("jeus.jndi.jns.localbindings", "true");
            envs.put("jeus.jndi.jns.forcedbindings", "true");
            InitialContext initial = new InitialContext(envs);
            try {
                initial.destroySubcontext(moduleDomain);
            } finally {
                initial.close();
            }
            if (logger.isLoggable(JeusMessage_EJB8._5169_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5169_LEVEL, "EJBServer", "undeployContainers", JeusMessage_EJB8._5169);
            }
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB8._5170_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5170_LEVEL, "EJBServer", "undeployContainers", JeusMessage_EJB8._5170, ex);
            }
            // ignore any errors
        }

        // The map ends up empty even when some containers failed to undeploy.
        containerList.clear();
        if (logger.isLoggable(JeusMessage_EJB8._5171_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5171_LEVEL, "EJBServer", "undeployContainers", JeusMessage_EJB8._5171, moduleName);
        }
    }

    /**
     * Returns the names of the deployed modules.
     *
     * @return Vector - the module names
     */
    public Vector getModuleList() {
        if (logger.isLoggable(JeusMessage_EJB8._5172_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5172_LEVEL, "EJBServer", "getModuleList", JeusMessage_EJB8._5172);
        }

        Vector list;
        // Locking the Hashtable itself blocks its put and remove during the copy, so the Vector
        // returned is a snapshot that later deploys do not change.
        synchronized(modules) {
            list = new Vector(modules.size());
            Enumeration e = modules.keys();
            while(e.hasMoreElements())
                list.add(e.nextElement());
        }
        return list;
    }

    /**
     * Gets the list of ejb beans in the specified module.
     *
     * @param moduleName module name
     * @return ArrayList[] array including the list of strings like <ejb-name> in ejb-jar.xml
     */
     public ArrayList[] getBeanList(String moduleName) throws EJBServerException {
        if (logger.isLoggable(JeusMessage_EJB8._5173_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5173_LEVEL, "EJBServer", "getBeanList", JeusMessage_EJB8._5173, moduleName);
        }

        EJBModule ejbModule = (EJBModule)modules.get(moduleName);
        if (ejbModule == null) {
            if (logger.isLoggable(JeusMessage_EJB8._5174_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5174_LEVEL, "EJBServer", "getBeanList", JeusMessage_EJB8._5174, moduleName);
            }
            throw new EJBServerException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_EJB8._5174, moduleName));
        }

        // Two parallel lists: index 0 holds bean names and index 1 a Boolean that is true when the
        // container is not suspended. For example a running bean A and a suspended bean B give [A,
        // B] and [true, false].
        ArrayList[] beanlist = new ArrayList[2];
        beanlist[0] = new ArrayList();
        beanlist[1] = new ArrayList();

        //
        // Gathers information
        //
        Map containerList = ejbModule.getContainerList();
        synchronized(ejbModule){
            //
            // Collects bean names and running states from containers
            //
            Iterator e = containerList.keySet().iterator();
            while(e.hasNext()) {
                Object key = e.next();
                beanlist[0].add(key);
                beanlist[1].add(Boolean.valueOf(!((Container)containerList.get(key)).suspended));
            }
        }
        return beanlist;
    }

    /**
     * Gets information about running EJBs.
     *
     * @return EJBInfo object that contains the related information
     */
    public synchronized EJBInfo getEJBInfo() {
        if (logger.isLoggable(JeusMessage_EJB8._5175_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5175_LEVEL, "EJBServer", "getEJBInfo", JeusMessage_EJB8._5175);
        }

        // clone modules variable to avoid sync problem
        Hashtable clonedModules;
        EJBInfo ejbInfo;
        synchronized(modules) {
            // Copying under the table's lock gives a fixed set of modules to walk. Each module is
            // then locked on its own, so deploys and undeploys of other names are not held up for
            // the whole walk.
            clonedModules = (Hashtable)modules.clone();
            ejbInfo = new EJBInfo(clonedModules.size());
        }
        Enumeration m = clonedModules.keys();

        moduleLoop:
        while(m.hasMoreElements()) {
            String moduleName = (String)m.nextElement();
            EJBModule ejbModule = (EJBModule)clonedModules.get(moduleName);

            // Syncrhonize with suspend/resume/undeploy to avoid undefined container running status.
            EJBModuleInfo moduleInfo;
            synchronized(ejbModule) {
                Map containerList = ejbModule.getContainerList();

                // Collects information from containers
                moduleInfo = new EJBModuleInfo(moduleName, containerList.size(), ejbModule.getModulePair());
                Iterator e = containerList.values().iterator();
                while(e.hasNext()) {
                    Container con = (Container) e.next();
                    // skip modules that are being undeployed
                    if (con.isUndeployed()) continue moduleLoop;
                    ContainerInfo conInfo;
                    if(con instanceof StatelessSessionContainer) {
                        conInfo = new StatelessSessionContainerInfo();                        
                        ((StatelessSessionContainer)con).getContainerInfo((StatelessSessionContainerInfo)conInfo);
                    }
                    else if(con instanceof StatefulSessionContainer) {
                        conInfo = new StatefulSessionContainerInfo();
                        ((StatefulSessionContainer)con).getContainerInfo((StatefulSessionContainerInfo)conInfo);
                    }
                    else if(con instanceof BMEntityContainer) {
                        conInfo = new BMEntityContainerInfo();
                        ((BMEntityContainer)con).getContainerInfo((BMEntityContainerInfo)conInfo);
                    }
                    else if(con instanceof CMEntityContainer) {
                        conInfo = new CMEntityContainerInfo();                        
                        ((CMEntityContainer)con).getContainerInfo((CMEntityContainerInfo)conInfo);
                    } else { // if(con instanceof MessageDrivenContainer)
                        conInfo = new MessageDrivenContainerInfo();
                        ((MessageDrivenContainer)con).getContainerInfo((MessageDrivenContainerInfo)conInfo);
                    }
                    moduleInfo.addContainerInfo(conInfo);
                }
            }
            ejbInfo.addEJBModuleInfo(moduleInfo);
        }

        // runtime is set only by the argument constructor, so this method needs an instance built
        // that way.
        ejbInfo.setTotalMemory(runtime.totalMemory());
        ejbInfo.setFreeMemory(runtime.freeMemory());

        if (logger.isLoggable(JeusMessage_EJB8._5176_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5176_LEVEL, "EJBServer", "getEJBInfo", JeusMessage_EJB8._5176);
        }

        return ejbInfo;
    }

    /**
     * Closes this EJBServer instance.
     */
    public static void down() {
        // Sets DOWN first, so a TimerTimeout that starts afterwards returns at once. Then it
        // undeploys all EJB modules through EngineContainer and stops the ORB manager, the EJB 3
        // engine, the watchdog, the timer, the engine MBean and the timer container, each only if
        // it exists. The logout in finally runs even when a step throws, and that exception still
        // reaches the caller.
        try {
            if (logger.isLoggable(JeusMessage_EJB8._5177_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5177_LEVEL, "EJBServer", "down", JeusMessage_EJB8._5177, engineName);
            }
            DOWN = true;
    
            if (logger.isLoggable(JeusMessage_EJB8._5179_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5179_LEVEL, "EJBServer", "down", JeusMessage_EJB8._5179);
            }
    
            // undeploy is done in EngineContainer.undeployApp
            EngineContainer.undeployApp(jeus.management.j2ee.EJBModule.J2EE_TYPE);
            EJBORBManager.destroy();
            if (jeus.ejb.EJBEngine.getDefaultEngine() != null)
                jeus.ejb.EJBEngine.getDefaultEngine().stop();
            // stop active manager
            if (activeManager != null)
                activeManager.close();
    
            if (timer != null)
                timer.exit();
    
            if (engineMo != null) {
                engineMo.destroyMBean();
            }
    
            if (timerContainer != null)
                timerContainer.down();
    
            if (logger.isLoggable(JeusMessage_EJB8._5183_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5183_LEVEL, "EJBServer", "down", JeusMessage_EJB8._5183, engineName);
            }
            // ejbLogger is set by start, so down expects start to have run first.
            ejbLogger.flush();
            ejbLogger.close();
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }
    }    

    /**
     * Creates the container for one bean and stores it in containerList under the bean name; in a
     * generate-only run the stored value is null. Message-driven beans get no generated code.
     * Generation always comes before container construction. Any failure is wrapped in
     * EJBServerException with the bean and module names, and the bean then has no entry in the
     * map.
     */
    public void deployBean(String moduleDomain, Map containerList,
                           BeanPair deployD,
                           boolean fastDeploy, Map transactionInfo,
                           ModuleSchema mSchema,
                           FileArchive jarArchive,
                           FileArchive tempArchive,
                           ArchiveArrayClassLoader loader,
                           boolean isOnlyGenerating,
                           String securityDomain)
            throws EJBServerException {
        // generates code and classes

            String beanName = deployD.getBeanName();
        try {
                if (logger.isLoggable(JeusMessage_EJB8._5184_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5184_LEVEL, "EJBServer", "deployBean", JeusMessage_EJB8._5184, new Object[]{beanName, moduleDomain.substring(1)});
                }
            // create container instance
            Container con = null;
            if (deployD instanceof MessageDrivenBeanPair) {
                // for mdb, only the container instance is created
                if(!isOnlyGenerating)
                    con = new MessageDrivenContainer((MessageDrivenBeanPair)deployD, transactionInfo, loader, securityDomain);
            } else {
                    // generate code
                EJBSourceGenerator generator;
                    // CMP 2 and CMP 1 entity beans reuse the source generator that ModuleSchema
                    // prepared under their bean name, so mSchema must hold an entry for every such
                    // bean. Other beans get a new EJBSourceGenerator for the module.
                    if ((deployD instanceof  CMEntityBeanPair) &&
                        (((CMEntityBeanPair)deployD).getCMPVersion() == 2)) {
                        generator = ((BeanSchema)mSchema.entitiesCMP2.get(deployD.getBeanName())).sourceGen;
                    } else {
                        if (deployD instanceof CMEntityBeanPair)
                    generator = ((BeanSchema)mSchema.entitiesCMP1.get(deployD.getBeanName())).sourceGen;
                else
                    generator = new EJBSourceGenerator(jarArchive, tempArchive, moduleDomain.substring(1), loader);
                }
                if (logger.isLoggable(JeusMessage_EJB8._5185_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5185_LEVEL, "EJBServer", "deployBean", JeusMessage_EJB8._5185);
                }
                generator.generateCode(moduleDomain, deployD, fastDeploy, transactionInfo);
                if (logger.isLoggable(JeusMessage_EJB8._5186_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5186_LEVEL, "EJBServer", "deployBean", JeusMessage_EJB8._5186);
                }
                if(!isOnlyGenerating) {
                if (deployD instanceof StatelessSessionBeanPair) {
                    con = new StatelessSessionContainer((StatelessSessionBeanPair)deployD, transactionInfo, loader, securityDomain);
                } else if(deployD instanceof StatefulSessionBeanPair) {
                    con = new StatefulSessionContainer((StatefulSessionBeanPair)deployD, transactionInfo, loader, securityDomain);
                } else if(deployD instanceof BMEntityBeanPair) {
                    con = new BMEntityContainer((BMEntityBeanPair)deployD, transactionInfo, loader, securityDomain);
                } else if(deployD instanceof CMEntityBeanPair) {
                    con = new CMEntityContainer((CMEntityBeanPair)deployD, transactionInfo, loader, securityDomain);
                }
            }
            }
            // Reached only when generation and construction did not throw, so a failing bean
            // leaves no entry for rollback to find.
            containerList.put(beanName, con);

            if (!isOnlyGenerating) {
            if (logger.isLoggable(JeusMessage_EJB8._5187_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5187_LEVEL, "EJBServer", "deployBean", JeusMessage_EJB8._5187, new Object[]{beanName, moduleDomain.substring(1)});
            } else if (logger.isLoggable(JeusMessage_EJB8._5201_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5201_LEVEL, "EJBServer", "deployBean", JeusMessage_EJB8._5201, new Object[]{beanName, moduleDomain.substring(1)});
            }
            }
        } catch (Throwable ex) {
            throw new EJBServerException(JeusMessage_EJB8._5188, new String[]{beanName, moduleDomain.substring(1)}, ex);
        }
    }

    /**
     * Suspends and undeploys the container of the bean.
     */
    public final void undeployBean(String moduleDomain, Container con, String beanName)
            throws EJBServerException {
        if (logger.isLoggable(JeusMessage_EJB8._5189_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5189_LEVEL, "EJBServer", "undeployBean", JeusMessage_EJB8._5189, new Object[]{beanName, moduleDomain.substring(1)});
        }

        // stop EJBContainer
        try {
            // The container is suspended before it is undeployed. A failure in either step is
            // logged and rethrown; undeployContainers then logs it again and moves on to the next
            // bean.
            con.suspend();
            con.undeploy();
        } catch(Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB8._5190_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5190_LEVEL, "EJBServer", "undeployBean", JeusMessage_EJB8._5190, new Object[]{beanName, moduleDomain.substring(1)}, ex);
            }
            throw new EJBServerException(JeusMessage_EJB8._5190, new String[]{beanName, moduleDomain.substring(1)}, ex);
        }

        if (logger.isLoggable(JeusMessage_EJB8._5191_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5191_LEVEL, "EJBServer", "undeployBean", JeusMessage_EJB8._5191);
        }
    }

    // passivates bean instances of the deployed modules
    public synchronized void TimerTimeout() {
        if (logger.isLoggable(JeusMessage_EJB8._5192_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5192_LEVEL, "EJBServer", "<init>", JeusMessage_EJB8._5192);
        }

        // when down() is called, simpleTimer has stopped at exact time. however, thread may be executing TimerTimeout().
        // Therefore, check whether this server is shutdown or not.

        if (DOWN)
            return;

        if (logger.isLoggable(JeusMessage_EJB8._5193_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5193_LEVEL, "EJBServer", "<init>", JeusMessage_EJB8._5193);
        }

        // Walks a clone of the table, so modules deployed or undeployed in the meantime do not
        // disturb the loop. Because the method is synchronized, ticks never overlap on one
        // instance. A failure is logged, and the remaining modules are skipped until the next
        // tick.
        try {
            Hashtable clonedModules = (Hashtable)modules.clone();
            Enumeration m = clonedModules.elements();
            while(m.hasMoreElements()) {
                EJBModule ejbModule = (EJBModule)m.nextElement();
                ejbModule.passivate();
            }
        } catch(Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB8._5194_LEVEL)) {
                logger.logp(JeusMessage_EJB8._5194_LEVEL, "EJBServer", "<init>", JeusMessage_EJB8._5194, ex);
            }
        }
    }


    /**
     * main method for standalone server.
     * @param args engine name as the first element.
     */
     public static void main(String args[]) {
        // Only the STANDARD, DEVELOPER or ACADEMIC run modes may start the engine; any other mode
        // throws before anything is set up.
        if (!Runner.check(Runner.STANDARD) && !Runner.check(Runner.DEVELOPER) && !Runner.check(Runner.ACADEMIC)) {
            throw new JeusRuntimeException(JeusMessage_EJB8._5195);
        }
        start(args);
    }

    /** Starts the engine named args[0], once main's licence check has passed. */
    static void start(String args[]) {
        // We do as soon as possible
        ejbLogger = (JeusLogger) JeusLogger.getLogger("jeus.ejb");
        
        // The code subject stays logged in for the whole startup and is logged out in finally,
        // whether startup succeeds or not.
        LoginUtil.loginCodeSubjectWithRuntimeException();
        try {
            // Must be set before construction, because initEnvironment reads the descriptor only
            // when engineName is non-null. args needs at least one element.
            engineName = args[0];
            try {
                server = new EJBServer(args);
                if (logger.isLoggable(JeusMessage_EJB8._5196_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5196_LEVEL, "EJBServer", "main", JeusMessage_EJB8._5196, engineName);
                }
                // instantiate the engine MBean
                engineMo = EJBEngineMo.createMBean(engineName,
                        EngineContainer.serverMBean.getObjectName(), server);
    
                // Must follow construction, since it reads desc. The EJB 3 engine is started after
                // it with the same descriptor.
                server.initTimerContainer();
                // the engine of the EJB 3 modules (annotated beans, bean archives), with this
                // engine's settings
                new jeus.ejb.EJBEngine(engineName, server.desc).start();
                if (logger.isLoggable(JeusMessage_EJB8._5197_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5197_LEVEL, "EJBServer", "main", JeusMessage_EJB8._5197, engineName);
                }
    
    
                if (logger.isLoggable(JeusMessage_EJB8._5203_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5203_LEVEL, "EJBServer", "main", JeusMessage_EJB8._5203,
                            "RMI Mode : " + (JeusEJBProperties.JEUS_RMI ? "jeus" : "java"));
                }
    
            } catch (Throwable ex) {
                if (logger.isLoggable(JeusMessage_EJB8._5198_LEVEL)) {
                    logger.logp(JeusMessage_EJB8._5198_LEVEL, "EJBServer", "main", JeusMessage_EJB8._5198, engineName, ex);
                }
                // undeploy application
                down();
                throw new JeusRuntimeException(JeusMessage_EJB8._5198, engineName);
            }
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }
    }

    /**
     * initializes the timer container
     */
    private void initTimerContainer() throws EJBServerException {
        if (logger.isLoggable(JeusMessage_EJB8._5199_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5199_LEVEL, "EJBServer", "initTimerContainer", JeusMessage_EJB8._5199);
        }

        // Replaces any earlier timer container; getTimerContainer returns null until this has run.
        timerContainer = new TimerContainer();
        timerContainer.init(desc.getTimerService());
        if (logger.isLoggable(JeusMessage_EJB8._5200_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5200_LEVEL, "EJBServer", "initTimerContainer", JeusMessage_EJB8._5200);
        }
    }

    public static TimerContainer getTimerContainer() {
        return timerContainer;
    }

    /**
     * Returns the jeus.ejb logger set by start, not the class logger this class uses for its own
     * messages.
     */
    public JeusLogger getLogger() {
        return ejbLogger;
    }
    /**
     * Argument-type arrays for getDeclaredMethod in checkPrimaryKeyClass: none for hashCode() and
     * a single Object for equals(Object).
     */
    private static final Class[] NULL_CLASS = new Class[] { };
    /**
     * Resolves java.lang.Object through classForName and caches it in objectClass. Static
     * initialisers run in text order, so objectClass is still null here and the lookup always
     * runs.
     */
    private static final Class[] OBJECT_CLASS = new Class[] { EJBServer.objectClass == null ? (EJBServer.objectClass = EJBServer.classForName("java.lang.Object")) : EJBServer.objectClass };
    
    static Class objectClass;
    
       /**
        * Turns ClassNotFoundException into NoClassDefFoundError with the original exception as its
        * cause, so callers such as static initialisers need no checked-exception handling.
        */
       static final Class classForName(String name) {
        try {
         return Class.forName(name);
        } catch(ClassNotFoundException exc) {

         NoClassDefFoundError error = new NoClassDefFoundError();
          
         error.initCause(exc);
         throw error;
        }
       }
       
}

/*
 * Implements the JSR-88 DeploymentManager over a JMX MBean connection to a server. A manager built
 * with credentials parses its URI, logs in, keeps the connection and a serialized Subject, and
 * sets isConnected; the deployment commands throw IllegalStateException without it. Distribute,
 * start, stop, undeploy and redeploy create a progress object, start a worker thread that drives
 * the domain deployment service MBean, and return at once while the thread reports its outcome as
 * ProgressEvents. Distribution can first merge a deployment plan archive into a copy of the
 * module. The deploy and undeploy overloads with extra flags run synchronously through a
 * DeploymentCommander and an MEJBUtility facade, and the static helpers read and build application
 * entries (jeusDD ApplicationType).
 */
package jeus.deploy;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.DConfigBeanVersionType;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.DeploymentConfiguration;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.ConfigurationException;
import javax.enterprise.deploy.spi.exceptions.DConfigBeanVersionUnsupportedException;
import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;
import javax.enterprise.deploy.spi.exceptions.InvalidModuleException;
import javax.enterprise.deploy.spi.exceptions.TargetException;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressObject;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.MemoryMappedArchive;
import jeus.deploy.config.DConfigBeanSpecificationSource;
import jeus.deploy.config.JeusDeploymentConfiguration;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.status.DeploymentStatusImpl;
import jeus.deploy.status.JeusProgressObject;
import jeus.deploy.util.ApplicationTypeJaxbHelper;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.JeusEnvironment;
import jeus.server.filetransfer.FileSynchronizer;
import jeus.server.service.internal.DomainApplicationManagementServiceMBean;
import jeus.tool.xmlui.engine.XMLUIEngine;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jeus.util.regex.StringCharSequence;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class JeusDeploymentManager implements DeploymentManager {
    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

    private static final String UI_RESOURCE_PACKAGE = "/jeus/tool/resource/ui";

    private static final String DEPLOY_URI = "deployer:Jeus:";

    /**
     * Runtime descriptor base names to look for in a deployment plan, by module type.
     * mergeDeploymentPlan copies each match into the module's WEB-INF or META-INF. EAR has no key
     * because the EAR branch handles each embedded module by its own type.
     */
    private static Map<ModuleType, String[]> rdescMap = new HashMap<ModuleType, String[]>();

    /**
     * Set only by initializeConnection and cleared by release. Each deployment command checks it
     * first.
     */
    boolean isConnected;

    /**
     * Replaced by the host[:port] part of the URI when one is parsed. Worker threads and
     * getCommandFacade also use it to reach the server for file transfer and login.
     */
    private String hostName = "localhost";

    MBeanServerConnection mbeanServerConnection;

    ObjectFactory objectFactory;

    /**
     * The login Subject in serialized form. Worker threads, getTargets and getCommandFacade each
     * call Subject.deserialize on it when they need the identity again.
     */
    private byte[] serializedSubject;

    /**
     * Overwritten only when the URI ends in ":client", because that is the only protocol the URI
     * pattern accepts.
     */
    private String jndiProtocol = "client";
    private String securityDomain = "SYSTEM_DOMAIN";

    private DConfigBeanSpecificationSource dConfigBeanSpecificationSource;

    private XMLUIEngine uiengine;

    /**
     * The text toString returns. It is set only by the credential constructor and is null for a
     * disconnected manager.
     */
    private final String debugName;

    static {
        // A WAR's descriptor list also includes jeus-ejb-dd, so a plan may supply EJB runtime
        // settings for a web module.
        rdescMap.put(ModuleType.EJB, new String[]{"jeus-ejb-dd", "jeus-webservices-dd", "jeus-webservicesclient-dd"});
        rdescMap.put(ModuleType.WAR, new String[]{"jeus-ejb-dd", "jeus-web-dd", "jeus-webservices-dd", "jeus-webservicesclient-dd"});
        rdescMap.put(ModuleType.CAR, new String[]{"jeus-client-dd", "jeus-webservices-dd", "jeus-webservicesclient-dd"});
        rdescMap.put(ModuleType.RAR, new String[]{"jeus-connector-dd"});
    }

    /**
     * Builds a connected manager. The URI is parsed first because the client security default and
     * the login both read hostName and securityDomain. Any Throwable, including the
     * IllegalArgumentException from a malformed URI, becomes a DeploymentManagerCreationException
     * that carries only the message.
     */
    public JeusDeploymentManager(String uri, String username, String password) throws DeploymentManagerCreationException {
        super();
        try {
            parseURI(uri);
            SecurityCommonService.setDefaultSecurityClient(hostName);
            initializeConnection(username, password);
            debugName = "JeusDeploymentManager[host=" + hostName + ", user=" + username + "]";
        } catch (Throwable t) {
            // The stack trace is printed here because only the message, not the cause, goes into
            // the thrown exception.
            t.printStackTrace();
            throw new DeploymentManagerCreationException(t.getMessage());
        }
    }

    /**
     * Builds a disconnected manager. Only the "deployer:Jeus:" prefix is checked: no host is
     * parsed and no login happens. isConnected stays false, so every deployment command throws
     * IllegalStateException.
     */
    public JeusDeploymentManager(String uri) throws DeploymentManagerCreationException {
        super();
        if (uri == null || !uri.startsWith(DEPLOY_URI)) {
            throw new DeploymentManagerCreationException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._138, uri));
        }
        // No MBean connection is established for a disconnected manager.
        debugName = null;
    }

    /**
     * A null URI keeps all three defaults. Each part that decomposeUri returns as null also keeps
     * its default. For example, "deployer:Jeus:myhost:9000" sets only hostName, leaving
     * securityDomain SYSTEM_DOMAIN and jndiProtocol "client".
     */
    private void parseURI(String uri) {
        if (uri == null) {
            return;
        }
        String[] components = decomposeUri(uri);
        if (components[0] != null) {
            hostName = components[0];
        }
        if (components[1] != null) {
            securityDomain = components[1];
        }
        if (components[2] != null) {
            jndiProtocol = components[2];
        }
        if (logger.isLoggable(JeusMessage_Deploy._3_LEVEL)) {
            logger.log(JeusMessage_Deploy._3_LEVEL, JeusMessage_Deploy._3, new String[]{hostName, securityDomain, jndiProtocol});
        }
    }

    /**
     * It parses uri which has JeusDeploymentManager uri syntax and returns a
     * String array which has hostName, securityDomainName and JNDIProtocol.
     *
     * @param uri JeusDeploymentManager uri.
     * @return a StringArray which has host name, security domain name and jndi
     *         protocol in order.
     * @throws IllegalArgumentException if given uri string does not match
     *                                  JeusDeploymentManager syntax, it throws
     *                                  IllegalArgumentException.
     */
    public static String[] decomposeUri(String uri) {
        // The array always has three slots. A slot stays null when its part is absent, and all
        // three are null for a null URI.
        String[] result = new String[3];

        // parse uri
        // syntax : deployer:Jeus:[host:port][::security-domain][:jndi-protocol]

        if (uri == null) {
            return result;
        }
        // Group 1 is host with an optional ":port", group 4 the security domain after "::", and
        // group 6 the literal "client". Example: "deployer:Jeus:myhost:9000::dom:client" gives
        // group 1 "myhost:9000", group 4 "dom" and group 6 "client". Without "::dom" the groups
        // from 3 onward are null.
        Pattern pattern = Pattern.compile("deployer:Jeus:([^:]+(:[0-9]+)?)(::([^:]+)(:(client))?)?");
        Matcher matcher = pattern.matcher(new StringCharSequence(uri));
        // find() accepts a match anywhere in the string and ignores any trailing text. Text with
        // no host after "deployer:Jeus:" does not match and raises IllegalArgumentException.
        if (!matcher.find()) {
            throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._138, uri));

        }

        // groupCount reports the pattern's six groups whether or not they matched, so all three
        // reads run. An optional group that did not match yields null.
        int grpcnt = matcher.groupCount();
        if (grpcnt >= 1) {
            result[0] = matcher.group(1);
        }
        if (grpcnt >= 4) {
            result[1] = matcher.group(4);
        }
        if (grpcnt == 6) {
            result[2] = matcher.group(6);
        }
        return result;
    }

    /**
     * Creates the Subject from the security domain and credentials, keeps its serialized form, and
     * gets the MBean connection for the host from the shared connection manager. isConnected is
     * set last, so a failure at any step leaves the manager disconnected.
     */
    private void initializeConnection(String username, String password) throws Exception {
        Subject subj = Subject.makeSubject(securityDomain, username, password);
        serializedSubject = subj.serialize();
        HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(hostName);
        mbeanServerConnection = MBeanServerConnectionManager2.getInstance().get(hostInfo, subj);
        objectFactory = new ObjectFactory();
        this.isConnected = true;
    }

    public ProgressObject distribute(Target[] targetList, File moduleArchive, File deploymentPlan) {
        // Same as the four-argument form with forcefullyInstall true, which is passed on to the
        // file transfer.
        return distribute(targetList, moduleArchive, deploymentPlan, true);
    }

    /**
     * Resolves the module type, merges a plan if one is given, and hands the resulting file path
     * to a DistributeThread. The returned progress object is sized by targetList.length. Errors
     * before the thread starts surface as a RuntimeException, with a separate message for
     * IOException.
     */
    public ProgressObject distribute(Target[] targetList, File moduleArchive, File deploymentPlan, boolean forcefullyInstall) throws IllegalStateException {
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }

        AbstractArchive archiveIn = null;
        FileInputStream planIn = null;
        try {

            if (deploymentPlan != null) {
                planIn = new FileInputStream(deploymentPlan);
            }

            archiveIn = ArchiveHelper.openArchive(moduleArchive.getAbsolutePath());
            ModuleType moduleType = ModuleTypeResolver.getModuleType(archiveIn);

            String archiveUri = archiveIn.getArchiveUri();
            // The module name is the archive's last path segment, minus its extension for a file.
            // For example, "/work/shop.ear" gives "shop", while a directory named "shop.ear" keeps
            // "shop.ear".
            String mName = archiveUri.substring(archiveUri.lastIndexOf(File.separator) + 1);
            if (!moduleArchive.isDirectory() && mName.lastIndexOf('.') > 0) {
                mName = mName.substring(0, mName.lastIndexOf('.'));
            }

            String moduleExtension = moduleType.getModuleExtension();
            String fileFullPath = moduleArchive.getAbsolutePath();

            if (planIn != null) {
                // With a plan, the merged copy is written to the system temp directory as name
                // plus module extension, for example "shop.ear". Any older file of that name is
                // deleted first, and the merged copy is what gets sent.
                File applicationFile = new File(System.getProperty("java.io.tmpdir"), mName + moduleExtension);
                if (applicationFile.exists()) {
                    applicationFile.delete();
                }

                mergeDeploymentPlan(archiveIn, planIn, new BufferedOutputStream(new FileOutputStream(applicationFile)), moduleType, mName);

                fileFullPath = applicationFile.getAbsolutePath();
            }

            if (archiveIn != null) {
                archiveIn.close();
            }

            // The application ID is derived from the original archive's file name, not from the
            // merged copy's path.
            String applicationId = FileUtils.getExtractDirPath(moduleArchive.getName());

            JeusProgressObject distProgress = new JeusProgressObject(CommandType.DISTRIBUTE, targetList.length);

            DistributeThread runThread = new DistributeThread(targetList, distProgress, fileFullPath, applicationId, forcefullyInstall);
            runThread.start();

            return distProgress;
        } catch (IOException ex) {
            throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._140), ex);
        } catch (Exception ee) {
            throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._141), ee);
        } finally {
            // The archive and plan streams are closed quietly on every path. The merge has already
            // read the plan by then.
            try {
                if (archiveIn != null) {
                    archiveIn.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (planIn != null) {
                    planIn.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The module type is resolved from the in-memory copy of the stream. From there the call
     * follows the same path as the typed overload.
     */
    public ProgressObject distribute(Target[] targetList, InputStream moduleArchive, InputStream deploymentPlan) throws IllegalStateException {
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }
        try {
            AbstractArchive mmArchive = new MemoryMappedArchive(moduleArchive);
            ModuleType type = ModuleTypeResolver.getModuleType(mmArchive);
            try {
                return distribute0(targetList, type, mmArchive, deploymentPlan, true);
            } finally {
                try {
                    mmArchive.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._142), ex);
        }
    }

    public ProgressObject distribute(Target[] targetList, ModuleType type, InputStream moduleArchive, InputStream deploymentPlan) throws IllegalStateException {
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }
        try {
            AbstractArchive mmArchive = new MemoryMappedArchive(moduleArchive);
            try {
                return distribute0(targetList, type, mmArchive, deploymentPlan, true);
            } finally {
                try {
                    mmArchive.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._142), ex);
        }
    }

    /**
     * Writes the module merged with the plan into a temp file, then renames it to the application
     * name that mergeDeploymentPlan derived plus the module extension. That file's name gives the
     * application ID. A plan stream is needed, since the merge reads it as an archive.
     */
    private ProgressObject distribute0(Target[] targetList, ModuleType type, AbstractArchive moduleArchive, InputStream deploymentPlan, boolean forcefullyInstall)
            throws IllegalStateException {
        try {
            String moduleExtension = type.getModuleExtension();

            File tmpFile = File.createTempFile("deploy", moduleExtension);
            String applicationName = mergeDeploymentPlan(moduleArchive, deploymentPlan, new BufferedOutputStream(new FileOutputStream(tmpFile)), type, null);

            File applicationFile = new File(System.getProperty("java.io.tmpdir"), applicationName + moduleExtension);
            if (applicationFile.exists()) {
                applicationFile.delete();
            }

            // Renaming onto the fixed name gives the application ID and the remote file name a
            // stable base, for example "shop.ear" rather than the random temp name.
            tmpFile.renameTo(applicationFile);

            String applicationId = FileUtils.getExtractDirPath(applicationFile.getName());

            JeusProgressObject distProgress = new JeusProgressObject(CommandType.DISTRIBUTE, targetList.length);

            DistributeThread runThread = new DistributeThread(targetList, distProgress, applicationFile.getAbsolutePath(), applicationId, forcefullyInstall);
            runThread.start();

            return distProgress;
        } catch (Exception ex) {
            throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._142), ex);
        }
    }

    /**
     * Performs one distribution off the caller's thread. The outcome appears only as
     * ProgressEvents on progressObject: either one COMPLETED event per resulting module ID, or a
     * single FAILED event with no module ID.
     */
    class DistributeThread extends Thread {
        Target[] targets;

        JeusProgressObject progressObject;

        String applicationPath;

        String applicationId;

        boolean forcefullyInstall = true;

        public DistributeThread(Target[] targets, JeusProgressObject progressObject, String applicationPath, String applicationId, boolean forcefullyInstall) {
            this.targets = targets;
            this.progressObject = progressObject;
            this.applicationPath = applicationPath;
            this.applicationId = applicationId;
            this.forcefullyInstall = forcefullyInstall;
        }

        /**
         * The order of steps is prepareInstall, send the file, install from the "temp:/" path,
         * then distribute to the servers. Each failing step fires FAILED and returns. Only a
         * failed distribute rolls back with uninstall, because install has already succeeded at
         * that point.
         */
        public void run() {
            try {
                ApplicationDeploymentDescription applicationDeploymentDescription = new ApplicationDeploymentDescription();
                applicationDeploymentDescription.setApplicationId(applicationId);

                // The targets become a set of server names, so a duplicate target name is sent
                // only once.
                Set<String> serverTargets = new HashSet<String>();
                for (Target target : targets) {
                    serverTargets.add(target.getName());
                }
                applicationDeploymentDescription.setServerNames(serverTargets);

                DomainApplicationManagementServiceMBean deploymentServiceMBean = getDomainDeploymentServiceMBean();

                {
                    // When the service refuses preparation, nothing is sent and nothing is
                    // installed.
                    boolean canInstall = deploymentServiceMBean.prepareInstall(applicationId, true);
                    if (!canInstall) {
                        DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.DISTRIBUTE, "Distribute Failed : PreInstall Failed");
                        ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                        progressObject.fireProgressEvent(progressEvent);
                        return;
                    }
                }

                File appFile = new File(applicationPath);

                FileSynchronizer fileSynchronizer = null;
                try {
                    // Only a single file is transferred. For a directory the send is skipped, and
                    // install is still given the "temp:/" path.
                    if (!appFile.isDirectory()) {
                        HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(hostName);
                        fileSynchronizer = FileSynchronizer.getInstance(hostInfo, Subject.deserialize(serializedSubject));
                        // The remote path is "temp:/" plus application ID plus file name, for
                        // example "temp:/shop/shop.ear". The install call below uses the same
                        // string.
                        fileSynchronizer.sendFile(applicationPath, "temp:/" + applicationId + "/" + appFile.getName(), applicationId, forcefullyInstall);
                    }
                } catch (Exception exception) {
                    logger.log("[JeusDeploymentManager] Failed to send file [" + applicationId + "]", exception);
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.DISTRIBUTE, "Distribute Failed : FTP Failed");
                    deploymentStatus.setFailException(exception);
                    ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                    return;
                } finally {
                    // The synchronizer is disconnected whether or not the send succeeded. A
                    // disconnect error is only printed, so it cannot hide the send result.
                    if (fileSynchronizer != null) {
                        try {
                            fileSynchronizer.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                DeploymentResult deploymentResult = deploymentServiceMBean.install(applicationId, "temp:/" + applicationId + "/" + appFile.getName(), false, true);
                if (!deploymentResult.isSuccessful()) {
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.DISTRIBUTE, "Distribute Failed : Install Failed");
                    ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                    return;
                }

                DeploymentResult deployResult = deploymentServiceMBean.distribute(applicationId, applicationDeploymentDescription);

                if (deployResult.isSuccessful()) {
                    List<TargetModuleID> targetModuleIDList = deployResult.getTargetModuleIDList();
                    // The number of COMPLETED events equals the number of module IDs the service
                    // returned, which need not equal the number of targets.
                    for (TargetModuleID targetModuleID : targetModuleIDList) {
                        DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.COMPLETED, CommandType.DISTRIBUTE);
                        ProgressEvent progressEvent = new ProgressEvent(this, targetModuleID, deploymentStatus);
                        progressObject.fireProgressEvent(progressEvent);
                    }
                } else {
                    // The installed copy is removed so that a failed distribution leaves nothing
                    // installed on the domain.
                    deploymentServiceMBean.uninstall(applicationId);

                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.DISTRIBUTE, "application distribute MBean operation Failed");
                    Map<String, Throwable> exceptionMap = deployResult.getTargetExceptionTable();
                    // Only the first Exception from the per-target table becomes the fail cause.
                    // Errors and any later exceptions are not reported.
                    for (Throwable throwable : exceptionMap.values()) {
                        if (throwable instanceof Exception) {
                            deploymentStatus.setFailException((Exception) throwable);
                            break;
                        }
                    }
                    ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                }
            } catch (Exception exception) {
                // Any exception from the MBean calls, including one thrown from prepareInstall or
                // install, ends in one FAILED event that carries the exception.
                logger.log("[JeusDeploymentManager] Failed to distribute " + applicationId, exception);
                DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.DISTRIBUTE, "application distribute MBean operation Failed");
                deploymentStatus.setFailException(exception);
                ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                progressObject.fireProgressEvent(progressEvent);
            }
        }
    }

    /**
     * Starts the modules on a StartThread. The progress object expects one event per module ID.
     */
    public ProgressObject start(TargetModuleID[] targetModuleIDs) throws IllegalStateException {
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }

        JeusProgressObject progressObject = new JeusProgressObject(CommandType.START, targetModuleIDs == null ? 0 : targetModuleIDs.length);

        // With null or an empty array no thread is started: with no module to wait for, the command is
        // complete at once (a tool waits for the end of its progress object).
        if (targetModuleIDs != null && targetModuleIDs.length > 0) {
            StartThread runThread = new StartThread(targetModuleIDs, progressObject);
            runThread.start();
        } else {
            progressObject.setDeploymentStatus(new DeploymentStatusImpl(StateType.COMPLETED, CommandType.START));
        }
        return progressObject;
    }

    /**
     * Starts one application on the servers of every given module. All IDs are treated as
     * belonging to the application of the first one.
     */
    class StartThread extends Thread {
        TargetModuleID[] targetModuleIDs;

        JeusProgressObject progressObject;

        public StartThread(TargetModuleID[] targetModuleIDs, JeusProgressObject progressObject) {
            this.targetModuleIDs = targetModuleIDs;
            this.progressObject = progressObject;
        }

        public void run() {
            // The cast requires TargetModuleIDImpl instances. It runs outside the try, so a wrong
            // type ends the thread without firing any event.
            String applicationId = ((TargetModuleIDImpl) targetModuleIDs[0]).getApplicationID();
            try {
                ApplicationDeploymentDescription applicationDeploymentDescription = new ApplicationDeploymentDescription();
                applicationDeploymentDescription.setApplicationId(applicationId);

                Set<String> serverTargets = new HashSet<String>();
                for (TargetModuleID targetModuleID : targetModuleIDs) {
                    serverTargets.add(targetModuleID.getTarget().getName());
                }
                applicationDeploymentDescription.setServerNames(serverTargets);

                DomainApplicationManagementServiceMBean deploymentServiceMBean = getDomainDeploymentServiceMBean();
                // A single MBean call starts the application on all collected servers. A failure
                // fires one FAILED event with the first exception found.
                DeploymentResult deployResult = deploymentServiceMBean.startApplication(applicationId, applicationDeploymentDescription);
                if (!deployResult.isSuccessful()) {
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.START, "application start MBean operation Failed");
                    Map<String, Throwable> exceptionMap = deployResult.getTargetExceptionTable();
                    for (Throwable throwable : exceptionMap.values()) {
                        if (throwable instanceof Exception) {
                            deploymentStatus.setFailException((Exception) throwable);
                            break;
                        }
                    }
                    ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                    return;
                }

                // On success, each given module ID gets its own COMPLETED event, whatever the
                // service returned.
                for (TargetModuleID targetModuleID : targetModuleIDs) {
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.COMPLETED, CommandType.START);
                    ProgressEvent progressEvent = new ProgressEvent(this, targetModuleID, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                }
            } catch (Exception exception) {
                DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.START, "application start MBean operation Failed");
                deploymentStatus.setFailException(exception);
                ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                progressObject.fireProgressEvent(progressEvent);
            }
        }
    }

    /**
     * Same pattern as start. An empty or null array completes at once, and otherwise a StopThread
     * does the work.
     */
    public ProgressObject stop(TargetModuleID[] targetModuleIDs) throws IllegalStateException {
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }

        JeusProgressObject progressObject = new JeusProgressObject(CommandType.STOP, targetModuleIDs == null ? 0 : targetModuleIDs.length);

        if (targetModuleIDs != null && targetModuleIDs.length > 0) {
            StopThread runThread = new StopThread(targetModuleIDs, progressObject);
            runThread.start();
        } else {
            progressObject.setDeploymentStatus(new DeploymentStatusImpl(StateType.COMPLETED, CommandType.STOP));
        }
        return progressObject;
    }

    /**
     * Stops one application, the one named by the first ID, on the servers of every given module.
     * Events follow the same rules as StartThread.
     */
    class StopThread extends Thread {
        TargetModuleID[] targetModuleIDs;

        JeusProgressObject progressObject;

        public StopThread(TargetModuleID[] targetModuleIDs, JeusProgressObject progressObject) {
            this.targetModuleIDs = targetModuleIDs;
            this.progressObject = progressObject;
        }

        public void run() {
            // The TargetModuleIDImpl cast happens before the try, so its failure fires no event.
            String applicationId = ((TargetModuleIDImpl) targetModuleIDs[0]).getApplicationID();
            try {
                ApplicationDeploymentDescription applicationDeploymentDescription = new ApplicationDeploymentDescription();
                applicationDeploymentDescription.setApplicationId(applicationId);

                Set<String> serverTargets = new HashSet<String>();
                for (TargetModuleID targetModuleID : targetModuleIDs) {
                    serverTargets.add(targetModuleID.getTarget().getName());
                }
                applicationDeploymentDescription.setServerNames(serverTargets);

                DomainApplicationManagementServiceMBean deploymentServiceMBean = getDomainDeploymentServiceMBean();

                DeploymentResult deployResult = deploymentServiceMBean.stopApplication(applicationId, applicationDeploymentDescription);
                if (!deployResult.isSuccessful()) {
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.STOP, "application stop MBean operation Failed");
                    Map<String, Throwable> exceptionMap = deployResult.getTargetExceptionTable();
                    for (Throwable throwable : exceptionMap.values()) {
                        if (throwable instanceof Exception) {
                            deploymentStatus.setFailException((Exception) throwable);
                            break;
                        }
                    }
                    ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                    return;
                }

                for (TargetModuleID targetModuleID : targetModuleIDs) {
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.COMPLETED, CommandType.STOP);
                    ProgressEvent progressEvent = new ProgressEvent(this, targetModuleID, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                }
            } catch (Exception exception) {
                DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.STOP, "application stop MBean operation Failed");
                deploymentStatus.setFailException(exception);
                ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                progressObject.fireProgressEvent(progressEvent);
            }
        }
    }

    /**
     * Same pattern as start. An empty or null array completes at once, and otherwise an
     * UndeployThread undeploys and then uninstalls.
     */
    public ProgressObject undeploy(TargetModuleID[] targetModuleIDs) throws IllegalStateException {
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }

        JeusProgressObject progressObject = new JeusProgressObject(CommandType.UNDEPLOY, targetModuleIDs == null ? 0 : targetModuleIDs.length);

        if (targetModuleIDs != null && targetModuleIDs.length > 0) {
            UndeployThread runThread = new UndeployThread(targetModuleIDs, progressObject);
            runThread.start();
        } else {
            progressObject.setDeploymentStatus(new DeploymentStatusImpl(StateType.COMPLETED, CommandType.UNDEPLOY));
        }

        return progressObject;
    }

    /**
     * Undeploys one application, the one named by the first ID, from the servers of every given
     * module, and then removes its installed copy.
     */
    class UndeployThread extends Thread {
        TargetModuleID[] targetModuleIDs;

        JeusProgressObject progressObject;

        public UndeployThread(TargetModuleID[] targetModuleIDs, JeusProgressObject progressObject) {
            this.targetModuleIDs = targetModuleIDs;
            this.progressObject = progressObject;
        }

        public void run() {
            String applicationId = ((TargetModuleIDImpl) targetModuleIDs[0]).getApplicationID();
            try {
                ApplicationDeploymentDescription applicationDeploymentDescription = new ApplicationDeploymentDescription();
                applicationDeploymentDescription.setApplicationId(applicationId);

                applicationDeploymentDescription.setGracefulUndeploymentTimeoutInSec(300); // default.

                Set<String> serverTargets = new HashSet<String>();
                for (TargetModuleID targetModuleID : targetModuleIDs) {
                    serverTargets.add(targetModuleID.getTarget().getName());
                }
                applicationDeploymentDescription.setServerNames(serverTargets);

                DomainApplicationManagementServiceMBean deploymentServiceMBean = getDomainDeploymentServiceMBean();

                // The first log line is written before the result is checked. The outcome is
                // decided only by isSuccessful below.
                DeploymentResult deployResult = deploymentServiceMBean.undeploy(applicationId, applicationDeploymentDescription);
                logger.log("[JeusDeploymentManager] succeed to undeploy " + applicationId);
                if (!deployResult.isSuccessful()) {
                    logger.log("[JeusDeploymentManager] Failed to undeploy " + applicationId + " : " + deployResult.getMessage());
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.UNDEPLOY, "application undeploy MBean operation Failed");
                    Map<String, Throwable> exceptionMap = deployResult.getTargetExceptionTable();
                    for (Throwable throwable : exceptionMap.values()) {
                        if (throwable instanceof Exception) {
                            deploymentStatus.setFailException((Exception) throwable);
                            break;
                        }
                    }
                    ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                    return;
                }

                logger.log("[JeusDeploymentManager] try to uninstall " + applicationId);
                // Uninstall runs only after a successful undeploy. If it throws, the catch below
                // reports FAILED even though the undeploy completed.
                deploymentServiceMBean.uninstall(applicationId);
                logger.log("[JeusDeploymentManager] succeed to uninstall " + applicationId);
                for (TargetModuleID targetModuleID : targetModuleIDs) {
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.COMPLETED, CommandType.UNDEPLOY);
                    ProgressEvent progressEvent = new ProgressEvent(this, targetModuleID, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                }
            } catch (Exception exception) {
                logger.log("[JeusDeploymentManager] Failed to undeploy " + applicationId, exception);
                DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.UNDEPLOY, "application undeploy MBean operation Failed");
                deploymentStatus.setFailException(exception);
                ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                progressObject.fireProgressEvent(progressEvent);
            }
        }
    }

    /**
     * Lists every MBean registered with isTargetable=true as a Target. Any failure is printed and
     * makes the method return null rather than throw.
     */
    public Target[] getTargets() throws IllegalStateException {
        if (!isConnected) {
            if (logger.isLoggable(JeusMessage_Deploy._2_LEVEL)) {
                logger.log(JeusMessage_Deploy._2_LEVEL, JeusMessage_Deploy._2);
            }
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._2));
        }

        Target[] targetArray = null;
        List<Target> targets = new Vector<Target>();
        try {
            // JMX call.
            ObjectName queryName = new ObjectName("JEUS:isTargetable=true,*");

            Set<ObjectName> targetList;

            // Running inside the server's own process, the query uses the connection as it is.
            // From outside, the call is wrapped in a targeted login with the stored Subject and a
            // logout.
            if (JeusEnvironment.isRunningInOthers()) {
                targetList = mbeanServerConnection.queryNames(queryName, null);
            } else {
                SecurityCommonService.loginTargeted(Subject.deserialize(serializedSubject), hostName, 0);

                try {
                    // JMX call.
                    targetList = mbeanServerConnection.queryNames(queryName, null);
                } finally {
                    // Logout sits in finally so the targeted login never outlives the query.
                    SecurityCommonService.logout();
                }
            }

            for (ObjectName targetItem : targetList) {
                targets.add(new TargetImpl(targetItem));
            }

            targetArray = targets.toArray(new Target[targets.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetArray;
    }

    public TargetModuleID[] getRunningModules(ModuleType moduleType, Target[] targetList) throws TargetException, IllegalStateException {
        // getRunningModules, getNonRunningModules and getAvailableModules share
        // handleCommonModules, which calls the same-named operation on the domain deployment
        // service MBean.
        return handleCommonModules(moduleType, targetList, "getRunningModules");
    }

    public TargetModuleID[] getNonRunningModules(ModuleType moduleType, Target[] targetList) throws TargetException, IllegalStateException {
        return handleCommonModules(moduleType, targetList, "getNonRunningModules");
    }

    public TargetModuleID[] getAvailableModules(ModuleType moduleType, Target[] targetList) throws TargetException, IllegalStateException {
        return handleCommonModules(moduleType, targetList, "getAvailableModules");
    }

    /**
     * Only ConfigurationException is translated into InvalidModuleException, with the original
     * kept as the cause.
     */
    public DeploymentConfiguration createConfiguration(DeployableObject deployableObject) throws InvalidModuleException {
        try {
            return new JeusDeploymentConfiguration(deployableObject, this);
        } catch (ConfigurationException e) {
            InvalidModuleException invalidModuleException = new InvalidModuleException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._143));
            invalidModuleException.initCause(e);
            throw invalidModuleException;
        }
    }

    public boolean isRedeploySupported() {
        return false;
    }

    /**
     * The deploymentPlan argument is not read. The new archive's path and the first ID's
     * application ID go to a RedeployThread. When the array is empty no thread starts and the
     * progress object gets no status.
     */
    public ProgressObject redeploy(TargetModuleID[] targetModuleIDs, File moduleArchive, File deploymentPlan) throws UnsupportedOperationException, IllegalStateException {
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }
        JeusProgressObject redeployProgress = new JeusProgressObject(CommandType.REDEPLOY, targetModuleIDs.length);
        if (targetModuleIDs != null && targetModuleIDs.length > 0) {
            RedeployThread runThread = new RedeployThread(targetModuleIDs, redeployProgress, moduleArchive.getAbsolutePath());
            runThread.start();
        }
        return redeployProgress;
    }

    /**
     * Replaces one application: it sends the new file, installs it, and asks the service to
     * redeploy on the servers of every given module. Any failure fires a single FAILED event.
     */
    private class RedeployThread extends Thread {
        TargetModuleID[] targetModuleIDs;
        JeusProgressObject progressObject;
        private String applicationId, applicationName;
        String applicationPath;
        /**
         * The undeployment timeout for the old application, passed to the service as set. It is 0
         * unless redeployGracefully sets it before the thread starts.
         */
        private int undeploymentTimeout = 0;

        public RedeployThread(TargetModuleID[] targetModuleIDs, JeusProgressObject progressObject, String applicationPath) {
            this.targetModuleIDs = targetModuleIDs;
            this.progressObject = progressObject;
            // The application ID is read in the constructor, so a non-TargetModuleIDImpl ID fails
            // in the caller's thread rather than in the worker.
            applicationId = ((TargetModuleIDImpl) targetModuleIDs[0]).getApplicationID();
            this.applicationPath = applicationPath;
        }

        private void setUndeploymentTimeout(int undeploymentTimeout) {
            this.undeploymentTimeout = undeploymentTimeout;
        }

        public void run() {
            try {
                ApplicationDeploymentDescription applicationDeploymentDescription = new ApplicationDeploymentDescription();
                applicationDeploymentDescription.setApplicationId(applicationId);

                Set<String> serverTargets = new HashSet<String>();
                for (TargetModuleID targetModuleID : targetModuleIDs) {
                    serverTargets.add(targetModuleID.getTarget().getName());
                }
                applicationDeploymentDescription.setServerNames(serverTargets);

                applicationDeploymentDescription.setOldApplicationUndeploymentTimeout(undeploymentTimeout);

                DomainApplicationManagementServiceMBean deploymentServiceMBean = getDomainDeploymentServiceMBean();

                {
                    boolean canInstall = deploymentServiceMBean.prepareInstall(applicationId, true);
                    if (!canInstall) {
                        DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.REDEPLOY, "Redeploy Failed : PreInstall Failed");
                        ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                        progressObject.fireProgressEvent(progressEvent);
                        return;
                    }
                }

                // The send is skipped for a null or empty path and for a directory. Install still
                // uses the "temp:/" path built from the path's file name.
                if (applicationPath != null && !applicationPath.equals("")) {
                    FileSynchronizer fileSynchronizer = null;
                    try {
                        File appFile = new File(applicationPath);

                        if (!appFile.isDirectory()) {
                            HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(hostName);
                            fileSynchronizer = FileSynchronizer.getInstance(hostInfo, Subject.deserialize(serializedSubject));
                            fileSynchronizer.sendFile(applicationPath, "temp:/" + applicationId + "/" + appFile.getName(), applicationId, true);
                        }
                    } catch (Exception exception) {
                        DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.REDEPLOY, "Redeploy Failed : FTP Failed");
                        deploymentStatus.setFailException(exception);
                        ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                        progressObject.fireProgressEvent(progressEvent);
                        return;
                    }finally {
                        if (fileSynchronizer != null) {
                            try {
                                fileSynchronizer.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                File appFile = new File(applicationPath);
                // Unlike DistributeThread, a failed install or redeploy here is not followed by
                // uninstall.
                DeploymentResult deploymentResult = deploymentServiceMBean.install(applicationId, "temp:/" + applicationId + "/" + appFile.getName(), false, false);
                if (!deploymentResult.isSuccessful()) {
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.REDEPLOY, "Redeploy Failed : Install Failed");
                    ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                    return;
                }

                // The redeploy call receives the description with the server names and the old
                // application's timeout.
                deploymentResult = deploymentServiceMBean.redeploy(applicationId, applicationDeploymentDescription);

                if (!deploymentResult.isSuccessful()) {
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.REDEPLOY, "application redeploy operation Failed");
                    Map<String, Throwable> exceptionMap = deploymentResult.getTargetExceptionTable();
                    for (Throwable throwable : exceptionMap.values()) {
                        if (throwable instanceof Exception) {
                            deploymentStatus.setFailException((Exception) throwable);
                            break;
                        }
                    }
                    ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                    return;
                }

                for (TargetModuleID targetModuleID : targetModuleIDs) {
                    DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.COMPLETED, CommandType.REDEPLOY);
                    ProgressEvent progressEvent = new ProgressEvent(this, targetModuleID, deploymentStatus);
                    progressObject.fireProgressEvent(progressEvent);
                }
            } catch (Exception exception) {
                logger.log("[JeusDeploymentManager] Failed to redeploy " + applicationId, exception);
                DeploymentStatusImpl deploymentStatus = new DeploymentStatusImpl(StateType.FAILED, CommandType.REDEPLOY, "failed to redeploy");
                deploymentStatus.setFailException(exception);
                ProgressEvent progressEvent = new ProgressEvent(this, null, deploymentStatus);
                progressObject.fireProgressEvent(progressEvent);
            }
        }
    }

    /**
     * Stream-based redeploy always throws UnsupportedOperationException once the connection check
     * passes.
     */
    public ProgressObject redeploy(TargetModuleID[] targetModuleIDs, InputStream moduleArchive, InputStream deploymentPlan) throws UnsupportedOperationException, IllegalStateException {
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }
        throw new UnsupportedOperationException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._144));
    }

    /**
     * Marks the manager disconnected, closes the command facade if getCommandFacade created one,
     * and closes all connections held by the shared connection manager. Releasing twice throws
     * IllegalStateException.
     */
    public void release() {
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }
        isConnected = false;
        if (commandFacade != null)
            commandFacade.closeConnection();
        MBeanServerConnectionManager2.getInstance().closeAll();
    }

    public Locale getDefaultLocale() {
        return Locale.US;
    }

    public Locale getCurrentLocale() {
        return Locale.US;
    }

    public void setLocale(Locale locale) throws UnsupportedOperationException {
        // US is the only supported locale. Any other throws, and a null locale throws
        // NullPointerException from equals.
        if (!locale.equals(Locale.US)) {
            throw new UnsupportedOperationException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._145));
        }
    }

    public Locale[] getSupportedLocales() {
        return new Locale[]{Locale.US};
    }

    public boolean isLocaleSupported(Locale locale) {
        return locale.equals(Locale.US);
    }

    public DConfigBeanVersionType getDConfigBeanVersion() {
        // The version is fixed at V5. isDConfigBeanVersionSupported answers true for any version,
        // and setDConfigBeanVersion changes nothing.
        return DConfigBeanVersionType.V5;
    }

    public boolean isDConfigBeanVersionSupported(DConfigBeanVersionType dConfigBeanVersionType) {
        return true;
    }

    public void setDConfigBeanVersion(DConfigBeanVersionType dConfigBeanVersionType) throws DConfigBeanVersionUnsupportedException {
    }

    /**
     * Shared body of the three module queries. It invokes opName on the domain deployment service
     * MBean with the module type and targets. Errors are printed, not thrown, and an empty result
     * is returned as null rather than an empty array.
     */
    private TargetModuleID[] handleCommonModules(ModuleType moduleType, Target[] targets, String opName) throws IllegalStateException {
        if (!isConnected) {
            if (logger.isLoggable(JeusMessage_Deploy._2_LEVEL)) {
                logger.log(JeusMessage_Deploy._2_LEVEL, JeusMessage_Deploy._2);
            }
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._2));
        }
        if (targets == null || targets.length == 0) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._146));
        }

        List<TargetModuleID> targetModuleIDs = new ArrayList<TargetModuleID>();

        // The JSR-88 type name is upper-cased to the matching JeusModuleType, for example "war" to
        // WAR. A name with no matching constant throws IllegalArgumentException outside the try.
        JeusModuleType jeusModuleType = JeusModuleType.valueOf(moduleType.toString().toUpperCase());
        try {
            ObjectName objectName = JMXUtility.queryDomainDeploymentService(mbeanServerConnection);

            // The remote operation's result is cast unchecked to a collection of TargetModuleID. A
            // result of another type fails on this line and is caught as an Exception like any
            // other.
            targetModuleIDs.addAll(
                    (Collection<? extends TargetModuleID>) mbeanServerConnection.invoke(objectName, opName,
                                                                                        new Object[]{jeusModuleType,
                                                                                                     targets},
                                                                                        new String[]{JeusModuleType.class.getName(),
                                                                                                     Target[].class.getName()}));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (targetModuleIDs.size() == 0) {
            return null;
        }

        return targetModuleIDs.toArray(new TargetModuleID[targetModuleIDs.size()]);
    }

    /**
     * Reads the EAR's application descriptor through JAXB and returns its module list.
     */
    private List<jeus.xml.binding.j2ee.ModuleType> getModuleList(AbstractArchive jar) throws Exception {
        ApplicationType clientJar = ApplicationTypeJaxbHelper.getApplicationInfo(jar);

        return clientJar.getModule();
    }

    /**
     * Returns the first collected plan entry whose name starts with the given prefix, in the order
     * the plan listed them, or null.
     */
    private String getRuntimeFile(List<String> dpEntries, String mangledName) {
        for (String dpEntry : dpEntries) {
            if (dpEntry.startsWith(mangledName))
                return dpEntry;
        }
        return null;
    }

    /**
     * Writes to out a jar made of the archive plus the plan's runtime descriptors, and returns the
     * module name. The name is mName when given, else derived from the archive URI or from a
     * ".originalName" plan entry. Any Throwable becomes a JeusDeploymentException, and out is
     * closed on every path.
     */
    private String mergeDeploymentPlan(AbstractArchive archive, InputStream deploymentPlan, OutputStream out, ModuleType moduleType, String mName) throws Exception {
        jeus.xml.binding.jeusDD.ApplicationType applicationInfo = null;
        JarOutputStream jos = null;
        try {
            List<String> dpEntries = new ArrayList<String>();
            List<String> appLibraries = new ArrayList<String>();
            // The whole plan is read into memory, so later lookups by entry name do not depend on
            // the stream's position.
            MemoryMappedArchive dpArchive = new MemoryMappedArchive(deploymentPlan);
            Enumeration e = dpArchive.entries();
            while (e.hasMoreElements()) {
                String entry = (String) e.nextElement();
                // An entry whose name contains "jeus-application-dd" is parsed and also kept in
                // dpEntries so the EAR branch can find it. The name derivation and its null check
                // run only for such an entry.
                int index = entry.indexOf("jeus-application-dd");
                if (index >= 0) {
                    applicationInfo = ApplicationTypeJaxbHelper.getApplicationDDInfo(dpArchive.getEntry(entry));
                    if (mName == null) {
                        String archiveUri = archive.getArchiveUri();
                        if (archiveUri == null) {
                            // For an in-memory archive with no URI, the name comes from a plan
                            // entry ending in ".originalName". For example,
                            // "shop.ear.originalName" gives "shop.ear" and then "shop" for an EAR.
                            for (Enumeration<String> entryNames = dpArchive.entries(); entryNames.hasMoreElements(); ) {
                                String entryName = entryNames.nextElement();
                                if (entryName.endsWith(".originalName")) {
                                    mName = entryName.substring(0, entryName.lastIndexOf(".originalName"));
                                    if (mName.lastIndexOf(moduleType.getModuleExtension()) > 0)
                                        mName = mName.substring(0, mName.lastIndexOf(moduleType.getModuleExtension()));
                                    break;
                                }
                            }
                        } else {
                            // The same derivation as in distribute(File): the last path segment,
                            // with its extension removed only for a file.
                            mName = archiveUri.substring(archiveUri.lastIndexOf(File.separator) + 1);
                            if (!new File(archiveUri).isDirectory() && mName.lastIndexOf('.') > 0)
                                mName = mName.substring(0, mName.lastIndexOf('.'));
                        }
                    }
                    if (mName == null)
                        throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._147));
                    dpEntries.add(entry);
                    continue;
                }
                // The special entry "APPINF_Libraries" lists one library file path per line. It is
                // not copied itself. Its paths are used only in the EAR branch.
                if (entry.equals("APPINF_Libraries")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(dpArchive.getEntry(entry)));
                    for (String lib = reader.readLine(); lib != null; lib = reader.readLine())
                        appLibraries.add(lib);
                    reader.close();
                    continue;
                }
                dpEntries.add(entry);
            }
            jos = new JarOutputStream(out);
            // An EAR is rebuilt module by module so each embedded archive can receive its own
            // descriptors. Any other module type gets its descriptors added directly at top level.
            if (moduleType.equals(ModuleType.EAR)) {
                // When a collected entry starts with "jeus-application-dd.xml", the plan entry of
                // exactly that name is written as META-INF/jeus-application-dd.xml.
                String jeusApplicationDD = getRuntimeFile(dpEntries, "jeus-application-dd.xml");
                if (jeusApplicationDD != null)
                    ArchiveHelper.copy(dpArchive.getEntry("jeus-application-dd.xml"), "META-INF/jeus-application-dd.xml", jos);
                // Each listed library must exist on this machine. It is copied by file name into
                // APP-INF/lib, so "/opt/libs/a.jar" becomes "APP-INF/lib/a.jar". A missing file
                // aborts the merge.
                for (Iterator appLibIterator = appLibraries.iterator(); appLibIterator.hasNext(); ) {
                    Object appLibrary = appLibIterator.next();
                    String appLib = (String) appLibrary;
                    File lib = new File(appLib);
                    if (!lib.exists())
                        throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._148, new Object[]{appLib}));
                    appLib = appLib.substring(appLib.lastIndexOf(File.separator) + 1);
                    ArchiveHelper.copy(new FileInputStream(lib), "APP-INF/lib/" + appLib, jos);
                }
                List<jeus.xml.binding.j2ee.ModuleType> modules = getModuleList(archive);
                List<String> moduleFileNames = new ArrayList<String>();
                AbstractArchive subIn = null;
                DeploymentDescriptorFile descFile = null;
                jeus.xml.binding.j2ee.ModuleType moduleInfo = null;
                for (Iterator itr = modules.iterator(); itr.hasNext(); ) {
                    moduleInfo = (jeus.xml.binding.j2ee.ModuleType) itr.next();
                    String moduleName = null;
                    descFile = null;
                    ModuleType subModuleType = null;
                    // The module kind picks the descriptor handler for an alt-dd and the runtime
                    // descriptor list. A module with none of the four kinds leaves moduleName
                    // null.
                    if (moduleInfo.getConnector() != null) {
                        moduleName = moduleInfo.getConnector().getValue();
                        descFile = new ConnectorDeploymentDescriptorFile();
                        subModuleType = ModuleType.RAR;
                    } else if (moduleInfo.getEjb() != null) {
                        moduleName = moduleInfo.getEjb().getValue();
                        descFile = new EjbDeploymentDescriptorFile();
                        subModuleType = ModuleType.EJB;
                    } else if (moduleInfo.getJava() != null) {
                        moduleName = moduleInfo.getJava().getValue();
                        descFile = new AppClientDeploymentDescriptorFile();
                        subModuleType = ModuleType.CAR;
                    } else if (moduleInfo.getWeb() != null) {
                        moduleName = moduleInfo.getWeb().getWebUri().getValue();
                        descFile = new WebDeploymentDescriptorFile();
                        subModuleType = ModuleType.WAR;
                    }
                    try {
                        subIn = archive.getEmbeddedArchive(moduleName);
                    } catch (Exception e1) {
                        throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._149, new Object[]{moduleName}), e1);
                    }
                    moduleFileNames.add(moduleName);
                    // Each embedded module is written as a nested jar inside the outer entry of
                    // the same name.
                    jos.putNextEntry(new ZipEntry(moduleName));
                    JarOutputStream subOut = new JarOutputStream(jos);
                    List<String> insertedEntries = new ArrayList<String>();
                    // With an alt-dd, its stream is written through the handler, and the entry
                    // name the handler returns is recorded with "/" separators. The module's own
                    // copy of that entry is then skipped.
                    PathType pathType = moduleInfo.getAltDd();
                    if (pathType != null) {
                        InputStream altDDStream = archive.getEntry(pathType.getValue());
                        String entryName = descFile.setAltDD(altDDStream, subOut);
                        entryName = entryName.replace('\\', '/');
                        altDDStream.close();
                        insertedEntries.add(entryName);
                    }
                    // The last three characters decide the folder: "war" gives WEB-INF, and
                    // anything else gives META-INF.
                    String extension = moduleName.substring(moduleName.length() - 3);
                    String[] runtimeDDPaths = rdescMap.get(subModuleType);
                    for (String runtimeDDPath : runtimeDDPaths) {
                        if (dpArchive != null) {
                            // Plan descriptors for an embedded module are named module URI, dot,
                            // descriptor name. For example, "web.war.jeus-web-dd.xml" matches the
                            // prefix "web.war.jeus-web-dd", drops "web.war." (7+1 characters), and
                            // is written as WEB-INF/jeus-web-dd.xml.
                            String mangledName = moduleName + "." + runtimeDDPath;
                            String existingName = getRuntimeFile(dpEntries, mangledName);
                            if (existingName != null) {
                                runtimeDDPath = existingName.substring(moduleName.length() + 1);
                                String entryName = (extension.equals("war") ? "WEB-INF" : "META-INF") + '/' + runtimeDDPath;
                                ArchiveHelper.copy(dpArchive.getEntry(existingName), entryName, subOut);
                                insertedEntries.add(entryName);
                            }
                        }
                    }
                    // The embedded module's manifest is written first. Any failure while reading
                    // or writing it is ignored, so the module is copied without it.
                    try {
                        Manifest m = subIn.getManifest();
                        if (m != null) {
                            subOut.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                            m.write(subOut);
                            subOut.closeEntry();
                        }
                    } catch (Exception e1) {
                    }
                    Enumeration entries = subIn.entries();
                    while (entries.hasMoreElements()) {
                        String entryName = (String) entries.nextElement();
                        // Entries already written from the plan or alt-dd are skipped. Any other
                        // entry whose copy throws an IOException is dropped quietly.
                        if (!insertedEntries.contains(entryName))
                            try {
                                ArchiveHelper.copy(subIn.getEntry(entryName), entryName, subOut);
                            } catch (IOException e1) {
                            }
                    }
                    // finish completes the nested jar without closing it, because closing subOut
                    // would also close the outer stream jos.
                    subOut.finish();
                    jos.closeEntry();
                    subIn.close();
                }
                // Top-level entries are copied except the module archives already rebuilt above.
                // Each IOException skips one entry only.
                Enumeration entries = archive.entries();
                while (entries.hasMoreElements()) {
                    String entryName = (String) entries.nextElement();
                    if (!moduleFileNames.contains(entryName))
                        try {
                            ArchiveHelper.copy(archive.getEntry(entryName), entryName, jos);
                        } catch (IOException e1) {
                        }
                }
                ArchiveHelper.copyManifest(archive, jos);
            } else {
                // For a single module, each descriptor name is matched against the plan entries by
                // substring, and only the first match is copied. For example, "jeus-ejb-dd.xml" in
                // an EJB module becomes META-INF/jeus-ejb-dd.xml, and a WAR uses WEB-INF.
                String[] runtimeDDPaths = rdescMap.get(moduleType);
                for (String runtimeDDPath : runtimeDDPaths) {
                    for (Iterator dpIterator = dpEntries.iterator(); dpIterator.hasNext(); ) {
                        Object dpEntry = dpIterator.next();
                        String runtimeFile = (String) dpEntry;
                        int index = runtimeFile.indexOf(runtimeDDPath);
                        if (index >= 0) {
                            ArchiveHelper.copy(dpArchive.getEntry(runtimeFile), (moduleType.equals(ModuleType.WAR) ? "WEB-INF" : "META-INF")
                                    + "/" + runtimeFile.substring(index), jos);
                            break;
                        }
                    }
                }

                // The plan descriptors are already written when the archive's entries are copied.
                // A copy that throws an IOException skips that one entry.
                Enumeration entries = archive.entries();
                while (entries.hasMoreElements()) {
                    String entryName = (String) entries.nextElement();
                    try {
                        ArchiveHelper.copy(archive.getEntry(entryName), entryName, jos);
                    } catch (IOException e1) {
                    }
                }
                ArchiveHelper.copyManifest(archive, jos);
            }
            jos.flush();
        } catch (Throwable ex) {
            throw new JeusDeploymentException(ex);
        } finally {
            try {
                // Closing jos also closes out. out is closed directly only when the failure came
                // before jos existed.
                if (jos != null)
                    jos.close();
                else
                    out.close();
            } catch (IOException e) {
            }
        }
        // Without a jeus-application-dd entry in the plan, this is the mName passed in unchanged,
        // which may be null.
        return mName;
    }

    public DConfigBeanSpecificationSource getDConfigBeanSpecificationSource() {
        // Created lazily on first use and then reused. There is no synchronization.
        if (this.dConfigBeanSpecificationSource == null)
            this.dConfigBeanSpecificationSource = new DConfigBeanSpecificationSource();
        return this.dConfigBeanSpecificationSource;
    }

    public XMLUIEngine getUIEngine() {
        // Created lazily from the UI resource package and reused. There is no synchronization.
        if (this.uiengine == null)
            this.uiengine = new XMLUIEngine("/jeus/tool/resource/ui");
        return this.uiengine;
    }

    @Override
    public String toString() {
        // Returns null for a manager built by the disconnected constructor.
        return debugName;
    }

    private DomainApplicationManagementServiceMBean getDomainDeploymentServiceMBean() throws JeusManagementException {
        // A new proxy is built on each call from a fresh query for the domain deployment service.
        // The false argument makes a proxy that is not a notification broadcaster.
        ObjectName objectName = JMXUtility.queryDomainDeploymentService(mbeanServerConnection);
        return MBeanServerInvocationHandler.newProxyInstance(mbeanServerConnection, objectName, DomainApplicationManagementServiceMBean.class, false);
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Redeploys the given module, passing the undeployment timeout to use
     * for the old application.
     */
    public ProgressObject redeployGracefully(TargetModuleID[] targetModuleIDs, File moduleArchive, int oldApplicationUndeploymentTimeout)
            throws UnsupportedOperationException, IllegalStateException {
        // Same as redeploy(File) but with the old application's undeployment timeout.
        // targetModuleIDs must not be null, and an empty array starts no thread and sets no
        // status.
        if (!isConnected) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        }
        JeusProgressObject redeployProgress = new JeusProgressObject(CommandType.REDEPLOY, targetModuleIDs.length);
        if (targetModuleIDs.length > 0) {
            RedeployThread runThread = new RedeployThread(targetModuleIDs, redeployProgress, moduleArchive.getAbsolutePath());
            // The timeout must be set before start, because run reads it only once while building
            // the description.
            runThread.setUndeploymentTimeout(oldApplicationUndeploymentTimeout);
            runThread.start();
        }
        return redeployProgress;
    }

    // ---------------------------------------------------------------------------------------
    // Deployment straight to the engine containers (the targets of getTargets), as the ant tasks
    // do it: the application is distributed to each target's server MBean and then started.

    /**
     * The connection to the server's MBeans.
     */
    public MBeanServerConnection getJMXUtility() {
        return mbeanServerConnection;
    }

    /**
     * Created on the first call to getCommandFacade and closed by release.
     */
    private jeus.management.enterprise.agent.MEJBUtility commandFacade;

    /**
     * The same server's MBeans as the deployment commands reach them (an MEJBUtility). The
     * commands log in on their threads: in a tool's JVM the client security is installed first,
     * as the consoles do.
     */
    private synchronized jeus.management.enterprise.agent.MEJBUtility getCommandFacade() throws Exception {
        // Client security is installed on every call, before the facade is first created and after
        // that as well. synchronized keeps concurrent callers from creating two facades.
        jeus.util.SecurityUtil.installClientSecurity(hostName);
        if (commandFacade == null)
            commandFacade = MBeanServerConnectionManager2.getInstance().getMEJBUtility(
                    HostInfo.fromServerAddressToHostInfo(hostName), Subject.deserialize(serializedSubject));
        return commandFacade;
    }

    public ProgressObject deploy(Target[] targetList, File moduleArchive, File deploymentPlan, boolean onlyDistribute,
            boolean twoPhaseDistribute, boolean autoSourceDistribute) {
        // Uses the entry's own fastDeploy and classloading settings (null), and permanent false.
        return deploy(targetList, moduleArchive, deploymentPlan, null, onlyDistribute, twoPhaseDistribute, autoSourceDistribute, false, null);
    }

    /**
     * Distributes the module to the targets and, unless onlyDistribute, starts it; the returned
     * progress object is complete. The application entry is the module's
     * META-INF/jeus-application-dd.xml, the one in the deployment plan, or one made from its type.
     *
     * @param fastDeploy null keeps the entry's setting
     * @param twoPhaseDistribute distribute to every target before starting any (always done)
     * @param autoSourceDistribute distribute to the first target and let the others take the
     *        module from it
     * @param permanent register the application in JEUSMain.xml of the first target's node
     * @param classloading ISOLATED or SHARED, null keeps the entry's setting
     */
    public ProgressObject deploy(Target[] targetList, File moduleArchive, File deploymentPlan, Boolean fastDeploy,
            boolean onlyDistribute, boolean twoPhaseDistribute, boolean autoSourceDistribute, boolean permanent,
            String classloading) {
        // Unlike distribute, this runs in the caller's thread, and the returned object already
        // holds the final status. Any exception is reported on the progress object instead of
        // being thrown, and undoes a permanent registration made earlier.
        if (!isConnected)
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        JeusProgressObject progress = new JeusProgressObject(CommandType.DISTRIBUTE, targetList.length);
        jeus.deploy.command.DeploymentCommander commander = new jeus.deploy.command.DeploymentCommander();
        jeus.management.j2ee.JEUSManagerMBean jeusManager = null;
        jeus.xml.binding.jeusDD.ApplicationType appType = null;
        try {
            appType = getApplicationEntry(moduleArchive, deploymentPlan);
            // The path is set to the archive's absolute path and also stored as "absolute-path",
            // which getResolvedPath reads first.
            appType.setPath(moduleArchive.getAbsolutePath());
            appType.getInfoMap().put("absolute-path", moduleArchive.getAbsolutePath());
            if (fastDeploy != null)
                appType.setFastDeploy(fastDeploy.booleanValue());
            if (classloading != null)
                appType.setClassloading(classloading.toUpperCase());

            // The registration happens before distribution, so each failure path below must remove
            // it again.
            if (permanent && targetList.length > 0) {
                // The node is the "JMXManager" key of the first target's ObjectName, so permanent
                // deployment requires ObjectNameTarget targets.
                String node = ((ObjectNameTarget) targetList[0]).getObjectName().getKeyProperty("JMXManager");
                jeusManager = MBeanServerInvocationHandler.newProxyInstance(mbeanServerConnection,
                        JMXUtility.queryJeusManager(mbeanServerConnection, node), jeus.management.j2ee.JEUSManagerMBean.class, false);
                jeusManager.addApplicationType(appType);
            }

            commander.distribute(targetList, appType, getCommandFacade(), progress, autoSourceDistribute);
            TargetModuleID[] distributed = progress.getResultTargetModuleIDs();
            // Success means one result per target. For example, 2 results for 3 targets counts as
            // a failure, and failed undeploys the 2 distributed modules.
            if (distributed == null || distributed.length != targetList.length)
                return failed(commander, progress, distributed, jeusManager, appType);

            if (!onlyDistribute) {
                // The start progress object is built from the distribute one, so the caller gets a
                // single object covering both steps.
                JeusProgressObject startProgress = new JeusProgressObject(progress);
                commander.start(distributed, getCommandFacade(), startProgress);
                TargetModuleID[] started = startProgress.getResultTargetModuleIDs();
                if (started == null || started.length != distributed.length)
                    return failed(commander, startProgress, distributed, jeusManager, appType);
                startProgress.setDeploymentStatus(new DeploymentStatusImpl(StateType.COMPLETED, CommandType.START));
                return startProgress;
            }
            progress.setDeploymentStatus(new DeploymentStatusImpl(StateType.COMPLETED, CommandType.DISTRIBUTE));
            return progress;
        } catch (Exception e) {
            DeploymentStatusImpl status = new DeploymentStatusImpl(StateType.FAILED, CommandType.DISTRIBUTE);
            status.setFailException(e);
            progress.setDeploymentStatus(status);
            if (jeusManager != null) {
                try {
                    // The entry is removed by its name from getNameFromPath. A removal error is
                    // swallowed so the original failure stays the reported one.
                    jeusManager.removeApplicationType(getNameFromPath(appType));
                } catch (Exception ignored) {
                    // the registration stays; it is reported with the failure
                }
            }
            return progress;
        }
    }

    /**
     * Undoes a partial deployment and reports the failure on the progress object.
     */
    private ProgressObject failed(jeus.deploy.command.DeploymentCommander commander, JeusProgressObject progress,
            TargetModuleID[] deployed, jeus.management.j2ee.JEUSManagerMBean jeusManager,
            jeus.xml.binding.jeusDD.ApplicationType appType) throws Exception {
        // Undoes a partial deploy: it undeploys whatever was deployed, removes a permanent
        // registration, and marks the progress FAILED with its command type. The fail cause is
        // read before the undeploy so it is not lost.
        Exception cause = progress.getDeploymentStatus() instanceof DeploymentStatusImpl
                ? ((DeploymentStatusImpl) progress.getDeploymentStatus()).getFailException() : null;
        if (deployed != null && deployed.length > 0)
            commander.undeploy(deployed, getCommandFacade(), new JeusProgressObject());
        if (jeusManager != null)
            jeusManager.removeApplicationType(getNameFromPath(appType));
        DeploymentStatusImpl status = new DeploymentStatusImpl(StateType.FAILED,
                progress.getCommandType() instanceof CommandType ? (CommandType) progress.getCommandType() : CommandType.DISTRIBUTE);
        status.setFailException(cause);
        progress.setDeploymentStatus(status);
        return progress;
    }

    /**
     * The plan's first entry whose name contains "jeus-application-dd" takes precedence. Otherwise
     * the entry comes from the archive, and when that entry names no module type a fresh one is
     * built from the archive's resolved type and path.
     */
    private static jeus.xml.binding.jeusDD.ApplicationType getApplicationEntry(File moduleArchive, File deploymentPlan) throws Exception {
        if (deploymentPlan != null) {
            InputStream in = new FileInputStream(deploymentPlan);
            try {
                MemoryMappedArchive plan = new MemoryMappedArchive(in);
                for (Enumeration e = plan.entries(); e.hasMoreElements();) {
                    String entry = (String) e.nextElement();
                    if (entry.indexOf("jeus-application-dd") >= 0)
                        return ApplicationTypeJaxbHelper.getApplicationDDInfo(plan.getEntry(entry));
                }
            } finally {
                // The plan is fully read into memory before this close, so the returned entry does
                // not depend on the stream.
                in.close();
            }
        }
        AbstractArchive archive = ArchiveHelper.openArchive(moduleArchive.getAbsolutePath());
        try {
            jeus.xml.binding.jeusDD.ApplicationType appType = fillApplicationDDInfoFromArchive(archive, null);
            // without its own jeus-application-dd.xml, the entry names the module of the archive's type
            if (getModuleType(appType) == null)
                appType = fillApplicationDDFromModuleType(ModuleTypeResolver.getModuleType(archive), moduleArchive.getAbsolutePath(), null, null);
            return appType;
        } finally {
            archive.close();
        }
    }

    /**
     * Undeploys the modules from their engine containers; with permanent, their applications are
     * also removed from JEUSMain.xml of their nodes.
     */
    public ProgressObject undeploy(TargetModuleID[] targetModuleIDs, boolean permanent) {
        // Runs in the caller's thread. A null array counts as empty. The returned object is
        // COMPLETED only when every given module was undeployed and, with permanent, every
        // registration was removed.
        if (!isConnected)
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._139));
        if (targetModuleIDs == null)
            targetModuleIDs = new TargetModuleID[0];
        JeusProgressObject progress = new JeusProgressObject(CommandType.UNDEPLOY, targetModuleIDs.length);
        try {
            new jeus.deploy.command.DeploymentCommander().undeploy(targetModuleIDs, getCommandFacade(), progress);
        } catch (Exception e) {
            DeploymentStatusImpl status = new DeploymentStatusImpl(StateType.FAILED, CommandType.UNDEPLOY);
            status.setFailException(e);
            progress.setDeploymentStatus(status);
            return progress;
        }
        TargetModuleID[] undeployed = progress.getResultTargetModuleIDs();
        // All means the number undeployed equals the number asked for, for example 3 of 3. 2 of 3
        // yields FAILED and skips the registration removal.
        boolean all = undeployed != null && undeployed.length == targetModuleIDs.length;
        if (all && permanent) {
            try {
                for (TargetModuleID id : targetModuleIDs) {
                    // Each module ID is parsed as an ObjectName, and its "JMXManager" key picks
                    // the node's manager. The first error stops the loop and leaves later entries
                    // registered.
                    ObjectName module = new ObjectName(id.getModuleID());
                    jeus.management.j2ee.JEUSManagerMBean jeusManager = MBeanServerInvocationHandler.newProxyInstance(
                            mbeanServerConnection, JMXUtility.queryJeusManager(mbeanServerConnection, module.getKeyProperty("JMXManager")),
                            jeus.management.j2ee.JEUSManagerMBean.class, false);
                    jeusManager.removeApplicationType(((TargetModuleIDImpl) id).getApplicationID());
                }
            } catch (Exception e) {
                DeploymentStatusImpl status = new DeploymentStatusImpl(StateType.FAILED, CommandType.UNDEPLOY);
                status.setFailException(e);
                progress.setDeploymentStatus(status);
                return progress;
            }
        }
        progress.setDeploymentStatus(new DeploymentStatusImpl(all ? StateType.COMPLETED : StateType.FAILED, CommandType.UNDEPLOY));
        return progress;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers on the application entries of JEUSMain.xml (jeusDD.ApplicationType), shared by the
    // consoles, the ant tasks, the JEUS Manager MBean and the deployment commands.

    /**
     * The name given to the application, or null if none is given.
     */
    public static String getApplicationName(jeus.xml.binding.jeusDD.ApplicationType appType) {
        return appType.getName();
    }

    public static void setApplicationName(jeus.xml.binding.jeusDD.ApplicationType appType, String name) {
        appType.setName(name);
    }

    /**
     * The path of the application: relative to the application home, or absolute.
     */
    public static String getApplicationPath(jeus.xml.binding.jeusDD.ApplicationType appType) {
        return appType.getPath();
    }

    public static void setApplicationPath(jeus.xml.binding.jeusDD.ApplicationType appType, String path) {
        appType.setPath(path);
    }

    /**
     * The name the application is known by: its given name, else the file name of its path
     * without the extension ("app_home/shop.ear" gives "shop").
     */
    public static String getNameFromPath(jeus.xml.binding.jeusDD.ApplicationType appType) {
        // An empty name counts as no name, so the file name of the path is used.
        String name = appType.getName();
        if (name != null && name.length() > 0)
            return name;
        return FileUtils.getFileNameWithoutExtension(appType.getPath());
    }

    /**
     * The file of the application: the "absolute-path" it was registered with, else its path
     * resolved against the application home.
     */
    public static String getResolvedPath(jeus.xml.binding.jeusDD.ApplicationType appType) {
        // Lookup order is the "absolute-path" info, then the entry's absolute path, then an
        // absolute path as given, then the path under the application home. For example,
        // "shop.ear" becomes the application home plus separator plus "shop.ear", and a null path
        // returns null.
        String absolutePath = (String) appType.getInfoMap().get("absolute-path");
        if (absolutePath == null)
            absolutePath = appType.getAbsolutePath();
        if (absolutePath != null)
            return absolutePath;
        String path = appType.getPath();
        if (path == null)
            return null;
        if (new File(path).isAbsolute())
            return path;
        return jeus.util.JeusProperties.JEUS_APP_HOME + File.separator + path;
    }

    /**
     * Whether the application is a directory (exploded).
     *
     * @throws jeus.util.JeusRuntimeException if its file is not found on this machine
     */
    public static boolean isExploded(jeus.xml.binding.jeusDD.ApplicationType appType) {
        // A null resolved path and a missing file both raise the runtime exception, so the caller
        // does not need to check existence first.
        String path = getResolvedPath(appType);
        File file = path == null ? null : new File(path);
        if (file == null || !file.exists())
            throw new jeus.util.JeusRuntimeException("The application does not exist : " + path);
        return file.isDirectory();
    }

    /**
     * "EAR" or "COMPONENT": the given deployment type, else told from the path's extension.
     */
    public static String getApplicationDeploymentType(jeus.xml.binding.jeusDD.ApplicationType appType) {
        // An explicit deployment type wins. Otherwise the extension check ignores case, so
        // "lib/Shop.EAR" gives EAR and a null path gives COMPONENT.
        String type = appType.getDeploymentType();
        if (type != null)
            return type;
        String path = appType.getPath();
        return path != null && path.toLowerCase().endsWith(".ear") ? ApplicationTypeJaxbHelper.DEPLOY_TYPE_EAR
                : ApplicationTypeJaxbHelper.DEPLOY_TYPE_COMPONENT;
    }

    /**
     * The module type of the application: EAR for an EAR deployment, else the type of its
     * component; null if it has none.
     */
    public static ModuleType getModuleType(jeus.xml.binding.jeusDD.ApplicationType appType) {
        // EAR and exploded EAR both map to EAR. The component lists are checked in the order EJB,
        // web, connector, client, so an entry with both EJB and web components reports EJB.
        String type = getApplicationDeploymentType(appType);
        if (type.equalsIgnoreCase(ApplicationTypeJaxbHelper.DEPLOY_TYPE_EAR) || type.equalsIgnoreCase(ApplicationTypeJaxbHelper.DEPLOY_TYPE_EXPLODED_EAR))
            return ModuleType.EAR;
        if (!appType.getEjbComponent().isEmpty())
            return ModuleType.EJB;
        if (!appType.getWebComponent().isEmpty())
            return ModuleType.WAR;
        if (!appType.getConnectorComponent().isEmpty())
            return ModuleType.RAR;
        if (!appType.getClientComponent().isEmpty())
            return ModuleType.CAR;
        return null;
    }

    /**
     * The module type of an archive.
     */
    public static ModuleType getModuleType(AbstractArchive archive) throws IOException {
        return ModuleTypeResolver.getModuleType(archive);
    }

    /**
     * A copy of the registered application with the given name (see getNameFromPath), or null.
     */
    public static jeus.xml.binding.jeusDD.ApplicationType extractAndCloneApplicationTypeWithName(
            List<jeus.xml.binding.jeusDD.ApplicationType> applications, String name) throws javax.xml.bind.JAXBException, IOException {
        // Matches by getNameFromPath, so an entry without a given name matches on its file name.
        // name must not be null, and the first match is returned as a clone, leaving the list's
        // entry untouched.
        for (jeus.xml.binding.jeusDD.ApplicationType application : applications) {
            if (name.equals(getNameFromPath(application)))
                return application.cloneApplicationType();
        }
        return null;
    }

    /**
     * The application entry of the archive: its META-INF/jeus-application-dd.xml, or one made from
     * its module type.
     */
    public static jeus.xml.binding.jeusDD.ApplicationType fillApplicationDDInfoFromArchive(AbstractArchive archive, Map settingMap)
            throws IOException, javax.xml.bind.JAXBException, JeusDeploymentException {
        return ApplicationTypeJaxbHelper.fillApplicationDDInfoFromArchive(archive, settingMap);
    }

    /**
     * A new application entry for the module at the path: its path is the file name, its
     * deployment type EAR or COMPONENT (with one component of the module's type), and the full
     * path is kept as "absolute-path".
     */
    public static jeus.xml.binding.jeusDD.ApplicationType fillApplicationDDFromModuleType(ModuleType moduleType, String modulePath,
            ApplicationType applicationInfo, Map settingMap) throws javax.xml.bind.JAXBException {
        // For example, "/work/shop.war" gives path "shop.war", "absolute-path" set to the absolute
        // path, deployment type COMPONENT, and one empty web component. An EAR gets type EAR and
        // no component.
        jeus.xml.binding.jeusDD.ApplicationType appType =
                ApplicationTypeJaxbHelper.fillApplicationDDFromModuleType(moduleType, modulePath, applicationInfo, settingMap, null);
        appType.setPath(FileUtils.getFileNameWithExtension(modulePath));
        appType.getInfoMap().put("absolute-path", new File(modulePath).getAbsolutePath());
        if (ModuleType.EAR.equals(moduleType)) {
            appType.setDeploymentType(ApplicationTypeJaxbHelper.DEPLOY_TYPE_EAR);
        } else {
            appType.setDeploymentType(ApplicationTypeJaxbHelper.DEPLOY_TYPE_COMPONENT);
            ObjectFactory factory = new ObjectFactory();
            if (ModuleType.EJB.equals(moduleType))
                appType.getEjbComponent().add(factory.createEjbComponentType());
            else if (ModuleType.WAR.equals(moduleType))
                appType.getWebComponent().add(factory.createWebComponentType());
            else if (ModuleType.RAR.equals(moduleType))
                appType.getConnectorComponent().add(factory.createConnectorComponentType());
            else if (ModuleType.CAR.equals(moduleType))
                appType.getClientComponent().add(factory.createClientComponentType());
        }
        return appType;
    }
}

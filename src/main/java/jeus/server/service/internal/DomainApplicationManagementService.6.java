package jeus.server.service.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.deploy.shared.ModuleType;
import javax.xml.bind.JAXBException;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.management.JeusManagementException;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.ManagedServerState;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.j2ee.ApplicationType;

public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

    private ResourcePermission startAppPermission;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger( "jeus.deploy" );

    
    /**
     * -undeploy or ‘remove’ 명령어 수행 시 유저 option을 바탕으로 다양한 undeploy 명령 동작을 처리한다.
     */
    private String checkUndeployOptions(ApplicationDeploymentDescription appdd, DeploymentInformation appInfo) {
        // The duplicate-version check runs only when none of the old, new or old-and-new options
        // is set. A null return means no conflict was found.
        if ( !appdd.isFindingOldApplication() && !appdd.isFindingNewApplication() && !appdd.isUndeployOldAndNewApplication() ) {

            // A HashSet, so a server that is both a direct target and a cluster member is asked
            // only once.
            Set<String> servers = new HashSet<String>();
            if ( appInfo.isAllTargetDeploy() ) {
                List<String> aliveServers = ManagedServerManager.aliveServerNamesInDomain();
                for (String server : aliveServers) {
                    if ( ManagedServerManager.isServiceUp(server) == true ) {
                        servers.add(server);
                    }
                }
            } else {
                if (!appInfo.getServerTargets().isEmpty()) {
                    for (String serverTarget : appInfo.getServerTargets()) {
                        if (ManagedServerManager.isServiceUp(serverTarget) == true) {
                            servers.add(serverTarget);
                        }
                    }
                }

                if (!appInfo.getClusterTargets().isEmpty()) {
                    for (String clusterTarget : appInfo.getClusterTargets()) {
                        Set<String> clusteredServers = ManagedServerManager.aliveServerNamesInCluster(clusterTarget);
                        for (String clusteredServerTarget : clusteredServers) {
                            if (ManagedServerManager.isServiceUp(clusteredServerTarget) == true) {
                                servers.add(clusteredServerTarget);
                            }
                        }
                    }
                }
            }

            for (String server : servers) {
                try {
                    ServerDeploymentServiceMBean tms = getServerDeploymentService(server);
                    Collection<DeployedApplicationInformation> applicationInformations = tms.getApplicationInformations(appdd);
                    // More than one deployed entry on any live server, or one entry that lists
                    // other versions, makes the plain undeploy ambiguous, and the call returns
                    // _40.
                    if ( applicationInformations.size() > 1 ) {
                        return JeusMessageBundles.getMessage(JeusMessage_Deploy._40, new Object[]{appInfo.getApplicationID()});
                    } else {
                        for (DeployedApplicationInformation otherAppInfo : applicationInformations) {
                            if ((otherAppInfo.getOtherApplicationInformations()).isEmpty() == false) {
                                return JeusMessageBundles.getMessage(JeusMessage_Deploy._40, new Object[]{appInfo.getApplicationID()});
                            }
                        }
                    }
                } catch (JeusManagementException e) {
                    /* ignore exception */
                }
            }
        }

        return null;
    }

    /**
     * 애플리케이션 및 모듈 DD의 유효성을 검사한다.
     */
    private String validateApplication(ApplicationDeploymentDescription appdd, DeploymentInformation appInfo) {
        String appPath = appInfo.getApplicationPath();

        // validate for appPath
        File appFile = new File(appPath);

        // if appFile is invalid
        if ((appFile.isDirectory() == true) && (appFile.listFiles() == null)) {
            if (logger.isLoggable(JeusMessage_Deploy._374_LEVEL)) {
                logger.log(JeusMessage_Deploy._374_LEVEL, JeusMessage_Deploy._374, appFile);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._374, new Object[]{appFile});
        }

        // Holds only when assertions are enabled. Otherwise a missing path reaches openArchive,
        // and its IOException returns _370.
        assert appFile.exists();

        AbstractArchive appArchive = null;
        try {
            try {
                appArchive = ArchiveHelper.openArchive(appPath);
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
                    logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, appdd.getApplicationId(), e);
                }
                return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, new Object[]{appdd.getApplicationId()});
            }

            JeusModuleType mt = appdd.getApplicationType();
            assert mt != null;

            // for application
            if (mt == JeusModuleType.EAR) {
                try {
                    // for application DD
                    validateDDOfApplication(appArchive, JeusModuleType.getModuleType(mt));
                } catch (FileNotFoundException e) {
                    // it's allowed here
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
                        logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, appdd.getApplicationId(), t);
                    }
                    return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, new Object[]{appdd.getApplicationId()});
                }

                ApplicationType appDD = null;
                InputStream dd = null;
                try {
                    // application.xml is parsed only to map module URIs to module types. If it is
                    // absent or fails to parse, appDD stays null and each embedded module's type
                    // is resolved from its contents.
                    dd = appArchive.getEntry("META-INF/application.xml");
                    if (dd != null) {
                        appDD = (ApplicationType) BindingHelper.getDescriptor(dd, new ApplicationDeploymentDescriptorFile(), null);
                    }
                } catch (Exception e) {
                    /* ignore exception */
                } finally {
                    if (dd != null) {
                        try {
                            dd.close();
                        } catch (IOException ignore) {
                        }
                    }
                }

                // for module DD
                Enumeration<String> archiveEntryNames = appArchive.entries();
                // Every entry of the EAR is visited. Nested archives are validated as modules and
                // plain entries by file name. The first failure stops the loop with _371.
                while (archiveEntryNames.hasMoreElements()) {
                    String archiveEntryName = archiveEntryNames.nextElement();
                    try {
                        validateDDOfModuleInEAR(appArchive, archiveEntryName, appDD);
                    } catch (FileNotFoundException e) {
                        // it's allowed here
                    } catch (Throwable t) {
                        if (logger.isLoggable(JeusMessage_Deploy._371_LEVEL)) {
                            logger.log(JeusMessage_Deploy._371_LEVEL, JeusMessage_Deploy._371, appdd.getApplicationId(), t);
                        }
                        return JeusMessageBundles.getMessage(JeusMessage_Deploy._371, new Object[]{appdd.getApplicationId()});
                    }
                }
            }
            // for module
            else {
                try {
                    // for module DD
                    validateDDOfApplication(appArchive, JeusModuleType.getModuleType(mt));
                } catch (FileNotFoundException e) {
                    // it's allowed here
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
                        logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, appdd.getApplicationId(), t);
                    }
                    return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, new Object[]{appdd.getApplicationId()});
                }
            }

            return null;
        } finally {
            // Closes the archive on every return path above, including early failures.
            if (appArchive != null)
                try {
                    appArchive.close();
                } catch (IOException ignore) {
                    // ignore
                }
        }
    }

    private void validateDDOfApplication(AbstractArchive appArchive, ModuleType moduleType) throws IOException, JAXBException {
        // A null type is resolved from the archive contents. If the type is still unknown, or is
        // not one of the five listed, nothing is validated.
        if (moduleType == null) {
            moduleType = ModuleTypeResolver.getModuleType(appArchive);
        }

        if (moduleType != null) {
            if (moduleType == ModuleType.EAR) {
                // Each branch reads the standard descriptor and then the runtime descriptor. If
                // the first call throws, the runtime descriptor is not read.
                new ApplicationDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new ApplicationRuntimeDDFile().getDeploymentDescriptor(appArchive);
            } else if (moduleType == ModuleType.EJB) {
                new EjbDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new  EjbRuntimeDDFile().getDeploymentDescriptor(appArchive);
            } else if (moduleType == ModuleType.CAR) {
                new AppClientDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new AppClientRuntimeDDFile().getDeploymentDescriptor(appArchive);
            } else if (moduleType == ModuleType.RAR) {
                new ConnectorDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new ConnectorRuntimeDDFile().getDeploymentDescriptor(appArchive);
            } else if (moduleType == ModuleType.WAR) {
                new WebDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new WebRuntimeDDFile(null).getDeploymentDescriptor(appArchive);
            }
        }
    }

    private void validateDDOfModuleInEAR(AbstractArchive appArchive, String moduleName, ApplicationType appDD) throws IOException, JAXBException {

            if (FileUtils.isArchive(moduleName)) {
                AbstractArchive appModuleArchive = appArchive.getEmbeddedArchive(moduleName);
                assert appModuleArchive != null;

                // The type declared in application.xml wins. Archive contents are used only when
                // the module is not listed there.
                ModuleType type = getModuleTypeFromApplicationDD(moduleName, appDD);
                if (type == null) {
                    type = ModuleTypeResolver.getModuleType(appModuleArchive);
                }

                try {
                    if (type != null) {
                        if (type == ModuleType.EAR) {
                            new ApplicationDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new ApplicationRuntimeDDFile().getDeploymentDescriptor(appModuleArchive);
                        } else if (type == ModuleType.EJB) {
                            new EjbDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new  EjbRuntimeDDFile().getDeploymentDescriptor(appModuleArchive);
                        } else if (type == ModuleType.CAR) {
                            new AppClientDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new AppClientRuntimeDDFile().getDeploymentDescriptor(appModuleArchive);
                        } else if (type == ModuleType.RAR) {
                            new ConnectorDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new ConnectorRuntimeDDFile().getDeploymentDescriptor(appModuleArchive);
                        } else if (type == ModuleType.WAR) {
                            new WebDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new WebRuntimeDDFile(null).getDeploymentDescriptor(appModuleArchive);
                        }
                    }
                } finally {
                    // The embedded archive is closed even when parsing throws.
                    if (appModuleArchive != null) {
                        try {
                            appModuleArchive.close();
                        } catch (IOException ignore) {
                            // ignore
                        }
                    }
                }
            }
            // It's not archive. Then, it should be DDs of each module.
            else {
                InputStream deploymentDescriptor = null;
                try {
                    // Matching is by file name alone, in any directory. For example,
                    // "mod/META-INF/web.xml" gives "web.xml". Entries with other names are not
                    // checked.
                    String ddName = FileUtils.getFileNameFromPath(moduleName);
                    if (ddName.equals("ejb-jar.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new EjbDeploymentDescriptorFile(), null);
                    } else if (ddName.equals("jeus-ejb-dd.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new EjbRuntimeDDFile(), null);
                    } else if (ddName.equals("web.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new WebDeploymentDescriptorFile(), null);
                    } else if (ddName.equals("jeus-web-dd.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new WebRuntimeDDFile(null), null);
                    } else if (ddName.equals("application-client.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new AppClientDeploymentDescriptorFile(), null);
                    } else if (ddName.equals("jeus-client-dd.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new AppClientRuntimeDDFile(), null);
                    } else if (ddName.equals("ra.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new ConnectorDeploymentDescriptorFile(), null);
                    } else if (ddName.equals("jeus-connector-dd.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new ConnectorRuntimeDDFile(), null);
                    }
                } finally {
                    if(deploymentDescriptor != null) {
                        // An IOException from close propagates, and the caller treats it as a
                        // failed module with _371.
                        deploymentDescriptor.close();
                    }
                }
            }

    }

    private ModuleType getModuleTypeFromApplicationDD(String moduleFileName, ApplicationType appDD) {
        // A null appDD means application.xml was absent or unparseable. The caller then falls back
        // to content-based detection.
        if (moduleFileName == null || appDD == null) {
            return null;
        }

        List<jeus.xml.binding.j2ee.ModuleType> moduleTypeList = appDD.getModule();
        // The URI must equal the entry name exactly, and the first matching module wins. Each
        // module element is tested only for its first non-null kind. A web module without a
        // web-uri never matches.
        for (jeus.xml.binding.j2ee.ModuleType moduleType : moduleTypeList) {
            if (moduleType.getEjb() != null) {
                if (moduleType.getEjb().getValue().equals(moduleFileName)) {
                    return ModuleType.EJB;
                }
            } else if (moduleType.getWeb() != null) {
                if (moduleType.getWeb().getWebUri() != null) {
                    if (moduleType.getWeb().getWebUri().getValue().equals(moduleFileName)) {
                        return ModuleType.WAR;
                    }
                }
            } else if (moduleType.getConnector() != null) {
                if (moduleType.getConnector().getValue().equals(moduleFileName)) {
                    return ModuleType.RAR;
                }
            } else if (moduleType.getJava() != null) {
                if (moduleType.getJava().getValue().equals(moduleFileName)) {
                    return ModuleType.CAR;
                }
            }
        }

        return null;
    }

    /**
     * RunningState -> DISTRIBUTED, DEPLOYED, RUNNING
     */
    @Override
    public DeploymentResult startApplication(String applicationName, ApplicationDeploymentDescription applicationDDInfo) {
        DeploymentResult deploymentResult = preStartApplication(applicationName);

        Map<String, DeploymentResult> resultMap =  startApplicationInternal(applicationDDInfo, deploymentResult);
        // The result is looked up by the description's application ID, which is the key
        // startApplicationInternal stores it under.
        return resultMap.get(applicationDDInfo.getApplicationId());
    }

    /**
     *
     * @param applicationDDInfos - Description On How To Start
     * @param concurrentStart    - Start Concurrently
     */
    @Override
    public Map<String, DeploymentResult> startApplication(List<ApplicationDeploymentDescription> applicationDDInfos, boolean concurrentStart) {
        // ConcurrentHashMap rejects null keys, so an application with a null ID throws
        // NullPointerException here. A duplicate ID overwrites the earlier entry in both maps,
        // although the pre-check has already run for each copy.
        Map<String, ApplicationDeploymentDescription> appDDInfoMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> resultMap = new ConcurrentHashMap<String, DeploymentResult>();

        for (final ApplicationDeploymentDescription applicationDDInfo : applicationDDInfos) {
            String applicationName = applicationDDInfo.getApplicationId();
            DeploymentResult preRet = preStartApplication(applicationName);

            appDDInfoMap.put(applicationName, applicationDDInfo);
            resultMap.put(applicationName, preRet);
        }

        startListApplicationInternal(appDDInfoMap, resultMap, concurrentStart);

        return resultMap;
    }

    /**
     * Start 전 체크. Permission Check, Target Setup 부분 등.
     */
    private DeploymentResult preStartApplication(String applicationName) {
        // Throws before any status is read or changed. In the list variant this ends the whole
        // call, leaving any earlier applications in the list already moved to STARTING.
        SecurityCommonService.checkPermissionWithRuntimeException(startAppPermission);
        DeploymentResult deploymentResult = new DeploymentResult();

        DeploymentInformation appInfo = getApplication(applicationName, false);
        if (appInfo == null) {
            return startFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._314, new Object[]{applicationName}));
        }

        DASApplicationStatus prevState = (DASApplicationStatus) appInfo.getStatus().get();
        // Compare-and-set from the status read just above. If another operation changed the status
        // in between, the start fails with _363 and nothing is touched. From here on the status is
        // already STARTING, so every later failure path must put prevState back.
        if (!appInfo.checkAndSetDASApplicationStatus(prevState, DASApplicationStatus.STARTING)) {
            return startFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._363, new Object[]{applicationName, prevState, DASApplicationStatus.STARTING, "start"}));
        }

        switch (prevState) {
            case DISTRIBUTED:
            case DEPLOYED:
            case RUNNING:
                break;
            default:
                // Only DISTRIBUTED, DEPLOYED and RUNNING may be started. Any other earlier state
                // is restored from STARTING before failing, so a rejected start leaves the status
                // as it was.
                appInfo.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, prevState);
                return startFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316, new Object[]{applicationName, prevState, "start"}));
        }

        List<String> targets = getTargetServers(appInfo);
        deploymentResult.setupTargetTable(targets);

        List<String> tobeStartedServers = new ArrayList<String>();
        for (String target : targets) {
            try {
                ManagedServerState state = ManagedServerManager.getServerState(target);
                // A target is skipped only when it is neither running nor failed. A failed server
                // is still counted as one to start. A target whose state query throws is dropped
                // silently, with no message and no entry in tobeStartedServers.
                if (ManagedServerManager.isRunning(target) == false && state.isFailed() == false) {
                    deploymentResult.setTargetMessage(target, JeusMessageBundles.getMessage(JeusMessage_Deploy._305, new Object[]{state}));
                    deploymentResult.setTargetException(target, new Throwable(JeusMessageBundles.getMessage(JeusMessage_Deploy._305, new Object[]{state})));
                } else {
                    tobeStartedServers.add(target);
                }
            } catch (Exception e) {
            }
        }

        // all target is unreachable or not running or removed
        if (tobeStartedServers.isEmpty()) {
            // No target can take the start, so the STARTING set above is undone before failing.
            // Without this the application would stay STARTING and every later start would fail at
            // the check above.
            appInfo.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, prevState);
            return startFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._315, new Object[]{DASApplicationStatus.RUNNING}));
        }
        deploymentResult.setPreviousState(prevState);
        // The result keeps all targets, not only the startable ones. Skipped targets carry the
        // message and exception set above.
        deploymentResult.setTargetServers(targets);

        return deploymentResult;
    }

    /**
     * 단일 애플리케이션 Start. 실제 Start는 startListApplicationInternal에서 수행한다.
     */
    private Map<String, DeploymentResult> startApplicationInternal(ApplicationDeploymentDescription appDDInfo, DeploymentResult preRet) {
        Map<String, ApplicationDeploymentDescription> appDDInfoMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> resultMap = new ConcurrentHashMap<String, DeploymentResult>();

        appDDInfoMap.put(appDDInfo.getApplicationId(), appDDInfo);
        resultMap.put(appDDInfo.getApplicationId(), preRet);

        // A single start goes through the list path with concurrentStart false.
        return startListApplicationInternal(appDDInfoMap, resultMap, false);
    }

}

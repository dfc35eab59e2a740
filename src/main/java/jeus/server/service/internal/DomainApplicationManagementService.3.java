package jeus.server.service.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.JeusEnvironment;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.util.ServerUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

/**
 * Administration-server service that installs application files into the domain app directory and
 * distributes them. It keeps one DeploymentInformation per application ID, shared by all callers.
 */
public class DomainApplicationManagementService extends JEUSService
        implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {
    private ResourcePermission installPermission;

    /**
     * Deployment information of the applications, keyed by application ID.
     */
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");
    /**
     * <pre>
     * 1. Checks the redeploy possible.
     * 2. Copy the application file from the temp directory to
     *         domain_home/app directory for tar, zip, rar and war.
     * 3. Enter the DeploymentInformation instance into the applications Map.
     * </pre>
     */
    @Override
    public DeploymentResult install(String applicationID, String uploadedApplicationPath, boolean upgrade,
                                    boolean installOnly) {
        // The permission check runs before any lookup or state change, so a refused caller leaves
        // the applications map untouched.
        SecurityCommonService.checkPermissionWithRuntimeException(installPermission);

        DeploymentResult deploymentResult = new DeploymentResult();
        /*-------------------------------------------------
                Step 1. Create DeploymentInformation instance
                if it is new, putting it into the applications Map.
        -------------------------------------------------*/
        DeploymentInformation deploymentInformation = applications.get(applicationID);
        if (deploymentInformation == null) {
            deploymentInformation = new DeploymentInformation();
            deploymentInformation.setApplicationID(applicationID);
            // Two concurrent installs of a new ID may both build an instance. putIfAbsent keeps
            // only the first, and the other caller adopts it so both work on the same status
            // object.
            DeploymentInformation old = applications.putIfAbsent(applicationID, deploymentInformation);
            if (old != null) {
                deploymentInformation = old;
            }
        }

        /*-------------------------------------------------
            Step 2. Checks whether any operations are being processed
            or not before installing.(atomic operation)
        -------------------------------------------------*/
        DASApplicationStatus previousStatus = (DASApplicationStatus) deploymentInformation.getStatus().get();
        // This compare-and-set fails if another operation changed the status since it was read, so
        // only one operation at a time gets into INSTALLING. Every later failure path sets
        // previousStatus back from INSTALLING before returning.
        boolean result = deploymentInformation.checkAndSetDASApplicationStatus(previousStatus, DASApplicationStatus.INSTALLING);

        if (!result) {
            // installCase 0 makes installFailed do no rollback and no map removal. An entry
            // created by this call therefore stays in the map.
            return installFailed(applicationID, deploymentResult,
                    JeusMessageBundles.getMessage(JeusMessage_Deploy._363, applicationID, previousStatus, DASApplicationStatus.INSTALLING, "install"),
                    deploymentInformation, 0);
        }
        /*-------------------------------------------------
             Step 3. Checks whether the application can be redeployed or not.
        -------------------------------------------------*/
        if (!installOnly) { // redeploy
            String errorMessage = checkRedeployPossible(deploymentInformation);
            if (errorMessage != null) {
                // The status is restored before failing so the application is not left stuck in
                // INSTALLING.
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult, errorMessage,
                        deploymentInformation, 0);
            }
        }

        /*-------------------------------------------------
             Step 4. Investigate case.
             1: install only
             2: forcible install only of an installed application
             3: forcible redeploy of an installed application
             4: forcible redeploy of an application that is not installed, not a directory
             5: forcible redeploy of an application that is not installed, a directory
        -------------------------------------------------*/
        int installCase = 0;

        // installCase is decided once here, and the later steps branch only on it. Cases 3 to 5
        // are redeploys that get rollback information; cases 1 and 2 never do.
        if (installOnly) {
            if (!deploymentInformation.isInstallingForcibly()) {
                installCase = 1;
            } else {
                // A forcible install is refused while an application with this ID is present in
                // the app repositories.
                if (getApplicationsInAppRepositories().containsKey(applicationID)) {
                    deploymentInformation
                            .checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                    return installFailed(applicationID, deploymentResult,
                            JeusMessageBundles.getMessage(JeusMessage_Deploy._432, applicationID), deploymentInformation, installCase);
                }

                if (!deploymentInformation.isInstalled()) {
                    // A forcible install-only of an application that is not installed always fails
                    // with the same message, whether or not its current path is a directory.
                    if (!new File(deploymentInformation.getApplicationPath()).isDirectory()) {
                        deploymentInformation
                                .checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                        return installFailed(applicationID, deploymentResult,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._433, applicationID), deploymentInformation,
                                installCase);
                    } else {
                        deploymentInformation
                                .checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                        return installFailed(applicationID, deploymentResult,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._433, applicationID), deploymentInformation,
                                installCase);
                    }
                } else {
                    installCase = 2;
                }
            }
        } else if (deploymentInformation.isInstallingForcibly()) { // redeploy
            if (getApplicationsInAppRepositories().containsKey(applicationID)) {
                deploymentInformation
                        .checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult,
                        JeusMessageBundles.getMessage(JeusMessage_Deploy._432, applicationID), deploymentInformation, installCase);
            }

            if (deploymentInformation.isInstalled()) {
                installCase = 3;
            } else {
                if (!new File(deploymentInformation.getApplicationPath()).isDirectory()) {
                    installCase = 4;
                } else {
                    installCase = 5;
                }
            }
        }
        assert installCase >= 1 && installCase <= 5;

        // prepare for redeployment
        if (installCase == 1 || installCase == 2) {
            // needless for only installation
        } else if (installCase == 3 || installCase == 4 || installCase == 5) {
            // Rollback state is captured before any file is touched, so installFailed can undo
            // cases 3 to 5 at any later step.
            deploymentInformation.prepareRollbackInformation();
        }

        /*-------------------------------------------------
            Step 5. Based on whether the application of the administration server is
            an absolute or relative path, post processing is done.
        -------------------------------------------------*/
        uploadedApplicationPath = ServerUtil.getDasDependentPath(uploadedApplicationPath);
        File uploadedApplicationFile = new File(uploadedApplicationPath);

        /*-------------------------------------------------
          Step 6. Check Modification.
        -------------------------------------------------*/
        if (installCase == 2 || installCase == 3) {
            // Cases 2 and 3 are the only ones with an installed file to compare against.
            // checkApplicationModification asserts that both paths exist and are plain files.
            String existingApplicationPath = deploymentInformation.getApplicationPath();
            assert existingApplicationPath != null;
            try {
                // make sure this application is modified.
                String errorMessage = checkApplicationModification(applicationID, existingApplicationPath,
                        uploadedApplicationPath);
                if (errorMessage != null) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                    return installFailed(applicationID, deploymentResult, errorMessage, deploymentInformation, installCase);
                }
            } catch (Throwable t) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult, t.getMessage(), deploymentInformation, installCase);
            }
        }

        /*-------------------------------------------------
            Step 7. Prepare the application deployment description.
        -------------------------------------------------*/
        if (upgrade) {
            try {
                // A non-null message means the descriptor could not be upgraded. The install stops
                // before the uploaded file is moved.
                String errorMessage = upgradeApplicationDD(applicationID, uploadedApplicationPath);
                if (errorMessage != null) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                    return installFailed(applicationID, deploymentResult, errorMessage,
                            deploymentInformation, installCase);
                }
            } catch (IOException e) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "exception occurred during upgrade applicaton deployment descriptor", e);
                }
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult,
                        JeusMessageBundles.getMessage(JeusMessage_Deploy._418, applicationID), deploymentInformation, installCase);
            }
        }

        /*-------------------------------------------------
            Step 8. Rename the existed application
        -------------------------------------------------*/
        String applicationFileName = null;
        // A first install takes the uploaded file name. Every other case keeps the existing file
        // name, so the application path stays the same across redeploys.
        if (installCase == 1) {
            applicationFileName = uploadedApplicationFile.getName();
        } else if (installCase == 2
                || installCase == 3
                || installCase == 4
                || installCase == 5) {
            applicationFileName = new File(deploymentInformation.getApplicationPath()).getName();
        }

        // The uploaded archive's manifest decides the directory layout below and whether the old
        // file is backed up.
        boolean isGracefulRedeployUsed = checkGracefulRedeploymentSupport(uploadedApplicationPath);

        String applicationPath = JeusEnvironment.currentDomain().getAppDirPath() + File.separator + applicationID;

        if (!isGracefulRedeployUsed) {
            // Non-graceful layout: <appDir>/<id>/<fileName>. A redeploy therefore targets the same
            // path as the current file.
            applicationPath = applicationPath + File.separator + applicationFileName; // rename
        } else {
            // If graceful redeploy was used, backup existing application won't work
            applicationPath = applicationPath + File.separator + uploadedApplicationFile.lastModified()
                    + File.separator + applicationFileName;
        }
        // A backup is needed only when the new file would take the old file's place. That is case
        // 3 with neither the existing nor the new application using graceful redeploy.
        if (installCase == 3
                && !deploymentInformation.isSupportGracefulRedeploy() && !isGracefulRedeployUsed) {
            String existingApplicationPath = deploymentInformation.getApplicationPath();
            // The backup goes to <backupDir>/<id>/<fileName>. installFailed restores it from the
            // path recorded in the rollback information.
            String backUpApplicationPath = JeusEnvironment.currentDomain().getBackupDirPath() + File.separator + applicationID
                    + File.separator + applicationFileName;

            try {
                backupExistingApplication(existingApplicationPath, backUpApplicationPath, deploymentInformation);
            } catch (IOException e) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._416,
                                        applicationID, existingApplicationPath, backUpApplicationPath),
                                deploymentInformation,                            installCase);
            }
        }

        /*-------------------------------------------------
            Step 9. Copy the application file from the temp directory to domain_home/app directory for tar, zip, rar and war.
        -------------------------------------------------*/
        File applicationFile = new File(applicationPath);
        // renameTo can fail, for example across file systems. The copy fallback keeps
        // lastModified, which a later redeploy's isLMTSame compares against.
        boolean copied = uploadedApplicationFile.renameTo(applicationFile);
        if (!copied) {
            try {
                FileUtils.copyWithLastModified(uploadedApplicationFile, applicationFile);
            } catch (IOException e) {

                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);

                return installFailed(applicationID,
                        deploymentResult,
                        "Copying the application file from the temp directory failed.",
                        deploymentInformation,
                        installCase);
            }
        }

        /*-------------------------------------------------
               Step 10. Set application information.
           -------------------------------------------------*/
        deploymentInformation.setApplicationPath(applicationPath);
        deploymentInformation.setSupportGracefulRedeploy(isGracefulRedeployUsed);
        deploymentInformation.setInstalled(true);

        // The file now lives under the domain app directory, so the stored path is no longer the
        // uploaded absolute one.
        deploymentInformation.setAbsolutePath(false);

        /*-------------------------------------------------
            Step 11. PostProcess
         -------------------------------------------------*/
        if (installCase == 1) {
            // Only a first install moves to INSTALLED. Other cases return to the status held
            // before this call and clear the forcible flag.
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, DASApplicationStatus.INSTALLED);
        } else {
            deploymentInformation.setInstallingForcibly(false);
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
        }

        return installSucceeded(deploymentResult, deploymentInformation, installOnly);
    }

    private void backupExistingApplication(String existingApplicationPath, String backUpApplicationPath,
                                           DeploymentInformation deploymentInformation) throws IOException {
        File existingApplicationFile = new File(existingApplicationPath);
        File backUpApplicationFile = new File(backUpApplicationPath);
        // When the rename fails the old file is copied, not moved, so it stays at its original
        // path as well.
        boolean copied = existingApplicationFile.renameTo(backUpApplicationFile);
        if (!copied) {
            FileUtils.copyWithLastModified(existingApplicationFile, backUpApplicationFile);
        }

        assert deploymentInformation != null;
        // This is reached only in case 3, after prepareRollbackInformation, so rollback
        // information is expected to exist.
        assert deploymentInformation.getRollbackInformation() != null;

        deploymentInformation.getRollbackInformation().setBackupApplicationPath(backUpApplicationPath);
    }

    private DeploymentResult installFailed(String applicationID, DeploymentResult deploymentResult, String message,
                                           DeploymentInformation deploymentInformation, int installCase) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);

        // Only redeploy cases have rollback information. The backed-up file is put back first,
        // then the in-memory state is rolled back and the rollback information dropped.
        if (installCase == 3
                || installCase == 4
                || installCase == 5) {
            if (deploymentInformation.getRollbackInformation() != null) {
                if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
                    restoreBackedUpApplicationFile(deploymentInformation);
                }
                deploymentInformation.rollback();
                deploymentInformation.setRollbackInformation(null);
            }
        }

        // A failed first install removes the entry so no record of it remains. All other cases
        // keep the entry for the already known application.
        if (installCase == 1) {
            applications.remove(applicationID);
        }
        return deploymentResult;
    }

    private DeploymentResult installSucceeded(DeploymentResult deploymentResult,
                                              DeploymentInformation deploymentInformation, boolean installOnly) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(true);

        assert deploymentInformation != null;
        // True when called as a redeploy (installOnly false).
        deploymentInformation.setInstalledBeforeRedeploying(!installOnly);
        return deploymentResult;
    }

    private String checkApplicationModification(
            String applicationID, String existingApplicationPath, String uploadedApplicationPath) {
        File existingApplicationFile = new File(existingApplicationPath);
        File uploadedApplicationFile = new File(uploadedApplicationPath);

        assert existingApplicationFile.exists();
        assert uploadedApplicationFile.exists();
        assert !existingApplicationFile.isDirectory();
        assert !uploadedApplicationFile.isDirectory();

        try {
            // Equal lastModified is taken as unchanged without reading the files. Otherwise the
            // full contents are compared by CRC32. A non-null message refuses the install.
            if (isLMTSame(existingApplicationFile, uploadedApplicationFile)) {
                if (logger.isLoggable(JeusMessage_Deploy._365_LEVEL)) {
                    logger.log(JeusMessage_Deploy._365_LEVEL, JeusMessage_Deploy._365, applicationID);
                }

                return JeusMessageBundles.getMessage(JeusMessage_Deploy._365, applicationID);
            }

            if (isCheckSumSame(existingApplicationFile, uploadedApplicationFile)) {
                if (logger.isLoggable(JeusMessage_Deploy._365_LEVEL)) {
                    logger.log(JeusMessage_Deploy._365_LEVEL, JeusMessage_Deploy._365, applicationID);
                }

                return JeusMessageBundles.getMessage(JeusMessage_Deploy._365, applicationID);
            }
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Deploy._366_LEVEL)) {
                logger.log(JeusMessage_Deploy._366_LEVEL, JeusMessage_Deploy._366, applicationID, e);
            }

            // A read error also refuses the install, with its own message.
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._366, applicationID);
        }
        return null;
    }

    private boolean checkGracefulRedeploymentSupport(String uploadedApplicationPath) {
        AbstractArchive originalArchive = null;
        boolean isGracefulRedeployUsed = false;

        try {
            File appFile = new File(uploadedApplicationPath);
            // A directory is opened as an exploded archive, anything else as a jar-format archive.
            if(appFile.isDirectory()) {
                originalArchive = FileArchiveFactory.openArchiveStatic(uploadedApplicationPath);
            } else {
                originalArchive = JarArchiveFactory.openArchiveStatic(uploadedApplicationPath);
            }
            Manifest manifest = originalArchive.getManifest();
            if (manifest != null) {
                Attributes attrs = manifest.getMainAttributes();
                String value = attrs.getValue("Jeus-Use-Graceful-Redeploy");
                // parseBoolean gives false for a missing attribute and for anything other than
                // "true" in any case. A missing manifest or an IOException also leaves false.
                isGracefulRedeployUsed = Boolean.parseBoolean(value);
            }
        } catch (IOException e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "exception occurred during read the MANEFEST.MF", e);
            }
        } finally {
            try {
                if (originalArchive != null) {
                    // Close errors are ignored so they do not change the result already computed.
                    originalArchive.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }

        return isGracefulRedeployUsed;
    }

    private boolean isLMTSame(File existingApplication, File newApplication) {
        return existingApplication.lastModified() == newApplication.lastModified();
    }

    private boolean isCheckSumSame(File existingApplication, File newApplication) throws IOException {
        CheckedInputStream existingApplicationCheckSumInputStream = null;
        CheckedInputStream newApplicationCheckSumInputStream = null;

        try {
            existingApplicationCheckSumInputStream = new CheckedInputStream(new FileInputStream(existingApplication), new CRC32());
            newApplicationCheckSumInputStream = new CheckedInputStream(new FileInputStream(newApplication), new CRC32());

            // 32 KB read buffer. Each loop reads to end of stream so the checksum covers the whole
            // file.
            byte[] temp = new byte[32768];

            while (existingApplicationCheckSumInputStream.read(temp) > 0);
            while (newApplicationCheckSumInputStream.read(temp) > 0);
        } finally {
            if (existingApplicationCheckSumInputStream != null) {
                try {
                    existingApplicationCheckSumInputStream.close();
                } catch (IOException e) {
                    // exception is ignored
                }
            }

            if (newApplicationCheckSumInputStream != null) {
                try {
                    newApplicationCheckSumInputStream.close();
                } catch (IOException e) {
                    // exception is ignored
                }
            }
        }

        // The checksum values stay readable after the streams are closed. Equal CRC32 values are
        // taken as equal content.
        return existingApplicationCheckSumInputStream.getChecksum().getValue() == newApplicationCheckSumInputStream.getChecksum().getValue();
    }

    @Override
    public DeploymentResult distribute(String applicationID, ApplicationDeploymentDescription deploymentDescription) {
        return distribute(applicationID, deploymentDescription, false);
    }

    @Override
    public DeploymentResult distribute(String applicationID, ApplicationDeploymentDescription deploymentDescription,
                                       boolean upgrade) {
        DeploymentResult deploymentResult = preDistribute(applicationID, deploymentDescription, upgrade);
        // preDistribute may return a replacement description, which is used instead of the one
        // passed in.
        deploymentDescription = deploymentResult.getDeploymentDescription() != null ?
                deploymentResult.getDeploymentDescription() : deploymentDescription;

        Map<String, DeploymentResult> deploymentResultMap = distributeInternal(deploymentDescription, deploymentResult);
        // The result map is keyed by application ID, so the ID of the description actually used is
        // the lookup key.
        return deploymentResultMap.get(deploymentDescription.getApplicationId());
    }

    @Override
    public Map<String, DeploymentResult> distribute(List<ApplicationDeploymentDescription> deploymentOptions,
                                                    boolean upgrade, boolean concurrently) {
        // ConcurrentHashMap rejects null keys and values, so a description with a null application
        // ID throws here.
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<String, DeploymentResult>();

        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap =
                new ConcurrentHashMap<String, ApplicationDeploymentDescription>();

        // preDistribute runs sequentially for every entry before any distribution starts. A
        // repeated application ID overwrites the earlier entry in both maps.
        for (ApplicationDeploymentDescription deploymentDescription : deploymentOptions) {
            DeploymentResult deploymentResult = preDistribute(deploymentDescription.getApplicationId(),
                    deploymentDescription, upgrade);
            deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
            deploymentDescriptionMap.put(deploymentDescription.getApplicationId(),
                    deploymentResult.getDeploymentDescription() != null ? deploymentResult.getDeploymentDescription()
                            : deploymentDescription);
        }

        // The concurrently flag is passed through, and the returned map holds one result per
        // distinct application ID.
        return distributeListInternal(deploymentDescriptionMap, deploymentResultMap, concurrently);
    }
}

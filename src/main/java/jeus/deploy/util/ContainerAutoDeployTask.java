/*
 * Polls one directory and keeps the server's deployed modules in step with the archive files found
 * there. Each run lists the directory, undeploys modules whose files have disappeared, and then
 * deploys files not seen before. deployedModuleMap remembers what the task deployed, and
 * failedModuleMap holds back files that failed until their modification time changes. The
 * constructor resolves the directory and performs the first scan immediately, before any Timer
 * schedules the task. Each deploy and undeploy call runs under a code-subject login that is logged
 * out afterwards.
 */
package jeus.deploy.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceNotFoundException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusProperties;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMX;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.AutoDeployType;
import jeus.xml.binding.jeusDD.ContainerAutoDeployType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class ContainerAutoDeployTask extends TimerTask {
    private File autoDeployPath;
    /**
     * File name within the directory to the TargetModuleID returned when it was deployed.
     */
    private HashMap deployedModuleMap = new HashMap();
    /**
     * File name to its modification time when deployment failed; such files are retried only after
     * that time changes.
     */
    private HashMap failedModuleMap = new HashMap();
    /**
     * Copied into the AutoDeployType of each application this task deploys; it is not used to
     * schedule this task.
     */
    private long autoDeployInterval;

    public static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

    public ContainerAutoDeployTask(ContainerAutoDeployType autoDeploy) {
        String autoDeployPathString = autoDeploy.getAutoDeployPath();
        if (autoDeployPathString == null) {
            autoDeployPathString = JeusProperties.DEPLOY_HOME;
        }
        autoDeployPath = new File(autoDeployPathString);
        // A relative path, the null default included, is taken under JEUS_HOME/webhome; for
        // example, apps becomes JEUS_HOME, separator, webhome, separator, apps.
        if (!autoDeployPath.isAbsolute()) {
            autoDeployPath = new File(new StringBuffer().append(JeusProperties.JEUS_HOME).append(File.separator).append("webhome").append(File.separator).append(autoDeployPathString).toString());
        }

        autoDeployInterval = autoDeploy.getAutoDeployCheckInterval();

        run();
    }

    private void deployAddedFiles(String[] moduleFileList) {
        for (int i = 0; i < moduleFileList.length; i++) {
            String fileName = moduleFileList[i];

            // Entries that FileUtils.isExploded reports for the directory are skipped.
            if (FileUtils.isExploded(autoDeployPath.getAbsolutePath(), fileName)) continue;

            // Other names are ignored and, being in neither map, are examined again on every scan.
            if (fileName.endsWith(".ear") || fileName.endsWith(".jar") || fileName.endsWith(".war") || fileName.endsWith(".rar")) {
                InputJarArchive archive = null;
                LoginUtil.loginCodeSubjectWithRuntimeException();
                try {
                    archive = (InputJarArchive) JarArchiveFactory.openArchiveStatic(new File(autoDeployPath, fileName));

                    // Builds the ApplicationType from the archive's descriptors, then points its
                    // path at the archive URI and attaches an auto-deploy setting carrying this
                    // task's interval.
                    ApplicationType appType = JeusDeploymentManager.fillApplicationDDInfoFromArchive(archive, null);
                    appType.setPath(archive.getArchiveUri());
                    AutoDeployType autoDeploy = new ObjectFactory().createAutoDeployType();
                    autoDeploy.setAutoDeployCheckInterval(autoDeployInterval);
                    appType.setAutoDeploy(autoDeploy);
                    TargetModuleID moduleId = EngineContainer.serverMBean.deploy(appType);
                    // The ID is recorded before starting; if start throws, the catch drops it
                    // again, so a module that deployed but did not start is treated as failed
                    // rather than as deployed.
                    deployedModuleMap.put(fileName, moduleId);
                    JMXUtility.invokeWithTargetModuleID(JMXManager.getMbeanServer(), moduleId, "start", null, null);
                } catch (Exception e) {
                    // Recording the file's current modification time makes later scans skip it
                    // until the file is rewritten.
                    deployedModuleMap.remove(fileName);
                    File failedModuleFile = new File(autoDeployPath, fileName);
                    long lastModifedTime = failedModuleFile.lastModified();
                    failedModuleMap.put(fileName, new Long(lastModifedTime));

                    e.printStackTrace();
                } finally {
                    // Logout and archive close run for each file whatever happened, so one bad
                    // archive does not leave the login or the archive open for the next file.
                    LoginUtil.logoutWithRuntimeException();
                    try {
                        if (archive != null) {
                            archive.close();
                            archive = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void undeployRemovedFiles(String[] moduleFileList) {
        // Logs in once for the whole batch rather than once per file.
        LoginUtil.loginCodeSubjectWithRuntimeException();
        try {
            for (int i = 0; i < moduleFileList.length; i++) {
                String fileName = moduleFileList[i];
                try {
                    // The mapping is removed before undeploy, so a file whose undeploy fails is
                    // not retried by later scans.
                    TargetModuleID moduleId = (TargetModuleID) deployedModuleMap.remove(fileName);
                    if (moduleId != null) {
                        JMXUtility.invokeWithTargetModuleID(JMXManager.getMbeanServer(), moduleId, "undeploy", null, null);
                    }
                } catch (InstanceNotFoundException e) {
                    // InstanceNotFoundException from the JMX call is logged at the message's own
                    // level instead of printing a stack trace.
                    if (logger.isLoggable(JeusMessage_JMX._77_LEVEL)) {
                        logger.log(JeusMessage_JMX._77_LEVEL, JeusMessage_JMX._77, fileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }
    }

    public void run() {
        try {
            // list returns null when the path is not a readable directory, in which case this scan
            // does nothing.
            String[] moduleFileList = autoDeployPath.list();
            if (moduleFileList != null) {
                ArrayList newFiles = new ArrayList();
                // Starts with every deployed name and drops each one still present, so what
                // remains are deployed files that have vanished.
                ArrayList deployedFiles = new ArrayList(deployedModuleMap.keySet());

                //1. check new modules
                for (int i = 0; i < moduleFileList.length; i++) {
                    String fileName = moduleFileList[i];

                    if (failedModuleMap.containsKey(fileName)) {
                        File failedModeulFile = new File(autoDeployPath, fileName);
                        long newModifiedTime = failedModeulFile.lastModified();
                        Long lastModifed = (Long) failedModuleMap.get(fileName);
                        long oldModifiedTime = lastModifed.longValue();
                        // An unchanged timestamp, or an unreadable one (0), keeps the failed file
                        // on hold; a different one clears the record and queues the file as new.
                        if (newModifiedTime == oldModifiedTime || newModifiedTime <= 0) {
                            continue;
                        } else {
                            failedModuleMap.remove(fileName);

                            newFiles.add(fileName);
                        }
                    } else if (deployedModuleMap.containsKey(fileName)) {
                        // A file that is already deployed is not redeployed here even if its
                        // contents changed.
                        deployedFiles.remove(fileName);
                    } else {
                        if (!failedModuleMap.containsKey(fileName))
                            newFiles.add(fileName);
                    }
                }
                //2. Undeploy removed modules file
                if (deployedFiles.size() > 0) {
                    // Undeploys run before deploys within one scan.
                    undeployRemovedFiles((String[]) deployedFiles.toArray(new String[deployedFiles.size()]));
                }
                //3. deploy new modules
                if (newFiles.size() > 0) {
                    deployAddedFiles((String[]) newFiles.toArray(new String[newFiles.size()]));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

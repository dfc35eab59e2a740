/*
 * Watches one deployed application's file on a Timer and redeploys the application once when that
 * file's modification time changes. The constructor picks the file to watch: the application path
 * itself, or a deployment descriptor inside it when the path is a directory. setDeployedObject
 * supplies the module that run undeploys, and setModifiedTime resets the stored time. On a
 * detected change, run cancels the task, logs in, undeploys, deploys the saved ApplicationType,
 * starts it through JMX and logs out.
 */
package jeus.deploy.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TimerTask;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.EngineContainer;
import jeus.service.descriptor.DescriptorFile;
import jeus.util.JeusRuntimeException;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDDHelper.JeusMainHelper;
import jeus.xml.binding.util.JeusBinding;

public class AutoDeployTask extends TimerTask {
    private ApplicationType appType;
    private File file;
    private long lastModifiedTime;
    private J2EEDeployedObject deployedObject;

    public AutoDeployTask(ApplicationType appType) throws IOException, JAXBException {
        // Redeployment later uses this stored result of cloneApplicationType, while the rest of
        // the constructor reads the argument.
        this.appType = appType.cloneApplicationType();
        String deployType = appType.getDeploymentType();
        String absolutePath = (String) ((JeusBinding) appType).getInfoMap().get("absolute-path");
        if (absolutePath == null) {
            throw new JeusRuntimeException(new StringBuffer().append("The application does not exists : ").append(appType.getPath()).toString());
        }

        file = new File(absolutePath);
        // For a directory, a descriptor file inside it is watched instead: the application
        // descriptor for EAR, the ejb-jar of the first EJB component when that component names
        // one, and otherwise the component descriptor.
        if (file.isDirectory()) {
            if (deployType.equals("EAR")) {
                FileArchive appHomeArchive = (FileArchive) FileArchiveFactory.openArchiveStatic(absolutePath);

                ApplicationDeploymentDescriptorFile desc = new ApplicationDeploymentDescriptorFile();
                file = desc.getDeploymentDescriptorFile(appHomeArchive);
                if (file == null) {
                    throw new FileNotFoundException(new StringBuffer().append("application descriptor file is not found in ").append(absolutePath).toString());
                }
            } else if (appType.getEjbComponent().size() > 0) {
                EjbComponentType ejbComponent = appType.getEjbComponent().get(0);
                if (ejbComponent.getEjbJar() != null) {
                    String ejbJarPath = ejbComponent.getEjbJar();
                    file = EJBModule.getEjbJarFile(ejbJarPath, "ejb-jar", null, JeusDeploymentManager.getNameFromPath(appType), new EjbDeploymentDescriptorFile());
                } else {
                    setJ2EEDescriptorFile(appType, absolutePath);
                }
            } else {
                setJ2EEDescriptorFile(appType, absolutePath);
            }
        }
        lastModifiedTime = file.lastModified();
    }

    /**
     * Opens the directory as a FileArchive and asks the descriptor that JeusMainHelper selects for
     * this application type where its file is; a missing file is reported as
     * FileNotFoundException.
     */
    private void setJ2EEDescriptorFile(ApplicationType appType, String absolutePath) throws IOException {
        FileArchive appHomeArchive = (FileArchive) FileArchiveFactory.openArchiveStatic(absolutePath);

        DescriptorFile desc = JeusMainHelper.getComponentDescriptorFile(appType);
        File file = desc.getDeploymentDescriptorFile(appHomeArchive);
        if (file == null) {
            throw new FileNotFoundException(new StringBuffer().append("descriptor file ").append(desc.getDeploymentDescriptorPath()).append(" is not found").toString());
        }

        this.file = file;
    }

    /**
     * Re-reads the current modification time so that changes made before this call do not trigger
     * a redeploy.
     */
    public void setModifiedTime() {
        lastModifiedTime = file.lastModified();
    }

    public void run() {
        try {
            long newModified = file.lastModified();
            // File.lastModified returns 0 when the file is missing or unreadable, so a deleted
            // file does not count as a change; for example, a stored 1000 and a current 0 just
            // return.
            if (newModified == lastModifiedTime || newModified <= 0) {
                return;
            } else {
                // Cancelling first means this task runs the redeploy at most once and stops
                // watching afterwards, whatever the outcome.
                cancel();
                //before redeploy, we have to do login
                LoginUtil.loginCodeSubjectWithRuntimeException();
                try {
                    cancel();
                    try {
                        // If undeploy throws, including when setDeployedObject was never called,
                        // the stack trace is printed and no new deployment is attempted.
                        deployedObject.undeploy();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        TargetModuleID moduleId = EngineContainer.serverMBean.deploy(appType);
                        JMXUtility.invokeWithTargetModuleID(JMXManager.getMbeanServer(), moduleId, "start", null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Runs on every path out of the inner block, pairing with the login above.
                    LoginUtil.logoutWithRuntimeException();
                }
            }
        } catch (Throwable t) {
            // Catching every Throwable keeps an exception from escaping run, which would end the
            // Timer's thread and its other tasks.
            t.printStackTrace();
        }
    }

    public void setDeployedObject(J2EEDeployedObject j2EEDeployedObject) {
        deployedObject = j2EEDeployedObject;
    }
}

/*
 * Holds a servlet engine name, a file database descriptor and a backup router descriptor for one
 * session router, each null until its setter is called.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;

import jeus.servlet.deployment.descriptor.FileDBDescriptor;

public class SessionRouterDescriptor implements Serializable  {

    private String servletEngineName;
    private FileDBDescriptor fileDb;
    private BackupSessionRouterDescriptor backupSessionRouter;

    public BackupSessionRouterDescriptor getBackupSessionRouter() {
        return backupSessionRouter;
    }

    public void setBackupSessionRouter(
        BackupSessionRouterDescriptor backupSessionRouter) {
        this.backupSessionRouter = backupSessionRouter;
    }

    public FileDBDescriptor getFileDb() {
        return fileDb;
    }

    public void setFileDb(FileDBDescriptor fileDb) {
        this.fileDb = fileDb;
    }

    public String getServletEngineName() {
        return servletEngineName;
    }

    public void setServletEngineName(String servletEngineName) {
        this.servletEngineName = servletEngineName;
    }

}

/*
 * Binds one session-router element: the servlet engine name it serves, an optional file-db store
 * and an optional backup-session-router. Each field is a plain object reference with a getter,
 * setter and isSet check, and none has an unset method, so a value is cleared by setting null,
 * which also drops its element on marshalling.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-routerType", propOrder = {
    "servletEngineName",
    "fileDb",
    "backupSessionRouter"
})
public class SessionRouterType extends JeusBinding {

    @XmlElement(name = "servlet-engine-name")
    protected String servletEngineName;

    @XmlElement(name = "file-db")
    protected FileDbType fileDb;

    @XmlElement(name = "backup-session-router")
    protected BackupSessionRouterType backupSessionRouter;

    // Null when servlet-engine-name is absent; no default is supplied.
    public String getServletEngineName() {
        return servletEngineName;
    }

    public void setServletEngineName(String value) {
        this.servletEngineName = value;
    }

    public boolean isSetServletEngineName() {
        return (this.servletEngineName != null);
    }

    public FileDbType getFileDb() {
        return fileDb;
    }

    public void setFileDb(FileDbType value) {
        this.fileDb = value;
    }

    public boolean isSetFileDb() {
        return (this.fileDb != null);
    }

    // Returns the nested object itself, so changes made to it show in this router.
    public BackupSessionRouterType getBackupSessionRouter() {
        return backupSessionRouter;
    }

    public void setBackupSessionRouter(BackupSessionRouterType value) {
        this.backupSessionRouter = value;
    }

    public boolean isSetBackupSessionRouter() {
        return (this.backupSessionRouter != null);
    }
}

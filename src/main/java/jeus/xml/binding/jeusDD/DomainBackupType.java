/*
 * Binds a domain-backup element holding a backup-on-boot flag, a backup directory and a node name,
 * all optional. Every getter returns the stored object unchanged, null included, and no defaults
 * are defined here.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "domain-backupType", propOrder = {
    "backupOnBoot",
    "backupDir",
    "nodeName"
})
public class DomainBackupType extends JeusBinding {

    @XmlElement(name = "backup-on-boot")
    protected Boolean backupOnBoot;

    @XmlElement(name = "backup-dir")
    protected String backupDir;

    @XmlElement(name = "node-name")
    protected String nodeName;

    // Returns the wrapper, so the result is null when the element is missing, and unboxing it
    // straight into a boolean would throw NullPointerException.
    public Boolean getBackupOnBoot() {
        return backupOnBoot;
    }

    public void setBackupOnBoot(Boolean value) {
        this.backupOnBoot = value;
    }

    public boolean isSetBackupOnBoot() {
        return (this.backupOnBoot != null);
    }

    // The directory is kept as given; this class does not check or normalise the path.
    public String getBackupDir() {
        return backupDir;
    }

    public void setBackupDir(String value) {
        this.backupDir = value;
    }

    public boolean isSetBackupDir() {
        return (this.backupDir != null);
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String value) {
        this.nodeName = value;
    }

    public boolean isSetNodeName() {
        return (this.nodeName != null);
    }
}

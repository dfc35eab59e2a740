/*
 * Binds a storageType element with optional file-storage and db-storage children, written in that
 * order. Both getters return null when the child is absent, and nothing here stops both from being
 * set at once.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "storageType", propOrder = {
    "fileStorage",
    "dbStorage"
})
public class StorageType extends JeusBinding {

    @XmlElement(name = "file-storage")
    protected FileStorageType fileStorage;

    @XmlElement(name = "db-storage")
    protected DbStorageType dbStorage;

    // Returns the nested object itself, so edits to it change this storage.
    public FileStorageType getFileStorage() {
        return fileStorage;
    }

    public void setFileStorage(FileStorageType value) {
        this.fileStorage = value;
    }

    public boolean isSetFileStorage() {
        return (this.fileStorage != null);
    }

    public DbStorageType getDbStorage() {
        return dbStorage;
    }

    // No unset method; pass null to remove db-storage on the next write.
    public void setDbStorage(DbStorageType value) {
        this.dbStorage = value;
    }

    public boolean isSetDbStorage() {
        return (this.dbStorage != null);
    }
}

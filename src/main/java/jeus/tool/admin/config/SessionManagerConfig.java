/*
 * Holds the settings of one session manager as plain strings, each starting at the default in its
 * field initializer, with a getter and setter per value. Nothing is parsed or checked here. A
 * setter stores whatever string it gets, null included, and a getter returns it unchanged, so
 * converting to numbers is left to the code that reads these values. The class is Serializable, so
 * a filled instance can be passed or stored as one object.
 */
package jeus.tool.admin.config;

import java.io.Serializable;

public class SessionManagerConfig implements Serializable {
    private String name = new String("");
    private String exportName = new String("");
    /**
     * The timeouts are kept as text, so the default "-1" is stored as written and its meaning is
     * left to whoever parses it.
     */
    private String passivationTO = new String("-1");
    private String removalTO = new String("-1");
    private String fileDBPath = new String("");
    private String fileDBName = new String("");
    private String minHole = new String("1000");
    /**
     * Kept as text like the other fields, so a fractional default such as "0.5" loses nothing
     * until a reader parses it.
     */
    private String packingRate = new String("0.5");
    private String checkTO = new String("30000");

    /**
     * The backup settings below start with the same kind of defaults as the fields above (an empty
     * name or numeric text) and are set independently of them.
     */
    private String backupName = new String("");
    private String backupTrigger = new String("1000");
    private String operationTO = new String("30000");

    public SessionManagerConfig() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    public void setPassivationTO(String passivationTO) {
        this.passivationTO = passivationTO;
    }

    public void setRemovalTO(String removalTO) {
        this.removalTO = removalTO;
    }

    public void setFileDBPath(String fileDBPath) {
        this.fileDBPath = fileDBPath;
    }

    public void setFileDBName(String fileDBName) {
        this.fileDBName = fileDBName;
    }

    public void setMinHole(String minHole) {
        this.minHole = minHole;
    }

    public void setPackingRate(String packingRate) {
        this.packingRate = packingRate;
    }

    public void setCheckTO(String checkTO) {
        this.checkTO = checkTO;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public void setBackupTrigger(String backupTrigger) {
        this.backupTrigger = backupTrigger;
    }

    public void setOperationTO(String operationTO) {
        this.operationTO = operationTO;
    }

    public String getName() {
        return this.name;
    }

    public String getExportName() {
        return this.exportName;
    }

    public String getPassivationTO() {
        return this.passivationTO;
    }

    public String getRemovalTO() {
        return this.removalTO;
    }

    public String getFileDBPath() {
        return this.fileDBPath;
    }

    public String getFileDBName() {
        return this.fileDBName;
    }

    public String getMinHole() {
        return this.minHole;
    }

    public String getPackingRate() {
        return this.packingRate;
    }

    public String getCheckTO() {
        return this.checkTO;
    }

    public String getBackupName() {
        return this.backupName;
    }

    public String getBackupTrigger() {
        return this.backupTrigger;
    }

    public String getOperationTO() {
        return this.operationTO;
    }

    /**
     * Returns the name alone, so the object shows as its name wherever its string form is used,
     * and as null after setName(null).
     */
    public String toString() {
        return this.name;
    }
}

/*
 * Holds the settings of one session manager as mutable fields with getters and setters, and checks
 * two of them in validate. A new instance starts with the file database, packing, timeout, backup
 * and recovery defaults set below. The name, export name, multi-session value and the passivation
 * and removal timeouts stay null or zero until set. Validation reads only the fields, so it can
 * run after any sequence of setter calls.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import jeus.descriptor.DomainDescriptorException;

/**
 * A session manager of the session server: its timeouts, its file database and its backup.
 */
public class SessionManagerDescriptor implements Serializable {
	private String name;
	private String exportName;
	private String multiSession;
	/**
	 * The passivation and removal timeouts have no initializer, so they are 0 unless set.
	 */
	private int passivationTO;
	private int removalTO;
	// the defaults are those the configuration writer leaves out of the XML
	private String fileDBPath = "";
	private String fileDBName = "";
	private String backupName = "";
	private int minHole = 1000;
	/**
	 * Must stay within 0 to 1 inclusive for validate to pass.
	 */
	private float packingRate = 0.5f;
	private int checkTO = 30000;
	private int operationTO = 30000;
	private int backupTrigger = 1000;
	private String recoveryMode = "active-only";

	public SessionManagerDescriptor() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public String getMultiSession() {
		return multiSession;
	}

	public void setMultiSession(String multiSession) {
		this.multiSession = multiSession;
	}

	public int getPassivationTO() {
		return passivationTO;
	}

	public void setPassivationTO(int passivationTO) {
		this.passivationTO = passivationTO;
	}

	public int getRemovalTO() {
		return removalTO;
	}

	public void setRemovalTO(int removalTO) {
		this.removalTO = removalTO;
	}

	public String getFileDBPath() {
		return fileDBPath;
	}

	public void setFileDBPath(String fileDBPath) {
		this.fileDBPath = fileDBPath;
	}

	public String getFileDBName() {
		return fileDBName;
	}

	public void setFileDBName(String fileDBName) {
		this.fileDBName = fileDBName;
	}

	public String getBackupName() {
		return backupName;
	}

	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}

	public int getMinHole() {
		return minHole;
	}

	public void setMinHole(int minHole) {
		this.minHole = minHole;
	}

	public float getPackingRate() {
		return packingRate;
	}

	public void setPackingRate(float packingRate) {
		this.packingRate = packingRate;
	}

	public int getCheckTO() {
		return checkTO;
	}

	public void setCheckTO(int checkTO) {
		this.checkTO = checkTO;
	}

	public int getOperationTO() {
		return operationTO;
	}

	public void setOperationTO(int operationTO) {
		this.operationTO = operationTO;
	}

	public int getBackupTrigger() {
		return backupTrigger;
	}

	public void setBackupTrigger(int backupTrigger) {
		this.backupTrigger = backupTrigger;
	}

	public String getRecoveryMode() {
		return recoveryMode;
	}

	public void setRecoveryMode(String recoveryMode) {
		this.recoveryMode = recoveryMode;
	}

	public void validate() throws DomainDescriptorException {
		// A null or empty name fails first, so a nameless manager is reported before its packing
		// rate is looked at.
		if (name == null || name.equals(""))
			throw new DomainDescriptorException("A session manager has no name");
		// Both bounds are inclusive: 0 and 1 pass, while 1.5 or -0.1 throws with the value in the
		// message. No other field is checked.
		if (packingRate < 0 || packingRate > 1)
			throw new DomainDescriptorException("The packing rate of the session manager " + name + " is not between 0 and 1 : " + packingRate);
	}

}

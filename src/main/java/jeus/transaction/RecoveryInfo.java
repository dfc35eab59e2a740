/*
 * Holds what a recovery pass collects: a start time, a vector of LTIDs, log file entries, data
 * source entries and an optional data source log file, all reached through package-private
 * accessors.
 */
package jeus.transaction;

import java.io.File;
import java.util.Vector;

class RecoveryInfo {
	private int starttime;
	private Vector ltids;

	private Vector logFiles = new Vector(5);
	/**
	 * Stays null until setDSLogFile is called.
	 */
	private File dsLogFile = null;

	private Vector dataSourceList = new Vector(5);

	void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	int getStarttime() {
		return starttime;
	}

	void setLTIDs(Vector ltids) {
		this.ltids = ltids;
	}

	Vector getLTIDs() {
		return ltids;
	}

	void addDataSourceInfo(Object log) {
		dataSourceList.add(log);
	}

	Vector getDataSourceList() {
		return dataSourceList;
	}

	void addLogFile(Object log) {
		logFiles.add(log);
	}

	Vector getLogFiles() {
		return logFiles;
	}

	void setDSLogFile(File log) {
		dsLogFile = log;
	}

	File getDSLogFile() {
		return dsLogFile;
	}
}

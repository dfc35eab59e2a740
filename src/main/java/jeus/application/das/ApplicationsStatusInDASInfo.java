/*
 * Remembers the state of each application of the domain across restarts of the domain
 * administration server, as a properties file in the current domain's application directory.
 * Callers fill or change the map through addApplication and removeApplication, or through the live
 * map that getApplications returns, and then call store, which writes each entry as id = enum
 * constant name. load reads the file back into a new instance and turns a missing or unreadable
 * file into an empty one. It also skips any value that names no DASApplicationStatus constant.
 */
package jeus.application.das;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import jeus.application.das.status.DASApplicationStatus;
import jeus.server.JeusEnvironment;

/**
 * The states of the applications of the domain that outlive a restart of the domain
 * administration server, kept as "application id = state" in the application directory.
 */
public class ApplicationsStatusInDASInfo {
	static final String FILE_NAME = "applications-status.properties";

	/**
	 * Keyed by application id, so adding an id again replaces its earlier state.
	 */
	private final Map<String, DASApplicationStatus> applications = new LinkedHashMap<String, DASApplicationStatus>();

	public void addApplication(String applicationId, DASApplicationStatus status) {
		applications.put(applicationId, status);
	}

	public void removeApplication(String applicationId) {
		applications.remove(applicationId);
	}

	public Map<String, DASApplicationStatus> getApplications() {
		return applications;
	}

	static File getFile() {
		return new File(JeusEnvironment.currentDomain().getAppDirPath(), FILE_NAME);
	}

	public void store() throws IOException {
		store(getFile());
	}

	void store(File file) throws IOException {
		Properties properties = new Properties();
		for (Map.Entry<String, DASApplicationStatus> e : applications.entrySet())
			properties.setProperty(e.getKey(), e.getValue().name());
		// Creates the application directory when it is absent; the result is ignored, and a
		// directory that cannot be made shows up as an IOException when the stream opens.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			properties.store(out, "application states of the domain administration server");
		} finally {
			// Closed in finally, so the file handle is released even when writing fails.
			out.close();
		}
	}

	/**
	 * The stored states; none if nothing was stored. Unknown states are skipped.
	 */
	public static ApplicationsStatusInDASInfo load() {
		return load(getFile());
	}

	static ApplicationsStatusInDASInfo load(File file) {
		ApplicationsStatusInDASInfo info = new ApplicationsStatusInDASInfo();
		// No file, as on the first start of a domain, gives an empty instance rather than an
		// error.
		if (!file.isFile())
			return info;
		Properties properties = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A read failure is not reported: the caller gets an empty instance, as if nothing had
			// been stored.
			return info;
		}
		for (String id : properties.stringPropertyNames()) {
			try {
				// The value is trimmed before the case-sensitive valueOf, so "RUNNING " parses
				// while "running" throws IllegalArgumentException and that id is left out.
				info.addApplication(id, DASApplicationStatus.valueOf(properties.getProperty(id).trim()));
			} catch (IllegalArgumentException e) {
				// not a state: skipped
			}
		}
		return info;
	}
}

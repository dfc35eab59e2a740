package jeus.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;

/**
 * The directory layout of one domain: DOMAIN_HOME holds config (domain.xml, with its pending and
 * history copies and the security files), the application repository, and the staging, upload
 * and backup directories of the admin server.
 */
public class DomainContext {
	public static final String DIR_CONFIG = "config";
	public static final String DIR_SECURITY = "security";

	private final String name;
	private final String rootPath;
	private final Map<String, String> accountsFilePaths = new ConcurrentHashMap<String, String>();
	private final Map<String, String> policiesFilePaths = new ConcurrentHashMap<String, String>();

	public DomainContext(String name, String rootPath) {
		this.name = name;
		this.rootPath = new File(rootPath).getAbsolutePath();
	}

	public String getName() {
		return name;
	}

	public String getRootPath() {
		return rootPath;
	}

	public String getConfigDirPath() {
		return rootPath + File.separator + DIR_CONFIG;
	}

	public FileArchive getConfigDirArchive() throws IOException {
		return (FileArchive) FileArchiveFactory.openArchiveStatic(getConfigDirPath());
	}

	/** Changed configuration files wait here until they are applied. */
	public String getPendingConfigDirPath() {
		return getConfigDirPath() + File.separator + ".pending";
	}

	/** Former versions of the configuration files. */
	public String getHistoryConfigDirPath() {
		return getConfigDirPath() + File.separator + ".history";
	}

	public String getSecurityDirPath() {
		return getConfigDirPath() + File.separator + DIR_SECURITY;
	}

	public String getSSLKeyStorePath() {
		return getConfigDirPath() + File.separator + "keystore";
	}

	public String getSSLTrustStorePath() {
		return getConfigDirPath() + File.separator + "truststore";
	}

	/** The installed applications of the domain. */
	public String getAppDirPath() {
		return rootPath + File.separator + ".applications";
	}

	public String getStagingDirectoryPath() {
		return rootPath + File.separator + ".staging";
	}

	/** Where a managed server keeps the staged applications it downloaded. */
	public String getDownloadedStagingDirName() {
		return rootPath + File.separator + ".downloaded-staging";
	}

	public String getUploadDirPath() {
		return rootPath + File.separator + ".uploaded";
	}

	public String getBackupDirPath() {
		return rootPath + File.separator + ".backup";
	}

	public void putAccountsFilePath(String domainName, String path) {
		accountsFilePaths.put(domainName, path);
	}

	public void putPoliciesFilePath(String domainName, String path) {
		policiesFilePaths.put(domainName, path);
	}

	public String toString() {
		return name + "(" + rootPath + ")";
	}
}

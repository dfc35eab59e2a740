/*
 * Keeps a static registry of configuration types and, for each one, the absolute path of its
 * runtime xml file and of its pending xml file. init builds the registry once from the current
 * domain's directories and from the security domains that use XML repositories. addSecurityXml and
 * removeSecurityXml adjust it after that. Reading, writing a pending file and promoting pending to
 * runtime each take the same file lock and throw ConfigurationException if it cannot be acquired.
 * resynchronizeWithDas snapshots every type, downloads changed files from the DAS and passes the
 * before and after objects to ConfigurationManagerAgentService. Until init runs, path lookups
 * return null and hasConfig returns true.
 */
package jeus.server.admin.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.JAXBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.internal.message.MessageBundlesFactory;
import jeus.server.JeusEnvironment;
import jeus.server.filetransfer.ConfigurationSynchronizer;
import jeus.server.service.internal.ConfigurationException;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.ConfigurationType;
import jeus.service.descriptor.JEUSDomainDescriptorFile;
import jeus.util.HostInfo;
import jeus.server.ConfigFile;
import jeus.util.file.FileLockManager;
import jeus.util.file.FileUtils;
import jeus.util.logging.FileRotator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.properties.JeusServerProperties;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.PoliciesType;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * Reads, writes and synchronizes the configuration XML files of the domain,
 * one per {@link ConfigurationType}.
 */
public class ConfigurationUtility {
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");
    /**
     * configuration list
     */
    private static final List<ConfigurationType> configurationTypeList = new ArrayList<ConfigurationType>();

    /**
     * Absolute pending-file path per type; a HashMap, so lookups depend on ConfigurationType's
     * equals and hashCode.
     */
    private static final Map<ConfigurationType, String> pendingXmlPaths = new HashMap<ConfigurationType, String>();

    /**
     * Absolute runtime-file path per type, filled alongside pendingXmlPaths so both maps hold the
     * same keys.
     */
    private static final Map<ConfigurationType, String> runtimeXmlPaths = new HashMap<ConfigurationType, String>();

    /**
     * One manager serves every read, write and promotion in this class.
     */
    private static final FileLockManager lockManager = FileLockManager.getNIOFileLockManager(Integer.MAX_VALUE);

    /**
     * Makes init run its body once; addSecurityXml and removeSecurityXml do nothing while it is
     * false.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

	public static JeusBindingInterface cloneJaxbType(ConfigurationType type, final JeusBindingInterface cloneBeforeEdit) {
        if (cloneBeforeEdit == null) { return null; }
        try {
            // Each branch casts to the class matching the root type, so a mismatched object throws
            // ClassCastException, which the catch below does not wrap.
            switch (type.getRootType()) {
            case domain:
                return ((DomainType) cloneBeforeEdit).cloneDomainType();
            case accounts:
                return ((AccountsType) cloneBeforeEdit).cloneAccountsType();
            case policies:
                return ((PoliciesType) cloneBeforeEdit).clonePoliciesType();
            case securityKey:
            case policy:
            case webXml:
            case webCommonXml:
                // not using this type
                return null;
            // Reached only for a root type not listed above.
            default:
                // invalid root type string
                throw new RuntimeException("ROOT type is not proper.");
            }
        } catch (JAXBException e) {
			// Only JAXBException from the clone methods is converted here.
			throw new ConfigurationException("failed to clone jaxb for " + type, e);
        }
    }

    public static void init() {
        // if first init, update config type list and path
        if (initialized.compareAndSet(false, true)) {
            // The trailing separator lets each type's XML path be appended directly, giving
            // "<config dir>/<xml path>".
            String RUNTIME_XML = JeusEnvironment.currentDomain().getConfigDirPath() + File.separator;
            String PENDING_XML = JeusEnvironment.currentDomain().getPendingConfigDirPath() + File.separator;

            // Five fixed entries come first, ahead of the per-security-domain ones.
            configurationTypeList.add(ConfigurationType.DOMAIN_TYPE);
            configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.webXml));
            configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.webCommonXml));
            configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.securityKey));
            configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policy));

            // Adds one accounts entry per security domain with an XML authentication repository;
            // two such domains add two entries.
            for (String securityDomain : JEUSConfigurationRoot.getInstance().getDomainDescriptor()
                    .getSecurityDomainNamesUsingXmlAuthenticationRepository()) {
                configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts, securityDomain));
            }

            // Adds one policies entry per security domain with an XML authorization repository.
            for (String securityDomain : JEUSConfigurationRoot.getInstance().getDomainDescriptor()
                    .getSecurityDomainNamesUsingXmlAuthorizationRepository()) {
                configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies, securityDomain));
            }

            // Update configType - filepath mapping
            for (ConfigurationType type : getConfigurationTypeList()) {
                runtimeXmlPaths.put(type, RUNTIME_XML + type.getXMLPath());
                pendingXmlPaths.put(type, PENDING_XML + type.getXMLPath());
            }
        }
    }

    /**
     * If new security domain is added, then xml related to it is added.
     * 
     * @param configType - new config XMl configured to runtime configuration
     */
    public static void addSecurityXml(ConfigurationType configType) {
        // Before init the call is ignored, and the type is not added.
        if (initialized.get()) {
            String RUNTIME_XML = JeusEnvironment.currentDomain().getConfigDirPath() + File.separator;
            String PENDING_XML = JeusEnvironment.currentDomain().getPendingConfigDirPath() + File.separator;

            // No duplicate check: adding a registered type again puts it in the list twice while
            // each map keeps one entry.
            configurationTypeList.add(configType);
            runtimeXmlPaths.put(configType, RUNTIME_XML + configType.getXMLPath());
            pendingXmlPaths.put(configType, PENDING_XML + configType.getXMLPath());
        }
    }

    public static void removeSecurityXml(ConfigurationType configType) {
        if (initialized.get()) {
            // List.remove drops only the first matching entry, but the map entries are removed
            // completely.
            configurationTypeList.remove(configType);
            runtimeXmlPaths.remove(configType);
            pendingXmlPaths.remove(configType);
        }
    }

    /**
     * Get list of all XML files under 'config' directory
     * @return list of configuration type
     */
    public static List<ConfigurationType> getConfigurationTypeList() {
        // Returns the live list, so changes made by a caller alter the registry.
        return configurationTypeList;
    }

    /**
     * Check there are all configuration xml file
     * @return the result of checking all configuration files
     */
    public static boolean hasConfig() {
        // Checks only runtime paths; with an empty map, as before init, the loop is skipped and
        // true is returned.
        for(String file : runtimeXmlPaths.values()) {
            File configFile = new File(file);
            if ( configFile.exists() == false ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronize all configuration file in "config" directory.
     * @param dasHostInfo : DasHostInfo
     * @param domainName : current domain name
     * @param serverName : current server name
     * @return : modifiedTypeList
     * @throws Exception
     */
    private static List<ConfigurationType> receiveConfigurationFromDas( HostInfo dasHostInfo,
                                                                        String domainName,
                                                                        String serverName) throws Exception {
        try {
            // Passes the whole registered list, so every known type is checked against the DAS.
            ConfigurationSynchronizer configSync = ConfigurationSynchronizer.getInstance(dasHostInfo, domainName, serverName,
                                                                                         null, configurationTypeList);
            List<ConfigurationType> modifiedList = configSync.downloadConfigFileFromDAS();
            // An empty result means no file differed from the DAS copy, and a different message is
            // logged for that case.
            if(modifiedList.isEmpty()){
                if(logger.isLoggable(JeusMessage_Configuration._300_LEVEL))
                    logger.log(JeusMessage_Configuration._300_LEVEL, JeusMessage_Configuration._300);
            }else{
                if(logger.isLoggable(JeusMessage_Configuration._302_LEVEL))
                    logger.log(JeusMessage_Configuration._302_LEVEL, JeusMessage_Configuration._302, modifiedList, dasHostInfo);
            }
            return modifiedList;
        }catch (Exception e){
            if(logger.isLoggable(JeusMessage_Configuration._304_LEVEL))
                logger.log(JeusMessage_Configuration._304_LEVEL, JeusMessage_Configuration._304, dasHostInfo);
            // Logs the DAS host and rethrows the same exception, so callers still see the original
            // failure.
            throw e;
        }
    }

    /**
     * Synchronize configuration file with DAS
     * 1. read the current configurations from the xml files
     * 2. receive modified xmls from das
     * 3. read the modified xmls again and then execute re-synchronization.
     * @param dasHostInfo
     * @throws Exception
     */
    public static void resynchronizeWithDas(final HostInfo dasHostInfo) throws Exception {
        // Every registered type is read from its runtime file before the download, so this map
        // holds the state before synchronisation.
        Map<ConfigurationType, JeusBindingInterface> beforeRootTypes = new HashMap<ConfigurationType, JeusBindingInterface>();

        // read current configurations
        for (ConfigurationType type : configurationTypeList) {
            beforeRootTypes.put(type, getRootTypeFromXml(type));
        }

        // Only types reported as modified are re-read, so the after map can have fewer keys than
        // the before map.
        List<ConfigurationType> updatedTypes = receiveConfigurationFromDas(dasHostInfo, JeusEnvironment.currentDomain().getName(),
                                                                           JeusEnvironment.getCurrentServerName());
        Map<ConfigurationType, JeusBindingInterface> afterRootTypes = new HashMap<ConfigurationType, JeusBindingInterface>();
        for (ConfigurationType type : updatedTypes) {
            afterRootTypes.put(type, getRootTypeFromXml(type));
        }
        ConfigurationManagerAgentService.getInstance().resynchronizeConfigurations(beforeRootTypes, afterRootTypes);
    }

    /**
     * @return : xml paths
     */
    public static Map<ConfigurationType, String> getRuntimeXmlPaths() {
        return runtimeXmlPaths;
    }

    public static void updatePendingToRuntimeXml(ConfigurationType type) {
        // Uses the registered paths; for an unregistered type both paths are null, and the failure
        // surfaces as a ConfigurationException.
        updatePendingToRuntimeXml(type, ConfigurationUtility.getRuntimeXmlPath(type), ConfigurationUtility.getPendingXmlPath(type));
    }

    public static void updateBackupToRuntimeXml(String origin, String backup) {
        // Reuses the promotion logic with the backup as source and origin as target, under
        // DOMAIN_TYPE, so messages name the domain XML path.
        updatePendingToRuntimeXml(ConfigurationType.DOMAIN_TYPE, origin, backup);
    }
    
    public static void updatePendingToRuntimeXml(ConfigurationType type, String fileName, String pendingFileName) {
		// The lock is taken before the try, so the finally block releases only a lock that was
		// actually acquired.
		if ( tryLock() == false ) {
			throw new ConfigurationException(JeusMessage_Configuration._314, new Object[]{type.getXMLPath()});
        }
        
		try {
			// A backup size of zero or less means no history is kept: the target is replaced
			// directly.
			if (JeusServerProperties.CONFIG_FILE_BACKUP_SIZE <= 0) {
				File pendingFile = new File(pendingFileName);
				File configFile = new File(fileName);

				// The existing runtime file is deleted first, and a plain copy is used if renameTo
				// fails.
				if (configFile.exists()) {
					configFile.delete();
				}
				boolean renameResult = pendingFile.renameTo(configFile);
				if (!renameResult) {
					FileUtils.copy(pendingFile, configFile);
				}

				// no backups are kept, so remove the history directory
				String backupDirPath = JeusEnvironment.currentDomain().getHistoryConfigDirPath();
				File backupDir = new File(backupDirPath);
				if (backupDir.exists()) {
					FileUtils.deleteDirectoryRecursively(backupDir);
				}
			} else {
				// With backups on, the current runtime file is rotated into the history directory
				// before the pending file replaces it.
				FileRotator fileRotator = makeFileRotator(fileName);
				boolean rotateResult = fileRotator.generate(Calendar.getInstance());
				// A failed rotation stops the step before the pending file is moved.
				if (rotateResult == false) {
					// it will not proceed successfully if file backup and
					// rename is failed.
					throw new IOException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._308, new Object[]{type.getXMLPath()}));
				}
				boolean renameResult = rename(pendingFileName, fileName);
				if (renameResult == false) {
					// If the rename fails, the rotation is rolled back before the error is raised.
					fileRotator.rollbackRotatedFile();
					throw new IOException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._306, new Object[]{type.getXMLPath()}));
				}
			}
		} catch (Throwable t) {
			// Every failure, including the IOExceptions above, is rethrown as a
			// ConfigurationException with message 310 and the type's XML path.
			throw new ConfigurationException(t, JeusMessage_Configuration._310, new Object[]{type.getXMLPath()});
        } finally {
            releaseLock();
        }
    }
    
    /**
     * get JaxbType from xml file
     * @param type
     * @return
     * @throws ConfigurationException
     */
    public static JeusBindingInterface getRootTypeFromXml( final ConfigurationType type ) throws ConfigurationException {
        // Reads the runtime file, so edits that exist only in the pending file are not seen.
        return readXml(type, getRuntimeXmlPath(type));
    }

    /**
     * get JaxbType from memory cache
     * 
     * @param type
     * @return
     * @throws ConfigurationException
     */
    public static JeusBindingInterface getRootTypeFromCache(ConfigurationType type) throws ConfigurationException {
        try {
            // Returns the in-memory objects and takes no file lock, unlike readXml; the four
            // unused root types return null.
            switch (type.getRootType()) {
            case domain: {
                return JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType();
            }
            case accounts:
                return JEUSSecurityConfigurationUtil.getRuntimeAccountsType(type.getSecurityDomain());
            case policies:
                return JEUSSecurityConfigurationUtil.getRuntimePoliciesType(type.getSecurityDomain());
            case webXml:
            case webCommonXml:
            case securityKey:
            case policy:
                // not using this type
                return null;
            default:
                // invalid root type string
                throw new RuntimeException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._312, ConfigurationType.ROOT_TYPE.values()));                
            }
        } catch (Exception e) {
            // The RuntimeException from the default branch is caught here too and wrapped.
            throw new ConfigurationException(e, JeusMessage_Configuration._310, new Object[]{type.getXMLPath()});
        }
    }

    /**
     * Reads the JaxbType of the given configuration type from its xml file.
     * @param type
     * @param xmlPath
     * @return
     * @throws ConfigurationException
     */
    private static JeusBindingInterface readXml(ConfigurationType type, final String xmlPath) throws ConfigurationException {
		// A lock failure and a read failure both report message 314.
		if ( tryLock() == false ) {
			throw new ConfigurationException(JeusMessage_Configuration._314, new Object[]{type.getXMLPath()});
        }
        
		try {
			switch (type.getRootType()) {
			case domain: {
				// Only the domain branch uses xmlPath; accounts and policies are looked up by
				// security domain alone.
				return (JeusBindingInterface) new JEUSDomainDescriptorFile(new ConfigFile("config://" + xmlPath)).getConfigDescriptor(null);
			}
			case accounts:
				return JEUSSecurityConfigurationUtil.getXmlAccountsType(type.getSecurityDomain());
			case policies:
				return JEUSSecurityConfigurationUtil.getXmlPoliciesType(type.getSecurityDomain());
			case webXml:
			case webCommonXml:
			case securityKey:
			case policy:
				// not using this type
				return null;
			default:
				// invalid root type string
				throw new RuntimeException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._312, ConfigurationType.ROOT_TYPE.values()));
			}
		} catch (Exception e) {
			throw new ConfigurationException(e, JeusMessage_Configuration._314, new Object[]{type.getXMLPath()});
        } finally {
            releaseLock();
        }
    }

    /**
     * Writes the given JaxbType to the pending xml file of the configuration type.
     * @param type
     * @param jaxbType
     * @throws ConfigurationException
     */
    public static void writePendingXml(ConfigurationType type, JeusBindingInterface jaxbType) throws ConfigurationException {
        // Writes only the pending file; the runtime file stays unchanged until
        // updatePendingToRuntimeXml promotes it.
        writeXml(type, jaxbType, getPendingXmlPath(type));
    }

    /**
     * Validates the given JaxbType and writes it to the given xml path.
     * @param type
     * @param jaxbType
     * @param xmlPath
     * @throws ConfigurationException
     */
    private static void writeXml(ConfigurationType type, JeusBindingInterface jaxbType, String xmlPath) throws ConfigurationException {
        if ( tryLock() == false ) {
			throw new ConfigurationException(JeusMessage_Configuration._314, new Object[]{type.getXMLPath()});
        }
        
        try {
            switch (type.getRootType()) {            
            // No file is written for these root types, but the lock is still taken and released.
            case webXml:
            case webCommonXml:
                break;
            case domain: {                
                // A descriptor is built from the JAXB object and validated first, so a failed
                // validation writes nothing.
                JEUSDomainDescriptor newDomainDescriptor 
                = new JEUSDomainDescriptor(JeusEnvironment.currentDomain().getName(), (DomainType) jaxbType);
                newDomainDescriptor.validate();
                new JEUSDomainDescriptorFile(new ConfigFile("config://" + xmlPath))
                    .marshalConfigDescriptor(newDomainDescriptor.getDomainType());
                break;
            }
            case securityKey:
                // nothing to do.
                break;
            case policy:
                break;
            case accounts:
                // Accounts and policies are also validated before they are written to xmlPath.
                JEUSSecurityConfigurationUtil.validateAccountsType(type.getSecurityDomain(), (AccountsType) jaxbType);
                JEUSSecurityConfigurationUtil.writeAccountsXml(type.getSecurityDomain(), (AccountsType) jaxbType, xmlPath);
                break;
            case policies:
                JEUSSecurityConfigurationUtil.validatePoliciesType(type.getSecurityDomain(), (PoliciesType) jaxbType);
                JEUSSecurityConfigurationUtil.writePoliciesXml(type.getSecurityDomain(), (PoliciesType) jaxbType, xmlPath);
                break;
            default:
                // invalid root type string
                throw new RuntimeException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._312, ConfigurationType.ROOT_TYPE.values()));
            }
        } catch (Exception e) {
            // Any failure, including a ClassCastException from a mismatched jaxbType, is reported
            // as message 316.
            throw new ConfigurationException(e, JeusMessage_Configuration._316, new Object[]{type.getXMLPath()});
        } finally {
            releaseLock();
        }
    }

    private static String getPendingXmlPath(ConfigurationType type) {
        // Returns null for a type that is not registered, or before init.
        return pendingXmlPaths.get(type);
    }

    public static String getRuntimeXmlPath(ConfigurationType type) {
        return runtimeXmlPaths.get(type);
    }
    
    public static String getRelativeRuntimeXmlPath(ConfigurationType type) {
        // Built from the type's XML path alone, so it works before init and for unregistered
        // types.
        return "config:/" + type.getXMLPath();
    }

    private static boolean tryLock() {
        // A single lock file serves every type, so an operation on one file waits on operations on
        // any other.
        return lockManager.acquireLock(ConfigurationType.getConfigLockFile());
    }

    private static void releaseLock() {
        lockManager.releaseLock(ConfigurationType.getConfigLockFile());
    }

    private static FileRotator makeFileRotator( final String fileName ) {
        FileRotator.FileRotatorBuilder builder = new FileRotator.FileRotatorBuilder();
        int fileNameIdx = fileName.lastIndexOf(File.separator);
        String dirPath = fileName.substring(0, fileNameIdx + 1);
        String backupDir = JeusEnvironment.currentDomain().getHistoryConfigDirPath();
        // The rotation count is CONFIG_FILE_BACKUP_SIZE, and updatePendingToRuntimeXml only builds
        // a rotator when that value is positive.
        FileRotator fileRotator = builder.fileName(fileName)
                            .rotationDir(backupDir)
                            .rotationType(FileRotator.FileRotationType.SECONDS)
                            .rotationCount(JeusServerProperties.CONFIG_FILE_BACKUP_SIZE)
                            .isLogFile(false)
                            .build();
        return fileRotator;
    }

    private static boolean renamePendingToRuntime(ConfigurationType type) {
        return rename(pendingXmlPaths.get(type), runtimeXmlPaths.get(type));
    }

    private static boolean rename(String before, String after) {
        File pendingFile = new File(before);
        File runtimeFile = new File(after);
        // File.renameTo signals failure by returning false rather than throwing, and callers check
        // that value.
        return pendingFile.renameTo(runtimeFile);
    }
}

/*
 * Reads descriptor models for deployable archives, or builds them when the archive has none.
 * getApplicationInfo returns the parsed application.xml if present; otherwise makeApplicationInfo
 * builds one by classifying embedded .jar, .war and .rar entries and, for directory archives,
 * top-level subdirectories, and it can write the result back. fillApplicationDDInfoFromArchive
 * parses META-INF/jeus-application-dd.xml and, when that is absent, resolves the archive's module
 * type and hands off to fillApplicationDDFromModuleType. Every method is static and the only
 * shared state is the logger.
 */
package jeus.deploy.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.ModuleType;
import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.util.ErrorMsgManager;
import jeus.util.XmlUtils;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.xml.binding.j2ee.ObjectFactory;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.j2ee.WebType;
import jeus.xml.binding.jeusDD.ContextType;

import org.xml.sax.SAXException;

/**
 * This class assists reading, marshalling/unmarshalling, and other utility operations of jeus-application-dd.xml
 */
public class ApplicationTypeJaxbHelper {
	
	/** Logger. */
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");
	
	/** The default JavaEE version of spec. */
	private static final String DEFAULT_JAVAEE_APP_VERSION = "6";
	
	/** The deployment type spec of EAR file. */
	public static final String DEPLOY_TYPE_EAR ="EAR";
	/** The deployment type spec of EXPLODED_EAR file. */
	public static final String DEPLOY_TYPE_EXPLODED_EAR ="EXPLODED_EAR";
	/** The deployment type spec of COMPONENTS file. */
	public static final String DEPLOY_TYPE_COMPONENT ="COMPONENT";
	
	/**
	 * A method to obtain ApplicationInfo(application.xml) from Archive.
	 *  
	 * @param archive
	 * @return
	 * @throws IOException
	 * @throws JAXBException
	 */
	public static ApplicationType getApplicationInfo(AbstractArchive archive)
			throws IOException, JAXBException {
		// Passing false means a missing application.xml is built in memory only and never written
		// into the archive.
		return getApplicationInfo(archive, false);
	}
	
	/**
	 * A method to obtain/explore ApplicationInfo(application.xml) from Archive.
	 *  
	 * @param archive
	 * @param writeIfNone
	 * @return
	 * @throws IOException
	 * @throws JAXBException 
	 */
	public static ApplicationType getApplicationInfo(AbstractArchive archive,
			boolean writeIfNone) throws IOException, JAXBException {
		ApplicationDeploymentDescriptorFile applicationDDFile = new ApplicationDeploymentDescriptorFile(); 
	
		ApplicationType applicationType = null;
		
		// An existing application.xml always wins; a descriptor is only built from the archive's
		// contents when none is found.
		if (applicationDDFile.existsDescriptorFile(archive)) {
			applicationType = (ApplicationType) applicationDDFile.getDeploymentDescriptor(archive);
		} else {
			applicationType = makeApplicationInfo(archive);
			if (writeIfNone) {
				try {
					ObjectFactory of = ObjectFactoryHelper.getJ2EEObjectFactory();
					// The built type is wrapped in its root element before marshalling, and a
					// SAXException is rethrown as an IOException carrying it as cause, so callers
					// see only the declared exceptions.
					applicationDDFile.marshalDescriptor(of.createApplication(applicationType), archive);
				} catch (SAXException e) {
					IOException newex = new IOException();
					newex.initCause(e);
					throw newex;					
				}
			}
		}
		
		return applicationType;
	}
	
	/**
	 * A method to explore ApplicationInfo from Archive.
	 * 
	 * @param earArchive Archive
	 * 		ex) c:/jeus7/classes/jeustest/autodeploy/testapp.ear
	 * @return Application Information
	 */
	public static ApplicationType makeApplicationInfo(AbstractArchive earArchive) {

		ObjectFactory factory = new ObjectFactory();
		ApplicationType applicationInfo = factory.createApplicationType();
		// A built descriptor has no source for a version, so it gets the default "6".
		applicationInfo.setVersion(DEFAULT_JAVAEE_APP_VERSION);

		Enumeration entries = earArchive.entries();
		AbstractArchive subArchive = null;
		  
		while (entries.hasMoreElements()) {
			try {
				String entry = (String) entries.nextElement();

				// Entries under these two prefixes are never turned into modules, whatever their
				// extension.
				if (entry.startsWith("lib/")) continue;
				if (entry.startsWith("APP-INF/")) continue;

				// Only names ending in .rar, .jar or .war are opened, and a null type from the
				// resolver means the entry is skipped; for example an entry "ejb.jar" resolved as
				// EJB becomes a module whose ejb path is "ejb.jar".
				if (entry.endsWith(".rar") || entry.endsWith(".jar") || entry.endsWith(".war")) {
					subArchive = earArchive.getEmbeddedArchive(entry);
					ModuleType type = ModuleTypeResolver.getModuleType(subArchive);
					if (type != null) {
						jeus.xml.binding.j2ee.ModuleType moduleType = factory.createModuleType();
						PathType pathType = factory.createPathType();
						
						// The module element chosen follows the resolved type: EJB to ejb, CAR to
						// java, RAR to connector, and WAR to web with a context root.
						if (type.equals(ModuleType.EJB)) {
							pathType.setValue(entry);
							moduleType.setEjb(pathType);
							
						} else if (type.equals(ModuleType.CAR)) {
							pathType.setValue(entry);
							moduleType.setJava(pathType);
							
						} else if (type.equals(ModuleType.WAR)) {
							WebType webType = factory.createWebType();
							
							// The context root is the context path from the web module's JEUS
							// runtime descriptor when one is set, and otherwise the module name
							// resolved for this entry within the EAR.
							String contextRoot = null;
							WebRuntimeDDFile webRuntimeDDFile = new WebRuntimeDDFile(null);
							if (webRuntimeDDFile.existsDescriptorFile(subArchive)) {
								ContextType context = (ContextType) webRuntimeDDFile.getDeploymentDescriptor(subArchive);
								if (context != null && context.isSetContextPath()) {
									contextRoot = context.getContextPath();
								}
							} 
							
							if (contextRoot == null) {
								String moduleName = ModuleNameResolver.getModuleNameInEAR(earArchive, entry, entry, ModuleType.WAR);
								contextRoot = moduleName;
							}
							
							pathType.setValue(entry);
							webType.setWebUri(pathType);
							
							jeus.xml.binding.j2ee.String contextRootElement = factory.createString();
							contextRootElement.setValue(contextRoot);
							webType.setContextRoot(contextRootElement);
							moduleType.setWeb(webType);
						} else if (type.equals(ModuleType.RAR)) {
							pathType.setValue(entry);
							moduleType.setConnector(pathType);
						}
						applicationInfo.getModule().add(moduleType);
						
					}
				}
			} catch (JAXBException jaxbe) {
				logger.log(Level.WARNING, "Failed to read an embedded module of " + earArchive.getArchiveUri(), jaxbe);
			} catch (IOException ex) {
				logger.log(Level.WARNING, "Failed to read an embedded module of " + earArchive.getArchiveUri(), ex);
			} finally {
				if (subArchive != null) {
					try {
						// Errors on close are ignored so cleanup cannot end the scan.
						subArchive.close();
					} catch (IOException ex) {
					}
				}
			}
		}
		
		// For a directory archive the top-level subdirectories are also checked, so a module
		// unpacked as a directory is found as well as one packed as a file entry.
		if (earArchive instanceof FileArchive) {
			File earFile = new File(earArchive.getArchiveUri());
			File[] nominatedFiles = earFile.listFiles();
			
			for (File moduleNominated : nominatedFiles) {
				FileArchive moduleNominatedArchive = null;
				if (moduleNominated.isDirectory()) {
					String name = moduleNominated.getName();
					// These directory names are skipped without regard to case, unlike the
					// case-sensitive prefix checks in the entry scan.
					if (name.equalsIgnoreCase("lib")||name.equalsIgnoreCase("META-INF")||name.equalsIgnoreCase("APP-INF")) {
						continue;
					} else {
						try {
							moduleNominatedArchive = (FileArchive) ArchiveHelper.openArchive(moduleNominated.getAbsolutePath());
							ModuleType type = ModuleTypeResolver.getModuleType(moduleNominatedArchive);
							if (type != null) {
								jeus.xml.binding.j2ee.ModuleType moduleType = factory.createModuleType();
								PathType pathType = factory.createPathType();
								
								if (type.equals(ModuleType.EJB)) {
									// For a directory module the path value is the bare directory
									// name, for example "web" for a subdirectory named web.
									pathType.setValue(moduleNominated.getName());
									moduleType.setEjb(pathType);
								} else if (type.equals(ModuleType.CAR)) {
									pathType.setValue(moduleNominated.getName());
									moduleType.setJava(pathType);
								} else if (type.equals(ModuleType.WAR)) {
									WebType webType = factory.createWebType();
	
									String contextRoot = null;
									WebRuntimeDDFile webRuntimeDDFile = new WebRuntimeDDFile(null);
									if (webRuntimeDDFile.existsDescriptorFile(moduleNominatedArchive)) {
										ContextType context = (ContextType) webRuntimeDDFile
												.getDeploymentDescriptor(moduleNominatedArchive);
										if (context != null && context.isSetContextPath()) {
											contextRoot = context.getContextPath();
										}
									}
	
									if (contextRoot == null) {
										// Same context-root fallback as for packed entries, with
										// the directory name standing in for the module URI.
										String moduleName = ModuleNameResolver.getModuleNameInEAR(earArchive,
												moduleNominated.getName(), moduleNominated.getName(), ModuleType.WAR);
										contextRoot = moduleName;
									}
	
									pathType.setValue(moduleNominated.getName());
									webType.setWebUri(pathType);
									
									jeus.xml.binding.j2ee.String contextRootElement = factory.createString();
									contextRootElement.setValue(contextRoot);
									webType.setContextRoot(contextRootElement);
									moduleType.setWeb(webType);
	
								} else if (type.equals(ModuleType.RAR)) {
									pathType.setValue(moduleNominated.getName());
									moduleType.setConnector(pathType);
								}
								applicationInfo.getModule().add(moduleType);
								
							}
						} catch (JAXBException jaxbe) {
							logger.log(Level.WARNING, "Failed to read module directory " + moduleNominated.getAbsolutePath(), jaxbe);
						} catch (IOException ex) {
							logger.log(Level.WARNING, "Failed to read module directory " + moduleNominated.getAbsolutePath(), ex);
						} finally {
							if (moduleNominatedArchive != null) {
								try {
									moduleNominatedArchive.close();
								} catch (IOException ex) {
								}
							}
						}
					}
				}
			}
		}
		return applicationInfo;
	}
	
	/**
	 * A method to obtain ApplicationDDInfo(jeus-application-dd.xml) from Archive.
	 * This method only retrieve information from first-level of EAR.
	 * 
	 * @param archiveIn Archive
	 * @param settingMap
	 * @return 
	 * @throws IOException
	 * @throws JAXBException
	 * @throws JeusDeploymentException
	 */
	public static jeus.xml.binding.jeusDD.ApplicationType fillApplicationDDInfoFromArchive(
			AbstractArchive archiveIn, Map settingMap) throws IOException,
			JAXBException, JeusDeploymentException {

		jeus.xml.binding.jeusDD.ApplicationType applicationInfo = null;

		// A null archive yields null rather than an exception.
		if (archiveIn == null) return null;

		// Extract Jeus-Application-dd.xml
		String ddFileName = "META-INF/jeus-application-dd.xml";

		// The descriptor is looked up first with a forward slash and then with a backslash, so
		// entries stored with either separator are found; each stream is closed in a finally block
		// even when parsing throws.
		InputStream is = archiveIn.getEntry(ddFileName);
		if (is != null) { // found
			try {
				applicationInfo = getApplicationDDInfo(is);
			} finally {
				is.close();
			}
		} else {
			ddFileName = "META-INF\\jeus-application-dd.xml";
			is = archiveIn.getEntry(ddFileName);
			if (is != null) { // found
				try {
					applicationInfo = getApplicationDDInfo(is);
				} finally {
					is.close();
				}
			}
		}

		// With no JEUS descriptor in the archive, a type must be resolvable for the archive, or a
		// JeusDeploymentException is thrown.
		if (applicationInfo == null) {
			ModuleType moduleType = ModuleTypeResolver.getModuleType(archiveIn);

			if (moduleType == null) {
				throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._159));
			}

			String archiveUri = archiveIn.getArchiveUri();
			
			// Read application.xml only for EAR archives
			ApplicationType j2eeApplicationInfo = null;
			if (moduleType.equals(ModuleType.EAR)) {
				j2eeApplicationInfo = getApplicationInfo(archiveIn);
			}
			// applicationInfo is still null here, so the callee gets no base type and returns a
			// freshly created one.
			applicationInfo = fillApplicationDDFromModuleType(moduleType, archiveUri , j2eeApplicationInfo, settingMap, applicationInfo);
		}

		//print logging the xml contents
		if (logger.isLoggable(JeusMessage_Deploy._45_LEVEL)) { 
			// The descriptor is serialized to text only when that log level is enabled.
			logger.log(JeusMessage_Deploy._45_LEVEL, JeusMessage_Deploy._45, XmlUtils.stripToString(applicationInfo));
		}
		
		return applicationInfo;
	}
	
	/**
	 * A method to obtain ApplicationDDInfo(jeus-application-dd.xml) from InputStream.
	 * JEUS bounds the appinfo jeus-application-dd.xml to ApplicationDDInfo
	 * 
	 * @param appInfoIS
	 * 			Application's information to be deployed.
	 * @return Application's DD Information
	 * @throws IOException 
	 * @throws JAXBException 
	 */
	public static jeus.xml.binding.jeusDD.ApplicationType getApplicationDDInfo(InputStream appInfoIS) throws JAXBException, IOException {
		
		// A new descriptor-file reader is made for each call; the stream is read but not closed
		// here, so the caller must close it.
		return (jeus.xml.binding.jeusDD.ApplicationType)(new ApplicationRuntimeDDFile()).getDeploymentDescriptor(appInfoIS);
	}
	
	/**
	 * A method to obtain application-name from absolute path
	 * 
	 * @param absoultePath
	 *		ex)
	 *		1. absoultePath is order.ear
	 *		2. absoultePath is order.war
	 *		3. absoultePath is /c:/jeus7/deploytest/autodeploy/order.war
	 * @return application-name
	 */
	public static String getAppNameFromAbsolutepath(String absoultePath){
		// Name derivation is left wholly to FileUtils.
		return FileUtils.getSimpleNameFromPath(absoultePath);
	}
	
	/**
	 * A method to obtain ApplicationDDInfo(jeus-application-dd.xml) from application's archivePath.
	 * 
	 * @param moduleType
	 * @param archivePath
	 * @param applicationInfo
	 * @param settingMap
	 * @param baseAppType
	 * @return
	 * @throws JAXBException
	 */
	@Deprecated
	public static jeus.xml.binding.jeusDD.ApplicationType fillApplicationDDFromModuleType(ModuleType moduleType,
			String archivePath, ApplicationType applicationInfo, Map settingMap, jeus.xml.binding.jeusDD.ApplicationType baseAppType)
			throws JAXBException {
		// The module name is the text after the last platform separator; when there is no
		// separator, lastIndexOf gives -1 and the whole path is kept, so "ejb.jar" stays
		// "ejb.jar".
		String moduleName = archivePath.substring(archivePath.lastIndexOf(File.separator) + 1);
	
		// When exploded archive exists in autoDeploy dir, archivePath is
		// 'ejb.jar' or 'war' when exploded archive exists in customizedDeploy
		// dir, archivePath is 'ejb' or 'war'
		File test = new File(archivePath);
		if (test.isDirectory() && !archivePath.endsWith(moduleName) && moduleName.indexOf(".") > 0) {
			moduleName = moduleName.substring(0, moduleName.lastIndexOf('.'));
		}
		String path = moduleName;
	
		jeus.xml.binding.jeusDD.ObjectFactory jeusObjectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
	
		jeus.xml.binding.jeusDD.ApplicationType appType = null;
	
		// A caller-supplied type is returned as it is, and otherwise a new one is made from the
		// JEUS descriptor object factory.
		if (baseAppType == null) {// Create new one
			appType = jeusObjectFactory.createApplicationType();
		} else {
			appType = baseAppType;
		}
	
		return appType;
	}

}

/*
 * A command-line tool that compiles an EJB jar, web archive, EAR or exploded directory ahead of
 * deployment. main parses the options into static fields, finds the archive, installs the class
 * loader chain and builds the shared EJBModule and its ApplicationType. compileArchiveFile then
 * picks the path by archive kind. For an EAR it extracts the archive, puts every module and
 * library into one class loader, compiles each module through generateExplodedEarFiles and repacks
 * what changed. Otherwise it compiles the single module with compileEjbJar or compileWebWar. Every
 * helper reads the static state set up by main, so main must run first.
 */
package jeus.tool.compiler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.FailedBeanInfo;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEApplication;
import jeus.server.RootClassLoader;
import jeus.service.archive.ArchiveArrayClassLoader;
import org.apache.jasper.JspC;
import jeus.tool.ddinit.WEBDDInit;
import jeus.util.ConsoleUtil;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.file.FileUtils;
import jeus.util.logging.CommanderFormatter;
import jeus.util.logging.FileHandler;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.properties.JeusEJBProperties;
import jeus.webservices.deploy.client.WebContainerWSStubGenerator;
import jeus.webservices.deploy.service.ServiceDdInitializer;
import jeus.webservices.deploy.service.ServiceGenerator;
import jeus.xml.binding.j2ee.Application;
import jeus.xml.binding.j2ee.ModuleType;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.j2ee.WebType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDD.JeusWebDd;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

public final class AppCompiler {
	/**
	 * Platform separator used both to split the archive path in compileArchiveFile and to join
	 * working paths.
	 */
	private static final String fs =
			System.getProperty("file.separator");
	/**
	 * Created at the very start of main; every other method logs through it without a null check.
	 */
	private static JeusLogger logger;
	/**
	 * The one EJBModule, created in main and shared by every compileEjbJar call, including each
	 * EJB module of an EAR.
	 */
	private static EJBModule module;
	/**
	 * Value of -client; copied into each EjbComponentType, and after a packed standalone jar is
	 * compiled the home entry with this name is deleted.
	 */
	private static String clientViewPath;
	/**
	 * Set by -keep and passed on to the EJB deployment, JspC, the service generator and the stub
	 * generator.
	 */
	private static boolean isKeepGenerated;
	/**
	 * True for a packed file ending in .ear, or for a directory that holds an application
	 * descriptor.
	 */
	private static boolean isEarApp;
	/**
	 * Value of -ejb-jar, copied unchanged into the EjbComponentType of every compiled EJB module.
	 */
	private static String ejbJarPath;
	private static String jeusEjbDDPath;
	/**
	 * Value of the -n option; when it stays null the ApplicationType gets no explicit name.
	 */
	private static String appName;
	/**
	 * True when the input is a directory; it decides whether working copies are extracted and
	 * whether results are repacked.
	 */
	private static boolean isExploded;
	/**
	 * Set only in compileEjbJar, and only when the error report property is "true" and at least
	 * one bean failed; checkFail reads it.
	 */
	private static boolean isFailed;
	/**
	 * Set by -jspmap; compileWebWar then passes JspC the mode "map" instead of "normal".
	 */
	private static boolean isJspMap;

	/**
	 * Prints a separator and the usage message; called when no arguments are given and when the
	 * archive cannot be found.
	 */
	private static void printHelp() {
		logger
				.directLog(
						"=============================================================");
		logger
				.directLog(JeusMessage_EJB.EJB_31_MSG);
	}

	/**
	 * The process exits with status 1 for a missing archive name or file, and also when checkFail
	 * exits. Other failures during compilation are printed, and main still returns normally.
	 */
	public static void main(String[] args) {

		// Start time for the elapsed-time line logged at FINE at the very end.
		long time = System.currentTimeMillis();
		try {

			// Nothing can be logged before this logger exists, so a failure here is rethrown
			// unchecked.
			logger = JeusLogger.createDefaultConsoleJeusLogger("jeus");
		} catch (Exception e) {
			throw new JeusRuntimeException(e);
		}
		JeusRootClassLoader.loader = AppCompiler.class.getClassLoader();
		// Started from the plain class path, the compiler makes the RootClassLoader itself, as
		// EJBModuleCompiler does.
		if (!(JeusRootClassLoader.loader instanceof RootClassLoader))
			JeusRootClassLoader.loader = new RootClassLoader(new URL[0], JeusRootClassLoader.loader);
		// Both flags are set before the EJBServer and the EJBModule are created further down.
		JeusRootClassLoader.inServer = true;
		JeusRootClassLoader.inModuleCompiler = true;
		// The context loader is switched too, so code that loads through the thread context loader
		// sees the same root loader.
		Thread.currentThread().setContextClassLoader(
				JeusRootClassLoader.loader);

		// With no arguments only the help text is printed, and main returns without an exit
		// status.
		if (args.length == 0) {
			printHelp();
			return;
		}

		// Options are taken from the front of args one by one; the first argument that matches
		// none ends the loop and is treated as the archive name. Options with a value read args[1]
		// and then drop two elements.
		while (args.length > 0) {
			if (args[0].equals("-verbose")) {
				logger.setLevel(Level.FINEST);
				args = ConsoleUtil.removeElements(args);
			} else if (args[0].equals("-client")) {
				clientViewPath = args[1];
				args = ConsoleUtil.removeElements(args, new int[] {0,1});
			} else if (args[0].equals("-keep")) {
				isKeepGenerated = true;
				args = ConsoleUtil.removeElements(args);
			} else if (args[0].equals("-ejb-jar")) {
				ejbJarPath = args[1];
				args = ConsoleUtil.removeElements(args, new int[] { 0, 1 });
			} else if (args[0].equals("-jeus-ejb-dd")) {
				jeusEjbDDPath = args[1];
				args = ConsoleUtil.removeElements(args, new int[] { 0, 1 });
			} else if (args[0].equals("-jspmap")) {
				isJspMap = true;
				args = ConsoleUtil.removeElements(args);
			} else if(args[0].startsWith("-D")) {
				int index = args[0].indexOf('=');
				String key = args[0].substring(2, index);
				String value = args[0].substring(index+1);
				System.setProperty(key, value);
				args = ConsoleUtil.removeElements(args);
			} else if (args[0].startsWith("-n")) {
				appName = args[1];
				args = ConsoleUtil.removeElements(args, new int[] { 0, 1 });
			} else {
				break;
			}
		}

		// Every argument was an option, so no archive name is left.
		if (args.length == 0) {
			logger
					.directLog("The name of application archive is omitted");
			System.exit(1);
		}

		// Only the first remaining argument is used; any further arguments are ignored.
		String fileName = args[0];

		File f = new File(fileName);

		// A name that is not found relative to the working directory is looked up under
		// JEUS_APP_HOME, and if found it is replaced by that absolute path.
		if (f.exists() == false) {
			File file = new File(JeusProperties.JEUS_APP_HOME + fs + fileName);
			if (file.exists() == false) {
				logger.directLog(
						"The filename " + fileName + " does not exist");
				printHelp();
				System.exit(1);
			} else {
				fileName = file.getAbsolutePath();
			}
		}

		// EJB server 생성
		new EJBServer();
		// The EJB root loader is registered with the RootClassLoader and kept in
		// EJBServer.rootClassLoader, which later becomes the parent of an EAR's
		// ArchiveArrayClassLoader. If the cast fails, main prints the message and returns.
		try {
            // JeusRootClassLoader.loader is a RootClassLoader (made at the start of main if needed).
            EJBRootClassLoader loader = new EJBRootClassLoader(new URL[0], JeusRootClassLoader.loader, "AppCompiler");
            ((RootClassLoader)JeusRootClassLoader.loader).registerEJBRootClassLoader(loader);
            EJBServer.rootClassLoader = loader;
        } catch (ClassCastException e) {
		    System.out.println("For appcompiler, DO NOT use classpath except bootstrap.jar to aviod this ClassCastException");
		    e.printStackTrace();
		    return;
        } catch(Throwable e) {
            e.printStackTrace();
            return;
        }
		try {
			// Forced compilation makes the module compile even when generated classes already
			// exist.
			module = new EJBModule(null, null);
			module.setForcedCompile(true); // force compile
			module.setClassFtp("JAR");

			if (logger.isLoggable(JeusMessage_EJB.EJB_32_LEVEL)) {
				logger.log(JeusMessage_EJB.EJB_32_LEVEL,
						JeusMessage_EJB.EJB_32, fileName);
			}

			// The name may already be absolute after the lookup above, so this second check
			// normally passes; a failure ends as a printed IOException.
			File archiveFile = new File(fileName);

			if (archiveFile.exists() == false) {
				fileName = JeusProperties.JEUS_APP_HOME + fs + fileName;
				archiveFile = new File(fileName);
				if (archiveFile.exists() == false) {
					throw new IOException("The file " + fileName
							+ " does not exist in \"user.dir\" and \""
							+ JeusProperties.JEUS_APP_HOME + "\"");
				}
			}

			isExploded = archiveFile.isDirectory();

			// A directory counts as an EAR only when it holds an application descriptor, while a
			// packed file is judged only by its ".ear" suffix.
			if (isExploded == true) {
                ApplicationDeploymentDescriptorFile file = new ApplicationDeploymentDescriptorFile();
				FileArchive tempArcive = (FileArchive) FileArchiveFactory.openArchiveStatic(archiveFile);
				if (file.existsDescriptorFile(tempArcive) == true) {
					isEarApp = true;
				}
			} else {
				if (archiveFile.getName().endsWith(".ear")) {
					isEarApp = true;
				}
			}

			// The ApplicationType stores only the bare file name as its path; the absolute path
			// goes into its info map under "absolute-path".
			final ObjectFactory of = new ObjectFactory();
			final ApplicationType appType = of.createApplicationType();
			appType.setPath(archiveFile.getName());
			if (appName != null) {
				appType.setName(appName);
			}

			((JeusBinding) appType).getInfoMap().put("absolute-path", archiveFile.getAbsolutePath());

			// A non-EAR input is a component deployment and gets a single empty EjbComponentType.
			if (isEarApp == true) {
				module.setDeployType("EAR");
				appType.setDeploymentType("EAR");
			} else {
				module.setDeployType("COMPONENT");
				appType.setDeploymentType("COMPONENT");
				appType.getEjbComponent().add(of.createEjbComponentType());
			}

			// Done after the deployment type and the optional -n name are set, since
			// getNameFromPath reads this ApplicationType.
			module.setApplicationName(JeusDeploymentManager
					.getNameFromPath(appType));
			module.setApplicationType(appType);

			if (logger.isLoggable(JeusMessage_EJB.EJB_36_LEVEL)) {
				logger.log(JeusMessage_EJB.EJB_36_LEVEL,
						JeusMessage_EJB.EJB_36, String.valueOf(isKeepGenerated));
			}

			if (logger.isLoggable(JeusMessage_EJB.EJB_37_LEVEL)) {
				logger.log(JeusMessage_EJB.EJB_37_LEVEL,
						JeusMessage_EJB.EJB_37, String.valueOf(isEarApp));
			}

			if (logger.isLoggable(JeusMessage_EJB.EJB_38_LEVEL)) {
				logger.log(JeusMessage_EJB.EJB_38_LEVEL,
						JeusMessage_EJB.EJB_38, ejbJarPath);
			}
			if (logger.isLoggable(JeusMessage_EJB.EJB_39_LEVEL)) {
				logger.log(JeusMessage_EJB.EJB_39_LEVEL,
						JeusMessage_EJB.EJB_39, jeusEjbDDPath);
			}

			if (logger.isLoggable(JeusMessage_EJB.EJB_40_LEVEL)) {
				logger.log(JeusMessage_EJB.EJB_40_LEVEL,
						JeusMessage_EJB.EJB_40, String.valueOf(isExploded));
			}
			// Any Throwable from compilation is printed here, so only checkFail's System.exit
			// gives a non-zero status.
			compileArchiveFile(archiveFile);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "elapsed time : " + (System
			        .currentTimeMillis() - time));
		}
	}

	/**
	 * The absolute path is split at the last separator; for example "/apps/shop.ear" gives the
	 * home directory "/apps", fileName "shop.ear" and moduleName "shop". homeArchive is that home
	 * directory, and every working directory is created as one of its entries.
	 */
	private static void compileArchiveFile(File file) throws Exception {
		String path = file.getAbsolutePath();
		int pathIndex = path.lastIndexOf(fs);
		final String fileName;
		if (pathIndex >= 0) {
			fileName = path.substring(pathIndex + 1);
			path = path.substring(0, pathIndex);
		} else {
			fileName = path;
			path = "";
		}

		FileArchive homeArchive = (FileArchive) FileArchiveFactory.openArchiveStatic(path);
		final String moduleName;
		// An exploded directory keeps its name; a packed file loses everything after its last dot.
		if (isExploded == true) {
			moduleName = fileName;
		} else {
			moduleName = fileName.substring(0, fileName.lastIndexOf("."));
		}

		// EAR
		if (isEarApp) {
			// For moduleName "shop" this is "shop_temp_", a second extracted copy that is later
			// filled with the compiled modules and repacked.
			final String earTemp = moduleName + "_temp_";
			InputJarArchive earArchive = null;
			ApplicationType appType = null;
			// A packed EAR is extracted twice into fresh entries: moduleName is the working copy
			// where modules are compiled, and earTemp is the copy that gets repacked. Any stale
			// entries with these names are deleted first.
			if (!isExploded) {
				try {
					earArchive = homeArchive.getEmbeddedJarArchive(fileName);
					homeArchive.deleteEntry(moduleName);
					earArchive.extractArchive(homeArchive, moduleName);
					homeArchive.deleteEntry(earTemp);
					earArchive.extractArchive(homeArchive, earTemp);
					// The JEUS application information is read from the jar archive while it is
					// still open; the finally block closes it.
					appType = JeusDeploymentManager.fillApplicationDDInfoFromArchive(earArchive, null);
				} catch (IOException e) {
					try {
						homeArchive.deleteEntry(moduleName);
						homeArchive.deleteEntry(earTemp);
					} catch (RuntimeException e1) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, "Fail to delete temporary directories", e1);
						}
					}
					throw new RemoteException("Exception occurred", e);
				} finally {
					try {
						if(earArchive != null) {
							earArchive.close();
						}
					} catch (IOException e) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, "Fail to close ear archive", e);
						}
					}
				}
			}

			// EAR archive
			FileArchive earFileArchive = (FileArchive) homeArchive.getEmbeddedArchive(moduleName);
			// An exploded EAR has no jar archive, so the JEUS application information is read from
			// the directory itself.
			if (isExploded) {
				appType = JeusDeploymentManager.fillApplicationDDInfoFromArchive(earFileArchive, null);
			}

			ApplicationDeploymentDescriptorFile appDescfile = new ApplicationDeploymentDescriptorFile();
			jeus.xml.binding.j2ee.ApplicationType app = (jeus.xml.binding.j2ee.ApplicationType) appDescfile.getDeploymentDescriptor(earFileArchive);

			// Keyed by archive URI in insertion order: EAR libraries first, then module archives
			// in descriptor order, then the archives their classpaths reference. The values become
			// the loader's archive array in that same order.
			LinkedHashMap classpathMap = new LinkedHashMap();
			// ear의 Library 참조 목록.
			J2EEApplication.putAppLibraries(earFileArchive, classpathMap);

			ArrayList jarFileArchiveList = new ArrayList();
			// ear내의 모든 모듈별 archive 참조 목록
			ArrayList refJars = new ArrayList();
			// ear내의 모든 모듈별 archive에서 사용하는 class로딩을 위한 archive 참조 목록.

			List appModules = app.getModule();
			// Each EJB module is matched by URI to the JEUS descriptor's EJB component to find its
			// client view directory; web modules only add their own archive.
			for (int i=0; i<appModules.size(); i++) {
			    ModuleType module = (ModuleType) appModules.get(i);
				PathType modulePath = module.getEjb();
				if (modulePath != null) {
					String ejbUriInStandardDd = modulePath.getValue();
					String clientViewDirectory = null;
					List ejbComps = appType.getEjbComponent();
					for (int j=0; j<ejbComps.size(); j++) {
						EjbComponentType ejbComponentType = (EjbComponentType) ejbComps.get(j);
						String ejbUrilInJeusDd = ejbComponentType.getUri();
						if (ejbUrilInJeusDd.equals(ejbUriInStandardDd)) {
							clientViewDirectory = ejbComponentType.getClientViewPath();
							break;
						}
					}

					// A packed module is extracted into a directory inside the EAR working copy,
					// so every module can be opened as a FileArchive.
					boolean ejbExploded = FileUtils.isExploded(earFileArchive.getArchiveUri(), ejbUriInStandardDd);
					if (!ejbExploded) {
						ArchiveHelper.extractArchive(earFileArchive, ejbUriInStandardDd, ".jar");
					}

					FileArchive ejbFileArchive = null;
					FileArchive clientViewFileArchive = null;
					try {
						ejbFileArchive = (FileArchive) earFileArchive.getEmbeddedArchive(FileUtils.getPathWithoutExtension(ejbUriInStandardDd, ".jar"));
						// The map key adds ".jar" back to the module directory's URI.
						String archiveUri = ejbFileArchive.getArchiveUri() + ".jar";
						classpathMap.put(archiveUri, ejbFileArchive);

						if (clientViewDirectory != null) {
						    // if there is a client view.
						    clientViewFileArchive = (FileArchive) earFileArchive.getEmbeddedArchive(clientViewDirectory);
						    if (!classpathMap.containsValue(clientViewFileArchive))   {
						        // client 모듈이 일반모듈과 동일한 경우에는 추가시키지 않음
						        classpathMap.put(archiveUri + "_client", clientViewFileArchive);
						    }
						}
						jarFileArchiveList.add(ejbFileArchive);
					} catch (Exception ex) {
						if(ejbFileArchive != null) {
							ejbFileArchive.close();
						}
						if(clientViewFileArchive != null) {
							clientViewFileArchive.close();
						}
						throw new JeusRuntimeException(ex);
					}
				} else {
					WebType web = module.getWeb();
					if (web != null) {
						modulePath = web.getWebUri();
						if (modulePath != null) {
							String webUriInStandardDd = modulePath.getValue();
							// Same pattern as for EJB modules, with ".war" as the extension.
							boolean warExploded = FileUtils.isExploded(earFileArchive.getArchiveUri(), webUriInStandardDd);
							if (!warExploded) {
								ArchiveHelper.extractArchive(earFileArchive, webUriInStandardDd, ".war");
							}

							FileArchive webFileArchive = null;
							try {
								webFileArchive = (FileArchive) earFileArchive.getEmbeddedArchive(FileUtils.getPathWithoutExtension(webUriInStandardDd, ".war"));
								String archiveUri = webFileArchive.getArchiveUri() + ".war";
								classpathMap.put(archiveUri, webFileArchive);
								jarFileArchiveList.add(webFileArchive);
							} catch (Exception ex) {
								if(webFileArchive != null) {
									webFileArchive.close();
								}
								throw new JeusRuntimeException(ex);
							}
						}
					}
				}
			}

			// Classpath references are resolved only after the loop, when every module archive is
			// already in classpathMap.
			for (int i=0; i<jarFileArchiveList.size(); i++) {
			    AbstractArchive jarFileArchive = (AbstractArchive) jarFileArchiveList.get(i);
                J2EEApplication.getClasspathArchives(jarFileArchive, earFileArchive, classpathMap);
			}

			refJars.addAll(classpathMap.values());

			// One loader over every collected archive, with the EJB root loader as parent, is set
			// on the shared module before any module is compiled.
			ArchiveArrayClassLoader loader = ArchiveArrayClassLoader.createClassLoader((AbstractArchive[]) refJars.toArray(AbstractArchive.nullArray), EJBServer.rootClassLoader, false, "");
			module.setClassLoader(loader);
			try {
				// checkFail runs only after all modules are compiled; if it throws, the catch
				// below removes the working directories first.
				List moduleList = generateExplodedEarFiles(moduleName, earFileArchive);
				checkFail();
				// For a packed EAR, each changed module is copied from the working copy into the
				// earTemp copy, as a directory tree or as a single file entry. That copy is then
				// jarred back under the original file name in the home directory, and the working
				// copies are deleted.
				if (!isExploded) {
					FileArchive tempArchive = (FileArchive) homeArchive.getEmbeddedArchive(earTemp);
					for (int i=0; i<moduleList.size(); i++) {
						String s = (String) moduleList.get(i);
						File subModule = new File(earFileArchive.getArchiveUri() + fs + s);
						if (subModule.isDirectory()) {
							FileUtils.copyDirectory(earFileArchive.getArchiveUri() + fs + s, tempArchive.getArchiveUri() + fs + s);
						} else {
							// copy the module file entry
							InputStream is = null;
							OutputStream os = null;
							try {
								is = earFileArchive.getEntry(s);
								os = tempArchive.addEntry(s);
								ArchiveHelper.copy(is, os);
							} finally {
								if (is != null) {
									is.close();
								}
								if (os != null) {
									os.close();
								}
							}
						}
					}
					earArchive.delete();

					tempArchive.jarArchive(homeArchive, fileName);
					tempArchive.delete();
					loader.clear();

					earFileArchive.delete();
				} else { // isExploded
					// For an exploded EAR nothing is repacked; only directories made from packed
					// modules are removed.
					deleteTempraryDirectory(earFileArchive, app.getModule());
				}
			} catch (Exception e) {
				// For a packed EAR, both working directories are removed before the failure is
				// rethrown as a RemoteException; for an exploded EAR only the directories
				// extracted from packed modules are removed.
				if (!isExploded) {
					homeArchive.deleteEntry(moduleName);
					homeArchive.deleteEntry(earTemp);
				} else {
					deleteTempraryDirectory(earFileArchive, app.getModule());
				}
				e.printStackTrace();
				throw new RemoteException("Exception occurred", e);
			}

			// EJBJar
		} else {
			// A packed standalone input is compiled by suffix, ignoring case. A war is extracted
			// first, and its extraction directory is deleted even if compilation fails. Other
			// suffixes compile nothing, but deleteWebserviceWar still runs.
			if (isExploded == false) {
				if (fileName.toLowerCase().endsWith(".jar")) {
					compileEjbJar(fileName, homeArchive, isExploded, "", true);
					checkFail();
				} else if (fileName.toLowerCase().endsWith(".war")) {
					FileArchive extractDir = ArchiveHelper.extractArchive(homeArchive, fileName, ".war");
					try {
						compileWebWar(fileName, homeArchive, isExploded);
					} finally {
						extractDir.delete();
					}
				}
				deleteWebserviceWar(fileName, homeArchive);
			} else {
				// A directory with a WEB-INF subdirectory is compiled as a web module; any other
				// directory is compiled as a standalone EJB module.
				File metainfDir = new File(homeArchive.getArchiveUri()
						+ fs + fileName, "WEB-INF");
				if (metainfDir.exists()) {
					compileWebWar(fileName, homeArchive, isExploded);
				} else {
					compileEjbJar(fileName, homeArchive, isExploded, "", true);
					checkFail();
				}

			}
		}
	}

	/**
	 * Runs in descriptor order. For a packed EJB module it removes the extracted directory; for an
	 * exploded one it removes the entry with ".jar" added. It removes extracted directories of
	 * packed web modules and leaves exploded ones alone. A RuntimeException stops the loop, and
	 * the warning names the last URI reached.
	 */
	private static void deleteTempraryDirectory(FileArchive earFileArchive, List module) {
		String moduleUri = "";
		try {
			for (int i=0; i<module.size(); i++) {
				ModuleType moduleType = (ModuleType) module.get(i);
				PathType modulePath = moduleType.getEjb();
				if (modulePath != null) {
					moduleUri = modulePath.getValue();
					if (!FileUtils.isExploded(earFileArchive.getArchiveUri(), moduleUri)) {
						earFileArchive.deleteEntry(FileUtils.makeFriendlyFileName(FileUtils.getPathWithoutExtension(moduleUri, ".jar")));
					} else {
						earFileArchive.deleteEntry(moduleUri + ".jar");
					}
				} else {
					WebType web = moduleType.getWeb();
					if (web != null) {
						modulePath = web.getWebUri();
						if (modulePath != null) {
							moduleUri = modulePath.getValue();
							if (!FileUtils.isExploded(earFileArchive.getArchiveUri(), moduleUri)) {
								earFileArchive.deleteEntry(FileUtils.getPathWithoutExtension(moduleUri, ".war"));
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Fail to delete temporary directory : " + moduleUri, e);
			}
		}
	}

	/**
	 * With the fail-check property set to "exception" (any case) a failure throws, so callers can
	 * clean up; any other value ends the process with status 1 and skips cleanup.
	 */
	private static void checkFail() {
		if (isFailed) {
		    String mode = JeusEJBProperties.JEUS_EJB_COMPILER_FAILCHECK;
		    if(mode.equalsIgnoreCase("exception")) {
		        throw new RuntimeException("The module compile failed");
		    } else {
		        System.exit(1);
		    }
		}
	}

	/**
	 * For "orders.jar" the sibling directory "orders_ws" is removed; for a war, the directory
	 * named by the file name without ".war" is removed. An IOException is ignored.
	 */
	private static void deleteWebserviceWar(String fileName, FileArchive homeArchive) {
		String earDir = homeArchive.getArchiveUri();
		try {
			if (fileName.endsWith(".jar")) {
				String javaFileHome = FileUtils.getPathWithoutExtension(fileName, ".jar");
				AbstractArchive archive = FileArchiveFactory.openArchiveStatic(earDir + File.separator + javaFileHome + "_ws");
				archive.delete();
			} else if (fileName.endsWith(".war")) {
				String javaFileHome = FileUtils.getPathWithoutExtension(fileName, ".war");
				AbstractArchive archive = FileArchiveFactory.openArchiveStatic(earDir + File.separator + javaFileHome);
				archive.delete();
			}
		} catch (IOException e) {
            // ignore
		}
	}

	/**
	 * The module name drops the last extension, and the error log is named with the prefix; for
	 * example "orders.jar" with prefix "shop_" gives "shop_orders_error.log". The EjbComponentType
	 * is built from the command-line options, so every module gets the same settings. The result
	 * is the shared module's list of additional module URIs.
	 */
	private static List compileEjbJar(String ejbUriInStandardDd, FileArchive homeFileArchive, boolean isExploded, String reportFilePrefix, boolean isStandaloneEJB) throws Exception, RemoteException {
		int pointIndex = ejbUriInStandardDd.lastIndexOf('.');
		final String moduleName;
		if (pointIndex >= 0) {
			moduleName = ejbUriInStandardDd.substring(0, pointIndex);
		} else {
			moduleName = ejbUriInStandardDd;
		}
		final String reportFileName = reportFilePrefix + moduleName + "_error.log";
		ObjectFactory objectFactory = new ObjectFactory();
		EjbComponentType ejbType = objectFactory.createEjbComponentType();
		ejbType.setClientViewPath(clientViewPath);
		ejbType.setKeepGenerated(isKeepGenerated);
		ejbType.setEjbJar(ejbJarPath);
		ejbType.setJeusEjbDd(jeusEjbDDPath);

		// The application module name is set on the shared module before deployEJB, so each EAR
		// module is compiled under its own name.
		if (!isStandaloneEJB) {
		    // set module name for a module inside an ear.
		    module.setAppModuleName(moduleName);
		}
		try {
			FailedBeanInfo[] failedBeanNames = module.deployEJB(ejbUriInStandardDd, homeFileArchive, ejbType, true);
			// Failures are only reported, and isFailed only set, when this property is exactly
			// "true"; the file handler is attached to the shared logger just for these records,
			// then removed and closed.
			if (JeusEJBProperties.JEUS_EJB_COMPILER_ERROR_REPORT.equals("true")) {
				final FileHandler fileHandler = new FileHandler();
				final CommanderFormatter formatter = new CommanderFormatter();
				formatter.setProperty(Collections.EMPTY_MAP);
				fileHandler.setFormatter(formatter);
				HashMap map = new HashMap();
				map.put("pattern", reportFileName);
				fileHandler.setProperty(map);
				logger.addHandler(fileHandler);
				for (int i = 0; i < failedBeanNames.length; i++) {
					FailedBeanInfo failedBeanName = failedBeanNames[i];
					logger.log(Level.SEVERE, "Fail to deploy " + failedBeanName.getBeanName());
					isFailed = true;
				}
				logger.removeHandler(fileHandler);
				fileHandler.close();
			}
		} finally {
			// For a packed standalone jar the extracted directory is removed, named by the text
			// before ".jar" with dots turned into underscores, so "my.app.jar" gives "my_app". For
			// an exploded one the entry with ".jar" added is removed, so "orders" gives
			// "orders.jar".
			if (isStandaloneEJB) {
				// delete the working entries of a standalone ejb module
				if (!isExploded) {
					String standaloneFileHome = ejbUriInStandardDd.substring(0, ejbUriInStandardDd.toLowerCase().lastIndexOf(".jar"));
					homeFileArchive.deleteEntry(standaloneFileHome.replace('.', '_'));

					if (clientViewPath != null) {
						homeFileArchive.deleteEntry(clientViewPath);
					}
				} else {
					String standaloneFileHome = ejbUriInStandardDd + ".jar";
					homeFileArchive.deleteEntry(standaloneFileHome);
				}
			}
		}

		return module.getAdditionalModuleUris();
	}

	/**
	 * contextDir is the war's extraction directory inside homeArchive. Steps run in order: JSP
	 * compilation, a default jeus-web-dd.xml, web service generation, client stubs, then
	 * repacking. With no mode property and no flags, JspC gets "-batchcompile -mode normal
	 * -ctxroot <contextDir>".
	 */
	private static void compileWebWar(String warFileName, FileArchive homeArchive, boolean isExploded) throws Exception, JAXBException {
		String contextDir = null;
		AbstractArchive archive = null;

		contextDir = homeArchive.getArchiveUri() + File.separator + FileUtils.getExtractDirFromArchiveName(warFileName);

		archive = FileArchiveFactory.openArchiveStatic(contextDir);

		// generating web source
		List argList = new ArrayList();

		// JSP compile
		String compileMode = System.getProperty("jeus.ejb.compiler.mode");
		if(!"each".equalsIgnoreCase(compileMode)) {
		    argList.add("-batchcompile");
		}
		if(isKeepGenerated) {
		    argList.add("-keep");
		}
		argList.add("-mode");
		if(isJspMap) {
		    argList.add("map");
		} else {
		    argList.add("normal");
		}
		argList.add("-ctxroot");
		argList.add(contextDir);

		JspC.main((String[]) argList.toArray(new String[argList
				.size()]));

		// A JEUS web descriptor is generated only when the archive has none; its context path is
		// "/" followed by the given war name.
		if(!archive.contains("WEB-INF/jeus-web-dd.xml")) {
			WEBDDInit webdd = new WEBDDInit();
			webdd.setContextPath("/" + warFileName);
			webdd.setSourceArchive(archive);
			webdd.writeDescriptor(null, webdd.initJeusDescriptor());
		}

		// webservices compile
		String webservices = contextDir + File.separator + "WEB-INF" + File.separator + "webservices.xml";
		File wsfile = new File(webservices);
		// Web service code is generated only when WEB-INF/webservices.xml exists, and a JEUS web
		// services descriptor is written first if missing.
		if(wsfile.exists() == true) {
			if(!archive.contains("WEB-INF/jeus-webservices-dd.xml")) {
				ServiceDdInitializer ddinit = new ServiceDdInitializer();
				ddinit.setSourceArchive(archive);
				ddinit.writeDescriptor(null, ddinit.initJeusDescriptor());
			}

			ServiceGenerator serviceGenerator = new ServiceGenerator(archive, null, 1, false, isKeepGenerated, null, null);
			serviceGenerator.generate();
		}

		// webServiceClient

		WebDeploymentDescriptorFile webXmlFile = new WebDeploymentDescriptorFile();
		WebApp webApp = (WebApp) webXmlFile.getDeploymentDescriptor(archive);

		WebRuntimeDDFile webDDFile = new WebRuntimeDDFile(null);
		JeusWebDd webDD = null;
		if (webDDFile.existsDescriptorFile(archive)) {
			webDD = (JeusWebDd) webDDFile.getDeploymentDescriptor(archive);
		}

		// Stubs are generated only when web.xml and the optional JEUS web descriptor give at least
		// one service-ref pair.
		List serviceRefPairs = ServiceRefPair.makePairList(archive, webApp, webDD);

		if (serviceRefPairs != null && serviceRefPairs.size() >= 1) {
			WebContainerWSStubGenerator stubGen = new WebContainerWSStubGenerator(null, serviceRefPairs);
			stubGen.generate(contextDir, false, isKeepGenerated);
		}

		// A packed war is jarred back under its original name; for an exploded module inside an
		// EAR, a sibling "_war" directory is removed, ignoring IOException.
		if(isExploded == false) {
			FileArchive destArchive = new FileArchive(contextDir);
			destArchive.jarArchive(homeArchive, warFileName);
		} else {
			if (isEarApp) {
				try {
					FileArchive destArchive = new FileArchive(contextDir + "_war");
					destArchive.delete();
				} catch (IOException e) {
                    // ignore
				}
			}
		}
	}

	/**
	 * Compiles each EAR module in descriptor order and returns the entry names to repack: each EJB
	 * URI plus the file names of its additional modules, and each web URI. EJB modules use the
	 * prefix earModuleName + "_" for their error logs and skip standalone cleanup.
	 */
	private static List generateExplodedEarFiles(String earModuleName ,FileArchive earFileArchive) throws Exception, JAXBException {

		ApplicationDeploymentDescriptorFile appFile = new ApplicationDeploymentDescriptorFile();
		Application app = (Application) appFile.getDeploymentDescriptor(earFileArchive);

		List modules = app.getModule();

		ArrayList changedModuleList = new ArrayList();

		for (int i=0; i<modules.size(); i++) {
		    ModuleType moduleType = (ModuleType) modules.get(i);
			PathType pathType = moduleType.getEjb();
			if (pathType != null) {
				String ejbUriInStandardDd = pathType.getValue();
				boolean isExplodedEJB = FileUtils.isExploded(earFileArchive.getArchiveUri(), ejbUriInStandardDd);
				List additionalModuleList = compileEjbJar(ejbUriInStandardDd, earFileArchive, isExplodedEJB, earModuleName + "_", false);

				for (int j=0; j<additionalModuleList.size(); j++) {
					String module = (String) additionalModuleList.get(j);
					changedModuleList.add(FileUtils.getFileNameFromPath(module));
				}
				changedModuleList.add(ejbUriInStandardDd);
			} else {
				WebType webType = moduleType.getWeb();
				if (webType != null) {
					pathType = webType.getWebUri();
					if (pathType != null) {
						String warFileName = pathType.getValue();
						logger.info("Compiling web module : " + warFileName);
						compileWebWar(warFileName, earFileArchive, FileUtils.isExploded(earFileArchive.getArchiveUri(), warFileName));
						changedModuleList.add(warFileName);
					}
				}
			}
		}

		return changedModuleList;
	}
}

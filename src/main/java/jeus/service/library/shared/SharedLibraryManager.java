/*
 * Holds the shared libraries declared in the libraries.xml descriptor under the shared library
 * directory, and resolves references against them. refresh reads the descriptor and rebuilds the
 * inherited name-to-versions map. getClassPathEntries searches that map for the best version
 * matching a reference and asks that version for its class path. Both methods are synchronized on
 * the single instance, so a lookup never sees a half-built map. Until refresh has run, the map is
 * empty and every lookup takes the not-found path.
 */
package jeus.service.library.shared;

import static jeus.util.message.JeusMessage_Deploy.*;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.service.descriptor.LibrariesDescriptorFile;
import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryInfo;
import jeus.service.library.LibraryManager;
import jeus.service.library.LibraryNotFoundException;
import jeus.service.library.LibraryRef;
import jeus.service.library.VersionInfo;
import jeus.xml.binding.jeusDD.LibrariesType;
import jeus.xml.binding.jeusDD.LibraryFilesIncludeType;
import jeus.xml.binding.jeusDD.LibraryFilesModeType;
import jeus.xml.binding.jeusDD.LibraryFilesType;
import jeus.xml.binding.jeusDD.LibraryType;

public class SharedLibraryManager extends LibraryManager {

	private LibrariesDescriptorFile descriptorFile = new LibrariesDescriptorFile(SHARED_LIB_CONFIG);
	private LibrariesType librariesType;
	
	private static final String SHARED_LIB_CONFIG = SHARED_LIB_DIR + fs + "libraries.xml";
	private static final SharedLibraryManager instance = new SharedLibraryManager();
	
	private SharedLibraryManager() {

	}

	public static SharedLibraryManager getInstance() {
		return instance;
	}
	
	public synchronized final void refresh() {
		// With no descriptor on disk, all known libraries are dropped, so later lookups either
		// throw or return null.
		if(!descriptorFile.existsDescriptorFile()) {
			librariesMap.clear();
			librariesType = null;
			return;
		}
		Exception exception = null;
		try {
			// The cached descriptor is passed in. When the very same instance comes back, the
			// existing map is kept and nothing is rebuilt.
			Object newone = descriptorFile.getConfigDescriptor(librariesType);
			if(newone != librariesType) {
				assert newone instanceof LibrariesType;
				librariesType = (LibrariesType)newone;
				librariesMap.clear();
				
				List<LibraryType> libraryList = librariesType.getLibrary();
				
				for(LibraryType library : libraryList) {
					String name = library.getLibraryName();
					String specVersion = library.getSpecificationVersion();
					String implVersion = library.getImplementationVersion();
					
					// Entries without a name could never be looked up, so they are skipped.
					if(name == null || name.equals("")) {
						continue;
					}
					
					SharedLibraryInfo sharedLibraryInfo = new SharedLibraryInfo(name, specVersion, implVersion);
					
					List<LibraryFilesType> files = library.getFiles();
					for(LibraryFilesType file : files) {
						String dir = file.getDir();
						LibraryFilesModeType mode = file.getMode();
						
						// A missing mode counts as jar mode. With no include elements, the whole
						// directory is added as a jar directory. With include elements, each named
						// file is joined to the directory with '/', e.g. dir lib1 and include
						// a.jar give lib1/a.jar.
						if(mode == null || LibraryFilesModeType.JAR == mode) {							
							if(file.isSetInclude() == false) {
								sharedLibraryInfo.addJarDir(dir);
							} else {
								List<LibraryFilesIncludeType> includes = file.getInclude();
								for(LibraryFilesIncludeType include : includes) {
									String includeName = include.getName();
									sharedLibraryInfo.addJar(dir + "/" + includeName);
								}
							}
						} else if(LibraryFilesModeType.CLASSES == mode) {
							sharedLibraryInfo.addClassesDir(dir);
						} else {
							assert false;
						}
					}
					// Several entries may share a name, for example different versions of one
					// library. They are kept in descriptor order in one list under that name.
					List<LibraryInfo> libraryInfos = librariesMap.get(name);
					if(libraryInfos == null) {
						libraryInfos = new LinkedList<LibraryInfo>();
						librariesMap.put(name, libraryInfos);
					}
					libraryInfos.add(sharedLibraryInfo);					
				}
			}
		} catch (IOException ex) {
			// Read and parse failures are only logged. If getConfigDescriptor fails, the previous
			// map and descriptor stay in use.
			exception = ex;
		} catch (JAXBException ex) {
			exception = ex;
		}
		if (exception != null && logger.isLoggable(_47_LEVEL)) {
			logger.log(_47_LEVEL, _47, SHARED_LIB_CONFIG, exception);
		}
	}

	@Override
	public synchronized List<ClassPathEntry> getClassPathEntries(LibraryRef ref) throws LibraryNotFoundException {
		// Because of this cast, only SharedLibraryRef instances may be passed; any other
		// LibraryRef type fails with ClassCastException.
		SharedLibraryRef sharedLibraryRef = (SharedLibraryRef) ref;

		List<LibraryInfo> libraryInfoList = librariesMap.get(sharedLibraryRef.getLibraryName());
		// An unknown name either throws or returns null, depending on the reference's
		// fail-on-error flag.
		if (libraryInfoList == null) {
			if (logger.isLoggable(_50_LEVEL)) {
				logger.log(_50_LEVEL, _50, ref);
			}
			if (sharedLibraryRef.isFailOnError()) {
				throw new LibraryNotFoundException("Could not resolve the library reference " + sharedLibraryRef);
			} else {
				return null;
			}
		} else {

			SharedLibraryInfo found = null;

			VersionInfo refSpecVersion = sharedLibraryRef.getSpecificationVersion();
			VersionInfo refImplVersion = sharedLibraryRef.getImplementationVersion();

			for (LibraryInfo library : libraryInfoList) {
				SharedLibraryInfo sharedLibraryInfo = (SharedLibraryInfo) library;
				
				// check specification version
				VersionInfo libSpecVersion = sharedLibraryInfo.getSpecificationVersion();
				// For a non-exact reference, any version that VersionInfo.compareTo ranks at or
				// above the requested one passes. Requesting 1.0 accepts a library at 1.0 or 1.2,
				// while an exact match accepts only 1.0.
				int c = libSpecVersion.compareTo(refSpecVersion);

				if (!(sharedLibraryRef.isSpecificationVersionExactMatch() ? (c == 0) : (c >= 0))) {
					continue;
				}

				// check implementation version
				VersionInfo libImplVersion = sharedLibraryInfo.getImplementationVersion();
				c = libImplVersion.compareTo(refImplVersion);
				if (!(sharedLibraryRef.isImplementationVersionExactMatch() ? (c == 0) : (c >= 0))) {
					continue;
				}

				// Among all candidates that pass both checks, the one LibraryInfo.compareTo ranks
				// highest wins. On a tie, the earlier entry is kept.
				if (found == null) {
					found = sharedLibraryInfo;
				} else {
					// update found
					if (library.compareTo(found) > 0) {
						found = sharedLibraryInfo;
					}
				}

			}

			// A known name with no version that satisfies the reference is handled like an unknown
			// name.
			if (found == null) {
				if (logger.isLoggable(_50_LEVEL)) {
					logger.log(_50_LEVEL, _50, sharedLibraryRef);
				}
				if (sharedLibraryRef.isFailOnError()) {
					throw new LibraryNotFoundException("Could not resolve the library reference " + sharedLibraryRef);
				} else {
					return null;
				}
			}
			// Class path entries are resolved relative to the shared library directory.
			return found.calculateClassPath(SHARED_LIB_DIR);
		}
	}
}

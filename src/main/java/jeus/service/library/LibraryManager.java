/*
 * Base for library managers that turn a library reference into class path entries, keeping known
 * libraries grouped by name for subclasses to fill and search.
 */
package jeus.service.library;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jeus.util.JeusBootstrapProperties;
import jeus.util.logging.JeusLogger;

public abstract class LibraryManager {

	protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.deploy");

	protected HashMap<String, List<LibraryInfo>> librariesMap = new HashMap<String, List<LibraryInfo>>();
	
	protected static String fs = File.separator;
	/**
	 * Resolves to JEUS_HOME/lib/shared, joined with the platform separator.
	 */
	protected static final String SHARED_LIB_DIR = JeusBootstrapProperties.JEUS_HOME + fs + "lib" + fs + "shared";
	
	public abstract List<ClassPathEntry> getClassPathEntries(LibraryRef ref) throws LibraryNotFoundException;
}

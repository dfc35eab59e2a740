package jeus.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import jeus.descriptor.tool.EJBModuleDescriptor;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;

/**
 * Abstract class to initialize deployment descriptors
 */
public abstract class JeusBaseDDInit extends MatchingTask {

    /**
     * When run from the command line these are set by parseArgs. When run from Ant they are set by
     * the matching setters.
     */
    protected File baseDir;
    protected File destDir;
    protected String moduleName;
    protected String classpath;

    protected Vector filesystems;

    /*Contains each loaded class */
    protected Vector classes;

    /*Classloader used for loading classes */
    protected URLClassLoader classLoader;

    protected EJBModuleDescriptor descriptor;

    protected JeusBaseDDInit() throws IOException {
        // With no argument, the working directory is both the base and the destination directory.
        this(new File(System.getProperty("user.dir")));
    }

    protected JeusBaseDDInit(File baseDirectory) throws IOException {
        setBaseDir(baseDirectory);
        setDestDir(getBaseDir()); // dest dir defaults to the base dir
    }

    protected JeusBaseDDInit(File baseDirectory, File destinationDirectory) throws IOException {
        setBaseDir(baseDirectory);
        setDestDir(destinationDirectory);
    }

    /**
     * the main execution method for an Ant Task. Ant will call
     * this method when it executes this task.
     */
    public void execute() throws BuildException {
        // A failed load is rethrown as a BuildException so Ant reports it, and no descriptor is
        // built or written.
        try {
            loadContent();
        } catch (IOException e) {
            throw new BuildException(e);
        }

        // Must follow loadContent, because initDescriptors reads the classes loaded there.
        descriptor = initDescriptors();

        // writeDescriptors replaces the field with the result of toplevelBean().
        writeDescriptors();
    }

    public File getBaseDir() {
        return baseDir;
    }

    public String getClasspath() {
        return classpath;
    }

    public File getDestDir() {
        return destDir;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Return EJBModuleDescriptor object that was just generated
     */
    public EJBModuleDescriptor getDescriptor() throws IOException {
        // Nothing is cached: every call scans and loads the classes again and builds a new
        // descriptor.
        loadContent();

        descriptor = initDescriptors();
        return descriptor;
    }

    protected static String getUsage() {
        return "";
    }

    /**
     * Intializes each of the required deployment descriptor objects
     * from the currently loaded content.
     */
    protected abstract EJBModuleDescriptor initDescriptors();

    /**
     * Load the classes within the base dir
     */

    protected void loadClasses() throws IOException {
        inform("Loading classes");

        DirectoryScanner ds = new DirectoryScanner();

        // In package mode the scan starts at SRC_DIR, so the found paths lack the package prefix
        // that is added below.
        if (JeusDDStatic.DD_MODE == JeusDDStatic.PKG_MODE) {
            ds.setBasedir(new File(JeusDDStatic.SRC_DIR));
        } else {
            ds.setBasedir(baseDir);
        }

        ds.setIncludes(new String[]{"**" + File.separator + "*.class"});
        ds.scan();

        String[] files = ds.getIncludedFiles();

        // Create a classloader from the base dir to
        // ensure all nested classes are loading
        classLoader = new URLClassLoader(new URL[]{getBaseDir().toURL()});
        String className;
        classes = new Vector<Class>();

        for (int index = 0; index < files.length; index++) {
            // The scanned path becomes a class name: "a/b/C.class" drops its 6-character ".class"
            // suffix and becomes "a.b.C".
            className = files[index];
            if (JeusDDStatic.DD_MODE == JeusDDStatic.PKG_MODE) {
                // In package mode, with PKG_URL "a.b" and file "C.class", the result is "a.b.C".
                className = JeusDDStatic.PKG_URL + "." + files[index];
            }
            // chop off the .class
            className = className.substring(0, className.length() - 6);

            // Change the path separator into package separators
            className = className.replace(File.separatorChar, '.');

            // Attempt to load the class

            try {
                Class loadedClass;

                // Only classes that load are kept. The rest are logged at verbose level and
                // skipped, so the list may be shorter than the file list.
                classes.add(loadedClass = classLoader.loadClass(className));

                verbose("Found class '" + loadedClass.getName() + "'");
                continue;
            } catch (ClassNotFoundException e) {
                verbose("ClassNotFound: " + e.getMessage());
            } catch (NoClassDefFoundError e) {
                verbose("NoClassDefFound: " + e.getMessage());
            }
        }
    }

    /**
     * Load all the files needed to initialize the deployment descriptor objects
     */
    protected void loadContent() throws IOException {
        // Load the classes from the base directory
        loadClasses();
    }

    /**
     * For a given path with delimiters specified by File.separators,
     * remove zero or more parent levels from the path.  If it is not
     * possible to perform the specified number of chops, the path is
     * returned as far as it could be chopped.
     *
     * @param path  the path to be chopped
     * @param level the level to chop
     */
    protected static String parentPath(String path, int level) {
        // A level of 0 or less, the bare separator and the empty string are returned unchanged.
        // For example, "a/b/c" at level 2 gives "a", and "/a/b/c" at level 1 gives "a/b" without
        // the leading separator. "a/b" at level 5 stops at "a".
        if (level <= 0 || path.equals(File.separator) || path.equals(""))
            return path;

        if (path.startsWith(File.separator)) {
            path = path.substring(1);
        }

        int lastSeparator = path.lastIndexOf(File.separator);

        if (lastSeparator < 0)
            return path;

        path = path.substring(0, lastSeparator);
        level--;
        return parentPath(path, level);
    }

	protected boolean isLoggerString(String argString) {
		// Accepts the long and short logger flags, ignoring case.
		if(!argString.equalsIgnoreCase("-quiet") && !argString.equalsIgnoreCase("-inform") && !argString.equalsIgnoreCase("-verbose") && !argString.equalsIgnoreCase("-debug")
				&& !argString.equalsIgnoreCase("-q") && !argString.equalsIgnoreCase("-i") && !argString.equalsIgnoreCase("-v") && !argString.equalsIgnoreCase("-d"))
			return false;

		return true;
	}

	protected void setLoggerLevel(String argString) {		
		// If no flag matches, the level stays 0, which is Project.MSG_ERR.
		byte level=0;

		if (argString.equalsIgnoreCase("-quiet") || argString.equalsIgnoreCase("-q"))
			level = Project.MSG_WARN;
		else if (argString.equalsIgnoreCase("-inform") || argString.equalsIgnoreCase("-i"))
			level = Project.MSG_INFO;
		else if (argString.equalsIgnoreCase("-verbose") || argString.equalsIgnoreCase("-v"))
			level = Project.MSG_VERBOSE;
		else if (argString.equalsIgnoreCase("-debug") || argString.equalsIgnoreCase("-d"))
			level = Project.MSG_DEBUG;

		// A project must already be attached. Each call adds another logger, so calling twice
		// prints every message twice.
		getProject().addBuildListener(createLogger(level));
	}
	
	/**
	 * Parse the command line arguments.
	 */
	protected boolean parseArgs(String[] argv) throws IOException {

		// Check for minimum number of arguments
		if (argv.length < 2) {
            printUsage();
			return false;
		}

		// Minimum required length
		int required_length = 2;
		
		// argv[0] is always the module name and argv[1] the mode. The layouts are: module -pkg
		// [logflag] package srcDir [destDir], and module -base [logflag] baseDir [destDir].
		setModuleName(argv[0]);
		
		String ddMode = argv[1];
		String argString = null;
		if ( ddMode.equalsIgnoreCase("-pkg") ) {
			// The static mode is set before the rest is validated, so a false return still leaves
			// it changed.
			JeusDDStatic.DD_MODE = JeusDDStatic.PKG_MODE;

			// Four arguments are enough only without a log flag. With a flag, the fifth argument
			// is checked further down.
			if(argv.length < 4) {
				printUsage();
				return false;
			}

			argString = argv[2];

			if ( argString.equalsIgnoreCase("-help") ) { 
				printUsage();
				return false;
			}
			else if ( isLoggerString(argString) ) {
				setLoggerLevel(argString);

				// Get package name
				JeusDDStatic.PKG_URL = argv[3];

				// A trailing dot is removed, so "a.b." becomes "a.b". This happens only in this
				// branch.
				if(JeusDDStatic.PKG_URL.endsWith("."))
					JeusDDStatic.PKG_URL = JeusDDStatic.PKG_URL.substring(0, JeusDDStatic.PKG_URL.lastIndexOf("."));

				if(argv.length < 5) {
					printUsage();
					return false;
				}

				JeusDDStatic.SRC_DIR = argv[4];

				if(argv.length >= 6)
					JeusDDStatic.DEST_DIR = argv[5];
			}
			else {
				// Get package name
				JeusDDStatic.PKG_URL = argv[2];

				JeusDDStatic.SRC_DIR = argv[3];

				if(argv.length >= 5) 
					JeusDDStatic.DEST_DIR = argv[4];
			}

			// search for base dir
			String pkgPathPostFix = JeusDDStatic.PKG_URL.replace('.',File.separatorChar);

			if(pkgPathPostFix == null) {
				System.out.println("can't find base directory for the specified package..");
				return false;
			}

			// The base directory is the part of SRC_DIR before the last match of the package path.
			// For example, "/src/a/b" with package "a.b" gives "/src/".
			int pkgIndex = JeusDDStatic.SRC_DIR.lastIndexOf(pkgPathPostFix);
			if(pkgIndex == -1) {
				System.out.println("Package Name ( " + JeusDDStatic.PKG_URL + " ) must exist in the source path (" + JeusDDStatic.SRC_DIR + ") ..");
				return false;
			}
			
			String baseDir = JeusDDStatic.SRC_DIR.substring(0, pkgIndex);

			// The base directory always ends with the file separator.
			if (!baseDir.endsWith(JeusDDStatic.FS))
				baseDir += JeusDDStatic.FS;
			
			verbose("Base Directory = " + baseDir);
			
			JeusDDStatic.BASE_DIR = baseDir;
    	}
    	else if ( ddMode.equalsIgnoreCase("-base") ) {

			JeusDDStatic.DD_MODE = JeusDDStatic.BASE_MODE;

			if(argv.length < 3) { 
				printUsage();
				return false;
			}

			argString = argv[2];
			
            if ( argString.equalsIgnoreCase("-help") ) {
                printUsage();
                return false;
            }
			else if ( isLoggerString(argString) ) {
				setLoggerLevel(argString);

				if(argv.length < 4) {
					printUsage();
					return false;
            	}
			
				JeusDDStatic.BASE_DIR = argv[3];

				if(argv.length >= 5 ) 
					JeusDDStatic.DEST_DIR = argv[4];
			}
			else {
				JeusDDStatic.BASE_DIR = argv[2];

				if(argv.length >= 4)
					JeusDDStatic.DEST_DIR = argv[3];
			}
		}
		else {
			System.out.println("[Argument Error] Either -pkg or -base must be set after module name..");
			printUsage();
        	return false;	
		}

        // Set the baseDirectory
        File baseFile = new File(JeusDDStatic.BASE_DIR);
        if (!baseFile.exists()) {
            System.out.println("Specified directory '" + baseFile + "' does not exist.");
            // A missing base directory ends the JVM here; the method does not return false.
            System.exit(-1);
        }

        setBaseDir(baseFile);

        // Set the destination directory

        File destFile = new File(JeusDDStatic.DEST_DIR);
        // A destination that is an existing file falls back to the working directory. A path that
        // does not exist yet is accepted as is.
        if (destFile.exists() && !destFile.isDirectory()) {
            String message = "Specified destination is an existing file.  Defaulting to current work directory.";
            System.out.println(message);
            setDestDir(new File(System.getProperty("user.dir")));
        } else
            setDestDir(destFile);
        return true;
    }

	/**
	 * Messages at or below the given level go to System.out, and errors go to System.err.
	 */
	protected BuildLogger createLogger(int level) {
    	DefaultLogger logger = new DefaultLogger();
    	logger.setMessageOutputLevel(level);
    	logger.setOutputPrintStream(System.out);
    	logger.setErrorPrintStream(System.err);
    	return logger;
	}
	
	protected abstract void printUsage();
	
	public void setBaseDir(File baseDirectory) {
		baseDir = baseDirectory;
	}
	
	public void setClasspath(String path) {
		// Ant converts the path and separator characters to the platform's own.
		classpath = Project.translatePath(path);
	}
	
	public void setDestDir(File destinationDirectory) {
		destDir = destinationDirectory;
	}
	
	public void setModuleName(String module) {
		moduleName = module;
	}

	/**
	 * Returns the top-level module descriptor.
	*/
    protected abstract EJBModuleDescriptor toplevelBean();

    /**
     * Logging method intended for use messages that are most useful while
     * developing task code or debugging a buildfile
     */
    protected void verbose(String message) {
        // Messages are dropped when no project is attached, for example when run outside Ant.
        if (getProject() != null) {
            getProject().log(this, message, Project.MSG_VERBOSE);
        }
    }

    /**
     * logging method that is used to send default messages to the default
     * ant logger.
     */
    protected void inform(String message) {
        if (getProject() != null) {
            getProject().log(message);
        }
    }

    protected void writeDescriptors() {
        inform("Writing descriptors");

        // Here the descriptor is only replaced by the top-level bean. No file is written by this
        // method.
        descriptor = toplevelBean();
    }

}

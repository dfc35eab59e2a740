/*
 * Generates the deployment descriptors a module archive lacks. parseArgs reads options into shared
 * fields, then setParameters loads the property file, opens the source archive and derives the
 * module name. execute then reads the existing standard descriptors, loads the archive's classes
 * and has the subclass build those descriptors if any are missing, and does the same for the
 * server-specific descriptors, which are built from the standard ones. Only newly built
 * descriptors are passed to writeDescriptor. The getter methods read options from the same loaded
 * properties.
 */
package jeus.tool.ddinit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.server.JeusEnvironment;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Converter;
import jeus.xml.binding.JeusJAXBException;

public abstract class JeusBaseDDInit implements DDInitializer {
	/**
	 * Static, so a value set by parseArgs or by one instance is seen by every instance;
	 * setParameters reads the property file's source entry only while this is still null.
	 */
	public static String SOURCE;
	
	public static final String KEY_SOURCE = "source";

	public static final String KEY_LOG_LEVEL = "logging-level";

	protected JeusLogger logger;
	
	protected File destDir;
	protected String moduleName;
	protected Vector classes;
	/**
	 * Created by loadClasses over the archive URL, with this class's own loader as parent.
	 */
	protected URLClassLoader classLoader;
	protected AbstractArchive sourceArchive;
	/**
	 * Null until setParameters runs; the default-value getters and hasProperty handle that, but
	 * getIntegerValue and the other plain getters need it loaded and the key present.
	 */
	protected Properties p;
	
	/**
	 * Becomes true in execute when either descriptor set had to be generated.
	 */
	private boolean isDDFileAdded;
	protected Object[] j2eeDescriptors;
	
	/**
	 * Set by -filearchive; forces a file archive whatever the source path's extension.
	 */
	private boolean bFileArchive;	
	
	public JeusBaseDDInit() {
		try {
			// When isRunningInOthers is true a console logger named jeus is created; otherwise the
			// jeus.ddinit logger is used. Any failure aborts construction as an unchecked
			// exception.
			if (JeusEnvironment.isRunningInOthers())
				logger = JeusLogger.createDefaultConsoleJeusLogger("jeus");
			else
				logger = (JeusLogger)JeusLogger.getLogger("jeus.ddinit");
		} catch (Exception ex) {
			throw new JeusRuntimeException(ex);
		}
		classes = new Vector();
		isDDFileAdded = false;
		bFileArchive = false;
	}
	
	public void execute() throws Exception {
		if (logger.isLoggable(JeusMessage_Converter._6510_LEVEL)) {
			logger.log(JeusMessage_Converter._6510_LEVEL, JeusMessage_Converter._6510);
		}
		Object[] tempJ2eeDescriptors;
		boolean needWriteJ2EEDesc = false;
		
		tempJ2eeDescriptors = getJ2EEDescriptor();
		if (doesAllJ2EEDDExist(tempJ2eeDescriptors)) {
			logger.log(JeusMessage_Converter._6511_LEVEL, JeusMessage_Converter._6511);
		} else {
			needWriteJ2EEDesc = true;
			// Classes are loaded only when standard descriptors are missing, because the subclass
			// builds them from the archive's classes.
			loadContent();
			tempJ2eeDescriptors = initJ2EEDescriptor(tempJ2eeDescriptors);
			isDDFileAdded = true;
		}

		Object[] jeusDescriptors = null;
		boolean needWriteJEUSDesc = false;
		
		jeusDescriptors = getJEUSDescriptor();
		if (doesAllJEUSDDExist(jeusDescriptors)) {
			logger.log(JeusMessage_Converter._6512_LEVEL, JeusMessage_Converter._6512);
		} else {
			needWriteJEUSDesc = true;
			// Gets the standard descriptors whether they were just built or read from the archive.
			jeusDescriptors = initJeusDescriptor(tempJ2eeDescriptors, jeusDescriptors);
			isDDFileAdded = true;
		}
		
		// only descriptors that were newly created are written
		writeDescriptor(needWriteJ2EEDesc ? tempJ2eeDescriptors : null, needWriteJEUSDesc ? jeusDescriptors : null);
		
		if (logger.isLoggable(JeusMessage_Converter._6513_LEVEL)) {
			logger.log(JeusMessage_Converter._6513_LEVEL, JeusMessage_Converter._6513);
		}
	}
	
	public boolean isDDFileAdded() {
		return isDDFileAdded;
	}
	
	/**
	 * Returning false makes execute generate that descriptor set and mark it for writing.
	 */
	protected abstract boolean doesAllJ2EEDDExist(Object[] j2eeDescriptors);
	
	protected abstract boolean doesAllJEUSDDExist(Object[] jeusDescriptors);
	
	public void setJ2EEDescriptor(Object[] j2eeDescriptor) {
		this.j2eeDescriptors = j2eeDescriptor;
	}
	
	protected abstract Object[] getJ2EEDescriptor() throws JAXBException, JeusJAXBException;
	
	protected abstract Object[] getJEUSDescriptor() throws JAXBException, JeusJAXBException;

	protected abstract Object[] initJeusDescriptor(Object[] j2eeDescriptor, Object[] jeusDescriptor) throws IOException, JAXBException;
	
	protected abstract Object[] initJ2EEDescriptor(Object[] j2eeDescriptor) throws JAXBException;
	
	/**
	 * Turns each entry path ending in .class into a binary name, e.g. com/a/B.class becomes
	 * com.a.B, and loads it through a new loader; the classes vector is replaced, so it holds only
	 * this run's classes.
	 */
	public void loadClasses() throws IOException {
		if (logger.isLoggable(JeusMessage_Converter._6514_LEVEL)) {
			logger.log(JeusMessage_Converter._6514_LEVEL, JeusMessage_Converter._6514);
		}
		
		Enumeration entries = sourceArchive.entries();
		ArrayList list = new ArrayList();
		while (entries.hasMoreElements()) {
			String classFile = (String)entries.nextElement();
			int n = classFile.lastIndexOf(".class");
			// n > 0 skips an entry named just .class; endsWith rejects paths that only contain the
			// suffix, e.g. x.classes/Y.txt.
			if (n > 0 && classFile.endsWith(".class")) {
				classFile = classFile.substring(0, n).replace('/', '.');
				list.add(classFile);
			}
		}
		
		URL[] urls = makeClasspathURL();
		classLoader = new URLClassLoader(urls, JeusBaseDDInit.class.getClassLoader());
		
		Class cls;
		classes = new Vector();
		
		if(list.size() == 0){
			logger.log(JeusMessage_Converter._6515_LEVEL, JeusMessage_Converter._6515, sourceArchive.getArchiveUri());
		}
		else {
			logger.log(JeusMessage_Converter._6516_LEVEL, JeusMessage_Converter._6516, sourceArchive.getArchiveUri());
		}
		
		// A class that is missing or has an unresolved dependency is logged and skipped so the
		// rest still load.
		for(int i=0;i<list.size();i++){
			String processingClass = (String)list.get(i);
			try {
				cls = classLoader.loadClass(processingClass);
				classes.add(cls);
				logger.log(JeusMessage_Converter._6607_LEVEL, JeusMessage_Converter._6607, cls.getName());
			}
			catch (ClassNotFoundException ex) {
				logger.log(JeusMessage_Converter._6517_LEVEL, JeusMessage_Converter._6517, ex);
			}
			catch (NoClassDefFoundError ex) {
				logger.log(JeusMessage_Converter._6518_LEVEL, JeusMessage_Converter._6518, ex);
			}
		}
	}
	
	private URL[] makeClasspathURL() {
		ArrayList urls = new ArrayList();
		
		urls.add(sourceArchive.getArchiveUrl());
		
		return (URL[])urls.toArray(new URL[urls.size()]);
	}
		
	/**
	 * Called by execute only before building standard descriptors; subclasses may override it to
	 * read more than classes.
	 */
	protected void loadContent() throws IOException {
		loadClasses();
	}
		
	/**
	 * Returns false only when no source is known; an absent property file is reported but not
	 * fatal.
	 */
	public boolean setParameters(String property, String logLevel) throws IOException {
		
		// p is kept across calls, so earlier values stay unless the new file overwrites them.
		if (p == null)
			p = new Properties();
		
		if (property == null) {
			System.out.println(JeusMessage_Converter._6608_MSG);
		} else {
			File loadFile = new File(property);
			
			if (loadFile.exists()) {
				System.out.println(JeusMessage_Converter._6609_MSG + loadFile.toString());
				
				InputStream is = new FileInputStream(loadFile);
				try {
					p.load(is);
				} finally {
					is.close();
				}
			} else {
				System.out.println(JeusMessage_Converter._6610_MSG + loadFile.getAbsolutePath());
			}
		}
		
		// A source from the command line wins over the file's source entry.
		if (SOURCE == null) {
			SOURCE = p.getProperty(KEY_SOURCE);
		}
		
		if (SOURCE == null) {
			System.out.println(JeusMessage_Converter._6612_MSG);
			return false;
		}
		
		// A -level argument overrides the file's logging-level and is stored in p so later getters
		// see it.
		if (logLevel != null) {
			p.put(KEY_LOG_LEVEL, logLevel);
			logger.setLevel(JeusLevel.parse(logLevel));
		} else {
			logLevel = p.getProperty(KEY_LOG_LEVEL);
			if (logLevel != null) {
				logger.setLevel(JeusLevel.parse(logLevel));
			}
		}

		logger.log(JeusMessage_Converter._6611_LEVEL, JeusMessage_Converter._6611, SOURCE);
		
		if (bFileArchive) {
			sourceArchive = FileArchiveFactory.openArchiveStatic(SOURCE);
		} else {
			// A path containing the module extension anywhere opens as a jar, e.g. shop.war for an
			// extension of .war; any other path opens as a file archive.
			int n = SOURCE.lastIndexOf(getModuleExtension());
			if (n >= 0) {
				sourceArchive = JarArchiveFactory.openArchiveStatic(SOURCE);
			} else {
				sourceArchive = FileArchiveFactory.openArchiveStatic(SOURCE);
			}
		}
		
		// Unless -webcontext set it, the name is the last path segment without its extension:
		// /apps/shop.war with extension .war gives shop.
		if (moduleName == null) {
			moduleName = SOURCE.substring(SOURCE.lastIndexOf(File.separator) + 1);
			
			int n = moduleName.lastIndexOf(getModuleExtension());
			if (n >= 0) {
				moduleName = moduleName.substring(0, n);
			}
		}
		
		logger.log(JeusMessage_Converter._6521_LEVEL, JeusMessage_Converter._6521);
		
		return true;
	}
	
	public void setSourceArchive(AbstractArchive sourceArchive) {
		this.sourceArchive  = sourceArchive;
	}
	
	public void setModuleName(String name) {
		this.moduleName = name;
	}	
	
	protected abstract String getModuleExtension(); 

	/**
	 * Copies args without the given positions; cnt counts removals so far and shifts each kept
	 * element left, e.g. removing {0, 1} from [-level, FINE, app] gives [app]. idxs must be
	 * distinct, valid indexes or the result size is wrong.
	 */
	private static String[] removeElements(String[] args, int[] idxs) {
		String[] temp;
		int i, j, cnt;
		temp = new String[args.length - idxs.length];
		for(i=0, cnt=0;i<args.length;i++) {
			boolean isRemoved = false;
			for(j=0;j<idxs.length;j++) {
				if (i == idxs[j]) {
					isRemoved = true; 
					cnt++;
					break;
				}
			}
			if (!isRemoved) {
				temp[i-cnt] = args[i];
			}
		}
		return temp;
	}
	
	/**
	 * Consumes options from the front of args until none remain; an unknown or incomplete option
	 * prints a message and returns false before setParameters runs. A bare source is accepted only
	 * as the last argument.
	 */
	protected boolean parseArgs(String[] args) throws IOException {
		if (args.length == 0) {
			printUsage();
			return false;
		}
		
		String property = null;
		String logLevel = null;
		while (args.length > 0) {
			if (args[0].equals("-property")) {
				if (args.length < 2) {
					System.out.println(JeusMessage_Converter._6603_MSG);
					return false;
				}
				property = args[1];
				args = removeElements(args, new int[] {0, 1});
			} else if (args[0].equals("-level")) {
				if (args.length < 2) {
					System.out.println(JeusMessage_Converter._6604_MSG);
					return false;
				}
				logLevel = args[1];
				args = removeElements(args, new int[] {0, 1});
			} else if (args[0].equals("-source")) {
				if (args.length < 2) {
					System.out.println(JeusMessage_Converter._6605_MSG);
					return false;
				}
				SOURCE = args[1];
				args = removeElements(args, new int[] {0, 1});
			} else if (args[0].equals("-webcontext")) {
				if (args.length < 2) {
					printUsage();
					return false;
				}
				moduleName = args[1];
				args = removeElements(args, new int[] {0, 1});
			} else if (args[0].equals("-filearchive")) {
				bFileArchive = true;
				args = removeElements(args, new int[] {0});
			} else if (args.length == 1 && !args[0].startsWith("-")) {
				// a last argument without an option is the source
				SOURCE = args[0];
				args = removeElements(args, new int[] {0});
			} else {
				System.out.println(JeusMessage_Converter._6606_MSG);
				return false;
			}
		}
		// Settings are applied only after every option is read, so flag options may come in any
		// order.
		if (!setParameters(property, logLevel)) {
			return false;
		}

		return true;		
	}
	
	protected void printUsage() {
		if (logger.isLoggable(JeusMessage_Converter._6520_LEVEL)) {
			logger.log(JeusMessage_Converter._6520_LEVEL, JeusMessage_Converter._6520);
		}
	}
	
	/**
	 * Falls back to defaultValue when nothing is loaded, the key is absent or the value is not an
	 * int; the value is not trimmed, so " 5" falls back.
	 */
	public int getIntegerDefaultValue(String key, int defaultValue) {
		if (p == null)
			return defaultValue;
		
		String result = (String)p.get(key);
		if (result == null) {
			return defaultValue;
		} else {
			try {
				return Integer.parseInt(result);
			} catch (Exception ex) {
				return defaultValue;
			}
		}
	}
	
	/**
	 * Returns the raw value untrimmed, unlike getStringValue.
	 */
	public String getStringDefaultValue(String key, String defaultValue) {
		if (p == null)
			return defaultValue;

		String result = (String)p.get(key);
		if (result == null) {
			return defaultValue;
		} else {
			return result;
		}
	}
	
	public long getLongDefaultValue(String key, long defaultValue) {
		if (p == null)
			return defaultValue;

		String result = (String)p.get(key);
		if (result == null) {
			return defaultValue;
		} else {
			try {
				return Long.parseLong(result);
			} catch (Exception ex) {
				return defaultValue;
			}
		}
	}
	
	/**
	 * A present value other than true, in any letter case, gives false rather than the default.
	 */
	public boolean getBooleanDefaultValue(String key, boolean defaultValue) {
		if (p == null)
			return defaultValue;

		String result = (String)p.get(key);
		if (result == null) {
			return defaultValue;
		} else {
			return Boolean.valueOf(result);
		}
	}
	
	/**
	 * Unlike the default-value getters, this trims the value and throws when p is null, the key is
	 * absent or the number is malformed.
	 */
	public int getIntegerValue(String key) {
		String result = (String)p.get(key);
		result = result.trim();
		
		return Integer.valueOf(result);
	}
	
	public String getStringValue(String key) {
		String result = (String)p.get(key);
		result = result.trim();
		
		return result;
	}
	
	public long getLongValue(String key) {
		String result = (String)p.get(key);
		result = result.trim();
		
		return Long.valueOf(result);
	}
	
	public boolean getBooleanValue(String key) {
		String result = (String)p.get(key);
		result = result.trim();

		return Boolean.valueOf(result);
	}
	
	/**
	 * False before setParameters runs; reports presence only, not whether the value parses.
	 */
	public boolean hasProperty(String key) {
		if (p == null)
			return false;
		
		return p.containsKey(key);
	}
}

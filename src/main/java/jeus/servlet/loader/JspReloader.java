package jeus.servlet.loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.servlet.ServletException;

import jeus.management.j2ee.servlet.ServletInfo;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ServletConfigImpl;
import jeus.servlet.jsp.JspConfig;
import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspProperty;
import org.apache.jasper.EmbeddedServletOptions;
import org.apache.jasper.Options;
import org.apache.jasper.compiler.JspRuntimeContext;
import org.apache.jasper.servlet.JspServletWrapper;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer1;

/**
 * JspReloader for jsp file
 *
 */
public class JspReloader extends ServletReloader {
	private JspEngine jspEngine;
	private File jspFile;
	private File classFile;

	private String jspURI;
	private String javaFileName;
	private String classFileName;
	private String classOnlyName;
	private String packageName;

	private boolean checkIncludedJspFile;
	private String[] includedJspFiles;
	
	private JspServletWrapper jspServlerWrapper;
	private Options options;
	private JspRuntimeContext rctxt;
	private JspProperty jspProperty;

	/** 
	 * class file modification date
	 */
	private long prevClassModTime = -1;
	
	/**
	 * Path for compilation
	 */
	private String compileOutputDir;

	/**
	 * JspReloader constructor
	 *
	 * @param parent parent ContextLoader
	 * @param className full classname
	 * @param jspURI jsp uri 
	 * @param jspServletName jsp servlet name
	 * @param config ServletConfigImpl
	 * @param jspConfig JspConfig
	 * @param jspEngine JSP Engine
	 * @throws FileNotFoundException thrown if not created
	 */
	JspReloader(ContextLoader parent, String className, String jspURI, String jspServletName, ServletConfigImpl config, JspConfig jspConfig, JspEngine jspEngine) throws FileNotFoundException {
		super(parent, className);
		this.servletConfig = config;

		this.jspURI = jspURI;

		String realpath = contextLoader.getContext().getRealPath(jspURI);

		if (realpath == null) {
			throw new FileNotFoundException(jspURI);
		}
		
		jspFile = new File(realpath);
		
		/*
		 * jspFile is the compilation target, which must exist, so if it does NOT exist, throw exception.
		 * However, it is a special case for JspResourceJspReloader, which uses jspResourceProvider to provide a JSP file
		 */
		if(!jspFile.exists() && ! (this instanceof JspResourceJspReloader)) {
			throw new FileNotFoundException(jspURI);
		}	

		this.jspEngine = jspEngine;

		compileOutputDir = jspConfig.getCompileOutputDir();

		classLoader = new JspClassLoader(parent, this, compileOutputDir, className);
		jspProperty = jspConfig.getJspPropertyMapper().getJspProperty(jspURI, realpath);
		initCompileInfo(jspConfig);

		// A failure here is only printed; construction still succeeds and the wrapper field stays
		// null until setJspServletWrapper is called.
		try {
			// using EmbeddedServletOption to create ServletOption.
			options = new EmbeddedServletOptions(config, config.getServletContext());
			// Jasper takes the thread's loader for a URLClassLoader, which the JDK's own is no more
			Thread thread = Thread.currentThread();
			ClassLoader loader = thread.getContextClassLoader();
			if (!(loader instanceof java.net.URLClassLoader))
				thread.setContextClassLoader(new java.net.URLClassLoader(new java.net.URL[0], loader));
			try {
				rctxt = new JspRuntimeContext(config.getServletContext(), options);
			} finally {
				thread.setContextClassLoader(loader);
			}
			// Jasper keeps this constructor package-private.
			java.lang.reflect.Constructor c = JspServletWrapper.class.getDeclaredConstructor(new Class[] {
					javax.servlet.ServletConfig.class, Options.class, String.class, boolean.class, JspRuntimeContext.class });
			c.setAccessible(true);
			jspServlerWrapper = (JspServletWrapper) c.newInstance(new Object[] { config, options, jspURI, Boolean.FALSE, rctxt });
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * initialize compile information
	 */ 
	private void initCompileInfo(JspConfig config) {
		String outputDir = config.getJspWorkDir().toString();
		String classOutputDir = config.getCompileOutputDir();

		// Indices are 0 package, 1 simple name, 2 .java path, 3 .class path. For className
		// "a.b.C", work dir "/w" and output dir "/c" on a '/' platform: "a.b", "C",
		// "/w/a/b/C.java", "/c/a/b/C.class".
		String[] result = getOutputFileNamesFromFullClassName(className, outputDir, classOutputDir);

		packageName = result[0];
		classOnlyName = result[1];

		javaFileName = result[2];
		classFileName = result[3];

		classFile = new File(classFileName);

		checkIncludedJspFile = config.checkIncludedJspFile();
	}

	final public void renameCorruptedClassFile(Throwable t) {
		// Only class format and verification errors mark the class file as corrupt; null and other
		// throwables are ignored.
		if (t == null) return;

		if (t instanceof ClassFormatError ||
		    t instanceof VerifyError)
			renameCorruptedClassFile();
	}

	final public void renameCorruptedClassFile() {
		// Both files get a ".bad" suffix so the next check finds no class file and recompiles. The
		// .java file is renamed only when the class file exists, and rename failures are ignored.
		try {
			if (classFile.exists()) {
				classFile.renameTo(new File(classFileName + ".bad"));
				File javaFile = new File(javaFileName);
				javaFile.renameTo(new File(javaFileName + ".bad"));
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * return jsp URI
	 *
	 * @return jsp URI 
	 */
	public String getJspURI() {
		return jspURI;
	}

	/**
	 * return java file name
	 *
	 * @return java file name
	 */
	public String getJavaFileName() {
		return javaFileName;
	}

	/**
	 * return class file name
	 *
	 * @return class file name
	 */
	public String getClassFileName() {
		return classFileName;
	}

	/**
	 * return package name
	 *
	 * @return package name
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * return class name except package name related to full class name
	 *
	 * @return class name
	 */
	public String getClassOnlyName() {
		return classOnlyName;
	}

	/**
	 * If jsp file is modified, recompile and call tryReload().
	 */
	public Object getInstance() throws ServletException {
                // Checks for changes, compiles if needed, then loads the instance once. A corrupt
                // class file sends the loop round again with a forced recompile. If
                // JSP_COMPILE_RETRYCOUNT is zero or less the loop never runs and null is returned.
                boolean recompiled = false;
		WebProperties props = jspEngine.getContext().getContextProperties();
		boolean forceRecompile = props.ENFORCE_JSP_RECOMPILE.value;
                int tryCount = 0;
		Object obj = null;

		Object prev_instance = instance;

		boolean[] modret = null;
		boolean included_modified = false;
		boolean IS_FINE_LOGGABLE = logger.isLoggable(Level.FINE);

		WebAppContextSwitch.preContextSwitch(this);
		
		try {
			if (IS_FINE_LOGGABLE)
				logger.fine("JspReloader#getInstance() - instance = [" + instance + "]");

		        while (tryCount < props.JSP_COMPILE_RETRYCOUNT.value) {
		        	// Timestamps are checked only when reloading is enabled or nothing has been
		        	// loaded yet.
		        	if (props.JSP_ENABLE_RELOAD.value || instance == null) {
					// modret[0] means the JSP is newer than its class or a file is missing;
					// modret[1] means the class file changed since this reloader last recorded its
					// time.
					modret = jspModified();
			                recompiled = modret[1];
			                included_modified = includedJspModified();

					if (IS_FINE_LOGGABLE)
						logger.fine("JspReloader#getInstance() - #1 : forceRecompile = " + forceRecompile + ", jspModified =  (" + modret[0] + ", " + modret[1] + "), includedJspModified = " + included_modified);

					// Unlocked pre-check; the same checks are repeated under the lock so threads
					// that waited behind a compile do not compile again.
					if (forceRecompile || modret[0] || modret[1] || included_modified) {
			        		try {
							synchronized (this) {
							modret = jspModified();								
							recompiled = modret[1];
							included_modified = includedJspModified();

							if (IS_FINE_LOGGABLE)
								logger.fine("JspReloader#getInstance() - #2 : forceRecompile = " + forceRecompile + ", jspModified = (" + modret[0] + ", " + modret[1] + "), includedJspModified = " + included_modified);

							// Only a JSP, include or forced change compiles; a class file changed
							// elsewhere (modret[1] alone) is only reloaded in the else branch.
							if (forceRecompile || modret[0] || included_modified) {
							    jspEngine.parseAndCompile(this);

							    recompiled = true;
							    forceRecompile = false;

							    if (contextLoader.isUseModernClassLoader()) {
									//tryReload are called only when jspModified
									if (IS_FINE_LOGGABLE) {
										logger.fine("JspReloader#getInstance() - call tryReload()");
									}
			        		                		tryReload(recompiled);
								}
					// Recording the new class time keeps the next jspModified() from reporting
					// this compile as an outside class change.
					prevClassModTime = classFile.lastModified();						
							}
							else if (recompiled) {
								//already modified while compile
								prevClassModTime = classFile.lastModified();
								if (contextLoader.isUseModernClassLoader()) {
									//tryReload are called only when jspModified
			        			                tryReload(recompiled);
								}
							}							
							}
						}
						catch(Throwable t) {
							t.printStackTrace();
							throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer1._2201, jspURI), t);							
						}
					}

			                if (IS_FINE_LOGGABLE) {
						logger.fine("JspReloader#getInstance() - recompiled = " + recompiled);
			                }				

					// With the legacy loader, tryReload runs unless the instance was already
					// replaced since this call began.
					if (!contextLoader.isUseModernClassLoader()) {
						if (prev_instance == instance) {
							if (IS_FINE_LOGGABLE)
								logger.fine("JspReloader#getInstance() - call tryReload() - prev_instace = " + prev_instance + ", instance = " + instance);
							tryReload(recompiled);
						}
						else {
							if (IS_FINE_LOGGABLE)
								logger.fine("JspReloader#getInstance() - prev_instace = " + prev_instance + ", instance = " + instance);							
						}
					}
				}

				obj = instance;
				if (obj != null)
					break;

				// Second check under the lock so only one thread creates and initialises the
				// instance.
				synchronized (this) {
					if (instance == null) {
						try {
							Class clazz = classLoader.loadClass();
							obj = clazz.newInstance();
							doInitInstance(obj);
							// Assigned only after doInitInstance succeeds; any failure leaves
							// instance null.
							instance = obj;
						}
						catch (Throwable t) {
							// With a retry count of 3, the first two corrupt-class failures force
							// a recompile and loop again (continue leaves the lock), and the third
							// throws.
							if (t instanceof ClassFormatError || t instanceof VerifyError) {
								tryCount++;
								if (tryCount < props.JSP_COMPILE_RETRYCOUNT.value) {
									if (logger.isLoggable(JeusMessage_WebContainer1._2202_LEVEL))
										logger.log(JeusMessage_WebContainer1._2202_LEVEL, JeusMessage_WebContainer1._2202, new String[] {t.getMessage(),  String.valueOf(tryCount)});

									forceRecompile = true;
									continue;									
								}
								throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer1._2203, className), t);
							}
								
							t.printStackTrace();							
							throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer1._2203, className), t);							
						}
					}
					else
						obj = instance;
				}

				// A successful load ends the loop; only the corrupt-class path repeats it.
				break;
			}//while
		}//try

		finally {
			// Always undone, including when a compile or load throws.
			WebAppContextSwitch.postContextSwitch();			
		}

		if (IS_FINE_LOGGABLE)
			logger.fine("JspReloader#getInstance() - result instance = " + instance);

		return obj;
	}

	/**
	 * when jsp file is loaded, initialize it
	 */
	final protected void doInitInstance(Object obj) throws ServletException {
		super.doInitInstance(obj);

		// The generated class may list its included files through this method; any lookup or call
		// failure leaves includedJspFiles null, which turns the include check off.
		if (checkIncludedJspFile) {
			Class clazz = obj.getClass();
			Method method = null;
			Object result = null;

			try {
				method = clazz.getMethod("__jeusGetIncludedJspFiles", null);
			}
			catch (NoSuchMethodException nme) {
				includedJspFiles = null;
				return;
			}

			try {
				result = method.invoke(obj, null);
				if (result == null)
					includedJspFiles = null;
				else
					includedJspFiles = (String[]) result;
			}
			catch (Exception iae) {
				includedJspFiles = null;
			}
		}
	}

	/**
	 * create new classloader to reload
	 *
	 * @return jsp classloader 
	 */
	protected PrivateClassLoader createNewClassLoader() {
		return new JspClassLoader(contextLoader, this, compileOutputDir, className);
    }

	/**
	 * Shared pairs of {jsp newer or missing, class changed since recorded}; callers must only read
	 * them.
	 */
	private static final boolean[] TRUE_TRUE = {true, true};
	private static final boolean[] TRUE_FALSE = {true, false};
	private static final boolean[] FALSE_TRUE = {false, true};
	private static final boolean[] FALSE_FALSE = {false, false};

	/**
	 * compare jspFile with class file 
	 *
	 * @return If it is true, jsp file has been modified 
	 */
	protected boolean[] jspModified() {
		// Resolved lazily; a URI that cannot be resolved counts as modified.
		if (jspFile == null) {
			String realpath = contextLoader.getContext().getRealPath(jspURI);
			if (realpath == null) {
				return TRUE_FALSE;
			}

			jspFile = new File(realpath);
		}

		long modTime = jspFile.lastModified();
		// File.lastModified() returns 0 for a missing or unreadable file, which forces a compile.
		if (modTime == 0L)
			return 	TRUE_FALSE;

		if (!classFile.exists())
			return TRUE_FALSE;

		if (modTime > classFile.lastModified())
			return TRUE_FALSE;

		long classModTime = classFile.lastModified();

		//for the first time in the context loader
		if(prevClassModTime == -1) {
			// The first check only records the class time, so a class already on disk is not
			// reported as changed.
			prevClassModTime = classModTime;
			return FALSE_FALSE;
		}

		if(classModTime > prevClassModTime) {
			return FALSE_TRUE;
		}

		return FALSE_FALSE;
	}

    /**
     * compare timestamps of jspfile and class file
     */
    private boolean batchTimeJspModified() throws FileNotFoundException, ServletException {
        // If the JSP itself is unchanged, the instance is loaded so its include list is known
        // before includes are checked; getInstance may compile on its own.
        if(jspModified()[0])
            return true;

        getInstance();
        return includedJspModified();
    }

	/**
	 * compare lastmodified time of class file with jsp file included in jsp file 
	 *
	 * @return If it is true, jsp file included in jsp file has been modified 
	 */
	protected boolean includedJspModified() {
		if (!checkIncludedJspFile)
			return false;

		String[] list = includedJspFiles;

		if (list == null)
			return false;

		// Null entries are skipped; an include that no longer resolves or exists counts as
		// modified, as does any include newer than the class file.
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null) {
				String realpath = contextLoader.getContext().getRealPath(list[i]);

				if (realpath == null)
					return true;

				File file = new File(realpath);

				if (!file.exists())
					return true;

				if (file.lastModified() > classFile.lastModified())
					return true;
			}
		}

		return false;
	}

	/**
	 * return jsp servlet info
	 *
	 * @param servletName jsp servlet name
	 * @param count request count
	 * @return jsp servlet info
	 */
	public ServletInfo getServletInfo(String servletName, long count) {
		// 0 not loaded, 1 loaded, 2 suspended; suspension overrides loaded.
		int state = 0;

		if (instance != null)
			state = 1;

		if (suspended)
			state = 2;

		return new ServletInfo(servletName, className, jspURI, state, count);
	}

	public void batchCompile() throws ServletException {
		try {
				if (batchTimeJspModified())
					jspEngine.parseAndCompile(this);
		}
		catch (FileNotFoundException fnfe) {
			String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer1._2204, jspURI);
			logger.log(JeusMessage_WebContainer1._2204_LEVEL, msg, fnfe);
			throw new ServletException(msg, fnfe);
		}
		catch (Throwable t) {
			// ServletExceptions, including those from getInstance, pass through unwrapped;
			// anything else is logged and wrapped.
			if (t instanceof ServletException) {
				throw (ServletException) t;
			}
			else {
				String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer1._2201, jspURI);
				logger.log(JeusMessage_WebContainer1._2201_LEVEL, msg, t);
				throw new ServletException(msg, t);			
			}
		}
	}
		
    	
	/**
	 * generate full class name with jsp URI 
	 *
	 * @param context Context
	 * @param jspUri jsp uri
	 * @param samename if true, save as the same name.
	 * @return full class name with jsp URI
	 */
	public static String generateClassName(Context context, String jspUri, boolean samename) {
		// "/a-b/my.jsp" becomes "a_b/my_jsp"; with samename it yields "a_b.my_jsp", otherwise the
		// package prefix plus "_a_5fb._500_my_5fjsp", since convertSpecialCharacter also escapes
		// '_'.
		char fsc = File.separatorChar;

		String pathName = jspUri;
		String jspFileName = null;
		String packageDir = "";

		/*
	 	 * change '-' to underscore
	 	 */
		pathName = pathName.replace('-', '_');

		// Only one leading slash is stripped; an empty URI throws StringIndexOutOfBoundsException
		// here.
		if (pathName.charAt(0) == '/') {
			pathName = pathName.substring(1);
		}

		/*
		 * extension-based classname
		 */

		int pos = pathName.lastIndexOf('.');
		// A trailing dot is dropped: "x." becomes "x".
		if (pos >= 0) {
			String _extension = pathName.substring(pos + 1);
			if ((_extension == null) || (_extension.length() == 0))
				pathName = pathName.substring(0, pos);
			else
				pathName = pathName.substring(0, pos) + "_" + _extension;
		}

		StringBuffer fullName = new StringBuffer();
		StringTokenizer parser = new StringTokenizer(pathName, "/");

		if (!samename && jeus.servlet.jsp.JspServletWrapper.PKGNAME_PREFIX != null)
			fullName.append(getClassFullName(context));

		if (parser.hasMoreTokens()) {
			String token = parser.nextToken();
			while (parser.hasMoreTokens()) {
				if (samename)
					token = token + ".";
				else
					token = "_" + convertSpecialCharacter(token) + ".";
				fullName.append(token);
				token = parser.nextToken();
			}
			if (!samename)
				token = "_500_" + convertSpecialCharacter(token);
			fullName.append(token);
		}

		return fullName.toString();
	}

	/**
	 * The package, class name, .java file and .class file (as getOutputFileNamesFromFullClassName
	 * gives them) of the class generated for jspUri, out of any context.
	 */
	public static String[] generateOutputFileNames(String outputDir, String classOutputDir, String jspUri, boolean samename) {
		return getOutputFileNamesFromFullClassName(generateClassName(null, jspUri, samename), outputDir, classOutputDir);
	}

	/**
	 * return package prefix of generated jsp classes for the context
	 *
	 * @return package prefix
	 */
	private static String getClassFullName(Context context) {
		// without a context (the studio tools) only the prefix is used
		if (context == null)
			return jeus.servlet.jsp.JspServletWrapper.PKGNAME_PREFIX + ".";
		Hashtable jspConfig = context.getJSPConfig();
		// CompileOutputDir must be present in the map, or the indexOf below throws; ".warjspwork"
		// counts only after position 0.
		String compileOutputDir = (String)(jspConfig.get("CompileOutputDir"));
		Boolean useContextGroupDir = (Boolean)(jspConfig.get("useContextGroupDir"));

		String pkgPrefix = jeus.servlet.jsp.JspServletWrapper.PKGNAME_PREFIX + ".";

		// if the outputdir of compilation is the work_dir/waruid, don't use contextgroup name and context name.
		if (compileOutputDir.indexOf(".warjspwork") <= 0 && useContextGroupDir != null && useContextGroupDir.booleanValue()) {
			ContextGroup contextGroup = context.getVirtualHost().getContextGroup();
			return pkgPrefix + "_" + contextGroup.getContainerManager().ENGINE_NAME + "." + "_" + contextGroup.getGroupName() + "." + "_" + context.getContextName() + ".";
		}
		else {
			return pkgPrefix;
		}
	}

	/**
	 * generate file name with full class name 
	 *
	 * @param fullClassName full class name
	 * @param outputDir jsp output directory
	 * @param classOutputDir jsp classpath
	 * @return string array consisition of file name and class name
	 */
	private static String[] getOutputFileNamesFromFullClassName(String fullClassName, String outputDir, String classOutputDir) {
		String[] list = new String[4];

		String className = fullClassName.replace('.', File.separatorChar);

		list[2] = outputDir + File.separator + className + ".java";
		list[3] = classOutputDir + File.separator + className + ".class";

		int pos = fullClassName.lastIndexOf(".");
		// No dot (-1) or a leading dot (0) means no package: package is null and the whole name is
		// the class name.
		if (pos <= 0) {
			// lastIndexOf() must be greater than zero.
			list[0] = null;
			list[1] = fullClassName;
		}
		else {
			list[0] = fullClassName.substring(0, pos);
			list[1] = fullClassName.substring(pos+1);
		}

		return list;
	}


	/**
	 * convert string for package name of class inclduding special characters
	 *
	 * convert to hex  ~ --> _7e
	 * @param input string to convert
	 * @return converted string
	 */
	public static String convertSpecialCharacter(String input) {
		if (input == null || input.equals(""))
			return input;
		int len = input.length();	// length
		int t;
		String tt;
		StringBuffer output = new StringBuffer(len);

		// Only ASCII letters and digits pass; every other char becomes "_" plus its unpadded
		// lowercase hex code: "~" gives "_7e", "a.b" gives "a_2eb".
		for(int i=0; i<len; i++) {
			char ch = input.charAt(i);
			if ((ch >= '0') && (ch <= '9') || (ch >= 'A') && (ch <= 'Z') || (ch >= 'a') && (ch <= 'z'))
				output.append(ch); 						// if 0~9 a~z A~Z,do not convert
			else {
				t = (int)ch;
				tt = Integer.toHexString(t);
				output.append("_" + tt);
			}
		}

		return output.toString();
	}

	public JspProperty getJspProperty() {
		return jspProperty;
	}

	public JspServletWrapper getJspServlerWrapper() {
		return jspServlerWrapper;
	}

	public void setJspServletWrapper(JspServletWrapper jspServletWrapper) {
		this.jspServlerWrapper = jspServletWrapper;
	}

	protected File getJspFile() {
		return jspFile;
	}
}

/*
 * Compiles generated EJB sources with the Java compiler and runs the IIOP stub compiler on the
 * classes registered as IIOP or IIOP POA types. init must run first, because it builds the
 * argument arrays that both compile paths use. In batch mode addCompile only queues work, skipping
 * source arrays already queued, and compile() later runs all queued work in one pass; otherwise
 * addCompile compiles at once. Unless sources are kept, the source files are deleted after
 * compilation.
 */
package jeus.ejb.util;

import java.io.File;
import java.util.ArrayList;

import jeus.ejb.ejbserver.ejbsourcegenerator.EJBSourceGeneratorException;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.util.ArrayUtil;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.properties.JeusAppProperties;
import jeus.util.properties.JeusAppPropertyValues;
import jeus.util.properties.JeusEJBProperties;

public class EJBCompiler {

    /**
     * Set once at class load; only the property value "batch", in any letter case, turns on batch
     * mode.
     */
    public static final boolean isBatch;

    static {
        String mode = JeusEJBProperties.EJB_COMPILER_MODE;
            
        if (mode.equalsIgnoreCase("batch"))
            isBatch = true;
        else
            isBatch = false;
    }
    
    /** Common flags for the java compiler */
    private String[] commonArgs;
    
    
    /** Compile values.*/
    /** Client RMI */
    public final static int COMPILE_PKEY = 1; 
    /** Client/Server RMI/IIOP */
    public final static int COMPILE_IIOP = 2;
    /** Client/Server RMI/IIOP POA*/
    public final static int COMPILE_IIOP_POA = 3;
    /** Client RMI */
    public final static int COMPILE_INTERFACE = 4; 
    /** Client RMI */
    public final static int COMPILE_BASE = 5; 
    /** Client RMI */
    public final static int COMPILE_LOCAL = 6;
    /** Client/Server RMI */
    public final static int COMPILE_RMI = 7;
    
    /**
     * When false, source files are deleted after compiling and "-keep" is left out of the IIOP
     * arguments.
     */
    private boolean isKeepGenerated;
    
    /**
     * Each list holds String arrays; getStringArray flattens a list into one array when the queued
     * work runs.
     */
    private ArrayList iiopList = new ArrayList();
    private ArrayList iiopPoaList = new ArrayList();
    private ArrayList compileClassList = new ArrayList();
    /** Common flags for rmi.rmicompiler */
    private String[] rmiCommonArgs;
    
    private String outputDir;
    
    private String classpath;
    
    protected static final JeusLogger logger =
    (JeusLogger)JeusLogger.getLogger("jeus.ejb.compiler");
    
    /**
     * The form of the module compiler: the classes of the module go to outputDir, compiled with
     * the class path of the module root and of the loader's URLs; the sources are kept.
     */
    public void init(String moduleName, String appClassRoot, String outputDir, java.net.URLClassLoader loader) {
        // Class path order is the app root, then each loader URL as a file path, then the JVM
        // class path, e.g. "/app:/lib/a.jar:<jvm path>" on Unix; URLs that cannot become a File
        // are skipped.
        StringBuilder cp = new StringBuilder(appClassRoot);
        if (loader != null) {
            java.net.URL[] urls = loader.getURLs();
            for (int i = 0; i < urls.length; i++) {
                try {
                    cp.append(File.pathSeparator).append(new File(urls[i].toURI()).getPath());
                } catch (Exception ignored) {
                }
            }
        }
        String sysCp = System.getProperty("java.class.path");
        if (sysCp != null && sysCp.length() > 0)
            cp.append(File.pathSeparator).append(sysCp);
        // Generated sources are always kept on this path, and the loader is passed on only when it
        // is an ArchiveArrayClassLoader.
        init(cp.toString(), outputDir, true,
                loader instanceof ArchiveArrayClassLoader ? (ArchiveArrayClassLoader) loader : null);
    }

    public void init(String classpath, String outputDir, boolean isKeepGenerated,
    		ArchiveArrayClassLoader loader) {
    	
    	if (JeusAppProperties.APP_COMPILER_CLASSPATH != null)
    		classpath = classpath + File.pathSeparator + JeusAppProperties.APP_COMPILER_CLASSPATH;
    
        commonArgs = new String[] {
            "-classpath", classpath, 
            "-d", outputDir,
            "-nowarn",            
        };
        
        // Taken before the extra compiler options are appended below, so the IIOP compiler never
        // receives APP_COMPILE_ARGS.
        rmiCommonArgs = commonArgs;
    
        this.outputDir = outputDir;
    	this.classpath = classpath;
    	
        if (JeusAppProperties.APP_COMPILER_OPTION != null)
        	commonArgs = (String[])ArrayUtil.concatArrays(commonArgs,JeusAppPropertyValues.APP_COMPILE_ARGS);
    
        this.isKeepGenerated = isKeepGenerated;
    }

    public void compile() throws JeusException, ClassNotFoundException {
        // Outside batch mode this does nothing, because addCompile has already compiled
        // everything.
        if(isBatch) {
            if(logger.isLoggable(JeusMessage_EJB11._7050_LEVEL)) {
    		    logger.log(JeusMessage_EJB11._7050_LEVEL,
                           JeusMessage_EJB11._7050);
    		}
            
            if(compileClassList.size() > 0) {
                String[] sources = getStringArray(compileClassList);
                try{
		    if(sources.length > 0) {
			JavaCompiler.compile(
					     (String[])ArrayUtil.concatArrays(commonArgs, sources));
		    }
                } finally {
                    // Deletion sits in finally, so queued sources are removed even when
                    // compilation throws.
                    if(!isKeepGenerated) {
                        cleanup_application(sources);
                    }
                }
            }

            if(iiopList.size() > 0) {
                String classes[] = getStringArray(iiopList);
                try{
                    // Any Throwable from the stub compiler, errors included, is wrapped with
                    // message _7022.
                    IIOPCompiler.compile(makeIIOPArgs(classes, false));
                } catch (Throwable t) {
                    throw new EJBSourceGeneratorException(JeusMessage_EJB11._7022, t);
                }
            }

            if(iiopPoaList.size() > 0) {
                String classes[] = getStringArray(iiopPoaList);
                try{
                    IIOPCompiler.compile(makeIIOPArgs(classes, true));
                } catch (Throwable t) {
                    throw new EJBSourceGeneratorException(JeusMessage_EJB11._7022, t);
                }
            }
        }
    }

    private String[] getStringArray(ArrayList list) {
        String[][] strings =
            (String[][]) list.toArray(new String[list.size()][]);
        // Flattens the arrays in order, e.g. [["A.java"], ["B.java","C.java"]] becomes
        // ["A.java","B.java","C.java"].
        return (String[])ArrayUtil.concatArrays(strings);
    }

    public void addCompile(
			   int type, String[] sourceFileNames,
			   String[] classes, boolean force)
	throws JeusException, ClassNotFoundException {
    	
        // force skips queueing even in batch mode and compiles immediately.
        if(!force && isBatch) {
            for(int i = 0; i <compileClassList.size() ; i ++) {
                String[] strings = (String[])compileClassList.get(i);
                // The whole source array must match; a duplicate also drops its classes, so they
                // are not passed to the IIOP compiler a second time.
                if(ArrayUtil.isSameArray(sourceFileNames, strings)) {
                    return;
                }
            }
            compileClassList.add(sourceFileNames);

            // Other types are only Java-compiled; no stub compile is queued for them.
            if (type == COMPILE_IIOP) {
                iiopList.add(classes);
            } else if(type == COMPILE_IIOP_POA) {
                iiopPoaList.add(classes);
            }
        } else {
            if(logger.isLoggable(JeusMessage_EJB11._7050_LEVEL)) {
    		    logger.log(JeusMessage_EJB11._7050_LEVEL,
                           JeusMessage_EJB11._7050);
    		}

            JavaCompiler.compile(
				 (String[])ArrayUtil.concatArrays(commonArgs, sourceFileNames));

	    // The stub compiler runs only after the Java compile has returned.
	    if (type == COMPILE_IIOP || type == COMPILE_IIOP_POA) {
		try {
		    IIOPCompiler.compile(makeIIOPArgs(classes, type == COMPILE_IIOP_POA));
		} catch (Throwable t) {
		    throw new EJBSourceGeneratorException(JeusMessage_EJB11._7022, t);
		}
	    }
            
            // Unlike the batch path this is not in finally, so a failed compile leaves the sources
            // on disk.
            if (!isKeepGenerated)
                cleanup_application(sourceFileNames);
        }
    }


    private void cleanup_application(String[] file) {
        for (int i=0; i < file.length; ++i)
            new File(file[i]).delete();
    }


    /**
     * True for java, javax, com.sun, jini and net.jini and any package under them; "javax.ejb"
     * gives true, while "javaxx" gives false because the prefixes include the dot.
     */
    public boolean hasOffendingPrefix(String p) {
        return 
            p.startsWith("java.") || p.equals("java") ||
            p.startsWith("com.sun.") || p.equals("com.sun") ||
            p.startsWith("net.jini.") || p.equals("net.jini") ||
            p.startsWith("jini.") || p.equals("jini") ||
            p.startsWith("javax.") || p.equals("javax");
    }
    

    private String[] makeIIOPArgs(String[] classes, boolean isPoa)
    {
    	ArrayList argList = new ArrayList();
    	
    	argList.add("-iiop");
    	argList.add("-always");
    	argList.add("-vcompat");

    	if (isPoa)
    		argList.add("-poa");

    	if (isKeepGenerated)
    		argList.add("-keep");
    	
    	// Order is common args, flags, then classes, e.g. with isPoa true and keep false:
    	// -classpath cp -d out -nowarn -iiop -always -vcompat -poa followed by the class names.
    	return (String[])ArrayUtil.concatArrays(new String[][] {rmiCommonArgs,
    			(String[])argList.toArray(new String[argList.size()]),
				classes});
    }
    
    public String getOutputDirectory() {
    	return outputDir;
    }
    
    public String getClassPath() {
    	return classpath;
    }
    
    public boolean getIsKeepGenerated() {
        return isKeepGenerated;
    }
}

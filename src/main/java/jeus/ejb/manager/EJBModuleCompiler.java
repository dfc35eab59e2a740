/*
 * Builds the server-side and client-side artifacts of one EJB module from the command line. main
 * reads the engine name, the module (optionally with one bean) and options, then sets up the class
 * loaders and timestamped temporary directories. It loads the module descriptor from XML
 * descriptors, from the module jar in jar-based mode, or from a serialized .ser file. compile()
 * then generates code per bean, compiles it in one batch and copies interfaces and stubs to a
 * client directory, rewrites the module jar in jar-based mode, and packs the client jar. Static
 * fields such as configRoot, moduleJarPath and the temporary directory paths are set by main and
 * getEJBModDescriptor before compile() reads them, so the entry points depend on that order.
 */
package jeus.ejb.manager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBMessageDrivenDescriptor;
import jeus.descriptor.ejb.EJBMethodInfo;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.ejb.RoleInfo;
import jeus.descriptor.ejb.TransactionInfo;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.ejbserver.ModuleSchema;
import jeus.ejb.ejbserver.ejbsourcegenerator.EJBSourceGenerator;
import jeus.ejb.util.EJBCompiler;
import jeus.ejb.util.EJBLogger;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.security.acl.Resource;
import jeus.server.RootClassLoader;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.EJBModuleDescriptorConverter;
import jeus.tool.util.FileUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.JarExtractor;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;
import jeus.util.Logger;
import jeus.util.Serializer;

/**
 * EJBModuleCompiler is the main class for EJB deployment.
 * Deployment runs in steps: parsing -> generation -> compile -> adding to jar and extracting the client jar.
 * If a step fails, the error is printed.
 */

public final class EJBModuleCompiler {

    /**
     * file separator from system
     */
    private final static String fs = System.getProperty("file.separator");
    /**
     * Single-character form of the separator for String.replace(char, char), which turns a dotted
     * class name into a relative path, e.g. "a.b.C" becomes "a/b/C" where the separator is '/'.
     */
    private final static char fsc = fs.charAt(0);

    /**
     * Set by main to <config home>/<group>/<engineName>; every descriptor or .ser lookup tries
     * user.dir first and falls back to this directory.
     */
    private static String configRoot;
    /** The module jar of a jar-based compile; null for the directory layout. */
    private static String moduleJarPath;
    
    /**
     * args[0] of main; used here only to derive configRoot.
     */
    private static String engineName;

    /**
     * it is temporary directory root for EJB compilation
     */
    public static String tmpDirRoot;

    /**
     * it is temporary directory for saving jar related directly to server
     */
    public static String tmpServerJarDir;

    /**
     * it is temporary directory for saving jar related directly to client
     */
    public static String tmpClientJarDir;

    /**
     * fos, bos and out form one chain opened lazily by errorLog; a non-null out means the error
     * log file is open.
     */
    private static FileOutputStream fos;

    private static BufferedOutputStream bos;

    private static PrintWriter out;

    /**
     * Formats the timestamp at the start of each error-log line and of the fallback message.
     */
    private static SimpleDateFormat logformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Holds "module:bean" for every bean whose code generation threw; main prints these after the
     * run and exits with status 1 when the list is not empty.
     */
    private static Vector errorList = new Vector();
    
    private static Hashtable batchCompileTable = new Hashtable();

    /**
     * Records a failed bean only when the system property jeus.ejb.error.report is exactly "true";
     * otherwise it does nothing. Any failure while opening or writing is reported through
     * Logger.directLog and not thrown, so a logging problem never stops the bean loop in
     * compile().
     */
    private static void errorLog(String beanName, String moduleName) {
        String isErrorReport = System.getProperty("jeus.ejb.error.report");

        if (isErrorReport != null && isErrorReport.equals("true")) {
            try {
                // The file is opened only on the first call, so its name comes from the first
                // module logged; the writer autoflushes on println, and opening without append
                // replaces an older file of the same name.
                if (out == null) {
                    fos = new FileOutputStream(moduleName + "_error.log");
                    bos = new BufferedOutputStream(fos);
                    out = new PrintWriter(bos, true);
                }

                out.println("[" + logformat.format(new Date()) + "] Fail to deploy " + beanName);
            } catch (Throwable t) {
                Logger.directLog("[" + logformat.format(new Date()) +
                        "] fail to log about information of error");
            }
        }
    }

    /**
     * Closing the PrintWriter also closes the buffered and file streams under it; errors are
     * swallowed because this runs on the exit paths of main.
     */
    private static void errorLogClose() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * XML entry path: builds and validates the descriptor, then runs the full compile for the
     * whole module (empty beanName) or for one bean.
     */
    private static void compileModuleFromXML(String moduleName, String beanName) throws Exception {
        EJBModDescriptor moduleD = getEJBModDescriptor(moduleName);

        compile(moduleD, beanName);
    }

    /**
     * Resolves jeus-ejb-dd_<module>.xml from user.dir, then configRoot. In jar-based mode it falls
     * back to META-INF/jeus-ejb-dd.xml inside the module jar. The result is merged with the
     * standard descriptor: ejb-jar_<module>.xml in the directory layout, or the module jar itself
     * in jar-based mode. This method also sets moduleJarPath, which copyInterfaces, addInterface
     * and compile later read.
     */
    private static EJBModDescriptor getEJBModDescriptor(String moduleName) throws Exception {
        EJBDescriptorConverter dConverter = new EJBDescriptorConverter();
        EJBModuleDescriptorConverter mdConverter = new EJBModuleDescriptorConverter();
        EJBModDescriptor moduleD = null;

        String jeusejbFile = System.getProperty("user.dir") + fs + "jeus-ejb-dd_" + moduleName + ".xml";
        File jeusfile = new File(jeusejbFile);
        
        File workingSpaceDirectory = null;
        if(!jeusfile.exists()) {        	
        	jeusfile = new File(configRoot + fs + "jeus-ejb-dd_" + moduleName + ".xml");
        	if(!jeusfile.exists())  {
				// Without jar-based mode there is no other place to look, so a missing jeus-ejb-dd
				// file ends the lookup with an exception naming the file.
				if(!JeusRootClassLoader.isJarBased) 
					throw new EJBServerException(3472, "jeus-ejb-dd_" + moduleName + ".xml");

			    // in jar-based mode, jeus-ejb-dd.xml is taken from the module jar

                ArrayList ejbHomeList = EJBServer.rootClassLoader.getEJBHomeList();
                // Linear search of the EJB home directories; the loop leaves i at the first home
                // that contains <module>.jar, and i == size means no home has it.
                int size = ejbHomeList.size();
                int i = 0;
                for (; i < size; i++) {
                    String ejbJarPath = (String) ejbHomeList.get(i) + fs + moduleName + ".jar";
                    if (new File(ejbJarPath).exists()) {
                        break;
                    }
                }

                if (i == size) {
                    throw new EJBServerException(3472, moduleName + ".jar");
                }

                FileArchive jarHomeArchive = null;
                InputJarArchive jarArchive = null;
                try {

                    // The home directory is opened as an archive so the module jar can be read as
                    // an embedded archive of it.
                    jarHomeArchive = (FileArchive) FileArchiveFactory.openArchiveStatic((String) ejbHomeList.get(i));
                    jarArchive = jarHomeArchive.getEmbeddedJarArchive(moduleName + ".jar");

                    // The jar is extracted under <home>/workspace, and the descriptor file found
                    // there replaces jeusfile; the directory is deleted again only after loading
                    // finishes in the jar-based branch below.
                    String workingDirPath = (String) ejbHomeList.get(i) + fs + "workspace";

                    workingSpaceDirectory = new File(workingDirPath);
                    if (!workingSpaceDirectory.exists()) {
                        workingSpaceDirectory.mkdir();
                    }

                    // extract the module jar into the workspace directory
                    jarArchive.extractArchive(jarHomeArchive, "workspace");
                    File jeusEjbDD = new File(workingDirPath + fs + "META-INF" + fs + "jeus-ejb-dd.xml");

                    if (jeusEjbDD.exists()) {
                        jeusfile = jeusEjbDD;
                    } else {
                        throw new EJBServerException(3472, "jeus-ejb-dd.xml in " + moduleName + ".jar");
                    }
                } finally {
                    // Both archives are closed here even when extraction fails or the descriptor
                    // is missing from the jar.
                    if (jarArchive != null) {
                        jarArchive.close();
                    }
                    if (jarHomeArchive != null) {
                        jarHomeArchive.close();
                    }
                }
        	}
        }


        // Directory layout: the standard ejb-jar_<module>.xml is searched in the same order as the
        // jeus file, loaded separately, and merged into the jeus descriptor by toEJBModDescriptor.
        if (!JeusRootClassLoader.isJarBased) {
            // EJBMod Descriptor
            String ejbjarFile = System.getProperty("user.dir") + fs + "ejb-jar_" + moduleName + ".xml";
            File ejbfile = new File(ejbjarFile);
            if (!ejbfile.exists()) {
                ejbfile = new File(configRoot + fs + "ejb-jar_" + moduleName + ".xml");

                if (!ejbfile.exists()) {
                    throw new EJBServerException(3472, "ejb-jar_" + moduleName + ".xml");
                }
            }

            EJBModuleDescriptor mDescriptor = (EJBModuleDescriptor) mdConverter.load(ejbfile);
            moduleD = (EJBModDescriptor) dConverter.load(jeusfile);

            moduleD = mDescriptor.toEJBModDescriptor(moduleD, moduleName);
        } else {
            // ejb module jar file.
            String ejbJarPath = System.getProperty("user.dir") + fs + moduleName + ".jar";
            // The loop reassigns ejbJarPath, so after a successful search it holds the path from
            // the first home that contains the jar; the user.dir copy wins if it exists.
            if (!new File(ejbJarPath).exists()) {
                ArrayList ejbHomeList = EJBServer.rootClassLoader.getEJBHomeList();
                int size = ejbHomeList.size();
                int i = 0;
                for (; i < size; i++) {
                    ejbJarPath = (String) ejbHomeList.get(i) + fs + moduleName + ".jar";
                    if (new File(ejbJarPath).exists()) {
                        break;
                    }
                }

                if (i == size) {
                    throw new EJBServerException(3472, moduleName + ".jar");
                }
            }

            // the module's classes load through a module loader under the root loader, whose class
            // path the source generators take; the jar is on the compiler's class path too
            moduleJarPath = ejbJarPath;
            // The module jar is opened as an archive so it can back the module class loader
            // created next.
            InputJarArchive moduleJar = new InputJarArchive();
            moduleJar.open(new File(ejbJarPath));
            jeus.service.archive.ArchiveArrayClassLoader.createClassLoader(new jeus.deploy.archivist.AbstractArchive[] {
                    moduleJar }, EJBServer.rootClassLoader, false, moduleName);

            moduleD = (EJBModDescriptor) dConverter.load(jeusfile);
            // In jar-based mode the standard descriptor comes from the module jar itself and is
            // merged into the jeus descriptor.
            moduleD = EJBModuleDescriptor.toEJBModDescriptorFromJar(moduleD, ejbJarPath, moduleName);

            // workingSpaceDirectory is non-null only when the jeus descriptor had to be extracted
            // from the jar above.
            if (workingSpaceDirectory != null && workingSpaceDirectory.exists()) {
                FileUtil.rmdir(workingSpaceDirectory);
            }
        }

        // Both XML paths validate here; the .ser path in compileModuleFromSer does not go through
        // this method.
        moduleD.validate();

        return moduleD;
    }

    /**
     * Serialized entry path: reads <module>.ser from user.dir or configRoot, deserializes it with
     * Serializer into an EJBModDescriptor, and runs the same compile as the XML path.
     */
    private static void compileModuleFromSer(String moduleName, String beanName) throws Exception {
        EJBModDescriptor moduleD = null;
        String configFile = System.getProperty("user.dir") + fs + moduleName + ".ser";
        File file = new File(configFile);
        if (!file.exists()) {
            configFile = configRoot + File.separator + moduleName + ".ser";
            file = new File(configFile);

            if (!file.exists()) {
                throw new EJBServerException(3472, moduleName + ".ser");
            }
        }
        FileInputStream input = new FileInputStream(file);
        try {
            // The buffer is sized from the file length, so a .ser file must fit in an int-sized
            // array.
            byte[] bytes = new byte[(int) file.length()];

            input.read(bytes);

            Serializer serializer = new Serializer();
            moduleD = (EJBModDescriptor) serializer.deserialize(bytes);
        } finally {
            input.close();
        }
        input = null;

        compile(moduleD, beanName);
    }

    /**
     * Runs all the build steps for one module. It copies interfaces for every bean and groups the
     * security and transaction tables by bean. It generates code for each selected bean and
     * compiles it all in one batch. For a whole-module run it also adds stubs and builds the
     * client jar, and in jar-based mode it writes the generated classes back into the module jar.
     * A failure in one bean is recorded and does not stop the others; failures in the batch
     * compile, the jar update or the client jar remove the temporary directories and are rethrown
     * wrapped.
     */
    private static void compile(EJBModDescriptor moduleD, String beanName) throws Exception {
        String moduleName = moduleD.getApplicationModuleName();
        Vector beanlist = moduleD.getBeanList();

        // Security tables are keyed as moduleDomain + "/" + beanName, e.g. module "bank" and bean
        // "Account" give "_bank/Account".
        String moduleDomain = "_" + moduleName;



        // The interface classes go into the client directories, from the EJB home or, in the
        // jar-based layout, from the module jar.
        Enumeration beanEnum = beanlist.elements();
        // Interfaces are copied for every bean of the module, even when beanName selects a single
        // bean.
        while (beanEnum.hasMoreElements()) {
            copyInterfaces((EJBDescriptor) beanEnum.nextElement());
        }

        // getting security info of the module
        Hashtable securityInfo = new Hashtable();
        // Flattens all role permissions into one map from resource name to a Vector of actions;
        // actions from several roles for the same resource append in order, duplicates included.
        Vector rpTable = moduleD.getRPTable();
        Enumeration rpEnum = rpTable.elements();

        while (rpEnum.hasMoreElements()) {
            RoleInfo rinfo = (RoleInfo) rpEnum.nextElement();
            Enumeration resEnum = ((Vector) rinfo.getData()).elements();

 	        while (resEnum.hasMoreElements()) {
		    Resource rsc = (Resource) resEnum.nextElement();
		    Vector list = (Vector) securityInfo.get(rsc.getResName());

	            if (list != null) {
			list.add(rsc.getResAction());
		    } else {
		    	list = new Vector();
		    	list.add(rsc.getResAction());

		    	securityInfo.put(rsc.getResName(), list);
		    } // end of else
		} // end of while
    	} // end of while

        // getting role information and security info about exclude
    	Hashtable excludeTable = new Hashtable();
    	// Excluded methods use the same grouping: resource name to the Vector of its actions.
    	Vector excludeList = moduleD.getExcludeList();
    	Enumeration excludeEnum = excludeList.elements();

    	while (excludeEnum.hasMoreElements()) {
	    Resource rsc = (Resource) excludeEnum.nextElement();
	    Vector list = (Vector) excludeTable.get(rsc.getResName());

 	    if (list != null) {
		list.add(rsc.getResAction());
	    } else {
		list = new Vector();
	    	list.add(rsc.getResAction());

	    	excludeTable.put(rsc.getResName(), list);
	    } // end of else
	} // end of while

    	// getting role information and security info about uncheck
    	Hashtable uncheckTable = new Hashtable();
    	// Unchecked methods use the same grouping, so compileBean receives three parallel lists
    	// for one bean.
    	Vector uncheckList = moduleD.getUncheckList();

	Enumeration uncheckEnum = uncheckList.elements();

	while (uncheckEnum.hasMoreElements()) {
	    Resource rsc = (Resource) uncheckEnum.nextElement();
	    Vector list = (Vector) uncheckTable.get(rsc.getResName());
                    
	    if (list != null) {
    	    	list.add(rsc.getResAction());
	    } else {
		list = new Vector();
	    	list.add(rsc.getResAction());

	    	uncheckTable.put(rsc.getResName(), list);
	    } // end of  else
	} // end of while

	// getting transaction info of the module
        Hashtable transactionInfo = new Hashtable();
        // Transaction attributes map bean name to (method name to Integer type); when two entries
        // name the same bean and method, the later one replaces the earlier.
        Vector txTable = moduleD.getTxTable();
        Enumeration txEnum = txTable.elements();

        while (txEnum.hasMoreElements()) {
            TransactionInfo rinfo = (TransactionInfo) txEnum.nextElement();
            EJBMethodInfo mInfo = rinfo.getInfo();
            Hashtable list = (Hashtable) transactionInfo.get(mInfo.beanName);

            if (list != null) {
                list.put(mInfo.methodName, new Integer(rinfo.getType()));
            } else {
                list = new Hashtable();
                list.put(mInfo.methodName, new Integer(rinfo.getType()));

                transactionInfo.put(mInfo.beanName, list);
            } // end of else
        } // end of while

        EJBCompiler compiler = new EJBCompiler();

        String appClassRoot;
        // appClassRoot is where generated classes land: the per-module temp directory in jar-based
        // mode, the EJB home otherwise. compile and addToApplicationJar read the same path later.
        if (JeusRootClassLoader.isJarBased) {
            appClassRoot = tmpServerJarDir + fs + moduleName;
        } else {
            appClassRoot = JeusProperties.JEUS_EJB_HOME;
        }
       
        // In jar-based mode the module jar is appended to the compiler class path, e.g.
        // "<tmp>/ejbserver/bank" + pathSeparator + "<home>/bank.jar", so generated code can
        // resolve the bean classes.
        compiler.init( moduleName, 
                       moduleJarPath == null ? appClassRoot : appClassRoot + File.pathSeparator + moduleJarPath,
                       appClassRoot, 
                       (URLClassLoader) EJBServer.rootClassLoader);
        // The compiler is published on EJBServer.ejbCompiler while beans are generated, and the
        // finally block below clears it.
        EJBServer.ejbCompiler.set(compiler);

        // module schema generation
        ModuleSchema mSchema = new ModuleSchema(moduleD);
        // The module schema must exist before the bean loop, because CMP 2.0 entity beans take
        // their source generator from mSchema.entities.
        mSchema.generateModuleSchema(false);

        boolean compiled = false;

        try {
            // compiling beans of module
            for (int i = 0; i < beanlist.size(); ++i) {
                EJBDescriptor desc = (EJBDescriptor) beanlist.elementAt(i);
                desc.setApplicationName(moduleD.ApplicationName());
                String name = desc.getBeanName();

                // An empty beanName selects every bean; otherwise only the bean with that exact
                // name. compiled is set before compileBean runs, so a bean that is found but fails
                // still counts as found.
                if (beanName.equals("") || beanName.equals(name)) {
                    try {
                        compiled = true;
                        compileBean(moduleDomain, desc, (Vector) securityInfo.get(moduleDomain + "/" + name), (Hashtable) transactionInfo.get(name), mSchema, (Vector) excludeTable.get(moduleDomain + "/" + name), (Vector) uncheckTable.get(moduleDomain + "/" + name));
                    } catch (Exception ex) {
                        // A failed bean is logged, written to the optional error file and added to
                        // errorList; the loop continues with the next bean.
                        EJBLogger.directLog(3489, new String[]{moduleName, name}, ex);
                        errorLog(name, moduleName);

                        errorList.add(moduleName + ":" + name);
                    }
                }
            }

            if (compiler != null) {
                // All sources generated in the loop are compiled in this single call.
                compiler.compile();
            }
        } catch (Throwable t) {
            removeTmpDir();
            throw new EJBServerException(3723, t);
        } finally {
            if (compiler != null) {
                EJBServer.ejbCompiler.set(null);
                compiler = null;
            }
        }

        // A named bean that does not occur in the module is an error even though nothing failed.
        if (!beanName.equals("") && !compiled) {
            throw new EJBServerException(3473, new String[]{beanName, moduleName});
        }

        // the stubs of the remote homes and objects join the interfaces in the client directory
        for (int i = 0; beanName.equals("") && i < beanlist.size(); ++i) {
            EJBDescriptor desc = (EJBDescriptor) beanlist.elementAt(i);
            String[] impls = {desc.getEJBHomeImplClassName(), desc.getEJBObjectImplClassName()};
            for (int j = 0; j < impls.length; j++) {
                String stub = impls[j] == null ? null : impls[j].replace('.', fsc) + "_Stub.class";
                if (stub != null && new File(appClassRoot + fs + stub).exists())
                    jeus.ejb.util.FileUtil.copyFile(appClassRoot + fs + stub, tmpClientJarDir + fs + stub);
            }
        }

        // Jar-based mode writes the generated classes back into the module jar before the client
        // jar is built.
        if (JeusRootClassLoader.isJarBased) {
            try {
                addToApplicationJar(moduleName);
            } catch (Throwable t) {
                removeTmpDir();
                throw new EJBServerException(3722, t);
            }
        }

        // The client jar is built only when the whole module was compiled.
        if (beanName.equals("")) {
            //copying client jar
            JarExtractor extractor = new JarExtractor();

            try {
                // A descriptor-named client jar, when found, is unpacked into the temp client
                // directory so its contents join the interfaces and stubs. If it is not found,
                // that is only logged at debug level, and the client jar is still built from what
                // the directory holds.
                if (!moduleD.getClientJarName().equals("")) {
                    String clientJarName = null;
                    if (JeusRootClassLoader.isJarBased) {
                        ArrayList ejbHomeList = EJBServer.rootClassLoader.getEJBHomeList();
                        int size = ejbHomeList.size();
                        int i = 0;
                        String fileName = "";
                        for (; i < size; i++) {
                            fileName = (String) ejbHomeList.get(i) + fs + moduleD.getClientJarName();
                            if (new File(fileName).exists()) {
                                break;
                            }
                        }
                        if (i < size) {
                            clientJarName = fileName;
                        }
                    } else {
                        // Directory layout: the client jar is expected at
                        // <jeus.ejbhome>/client_jar/<module>_<client jar name>.
                        clientJarName = System.getProperty("jeus.ejbhome") + File.separator + "client_jar" + File.separator + moduleD.getApplicationModuleName() + "_" + moduleD.getClientJarName();
                        if (!(new File(clientJarName).exists()))
                            clientJarName = null;
                    }

                    if (clientJarName == null) {
                        EJBLogger.log(3553, moduleName, EJBLogger.DEBUG);
                    } else {
                        extractor.unJar(clientJarName, tmpClientJarDir);
                    }
                }

                // The output directory is jeus.ejb.clientjardir, which main's -d option sets, or
                // <JEUS_HOME>/client; the jar is named after getModuleName().
                String clientJarOutputDir = System.getProperty("jeus.ejb.clientjardir");
                if (clientJarOutputDir == null) {
                    clientJarOutputDir = JeusProperties.JEUS_HOME + File.separator + "client";
                }

                extractor.makeJar2(tmpClientJarDir, clientJarOutputDir + File.separator + moduleD.getModuleName() + ".jar");
                // removeDir empties the temp client directory, then the two deletes remove it and
                // tmpDirRoot. File.delete does nothing on a non-empty directory, so tmpDirRoot is
                // removed only if the server directory is already gone.
                removeDir(tmpClientJarDir);

                new File(tmpClientJarDir).delete();
                new File(tmpDirRoot).delete();
            } catch (Throwable ex) {
                removeTmpDir();
                throw new EJBServerException(3552, moduleName, ex);
            }
        }
    }

    /**
     * Collects the non-empty remote, local, home and local-home interface names of one bean and
     * copies their class files, then those of every interface they extend. In jar-based mode the
     * files come from the module jar into the temp client directory. Otherwise they come from
     * jeus.ejbhome into both its client_jar subdirectory and the temp client directory. Class
     * files that cannot be found are skipped without error.
     */
    private static void copyInterfaces(EJBDescriptor deployD) throws Exception {
        ArrayList list = new ArrayList();
        String className = deployD.getEJBObjectClassName();

        if (!className.equals("")) {
            list.add(className);
        }

        className = deployD.getEJBLocalObjectClassName();

        if (!className.equals("")) {
            list.add(className);
        }

        className = deployD.getEJBHomeClassName();

        if (!className.equals("")) {
            list.add(className);
        }

        className = deployD.getEJBLocalHomeClassName();

        if (!className.equals("")) {
            list.add(className);
        }

        String[] intfs = (String[]) list.toArray(new String[0]);
        String appClassRoot = System.getProperty("jeus.ejbhome");

        for (int i = 0; i < intfs.length; i++) {
            String classFileName = intfs[i].replace('.', fsc) + ".class";

            // moduleJarPath is non-null only after the jar-based branch of getEJBModDescriptor, so
            // it decides which copy source applies.
            if (moduleJarPath != null) {
                copyFromModuleJar(classFileName);
            } else if (new File(appClassRoot + fs + classFileName).exists()) {
                // copy the class files to the client_jar directory and the temporary client directory
                copyFile(appClassRoot + fs + classFileName, appClassRoot + fs + "client_jar" + fs + classFileName);
                jeus.ejb.util.FileUtil.copyFile(appClassRoot + fs + classFileName, tmpClientJarDir + fs + classFileName);
            }
        }

        // For each interface the shared list is cleared and refilled with its transitive
        // super-interfaces. Library interfaces are collected too, but they are copied only when
        // their class file exists in the home or the module jar.
        for (int i = 0; i < intfs.length; i++) {
            list.clear();
            addInterface(intfs[i], list);

            String[] superIntfs = (String[]) list.toArray(new String[0]);

            for (int j = 0; j < superIntfs.length; j++) {
                String classFileName = superIntfs[j].replace('.', fsc) + ".class";

                if (moduleJarPath != null) {
                    copyFromModuleJar(classFileName);
                } else if (new File(appClassRoot + fs + classFileName).exists()) {
                    // copy the class files to the client_jar directory and the temporary client directory

                    copyFile(appClassRoot + fs + classFileName, appClassRoot + fs + "client_jar" + fs + classFileName);
                    jeus.ejb.util.FileUtil.copyFile(appClassRoot + fs + classFileName, tmpClientJarDir + fs + classFileName);
                }
            }
        }
    }

    /**
     * The jar-based layout: copies a class file of the module jar, if it holds one, to the
     * temporary client directory.
     */
    private static void copyFromModuleJar(String classFileName) throws Exception {
        // Opens the jar on each call and closes it in the outer finally. The entry name needs '/',
        // e.g. "a\b\C.class" on Windows becomes "a/b/C.class". A missing entry returns quietly.
        java.util.jar.JarFile jar = new java.util.jar.JarFile(moduleJarPath);
        try {
            ZipEntry entry = jar.getEntry(classFileName.replace(fsc, '/'));
            if (entry == null)
                return;
            File target = new File(tmpClientJarDir + fs + classFileName);
            // Parent directories of the target are created first, because FileOutputStream does
            // not create them.
            target.getParentFile().mkdirs();
            InputStream in = jar.getInputStream(entry);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[4096];
                    for (int len; (len = in.read(buffer)) > 0;)
                        out.write(buffer, 0, len);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            jar.close();
        }
    }

    /**
     * Appends every interface that intfName extends, depth first and recursively, so the list
     * holds the whole super-interface tree. An interface reached through two paths appears twice.
     * Loading uses the EJB root loader in jar-based mode and the JeusRootClassLoader loader
     * otherwise; a class it cannot load raises ClassNotFoundException to the caller.
     */
    private static void addInterface(String intfName, ArrayList list) throws Exception {
        // a module jar's classes load through the EJB root loader, as the source generator loads them
        ClassLoader loader = moduleJarPath != null ? EJBServer.rootClassLoader : JeusRootClassLoader.loader;
        Class childClass = loader.loadClass(intfName);

        Class[] intfs = childClass.getInterfaces();

        for (int i = 0; i < intfs.length; i++) {
            String superClassName = intfs[i].getName();

            list.add(superClassName);
            addInterface(superClassName, list);
        }
    }

    /**
     * Copies source to target byte for byte in 4 KB chunks, creating missing parent directories
     * and overwriting any existing target; both streams are closed in finally blocks.
     */
    private static void copyFile(String source, String target) throws Exception {
        //create output stream
        File file = new File(target);
        if(file.getParent() != null)
            (new File(file.getParent())).mkdirs();
        OutputStream outstr = new FileOutputStream(file);
        try {
            //create input stream
            InputStream instr = new FileInputStream(new File(source));
            try {
                //copy
                byte[] buffer = new byte[4096];

                int len;

                while ((len = instr.read(buffer)) > 0) {
                    outstr.write(buffer, 0, len);
                }
            } finally {
                instr.close();
            }
        } finally {
            outstr.close();
        }
    }

    /**
     * Best-effort cleanup on failure paths: each temp subtree is emptied and deleted if present,
     * and every error is swallowed so the original exception reaches the caller. tmpDirRoot is
     * deleted only in the client branch, and only once it is empty.
     */
    private static void removeTmpDir() {
        try {
            if (new File(tmpServerJarDir).exists()) {
                removeDir(tmpServerJarDir);

                new File(tmpServerJarDir).delete();
            }
        } catch (Throwable ex) {
        }

        try {
            if (new File(tmpClientJarDir).exists()) {
                removeDir(tmpClientJarDir);

                new File(tmpClientJarDir).delete();
                new File(tmpDirRoot).delete();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Writes the compiled classes into the module jar in two passes. First a temp jar is built
     * from the generated .class and .java files, followed by every original entry of the module
     * jar whose name was not just added. Then the temp jar is copied over the module jar. The
     * module jar is therefore never read and written at the same time. Streams are closed on
     * failure and the original exception is rethrown.
     */
    private static void addToApplicationJar(String moduleName) throws Throwable {
        JarInputStream jarIn = null;
        JarOutputStream jarOut = null;
        Manifest manifest = null;
        try {
            // get related module Manifest and related ejbjar.
            String appJarFileName = "";
            File appJarFile = null;
            ArrayList ejbHomeList = EJBServer.rootClassLoader.getEJBHomeList();
            int size = ejbHomeList.size();
            int i = 0;
            for (; i < size; i++) {
                // The jar name comes from FileUtil.getModuleFileName(moduleName), and the first
                // EJB home that contains it is used.
                appJarFileName = (String) ejbHomeList.get(i) + fs + jeus.ejb.util.FileUtil.getModuleFileName(moduleName) + ".jar";
                appJarFile = new File(appJarFileName);
                if (appJarFile.exists()) {
                    break;
                }
            }

            if (i == size) {
                throw new EJBServerException(3720, jeus.ejb.util.FileUtil.getModuleFileName(moduleName));
            }

            jarIn = new JarInputStream(new BufferedInputStream(new FileInputStream(appJarFile)));
            // The original manifest is kept so copyJarFile can write it at the head of the temp
            // jar.
            manifest = jarIn.getManifest();
            //open archive about temporary jar file

            File tmpJarFile = new File(tmpServerJarDir + fs + jeus.ejb.util.FileUtil.getModuleFileName(moduleName) + ".jar");
            if(tmpJarFile.getParent() != null) {
                (new File(tmpJarFile.getParent())).mkdirs();
            }

            jarOut = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(tmpJarFile)));

            //add class to temporary jar file.
            ArrayList addedEntry = new ArrayList();
            // Generated files go first and their names are recorded in addedEntry, so copyJarFile
            // skips original entries of the same name and the newly generated version wins.
            addDirToTmpJar(jarOut, tmpServerJarDir + fs + moduleName, addedEntry, moduleName);
            copyJarFile(addedEntry, jarIn, jarOut, manifest);

            jarIn.close();
            jarIn = null;

            jarOut.flush();
            jarOut.close();

            //get manifest of tmpJar
            jarIn = new JarInputStream(new BufferedInputStream(new FileInputStream(tmpJarFile)));
            // The second pass reads the manifest back from the temp jar so the module jar gets it
            // written first again.
            manifest = jarIn.getManifest();

            // copy tmpJar.jar to ejb module jar.
            jarOut = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(appJarFile)));
            // A fresh empty list means only the manifest entries written by copyJarFile itself are
            // skipped; everything else in the temp jar is copied.
            copyJarFile(new ArrayList(), jarIn, jarOut, manifest);

            jarIn.close();
            jarOut.flush();
            jarOut.close();

            // The temp server directory is emptied and deleted only after the module jar has been
            // rewritten successfully.
            removeDir(tmpServerJarDir);

            new File(tmpServerJarDir).delete();
        } catch (Throwable ex) {
            try {
                if (jarIn != null) {
                    jarIn.close();
                }
            } catch (Throwable t) {
            }

            try {
                if (jarOut != null) {
                    jarOut.close();
                }
            } catch (Throwable t) {
            }

            // Rethrows the first failure after closing both streams quietly.
            throw ex;
        }
    }

    /**
     * When a manifest is given it writes a "META-INF/" directory entry and META-INF/MANIFEST.MF
     * first, adding both names to destEntryList. It then streams every entry of jarIn whose name
     * is not in that list, so entries written earlier are never duplicated.
     */
    private static void copyJarFile(ArrayList destEntryList, JarInputStream jarIn, JarOutputStream jarOut, Manifest manifest) throws Throwable {
        byte[] buffer = new byte[4096];

        if (manifest != null) {
            ZipEntry entry = new ZipEntry("META-INF/");

            // The directory entry carries no data, so it is declared with size 0 and CRC 0.
            entry.setTime(System.currentTimeMillis());
            entry.setSize(0);
            entry.setCrc(0);

            //write jarOutputStream
            jarOut.putNextEntry(entry);
            destEntryList.add(entry.getName());

            entry = new ZipEntry("META-INF/MANIFEST.MF");
            entry.setTime(System.currentTimeMillis());

            jarOut.putNextEntry(entry);
            manifest.write(jarOut);
            jarOut.closeEntry();

            destEntryList.add(entry.getName());
        }

        JarEntry je;
        while ((je = jarIn.getNextJarEntry()) != null) {
            // indexOf is a linear search, so the skip check grows with the number of entries
            // already written.
            if (destEntryList.indexOf(je.getName()) != -1) {
                continue;
            }

            jarOut.putNextEntry(je);

            int bytesRead;
            while ((bytesRead = jarIn.read(buffer)) != -1) {
                jarOut.write(buffer, 0, bytesRead);
            }

            jarOut.closeEntry();
        }
    }

    /**
     * Walks dir recursively and adds each .class or .java file to the jar. Entry names are
     * relative to tmpServerJarDir/moduleName: "<tmp>/ejbserver/bank/a/b/C.class" minus that prefix
     * and one separator gives "a/b/C.class". Other file types are not packed.
     */
    private static void addDirToTmpJar(JarOutputStream jarOut, String dir, ArrayList addedEntry, String moduleName) throws Throwable {
        File[] list = new File(dir).listFiles();

        if (list != null) {
            for (int i = 0; i < list.length; ++i) {
                if (!list[i].isFile()) {
                    addDirToTmpJar(jarOut, list[i].getPath(), addedEntry, moduleName);
                }

                String fileName = list[i].getPath();

                if (fileName.endsWith(".class") || fileName.endsWith(".java")) {
                    fileName = fileName.substring((tmpServerJarDir + fs + moduleName).length() + 1);
                    addToTmpJar(jarOut, fileName, addedEntry, tmpServerJarDir + fs + moduleName);
                }
            }
        }
    }

    /**
     * className is the relative path. Separators become '/' for the jar entry name, and that name
     * is recorded in addedEntry so the later copy of the original jar skips it.
     */
    private static void addToTmpJar(JarOutputStream jarOut, String className, ArrayList addedEntry, String dir) throws Throwable {
        String classFileName = dir + fs + className;
        BufferedInputStream fileIn = null;

        try {
            File file = new File(classFileName);
            fileIn = new BufferedInputStream(new FileInputStream(file));

            className = className.replace(File.separatorChar,'/');

            JarEntry je = new JarEntry(className);
            addedEntry.add(className);

            jarOut.putNextEntry(je);

            byte[] buf = new byte[4096];
            int bytesRead;
            while ((bytesRead = fileIn.read(buf)) != -1) {
                jarOut.write(buf, 0, bytesRead);
            }

            jarOut.closeEntry();
        } finally {
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Deletes the contents of dir depth first but leaves dir itself, which callers delete next.
     * File.delete reports failure only by its return value, which is ignored, so undeletable files
     * stay silently.
     */
    private static void removeDir(String dir) {
        File[] list = new File(dir).listFiles();

        if (list != null) {
            for (int i = 0; i < list.length; ++i) {
                if (!list[i].isFile()) {
                    removeDir(list[i].getPath());
                }

                new File(list[i].getPath()).delete();
            }
        }
    }

    /**
     * Generates source for one bean and logs its start and end. Message-driven beans produce no
     * code. A CMP 2.0 container-managed entity bean reuses the generator held by its BeanSchema in
     * mSchema.entities, so the module schema must already be generated. Any other bean gets a new
     * EJBSourceGenerator. Every failure is wrapped in an EJBServerException that carries the bean
     * name.
     */
    public static void compileBean(String moduleDomain, EJBDescriptor deployD, Vector securityInfo, Hashtable transactionInfo, ModuleSchema mSchema, Vector excludeTable, Vector uncheckTable) throws Exception {
        String beanName = deployD.getBeanName();

        try {
            EJBLogger.directLog(3474, beanName);

            // message-driven beans need no generated code
            if (!(deployD instanceof EJBMessageDrivenDescriptor)) {

                EJBSourceGenerator generator = null;

                if ((deployD instanceof EJBEntityDescriptor) && (((EJBEntityDescriptor) deployD).isConManaged()) && (((EJBEntityDescriptor) deployD).getCMPVersion() == 2)) {
                    //CMP 2.0: sourceGen in beanSchema

                    generator = ((BeanSchema) mSchema.entities.get(deployD.getBeanName())).sourceGen;
                } else {
                    generator = new EJBSourceGenerator(deployD);
                }
                generator.generateCode(moduleDomain, deployD, false, securityInfo, transactionInfo, excludeTable, uncheckTable);
            }

            EJBLogger.directLog(3475, beanName);
        } catch (Throwable ex) {
            throw new EJBServerException(3476, beanName, ex);
        }
    }

    /**
     * Drops the last two '_'-separated parts of name, e.g. "node1_ejb_engine1" gives "node1_ejb"
     * and then "node1". A name with fewer than two underscores makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private static String getGroup(String name) {
    	String temp = name.substring(0, name.lastIndexOf('_'));
    	
    	return temp.substring(0, temp.lastIndexOf('_'));
    }
    
    /**
     * Prints the usage text through localized message numbers.
     */
    private static void printHelp() {
        EJBLogger.directLog("=============================================================");
        EJBLogger.directLog(3477);
        EJBLogger.directLog(3478);
        EJBLogger.directLog(3479);
        EJBLogger.directLog(3480);
        EJBLogger.directLog("");
        EJBLogger.directLog(3481);
        EJBLogger.directLog(3482);
    }

    /**
     * Caches the Class of this compiler, used by main to find the loader that loaded it.
     */
    static Class moduleCompilerClass;
    /**
     * Command-line entry: args are the engine name, then "module" or a module with a bean, then
     * optionally -ser and -d <client jar dir>, 2 to 4 args in total. It calls System.exit(0) on
     * success and System.exit(1) when the module fails or any bean is listed in errorList. It
     * returns without exiting on setup or argument errors.
     */
    public static void main(String[] args) {

        boolean isXML = true;

        // The loader that loaded this class becomes the JeusRootClassLoader loader and the thread
        // context loader, so later class lookups in this run share it.
        JeusRootClassLoader.loader = (moduleCompilerClass == null ? (moduleCompilerClass = classForName("jeus.ejb.manager.EJBModuleCompiler")) : moduleCompilerClass).getClassLoader();
        JeusRootClassLoader.inServer = true;
        JeusRootClassLoader.inModuleCompiler = true;
        Thread.currentThread().setContextClassLoader(JeusRootClassLoader.loader);

        try {
            // The message manager is needed for every localized log line, so its failure is
            // reported on plain System.out.
            ErrorMsgManager.init();
        } catch (Throwable t) {
            System.out.println("fail to initailized Error Message Manager");
            t.printStackTrace();
            return;
        }

        try {
            EJBLogger.createLogger("", 0);
            EJBLogger.setLogLevel(3);
        } catch (Throwable ex) {
            System.out.println(ErrorMsgManager.getLocalizedString(3483));

            ex.printStackTrace();
            return;
        }

        long currentTime = 0;

        try {
            // One millisecond timestamp names both the EJB root loader and the temp directory,
            // e.g. "EJBModuleCompiler" + currentTime.
            currentTime = System.currentTimeMillis();
            // The EJB root loader is created under a RootClassLoader, made here as the server
            // makes its own. Its name carries the start time, as do the temp directories below.
            if (!(JeusRootClassLoader.loader instanceof RootClassLoader))
                JeusRootClassLoader.loader = new RootClassLoader(new URL[0], JeusRootClassLoader.loader);
            // The branch above guarantees a RootClassLoader here, so an EJBRootClassLoader is
            // always created, registered with it and published as EJBServer.rootClassLoader.
            if (JeusRootClassLoader.loader instanceof RootClassLoader) {
                EJBRootClassLoader loader = new EJBRootClassLoader(new URL[0], JeusRootClassLoader.loader, "EJBModuleCompiler" + currentTime, true);

                ((RootClassLoader) JeusRootClassLoader.loader).registerEJBRootClassLoader(loader);

                EJBServer.rootClassLoader = loader;
            }

            // The layout is <JEUS_HOME>/workspace/EJBModuleCompiler<millis> with ejbserver and
            // ejbclient subdirectories, copied into EJBServer's fields so shared code sees the
            // same paths.
            tmpDirRoot = JeusProperties.JEUS_HOME + fs + "workspace" + fs + "EJBModuleCompiler" + currentTime;
            tmpServerJarDir = tmpDirRoot + fs + "ejbserver";
            tmpClientJarDir = tmpDirRoot + fs + "ejbclient";

            EJBServer.tmpDirRoot = tmpDirRoot;
            EJBServer.tmpServerJarDir = tmpServerJarDir;
            EJBServer.tmpClientJarDir = tmpClientJarDir;
        } catch (Throwable t) {
            EJBLogger.directLog(3719, t);
            return;
        }

        // Argument count is checked only after setup, so a bad call still creates the class
        // loaders.
        if (args.length < 2 || args.length > 4) {
            printHelp();
            return;
        }

        engineName = args[0];
        // For engine "node1_ejb_engine1", getGroup gives "node1" and configRoot becomes <config
        // home>/node1/node1_ejb_engine1.
        configRoot = JeusProperties.JEUS_CONFIG_HOME + File.separator + getGroup(engineName) + File.separator + engineName;

        // The bean name starts two characters after the first colon, so "bank::Account" yields
        // module "bank" and bean "Account". A colon in the last position makes substring throw,
        // and that exception is logged before returning.
        int idx = args[1].indexOf(':');
        String moduleName = null;
        String beanName = null;
        if (idx == -1) {  //module compile
            moduleName = args[1];
            beanName = "";
        } else if (idx == 0) {
            EJBLogger.directLog(3484);
            return;
        } else {           //component compile
            moduleName = args[1].substring(0, idx);
            try {
                beanName = args[1].substring(idx + 2);
            } catch (Throwable ex) {
                EJBLogger.directLog(3485, ex);
                return;
            }
        }

        // -ser switches to the .ser descriptor. -d consumes the next argument as the client jar
        // directory through jeus.ejb.clientjardir. -d as the last argument, or any other option,
        // logs the option and returns.
        for(int i = 2; i<args.length; i++){
        	if(args[i].equals("-ser")) 
        		isXML = false;
        	else if(args[i].equals("-d") && i < args.length - 1) {
        		i++;
        		System.setProperty("jeus.ejb.clientjardir", args[i]);
        	} else {
        		EJBLogger.directLog(3486, args[i]);
        		return;
        	}
        }

        EJBLogger.directLog("--------------------------");
        EJBLogger.directLog(3487, moduleName);

        boolean isFail = false;
        // A module-level exception calls System.exit(1) inside the catch, so the finally block
        // below never runs on that path.
        try {
            if (isXML) {
                compileModuleFromXML(moduleName, beanName);
            } else {
                compileModuleFromSer(moduleName, beanName);
            }

            EJBLogger.directLog(3488, moduleName);
        } catch (Throwable ex) {
            EJBLogger.directLog(3489, moduleName, ex);
            EJBLogger.directLog("--------------------------");
            EJBLogger.close();
            errorLogClose();
            System.exit(1);
        } finally {
            EJBLogger.directLog("--------------------------");

            // Per-bean failures make the run exit with 1 even though the module message reported
            // success. With jeus.ejb.compiler.failcheckmode set to "exception", a RuntimeException
            // leaves main instead, before the logs are closed or exit is called.
            if (errorList.size() > 0) {
                EJBLogger.directLog("------- EJB Compile Error List -------");

                Enumeration errEnum = errorList.elements();

                while (errEnum.hasMoreElements()) {
                    EJBLogger.directLog((String) errEnum.nextElement());
                }

                isFail = true;
                EJBLogger.directLog("--------------------------------------");

                String failCheckMode = System.getProperty("jeus.ejb.compiler.failcheckmode");

                if (failCheckMode != null && failCheckMode.equalsIgnoreCase("exception")) {
                    throw new RuntimeException("fail to compile ejb-module");
                }
            }

            EJBLogger.close();
            errorLogClose();

            if (isFail) {
                // exit value: 0 success, 1 failure
                System.exit(1);
            } else {
                System.exit(0);
            }
        }
    }

    /**
     * Runs the module compiler in a child JVM and returns everything it printed to standard
     * output. The child is this JVM's java with its --add-* options, class path, selected jeus
     * properties, the engine name from EJBServer and the module name. Standard error is drained on
     * a daemon thread. Any failure becomes an EJBServerException whose message names the module.
     */
    public static String remoteCompile(String moduleName) throws EJBServerException {
        try {
            StringBuffer strBuffer = new StringBuffer();
            byte[] buffer = new byte[51200];
            String jrePath = System.getProperty("java.home");

            // java of this JVM, with its module options and class path, as the engine containers
            // are started.
            String command = jrePath + File.separator + "bin" + File.separator + "java";
            // Only JVM options starting with "--add-", such as module open or export flags, are
            // forwarded to the child.
            for (Object arg : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments())
                if (((String) arg).startsWith("--add-"))
                    command += " " + arg;
            command += " -classpath ";
            // Where the separator is not '/', each path-valued argument is wrapped in double
            // quotes for the Windows command line.
            if (fs.equals("/"))
                command += System.getProperty("java.class.path");
            else
                command += "\"" + System.getProperty("java.class.path") + "\"";

            String path = System.getProperty("jeus.server.classpath");

            if (path != null) {
                if (fs.equals("/"))
                    command += " -Djeus.server.classpath=" + path;
                else
                    command += " \"-Djeus.server.classpath=" + path + "\"";
            }

            String ejbPath = System.getProperty("jeus.ejb.sourcegenerator.classpath");
            if (ejbPath != null) {
                if (fs.equals("/"))
                    command += " -Djeus.ejb.sourcegenerator.classpath=" + ejbPath;
                else
                    command += " \"-Djeus.ejb.sourcegenerator.classpath=" + ejbPath + "\"";
            }

            if (fs.equals("/"))
                command += " -Djeus.home=" + JeusProperties.JEUS_HOME;
            else
                command += " \"-Djeus.home=" + JeusProperties.JEUS_HOME + "\"";

            if (fs.equals("/"))
                command += " -Djeus.ejbhome=" + JeusProperties.JEUS_EJB_HOME;
            else
                command += " \"-Djeus.ejbhome=" + JeusProperties.JEUS_EJB_HOME + "\"";

            // The class loading mode is forwarded only when it is "JAR", ignoring case, and always
            // written in upper case.
            String classLoadingMode = System.getProperty("jeus.ejb.classloadingmode");
            if (classLoadingMode != null && classLoadingMode.equalsIgnoreCase("JAR")) {
                command += " -Djeus.ejb.classloadingmode=JAR";
            }

            // The child runs EJBCompilerBootstrapper with the engine name and the plain module
            // name, so no bean is selected.
            command += " jeus.ejb.manager.EJBCompilerBootstrapper " + EJBServer.engineName + " " + moduleName;

            Runtime runtime = Runtime.getRuntime();

            Process p = runtime.exec(command);

            // The error output is read and discarded on its own thread so the child never blocks on it.
            final InputStream error = p.getErrorStream();
            Thread errorReader = new Thread() {
                public void run() {
                    try {
                        byte[] skip = new byte[4096];
                        while (error.read(skip) != -1) {
                        }
                    } catch (Throwable t) {
                    }
                }
            };
            errorReader.setDaemon(true);
            errorReader.start();

            try {
                InputStream input = new BufferedInputStream(p.getInputStream(), 51200);
                int len;

                // Standard output is read to end of stream before waitFor; each chunk is decoded
                // with the platform charset.
                while ((len = input.read(buffer)) != -1) {
                    strBuffer.append(new String(buffer, 0, len));
                }

                p.waitFor();
                errorReader.join();

                return strBuffer.toString();
            } finally {
                // The streams are closed and the process destroyed even when reading fails;
                // destroy runs in an inner finally so a failed close still reaches it.
                try {
                    p.getOutputStream().close();
                    p.getInputStream().close();
                    error.close();
                } finally {
                    p.destroy();
                }
            }
        } catch (Throwable e) {
            throw new EJBServerException("fail to generate and compile ejb-module " + moduleName);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so main's one-line loader
     * lookup needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

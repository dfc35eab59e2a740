/*
 * Runs an application client packaged as a jar, started by the runclient tool. main parses the
 * command line, opens the client jar, and reads its J2EE and JEUS runtime deployment descriptors
 * into an AppClientPair. It then builds a URLClassLoader from the JEUS client stub jar, the
 * enclosing EAR's APP-INF content, the client jar, its manifest Class-Path chain and the sibling
 * module directories. Next it calls preInvoke, invokeClientApplication and postInvoke in that
 * order. These steps share static state: the opened archive, the descriptor pair, the application
 * arguments, the scheduler and JeusRootClassLoader.loader, which each step reads after an earlier
 * step has set it.
 */
package jeus.server.clientcontainer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.server.RMISocketFactory;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;

import jeus.client.container.ClientContextImpl;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.descriptor.tool.ModuleInfo;
import jeus.ejb.util.EJBRMISocketFactory;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.LoginUtil;
import jeus.server.JeusEnvironment;
import jeus.server.service.SchedulerService;
import jeus.util.ExecutionContextStack;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusRootClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.SecurityUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessage_Client;
import jeus.util.properties.JeusClientProperties;
import jeus.webservices.deploy.client.AppClientWSStubGenerator;
import jeus.webservices.deploy.client.ServiceRefDeployer;
import jeus.xml.binding.appclientHelper.AppClientPair;
import jeus.xml.binding.appclientHelper.EnvEntry;
import jeus.xml.binding.j2ee.Application;
import jeus.xml.binding.j2ee.ApplicationClient;
import jeus.xml.binding.j2ee.ModuleType;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.jeusDD.JeusClientDd;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

/**
 * Application Client Container (runclient tool)
 * 
 * This is invoked by the runclient tool with the application client jar and the application's arguments on the command line.
 * 
 */

public class ClientContainer {

    /**
     * for client jar file option in command line
     */
    
    private static final String CLIENT = "-client";

    private static final String STUB = "-stub";

    /**
     * for O/S' file separator
     */
    private static final String fs = System.getProperty("file.separator");

    /**
     * scheduler service
     */
    private static SchedulerService scheduler = null;

    /**
     * contains the command line argument for application's client jar file
     */
    private static String clientJarPath = null;

    /**
     * ejb jar or ear paths whose classes are added to the application client's classpath
     */
    private static String ejbJarPath = null;

    /**
     * Deployment Descriptors of the application client and its JEUS runtime descriptor
     */
    private static AppClientPair appClientPair = null;

    /**
     * command line argument's '-client' value which contains Application client jar file
     */
    private static String clientJarArg = null;

    /**
     * command line argument to be passed to Application Client's main method
     */
    private static Vector appArgs = new Vector();

    /**
     * Standard Archivist object for application client archive
     */
    private static AbstractArchive appClientArchive = null;

    /**
     * canonical paths of manifest Class-Path jars whose own Class-Path has been followed
     */
    private static final HashSet visitedClasspathJars = new HashSet();

    /**
     * Shared "jeus" logger for the whole container. Each message is guarded by isLoggable on its
     * JeusMessage_Client level, so log calls for disabled levels are skipped. postInvoke flushes
     * and closes this logger.
     */
    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");

    /**
     * Every argument other than "-client <jar>" is kept in appArgs in its original order, so the
     * client option may appear anywhere. For example, "x -client c.jar -y" gives clientJarArg
     * "c.jar" and appArgs ["x", "-y"]. A second -client replaces the first.
     */
    public static void main(String args[]) {
        String arg = null;
        
        int i = 0;

        // usage() calls System.exit(1), so with no arguments, or with a trailing "-client" that
        // has no value, nothing below runs.
        if( args.length < 1) {
            usage();
        } else {        
            while( i < args.length ) {
                arg = args[i++];
                
                if ( arg.equals(CLIENT) ) {
                    if( i < args.length ) {
                        clientJarArg = args[i++];
                    } else {
                        usage();
                    }
                } else {
                    appArgs.add(arg);
                }
            }
        }
        
        // usage() exits here as well, so later code never sees a null clientJarArg.
        if( clientJarArg == null ) {
            usage();
        } 

        // the pair stores information from Jeus runtime Deployment Descriptor and J2EE Deployment Descriptor
        JeusEnvironment.init(new ClientContextImpl(), JeusEnvironment.ContextType.ClientContext);

        // The path is made absolute so the lastIndexOf(File.separator) calls below always find a
        // separator. readDeploymentDescriptors reads from appClientArchive, so the archive must be
        // opened first. Any failure prints the stack trace and returns without running the client.
        try {
            clientJarPath = new File(clientJarArg).getAbsolutePath();
            appClientArchive = FileArchiveFactory.openArchiveStatic(clientJarPath);
            appClientPair = readDeploymentDescriptors();
        } catch( Throwable t ) {
            t.printStackTrace();
            return;
        }
        
        // making up classpath for Application Client
        try {
            File appClientJar = new File(clientJarPath);
           
            // URL of the client jar itself. It is added to urlList only after the stub jar and the
            // APP-INF entries.
            URL url = appClientJar.toURL();
            ArrayList urlList = new ArrayList();
            
            // When JEUS_HOME is known, lib/system/clientStub.jar becomes the first URL.
            // URLClassLoader searches its URLs in list order after asking its parent, so the stub
            // jar is searched before every other URL.
            if( JeusBootstrapProperties.JEUS_HOME != null ) {
                File clientStubFile = new File( JeusBootstrapProperties.JEUS_HOME
                                                + File.separator + "lib" + File.separator + "system" 
                                                + File.separator + "clientStub.jar" );
                if( logger.isLoggable(JeusMessage_Client._1_LEVEL) )
                    logger.log(JeusMessage_Client._1_LEVEL, JeusMessage_Client._1,clientStubFile.getAbsolutePath());

                urlList.add(clientStubFile.toURL());
            }
            
            
            // Goes two directory levels up from the client jar path. For example,
            // "/d/app/client/c.jar" gives "/d/app/client" and then "/d/app". The client jar path
            // is absolute, so it always contains a separator.
            String clientEARPath = clientJarPath.substring(0, clientJarPath.lastIndexOf(File.separator));
            // Checks for a second separator before trimming again. If none is left, the jar's own
            // directory is used as the EAR directory.
            int clientEARPathIndex = clientEARPath.lastIndexOf(File.separator);
            
            if( clientEARPathIndex >= 0 ) {
                clientEARPath = clientEARPath.substring(0, clientEARPathIndex);
            }
                
            FileArchive clientEarArchive;

            if( logger.isLoggable(JeusMessage_Client._2_LEVEL) )
                logger.log(JeusMessage_Client._2_LEVEL, JeusMessage_Client._2, clientEARPath);
                
                                        
            // The EAR directory is opened as a directory archive so that APP-INF and its
            // subdirectories can be read as embedded archives. The cast expects the factory to
            // return a FileArchive for a directory path.
            clientEarArchive = (FileArchive)FileArchiveFactory.openArchiveStatic(clientEARPath);
          
            try {  
                // If the EAR directory contains APP-INF, APP-INF/classes and each packed jar under
                // APP-INF/lib go into the class path ahead of the client jar.
                if( clientEarArchive.contains("APP-INF") ) {
                    if( logger.isLoggable(JeusMessage_Client._3_LEVEL) )
                        logger.log(JeusMessage_Client._3_LEVEL, JeusMessage_Client._3, clientEARPath);

                    FileArchive appInfArchive = (FileArchive) clientEarArchive.getEmbeddedArchive("APP-INF");
                    FileArchive classesArchive = (FileArchive) appInfArchive.getEmbeddedArchive("classes");
                    try{
                        // The classes directory archive is opened only to take its URL. The
                        // finally block closes it even if logging throws.
                        urlList.add(classesArchive.getArchiveUrl());                        
                        
                        if( logger.isLoggable(JeusMessage_Client._4_LEVEL) )
                            logger.log(JeusMessage_Client._4_LEVEL, JeusMessage_Client._4, classesArchive.getArchiveUrl());
                        
                    }finally{
                        classesArchive.close();
                    }                    
                    
                    FileArchive libArchive = (FileArchive)appInfArchive.getEmbeddedArchive("lib");
                    try {                    
                        Enumeration e = libArchive.entries();
                        while( e.hasMoreElements() ) {
                            String s = (String) e.nextElement();
                            // Skips entries that FileUtils reports as exploded, and any name not
                            // ending in ".jar". For example, "util.jar" is added while
                            // "readme.txt" is not.
                            if( !FileUtils.isExploded(libArchive.getArchiveUri(), s) && s.endsWith(".jar")) {                                
                                if( logger.isLoggable(JeusMessage_Client._5_LEVEL) )
                                    logger.log(JeusMessage_Client._5_LEVEL, JeusMessage_Client._5, s);
    
                                // Each jar archive is opened only to obtain its URI, which is
                                // turned into a file URL. It is closed again in the finally block.
                                InputJarArchive archive = libArchive.getEmbeddedJarArchive(s);
                                try{
                                    URL libUrl = new File(archive.getArchiveUri()).toURL();
                                    urlList.add(libUrl);    
                                    if( logger.isLoggable(JeusMessage_Client._6_LEVEL) )
                                        logger.log(JeusMessage_Client._6_LEVEL, JeusMessage_Client._6, libUrl);
                                }finally{
                                    if ( archive != null) {
                                        archive.close();
                                        archive=null;
                                    }
                                }                               
                            }
                        }
                    }finally{
                        libArchive.close();
                    }
                } else {
                    if( logger.isLoggable(JeusMessage_Client._7_LEVEL) )
                        logger.log(JeusMessage_Client._7_LEVEL, JeusMessage_Client._7);
                }
            }finally {
                // The EAR directory archive is closed whether or not APP-INF was present or an
                // error occurred.
                clientEarArchive.close();
            }

            if( logger.isLoggable(JeusMessage_Client._8_LEVEL) )
                logger.log(JeusMessage_Client._8_LEVEL, JeusMessage_Client._8,url);
            
            // Application Client jar file is included in classpath
            urlList.add(url);
           
                        
            String archiveURI = appClientArchive.getArchiveUri();
            if( logger.isLoggable(JeusMessage_Client._9_LEVEL) )
                logger.log(JeusMessage_Client._9_LEVEL, JeusMessage_Client._9, archiveURI);
                
            // A second archive on the same URI serves as outerArchive. Relative Class-Path entries
            // in the client manifest are resolved against its directory. The finally block closes
            // it after the recursive walk.
            AbstractArchive outerArchive = FileArchiveFactory.openArchiveStatic(archiveURI);
            try {
                addClasspathURLs(appClientArchive, outerArchive, urlList);
            } finally {
                outerArchive.close();
            }
            // Recomputes the same two-levels-up directory as clientEARPath, using fs, which holds
            // the same file.separator value as File.separator.
            String moduleDirecory = clientJarPath.substring(0, clientJarPath.lastIndexOf(fs));
            
            int moduleDirecoryIndex = moduleDirecory.lastIndexOf(fs);            
            if( moduleDirecoryIndex >= 0 ) {
                moduleDirecory = moduleDirecory.substring(0, moduleDirecoryIndex);
            }
            
            // For show all module into top-level
            File clientmoduelDir = new File(moduleDirecory);
            
            // Every subdirectory of the EAR directory except APP-INF and META-INF is added as a
            // class directory. For example, "/d/app/ejb1" is added, while a plain file such as
            // "/d/app/lib.jar" is skipped by the isDirectory test.
            String earModules[] = clientmoduelDir.list();
            
            for(int j = 0 ; j < earModules.length;j++) {                
                String module = earModules[j];
                
                if( logger.isLoggable(JeusMessage_Client._10_LEVEL) )
                    logger.log(JeusMessage_Client._10_LEVEL, JeusMessage_Client._10,module);
                
                // APP-INF is already handled above, and META-INF holds descriptors rather than
                // classes, so both are left out.
                if( module.equals("APP-INF") || module.equals("META-INF") ){
                    continue;
                }
                
                String earModuleDirName = moduleDirecory + File.separator + module;
                
                File earModuelDir = new File(earModuleDirName);
                
                if( logger.isLoggable(JeusMessage_Client._11_LEVEL) )
                    logger.log(JeusMessage_Client._11_LEVEL, JeusMessage_Client._11,earModuleDirName);
                
                if( earModuelDir.isDirectory()) {                    
                    if( logger.isLoggable(JeusMessage_Client._12_LEVEL) )
                        logger.log(JeusMessage_Client._12_LEVEL, JeusMessage_Client._12,earModuelDir.toURL());
                    
                    // File.toURL adds a trailing "/" for an existing directory, which makes
                    // URLClassLoader treat the URL as a directory of classes rather than a jar.
                    urlList.add(earModuelDir.toURL());
                }                
            }           
            // ejbJarPath is split on the platform path separator (":" or ";"). Each existing entry
            // is either expanded as an EAR or added as is, and missing entries are only logged.
            if( ejbJarPath != null ) {
                // ejb stubs from the given paths are included into Application Client CLASSPATH
                
                StringTokenizer tokenizer = new StringTokenizer( ejbJarPath, File.pathSeparator );
                while( tokenizer.hasMoreTokens() ) {
                    // This local variable shadows the static field for the rest of the loop body,
                    // so each token is handled on its own.
                    String ejbJarPath = tokenizer.nextToken();

                    File pathFile = new File(ejbJarPath);
                    if( pathFile.exists() ) {
                        // for an ear file: its ejb modules are added
                        if( ejbJarPath.endsWith(".ear") ) {
                            if( logger.isLoggable(JeusMessage_Client._13_LEVEL) )
                                logger.log(JeusMessage_Client._13_LEVEL, JeusMessage_Client._13,ejbJarPath);
                            
                            // The EAR is opened as a jar only to read application.xml, then
                            // closed. The module list has already been read into memory before the
                            // close.
                            AbstractArchive earArchive = JarArchiveFactory.openArchiveStatic(ejbJarPath);
                            int index = ejbJarPath.lastIndexOf(".ear"); 
                            // Strips ".ear" to get the expanded directory next to the archive. For
                            // example, "/d/app.ear" gives "/d/app", and module "ejb1.jar" then
                            // maps to "/d/app/ejb1.jar".
                            String ejbPath = ejbJarPath.substring(0, index);
                            ApplicationDeploymentDescriptorFile descFile = new ApplicationDeploymentDescriptorFile();
                            Application app = (Application)descFile.getDeploymentDescriptor(earArchive);
                            List modules = app.getModule();                           
                            
                            earArchive.close();
                            
                            Iterator itr = modules.iterator();
                            String moduleName;
                            ModuleType moduleInfo;
                            PathType ejb;                            
                            
                            while(itr.hasNext()) {
                                moduleInfo = (ModuleType)itr.next();                                
                                ejb = moduleInfo.getEjb(); 
                                // Only modules declared as ejb contribute. Web, connector and java
                                // modules give a null getEjb() and are passed over.
                                if( ejb != null ) {
                                    moduleName = ejb.getValue();                           
                                    
                                    String moduleFile = ejbPath + File.separator + moduleName;
                                    File module = new File(moduleFile);
                                    if( logger.isLoggable(JeusMessage_Client._14_LEVEL) )
                                        logger.log(JeusMessage_Client._14_LEVEL, JeusMessage_Client._14,moduleFile);
                                        
                                    // The module path is added without checking whether the file
                                    // exists, unlike the "_client" variant below.
                                    urlList.add(module.toURL());
                                    
                                    // add flattened ejb jar file if exists
                                    // ejb31.jar->ejb31_client
                                    moduleFile = FileUtils.getPathWithoutExtension(moduleFile, ".jar")+
                                    				"_client";
                                    // For example, "/d/app/ejb31.jar" gives "/d/app/ejb31_client",
                                    // which is added only when it exists.
                                    module = new File(moduleFile);
                                    if(module.exists()){
                                    	if( logger.isLoggable(JeusMessage_Client._15_LEVEL) ){
	                                        logger.log(JeusMessage_Client._15_LEVEL, JeusMessage_Client._15, moduleFile);
                                    	}
                                    	urlList.add(module.toURL());
                                    }
                                }
                            }
                        } else {
                            // for any other existing path: added as is
                            urlList.add((new File(ejbJarPath)).toURL());
                        }
                    } else {
                        // for a path that does not exist
                        if( logger.isLoggable(JeusMessage_Client._16_LEVEL) )
                            logger.log(JeusMessage_Client._16_LEVEL, JeusMessage_Client._16,ejbJarPath);
                    }
                }
            }

            // The collected URLs, in the order they were added, are the client's class path.
            URL[] urls = (URL[])urlList.toArray(new URL[0]);
            if( logger.isLoggable(JeusMessage_Client._17_LEVEL) )
                logger.log(JeusMessage_Client._17_LEVEL, JeusMessage_Client._17,Integer.toString(urls.length));
            
            for( int j = 0; j < urls.length; j++ ) {
                url = urls[j];
                
                if( logger.isLoggable(JeusMessage_Client._18_LEVEL) )
                    logger.log(JeusMessage_Client._18_LEVEL, JeusMessage_Client._18,url);
            }
            // The new loader's parent is the previous root loader, so classes the parent can load
            // are taken from it first. Storing it in the static field is what lets
            // invokeClientApplication and ServiceRefDeployer.bindServiceRef load client classes.
            JeusRootClassLoader.loader = new URLClassLoader(urls, JeusRootClassLoader.loader);

        } catch( Throwable e ) {
            // A failure while building the class path is only printed. Execution continues into
            // preInvoke, with JeusRootClassLoader.loader left unchanged if the failure came before
            // the assignment.
            e.printStackTrace();
        }
        
        // If initialization fails, the client's main is never called. The error is logged, and
        // neither invokeClientApplication nor postInvoke runs.
        try {
            preInvoke();
        } catch( Throwable t ) {
            if( logger.isLoggable(JeusMessage_Client._19_LEVEL) )
                logger.log(JeusMessage_Client._19_LEVEL, JeusMessage_Client._19,t);
            
            return;
        }
        
        try {
            // invokeClientApplication ends the JVM through System.exit, both after main returns
            // and after any failure.
            invokeClientApplication();
        } catch( Throwable t ) {
            if( logger.isLoggable(JeusMessage_Client._20_LEVEL) )
                logger.log(JeusMessage_Client._20_LEVEL, JeusMessage_Client._20,t);
        }
        try {
            postInvoke();
        } catch( Throwable t ) {
            if( logger.isLoggable(JeusMessage_Client._21_LEVEL) )
                logger.log(JeusMessage_Client._21_LEVEL, JeusMessage_Client._21,t);
        }
    }

    /**
     * Adds each jar named in the manifest Class-Path, then follows that jar's own Class-Path in
     * turn. A jar whose Class-Path was already followed is not followed again.
     */
    private static void addClasspathURLs(AbstractArchive appClientArchive, AbstractArchive outerArchive, ArrayList urlList) throws IOException {
        Manifest manifest = appClientArchive.getManifest();
        
        if( manifest != null ) {            
            // Only the main section's Class-Path attribute is used. A jar without a manifest or
            // without Class-Path adds nothing.
            Attributes attribs = manifest.getMainAttributes();            
            String classPath = attribs.getValue(Attributes.Name.CLASS_PATH);
            
            if( classPath != null ) {
                // The base directory comes from outerArchive, not appClientArchive. In the
                // recursive call both arguments are the same jar, so nested entries resolve
                // against that jar's own directory. For example, "/d/app/client/c.jar" with
                // "lib/a.jar" gives "/d/app/client/lib/a.jar".
                String archivePath = outerArchive.getArchiveUri();
                String clientJarDirectory = archivePath.substring(0, archivePath.lastIndexOf(File.separator));
                // Entries are split on spaces and on the platform path separator. Both the spaces
                // required by the manifest format and ":" or ";" separated lists are accepted.
                StringTokenizer st = new StringTokenizer(classPath,  " " + File.pathSeparatorChar);
                
                while ( st.hasMoreTokens() ) {
                    String path = st.nextToken();
                    if(path.trim().equals("")) {
                        continue;
                    }
                    
                    String pathName = clientJarDirectory + File.separator + path;
                    File classpath = new File(pathName);
                    if( logger.isLoggable(JeusMessage_Client._22_LEVEL) )
                        logger.log(JeusMessage_Client._22_LEVEL, JeusMessage_Client._22,classpath);
                        
                    // The URL is appended every time a jar is named, even if it was seen before.
                    // Only the recursion below is guarded, so urlList can hold repeats.
                    urlList.add(classpath.toURL());
                    // HashSet.add returns false for a canonical path already present. This stops
                    // cycles such as a.jar naming b.jar and b.jar naming a.jar. getCanonicalPath
                    // may throw an IOException, which propagates to the caller.
                    if( visitedClasspathJars.add(classpath.getCanonicalPath()) ) {
                        // Opened as a jar so its own manifest can be followed. The finally block
                        // closes it even if the recursive call throws.
                        AbstractArchive archive = JarArchiveFactory.openArchiveStatic(pathName);
                        try {
                            addClasspathURLs(archive, archive, urlList);
                        } finally {
                            archive.close();
                        }
                    }
                }
            }
        }
    }

    private static void preInvoke() throws Throwable {
        // Jeus logging setting
        try {
            // Sets the JVM-wide default initial context factory, so any later new InitialContext()
            // without an environment also gets the JNS factory.
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");

            String logRoot = JeusClientProperties.LOG_ROOT;
            
            if( logRoot == null )
                logRoot = System.getProperty("user.dir");

            // Console handler and logger settings come from the runtime descriptor only when it
            // has a system log section. Otherwise the logger keeps its existing setup.
            SystemLoggingType systemLog = appClientPair.getSystemLog();
            if (systemLog != null) {
                JeusLoggerConfiguration.setDefaultConsoleHandler(systemLog);
                JeusLoggerConfiguration.configLogger(logger, systemLog);
            }
        } catch( Throwable ex ) {
            // Failures in this first phase are wrapped with the "(1)" suffix, which identifies the
            // phase that failed.
            throw new JeusRuntimeException("a problem in client container initialization(1)", ex);
        }

        // Records how far initialization got, so the catch block below knows what to undo. It is 0
        // before security setup, 1 after it, and 2 once the scheduler has started.
        int processedStep = 0;
        String moduleName = appClientPair.getModuleInfoModuleName();
        // The JNDI root for this client's environment. For example, module name "myClient" gives
        // "_myClient", and the same prefix is bound below and pushed as JNDI_PREFIX.
        String envRoot = "_" +  moduleName;
        HashMap map = new HashMap();
        map.put("ApplicationName" , moduleName );
        map.put("JNDI_PREFIX",  envRoot);
        ExecutionContextStack.push(map);
        
        try {
            // RMISocketFactory.setSocketFactory may be set only once per JVM; a second call throws
            // a SocketException, which would land in the catch below.
            RMISocketFactory.setSocketFactory(new EJBRMISocketFactory());

            // Client security is installed only when the descriptor has security info. A login is
            // done only when both the user name and the password are configured.
            if( appClientPair.getSecurityInfo() != null ) {
                String hostname = appClientPair.getSecurityProviderNodeName();
                SecurityUtil.installClientSecurity(hostname);
                
                String username = appClientPair.getSecurityInfoUser();
                String passwd   = appClientPair.getSecurityInfoPasswd();
                if( username != null && passwd != null ) {                    
                    // log in locally with the configured credentials
                    Subject subject = Subject.makeSubject(username, EncryptionUtil.decryptPasswordForClientContainer(passwd));
                    LoginUtil.loginWithRuntimeException(subject);
                }   
            }

            processedStep = 1;

            // The scheduler starts only when the descriptor asks for it. A start failure is
            // rethrown with code 1351 and handled by the outer catch.
            if( appClientPair.isScheduler() ) {
                try {
                    scheduler = new SchedulerService();
                    scheduler.startService(appClientPair);
                    processedStep = 2;
                } catch( Throwable ex ) {
                    throw new JeusRuntimeException(1351, ex);	
                }
            }
        } catch( Throwable ex ) {
            // Only step 2 has something to undo here: the started scheduler is stopped. A failure
            // while stopping is logged, and the original error is still rethrown as "(2)".
            switch( processedStep ) {
            case 2:
                try {
                    if( scheduler != null ) {
                        scheduler.stopService();
                    }
                } catch( Throwable t ) {
                    if( logger.isLoggable(JeusMessage_Client._23_LEVEL) )
                        logger.log(JeusMessage_Client._23_LEVEL, JeusMessage_Client._23,t);
                }
            }

            throw new JeusRuntimeException("a problem in client container initialization(2)", ex);
        }

        if( logger.isLoggable(JeusMessage_Client._24_LEVEL) )
            logger.log(JeusMessage_Client._24_LEVEL, JeusMessage_Client._24);

        // Logs the principal now in effect together with the current thread, which shows whether
        // the login above took effect.
        Principal principal = LoginService.getCurrentPrincipal();
        if( logger.isLoggable(JeusMessage_Client._25_LEVEL) )
            logger.log(JeusMessage_Client._25_LEVEL, JeusMessage_Client._25,new Object[] { principal, Thread.currentThread() });

        try {          
            // A dedicated environment for the InitialContext used for binding. It sets the JNS
            // factory, the "jeus.jndi.jns.url" package prefix and the local and forced binding
            // flags.
            Hashtable envs = new Hashtable();
            envs.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");           

            envs.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
            
            envs.put("jeus.jndi.jns.localbindings", "true");
            envs.put("jeus.jndi.jns.forcedbindings", "true");

            InitialContext ctx = new InitialContext(envs);
            
            if( logger.isLoggable(JeusMessage_Client._26_LEVEL) )
                logger.log(JeusMessage_Client._26_LEVEL, JeusMessage_Client._26,envRoot);

            // env-entry
            bindEnvironment(ctx, envRoot, appClientPair.getEnv()); 
            
            // for EJB-REF
            bindJndiRef(ctx, envRoot, appClientPair.getEjbRef());
            // Resource references and resource environment references are bound the same way as
            // EJB references, through bindJndiRef.
            bindJndiRef(ctx, envRoot, appClientPair.getResRef());
            
            
            bindJndiRef(ctx, envRoot, appClientPair.getResEnvRef());

            // web service references
            List serviceRefPairs = appClientPair.getServiceRefPairs(); 

            // Web service stubs are generated for the client archive before each service ref is
            // bound. Binding uses the loader built in main, so main must have replaced
            // JeusRootClassLoader.loader first.
            if( serviceRefPairs != null ) {                
                AppClientWSStubGenerator wsStubGenerator = new AppClientWSStubGenerator(serviceRefPairs);
                wsStubGenerator.generate(appClientArchive.getArchiveUri(), true, false);

                for (Iterator e = serviceRefPairs.iterator(); e.hasNext(); ) {
                    ServiceRefPair pair = (ServiceRefPair)e.next();
                    ServiceRefDeployer.bindServiceRef(ctx, envRoot, pair, JeusRootClassLoader.loader);
                }
            }

            if( logger.isLoggable(JeusMessage_Client._27_LEVEL) )
                logger.log(JeusMessage_Client._27_LEVEL, JeusMessage_Client._27);
                
        } catch( Throwable t ) {
            // Any binding or stub-generation failure is wrapped with the "(3)" suffix.
            throw new JeusRuntimeException("a problem in client container initialization(3)", t);
        }

        if( logger.isLoggable(JeusMessage_Client._28_LEVEL) )
            logger.log(JeusMessage_Client._28_LEVEL, JeusMessage_Client._28);
    }

    /**
     * Converts each env-entry value to its declared wrapper type and rebinds it under envRoot. For
     * example, name "max", type "java.lang.Integer" and value "5" bind Integer 5 at
     * "_myClient/max". rebind replaces any earlier binding. A bad number throws
     * NumberFormatException, and any type not listed leaves target null, which is then bound.
     */
    private static void bindEnvironment(Context ctx, String envRoot, List envs) throws NamingException {
        // for env-entry
        for( int i = 0; i < envs.size(); i++ ) {            
            
            EnvEntry env = (EnvEntry)envs.get(i);
            String name  = env.getEntryName();
            String type  = env.getEntryType();
            String value = env.getEntryValue();

            Object target = null;
            // new Boolean(value) gives true only for "true" in any letter case. Every other value,
            // including null, gives false.
            if( type.equals("java.lang.Boolean")   ) target = new Boolean(value);
            else if( type.equals("java.lang.Byte")      ) target = new Byte(value);
            else if( type.equals("java.lang.Short")     )       target = new Short(value);
            else if( type.equals("java.lang.Integer")   )    target = new Integer(value);
            else if( type.equals("java.lang.Long")      ) target = new Long(value);
            else if( type.equals("java.lang.Float")     ) target = new Float(value);
            else if( type.equals("java.lang.Double")    ) target = new Double(value);
            else if( type.equals("java.lang.String")    ) target = value;
            
            ctx.rebind(envRoot + "/" + name, target);
            if( logger.isLoggable(JeusMessage_Client._29_LEVEL) )
                logger.log(JeusMessage_Client._29_LEVEL, JeusMessage_Client._29,new Object[] { envRoot, name, target });
        }
    }

    /**
     * A null reference section binds nothing. Otherwise each ref name under envRoot is bound to
     * the export name, so a lookup of the local name resolves to the exported object.
     */
    private static void bindJndiRef(Context ctx, String envRoot, JndiRefType jndiRef) throws NamingException {
        if( jndiRef == null ) {
            return;
        }

        List jndiInfos = jndiRef.getJndiInfo();

        for( int i = 0; i < jndiInfos.size(); i++ ) {
            JndiInfoType info = (JndiInfoType)jndiInfos.get(i);
            String target = info.getExportName();
            String refName = info.getRefName();

            if( refName.startsWith("url/") ) {
                try {                    
                    URL url = new URL(target);
                    ctx.rebind(envRoot + "/" + refName, url);
                } catch(MalformedURLException ex) {
                    ctx.rebind(envRoot + "/" + refName, new LinkRef(target));
                }
            }else {
               ctx.rebind(envRoot + "/" + refName, new LinkRef(target));
            }

            if( logger.isLoggable(JeusMessage_Client._30_LEVEL) )
                logger.log(JeusMessage_Client._30_LEVEL, JeusMessage_Client._30,new Object[] { envRoot, refName, target });
        }
    }

    /**
     * Builds the AppClientPair from the JEUS runtime descriptor and the J2EE application-client
     * descriptor. Command-line data is merged into the runtime descriptor's module info first.
     */
    private static AppClientPair readDeploymentDescriptors() throws Throwable {       
        JeusClientDd runtimeDD = null;
        runtimeDD = (JeusClientDd) new AppClientRuntimeDDFile().getDeploymentDescriptor(appClientArchive);

        // Main-Class attribute process of the client jar's Manifest file.
        java.util.jar.Manifest jarManifest = null;
        jarManifest = appClientArchive.getManifest();
        if (jarManifest != null) {
            if( logger.isLoggable(JeusMessage_Client._31_LEVEL) )
                logger.log(JeusMessage_Client._31_LEVEL, JeusMessage_Client._31);

            // A non-empty Main-Class in the jar manifest replaces whatever main class the runtime
            // descriptor declared.
            String mainClass = jarManifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
            if ((mainClass != null) && (!mainClass.equals(""))) {
                runtimeDD.getModuleInfo().setAppMainClass(mainClass);
            }
        }

        // Command line argument for Application process;
        if (appArgs.size() > 0) {
            // Arguments are joined with single spaces, so ["a", "b c"] becomes "a b c". A space
            // inside one argument can't be told apart from a separator in this string, so
            // invokeClientApplication hands appArgs themselves to the client's main.
            StringBuffer appArgStr = new StringBuffer();

            for (int i = 0; i < appArgs.size(); i++) {
                appArgStr.append((String)appArgs.get(i));

                if (i < appArgs.size() - 1){
                    appArgStr.append(" ");
                }
            }

            runtimeDD.getModuleInfo().setAppArgument(appArgStr.toString()); 
        } 
     
        ApplicationClient appClientDD = null;
        // Without an application-client descriptor the process exits with status 1, and no pair is
        // built.
        appClientDD = (ApplicationClient) new AppClientDeploymentDescriptorFile().getDeploymentDescriptor(appClientArchive);
        
        if( appClientDD == null ) {
            if( logger.isLoggable(JeusMessage_Client._33_LEVEL) )            
                logger.log(JeusMessage_Client._33_LEVEL, JeusMessage_Client._33);
            System.exit(1);
        }
        
        AppClientPair pair = new AppClientPair(appClientDD, runtimeDD);                
        
        // The JEUS web services client section is attached to the pair only when present.
        // preInvoke later reads it back through getServiceRefPairs.
        JeusWebservicesClientDdType jeusWsClientDD = runtimeDD.getServiceRef();
        
        if( jeusWsClientDD != null ) {
            if( logger.isLoggable(JeusMessage_Client._34_LEVEL) )
                logger.log(JeusMessage_Client._34_LEVEL, JeusMessage_Client._34,appClientArchive.getArchiveUri());
            
            if( logger.isLoggable(JeusMessage_Client._35_LEVEL) )
                logger.log(JeusMessage_Client._35_LEVEL, JeusMessage_Client._35,jeusWsClientDD);
            
            pair.setJeusWebservicesClientDD(jeusWsClientDD);
        }    
        
        return pair;
    }

    /**
     * Runs the client's static main(String[]) through the class loader built in main, then ends
     * the JVM.
     */
    public static void invokeClientApplication() throws Throwable {
        try {
            String mainClass = appClientPair.getModuleInfoAppMainClass();
            
            if( logger.isLoggable(JeusMessage_Client._36_LEVEL) )
                logger.log(JeusMessage_Client._36_LEVEL, JeusMessage_Client._36,mainClass);
            
            if( logger.isLoggable(JeusMessage_Client._37_LEVEL) )
                logger.log(JeusMessage_Client._37_LEVEL, JeusMessage_Client._37,JeusRootClassLoader.loader);
            
            // The main class is resolved through the combined loader, so it may come from the
            // client jar or any class path entry added in main.
            Class appClass = JeusRootClassLoader.loader.loadClass(mainClass);
            
            // getDeclaredMethod finds only a main(String[]) declared on this class itself. A main
            // inherited from a superclass is not found and ends in the catch below.
            Method m = appClass.getDeclaredMethod("main", new Class[] { (new String[0]).getClass() });
            // Command-line arguments win whenever any were given. The descriptor's stored
            // arguments are used only when appArgs is empty.
            String[] args = appArgs.size() > 0 ? (String[]) appArgs.toArray(new String[0]) : appClientPair.getMoudleInfoAppArgument();
            
            if( logger.isLoggable(JeusMessage_Client._38_LEVEL) ) {
                // Builds a one-line summary for the log. For example, class a.Main with args ["x",
                // "y"] gives "[a.Main:x,y]".
                String cmd = "[" + appClass.getName() + ":";
                
                for( int i = 0; i < args.length; i++ ) {
                    if( i != 0 ) {
                        cmd += ",";
                    }
                    
                    cmd += args[i];
                }
                
                cmd += "]";
                logger.log(JeusMessage_Client._38_LEVEL, JeusMessage_Client._38,cmd);
            }
            
            if( logger.isLoggable(JeusMessage_Client._39_LEVEL) )
                logger.log(JeusMessage_Client._39_LEVEL, JeusMessage_Client._39);

            if( logger.isLoggable(JeusMessage_Client._25_LEVEL) )
                logger.log(JeusMessage_Client._25_LEVEL, JeusMessage_Client._25,new Object[] { LoginService.getCurrentPrincipal(), Thread.currentThread().toString() });

            // Setting the context class loader lets code that looks up classes or resources
            // through the thread, such as JNDI factories, see the client class path.
            Thread.currentThread().setContextClassLoader(JeusRootClassLoader.loader);
            
            for( int i = 0; i < args.length; i++ ) {                
                 if( logger.isLoggable(JeusMessage_Client._40_LEVEL) )
                    logger.log(JeusMessage_Client._40_LEVEL, JeusMessage_Client._40,new Object[] { Integer.toString(i), args[i] });
            }

            // A null receiver suits the static main. Any exception main throws arrives wrapped in
            // InvocationTargetException, is logged as SEVERE, and exits with status 1.
            m.invoke(null, new Object[] { args });
        } catch( Throwable t ) {
            logger.log(Level.SEVERE , "Exception occurred : ", t);
            System.exit(1);
        }

        // Exiting with 0 after main returns also ends any non-daemon threads that the client
        // started.
        System.exit(0);
    }

    /**
     * Stops the scheduler if preInvoke started one, and clears the field so it is not stopped
     * twice. A stop failure is only logged. The logger is flushed and closed last because nothing
     * logs after it.
     */
    private static void postInvoke() throws Throwable {
        if( scheduler != null ) {
            try {
                scheduler.stopService();
                scheduler = null;
            } catch( Throwable ex ) {
                if( logger.isLoggable(JeusMessage_Client._41_LEVEL) )
                    logger.log(JeusMessage_Client._41_LEVEL, JeusMessage_Client._41,ex);
            }
        }       
        if( logger.isLoggable(JeusMessage_Client._42_LEVEL) )
            logger.log(JeusMessage_Client._42_LEVEL, JeusMessage_Client._42);
        logger.flush();
        logger.close();
    }

    /**
     * Prints the command syntax and exits with status 1. main relies on this exit to stop
     * processing bad arguments.
     */
    private static void usage() {
        System.out.println("Usage: runclient -client <appjar> [-name <name>] [app-args]");
        System.exit(1);
    }


    /**
     * Maps the module type code to a label: 1 gives "EJB", 2 "WEB" and 4 "CONNECTOR". Every other
     * code falls through to "JAVA".
     */
    public static String getModuleType(ModuleInfo moduleInfo) { 
        switch(moduleInfo.getType()){
            
        case 1:
            return "EJB";
            
        case 2:
            return "WEB";
            
        case 4:
            return "CONNECTOR";
            
        default:
            return "JAVA";
        }        
    }
}

/*
 * Builds and tracks the per-application ContextLoader instances and checks them for modified
 * classes so that their contexts can be reloaded. The constructor picks the parent for new
 * loaders. In standalone mode the parent is a URLClassLoader over JEUS_HOME's lib/application
 * directory and the archives in it; otherwise it is the given system loader. createContextLoader
 * adds each loader to a shared Vector, which checkReload scans, destroyContextLoader removes from
 * and destroy tears down. Helper methods list the .jar, .war and .zip archives in a directory and
 * can drop any archive that bundles the servlet API classes.
 */
package jeus.servlet.loader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jeus.servlet.common.Monitor;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.Context;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.servlet.util.URLResolver;
import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer1;
import jeus.util.message.JeusMessage_WebContainer2;

public class ClassLoadManager extends Monitor {
  //-----------constants
  private static final JeusLogger logger =
            (JeusLogger)JeusLogger.getLogger("jeus.servlet.loader");

  /**
   * Parent for loaders made by the two-argument createContextLoader, and the loader
   * validateJarFile asks for trigger classes.
   */
  private ClassLoader parent;
  private URL jeusHome;
  /**
   * Set true at the end of the constructor and false by destroy; checkReload returns at once while
   * it is false.
   */
  private boolean running = false;
  private ClassLoader systemLoader; //system class loader
  private URLClassLoader syslibLoader; //system library class loader
  /**
   * Every ContextLoader this manager created and has not yet removed, in creation order.
   */
  private Vector contextLoaders;

  // List of class names to trigger for validation of web application jar file
  public static final String[] triggers = {"javax.servlet.Servlet"};

  /**
   * In standalone mode initSyslibs must run before parent is assigned, because it is what sets
   * syslibLoader.
   */
  public ClassLoadManager(ClassLoader sysloader, URL jeusHome,
                          String engineName, boolean standalone) {
    super("ServletReloadMonitor");

    this.systemLoader = sysloader;
    this.contextLoaders = new Vector();
    this.jeusHome = jeusHome;

    if (standalone) {
        initSyslibs();
        this.parent = syslibLoader;
    } else {
        this.parent = systemLoader;
    }

    running = true;
  }

  /**
   * The first URL is the lib/application directory itself and the rest are the archives found
   * there, so two jars give an array of three URLs. Each URL keeps only the path of the resolved
   * location and takes the protocol, host and port from jeusHome. A MalformedURLException prints
   * its trace to System.out and the loop goes on with the next archive.
   */
  private void initSyslibs() {
        String protocol = jeusHome.getProtocol();
        int port = jeusHome.getPort();
        String host = jeusHome.getHost();
        //remove 'file:' prefix of JEUS_HOME. 'file:' will appended by the
        //following URL constructor.
        String home = jeusHome.getFile();

        // construct system library URLs
        String syslib = home + "/lib/application";
        File syslibdir = new File(syslib);
        Vector jars = new Vector();
        ClassLoadManager.getJarFiles(jars, syslibdir);
        int size = jars.size();
        // One extra slot, because index 0 holds the directory and the archives start at index 1.
        URL [] syslibs = new URL[size + 1];
        try {
            //base url should be a directory
            URL appdir = URLResolver.resolve(syslib);
            syslibs[0] = new URL(protocol, host, port, appdir.getFile());
        } catch (MalformedURLException mue) {
            mue.printStackTrace(System.out);
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                try {
                    String jarFile = (String)jars.elementAt(i);
                    URL jarFileUrl = URLResolver.resolve(jarFile);
                    syslibs[i + 1] = new URL(protocol, host, port, jarFileUrl.getFile());
                } catch (MalformedURLException mue) {
                    mue.printStackTrace(System.out);
                }
            }
        }

        // create class loader for system libraries
        syslibLoader = new URLClassLoader(syslibs, this.systemLoader);
  }

  public ContextLoader createContextLoader(URL base, Context context) {
        return createContextLoader(base, context, parent);
  }

  /**
   * The new loader's only search URL is base's WEB-INF/classes directory. Where File.separator is
   * "/", a base file of "app" becomes "/app/WEB-INF/classes/". The loader is registered before it
   * is returned, so checkReload and destroy can see it.
   */
  public ContextLoader createContextLoader(URL base, Context context, ClassLoader parent) {

    // construct list of context (application's private) libraries
    ArrayList urls = new ArrayList();
    String basePath = base.getFile();
    if (!basePath.startsWith(File.separator)) {
        basePath = new StringBuffer().append("/").append(basePath).toString();
    }

    try {
        URL classURL = JeusBootstrapPropertyValues.makeUrlFromPath(
                        new StringBuffer().append(basePath)
                        .append("/WEB-INF/classes/").toString());
        urls.add(classURL);
    }
    catch (MalformedURLException mue) {
        // The trace is printed and the loader is still created, but with an empty URL list.
        mue.printStackTrace();
    }

    ContextLoader loader =
        new ContextLoader(this, getURLs(urls), base, parent, context);
    contextLoaders.add(loader);
        // Logs the loader's identity hash in hex and the new number of registered loaders.
        if (logger.isLoggable(JeusMessage_WebContainer2._3621_LEVEL)) {
    logger.log(JeusMessage_WebContainer2._3621_LEVEL, JeusMessage_WebContainer2._3621, new Object[] {"0x"+Integer.toHexString(loader.hashCode()),
        new Integer(contextLoaders.size())});
        }
    return loader;
  }

  private URL[] getURLs(ArrayList urls) {
    URL[] arr = new URL[urls.size()];
    urls.toArray(arr);

    return arr;
  }

  /**
   * Synchronized, so only one scan runs at a time on this manager. Only loaders with auto reload
   * on and on-demand checking off are looked at. A loader that uses the modern class loader is
   * only tested with modified(3), and its context is queued if it is not already reloading. Any
   * other loader reloads itself through checkReload(3).
   */
  public synchronized void checkReload() {
        if (!running) {
                return;
        }

        // Contexts are gathered first and reloaded in the second loop, so doReload only runs after
        // the scan of contextLoaders has finished.
        Vector reloadContextLoader = new Vector();
        Enumeration en = contextLoaders.elements();
        while(en.hasMoreElements()) {
                ContextLoader loader = (ContextLoader)en.nextElement();
                if ( loader.isAutoReload() && !loader.isCheckOnDemand() ) {
                        if( loader.isUseModernClassLoader() ) {
                                Context context = loader.getContext();
                                if (!context.isReloading()) {
                                        if( loader.modified( 3 ) ) {
                                                reloadContextLoader.add(context);
                                        }
                                }
                        } else {
                                loader.checkReload( 3 );
                        }
                }

        }

        boolean result = true;
        Context context = null;
        String contextName = null;
        en = reloadContextLoader.elements();
        while(en.hasMoreElements()) {
                context = (Context)en.nextElement();
                contextName = context.getContextName();
                try {
                        // Reloads with the context's current age. A StartingException counts as a
                        // failure, and each outcome is logged with the context name.
                        result = context.doReload(context.getAge());
                } catch(StartingException e) {
                        result = false;
                }
                if(result) {
                     if (logger.isLoggable(JeusMessage_WebContainer2._3482_LEVEL))
                         logger.log(JeusMessage_WebContainer2._3482_LEVEL, JeusMessage_WebContainer2._3482, contextName);
                } else {
                        if (logger.isLoggable(JeusMessage_WebContainer2._3483_LEVEL))
                            logger.log(JeusMessage_WebContainer2._3483_LEVEL, JeusMessage_WebContainer2._3483, contextName);
                }
        }
  }

  /**
   * loader.destroy runs only when the loader was still registered, so calling this twice with the
   * same loader does nothing the second time.
   */
  public void destroyContextLoader(ContextLoader loader) {
    boolean rc = contextLoaders.remove(loader);
        if (rc && logger.isLoggable(JeusMessage_WebContainer2._3622_LEVEL)) {
    logger.log(JeusMessage_WebContainer2._3622_LEVEL, JeusMessage_WebContainer2._3622, new Object[] {"0x"+Integer.toHexString(loader.hashCode()),
         new Integer( contextLoaders.size() ) });
        }
    if( rc ) {
        loader.destroy();
    }
  }

  /**
   * Clears running first so that checkReload stops. The loaders are destroyed but stay in the
   * Vector.
   */
  public void destroy() {
    this.running = false;
    // destroy all context loaders
    Enumeration enum1 = contextLoaders.elements();
    while (enum1.hasMoreElements()) {
        ContextLoader loader = (ContextLoader)enum1.nextElement();
        loader.destroy();
    }
  }

  /**
   * Appends full paths for the .jar, .war and .zip entries directly in f, skipping any that
   * FileUtils.isExploded reports. It does nothing unless f exists, is a directory and is absolute,
   * and it does not descend into subdirectories. Where File.separator is "/", "/x/lib" with
   * "a.jar" gives "/x/lib/a.jar".
   */
  static void getJarFiles(Vector jars, File f) {
        if (f.exists() && f.isDirectory() && f.isAbsolute()) {
                String[] files = f.list();
                for (int i=0; i < files.length; i++) {
                        if (files[i].endsWith(".jar") ||
                                files[i].endsWith(".war") ||
                                files[i].endsWith(".zip")) {

                                    String path = f.getPath();
                                    // The separator is added only when it is missing, so "/x/lib/"
                                    // and "/x/lib" produce the same entry.
                                    if( !path.endsWith(File.separator) )
                                        path = new StringBuffer().append(path).append(File.separator).toString();
                                    // Added for exploded check
                                    if(!FileUtils.isExploded(new StringBuffer().append(path).append(files[i]).toString())){
                                        jars.addElement( new StringBuffer().append(path).append(files[i]).toString() );
                                    }
                        }
                }
        }
  }

  /**
        * This is similar to <code>getJarFiles()</code>, but it does
        * class load related validation to the jar files.
        * For now, only check for servlet API class
        */
  public void getJarFilesWithValidation(Vector jars, File f) {
        // Filters like getJarFiles, and also runs validateJarFile on each candidate. An archive
        // that throws IOException while being checked is logged and left out.
        if (f.exists() && f.isDirectory() && f.isAbsolute()) {
                String[] files = f.list();
                for (int i=0; i < files.length; i++) {
                        if (files[i].endsWith(".jar") ||
                                files[i].endsWith(".war") ||
                                files[i].endsWith(".zip")) {
                            String path = f.getPath();
                            if( !path.endsWith(File.separator) )
                                path = new StringBuffer().append(path).append(File.separator).toString();
                            String fullFilePath = new StringBuffer().append(path).append(files[i]).toString();
                            // Added for exploded check
                            if(!FileUtils.isExploded(fullFilePath)){
                                boolean validation = true;
                                // Added for servlet API class.
                                try{
                                    validation = validateJarFile(fullFilePath);
                                }catch(IOException e){
                                    if (logger.isLoggable(JeusMessage_WebContainer1._2406_LEVEL)) {
                                        logger.log(JeusMessage_WebContainer1._2406_LEVEL, JeusMessage_WebContainer1._2406, fullFilePath, e);
                                    }
                                    validation = false;
                                }
                                if(validation)
                                    jars.addElement(fullFilePath);
                            }
                        }
                }
        }
  }

  /** check if the servlet API class, which is not suggested by JEUS, is included or not */
  private boolean validateJarFile(String jarfile) throws IOException{
    if( triggers == null )
        return true;

    // When ALLOW_LOADING_SERVLET_API_CLASS is set, a trigger is checked only if the parent can
    // load it (Class.forName is used when parent is null). A trigger the parent cannot load is
    // skipped, so the archive may keep it. When the property is not set, every trigger is checked.
    WebProperties props = PropertyUtil.getContextProperties();
    boolean isCheckParent = props.ALLOW_LOADING_SERVLET_API_CLASS.value;
    JarFile jarFile = new JarFile(jarfile);
    String name = null;
    JarEntry jarEntry = null;
    Class clazz = null;

    for(int i=0; i < triggers.length; i++) {
        /** To allow that application may load servlet API class for special purpose. */
        if( isCheckParent ) {
            clazz = null;
            try {
                if( parent != null )
                    clazz = parent.loadClass( triggers[i] );
                else
                    clazz = Class.forName( triggers[i] );
            }catch( Throwable t ) {
                clazz = null;
            }
            if( clazz == null )
                continue;
        }

        // Turns the class name into a jar entry path, for example "javax.servlet.Servlet" becomes
        // "javax/servlet/Servlet.class".
        name = new StringBuffer().append( triggers[i].replace( '.', '/' ) ).append( ".class" ).toString();
        if (logger.isLoggable(JeusMessage_WebContainer1._2404_LEVEL))
        logger.log(JeusMessage_WebContainer1._2404_LEVEL, JeusMessage_WebContainer1._2404, name);
        jarEntry = jarFile.getJarEntry( name );
        // Any matching entry rejects the whole archive, and the jar is closed before returning
        // false.
        if(jarEntry != null){
            Object[] ErrArgs = new Object[] {jarfile, name};
            if (logger.isLoggable(JeusMessage_WebContainer1._2405_LEVEL))
            logger.log(JeusMessage_WebContainer1._2405_LEVEL, JeusMessage_WebContainer1._2405, ErrArgs);
            jarFile.close();
            return false;
        }
    }
    jarFile.close();
    return true;
  }

  /**
   * period is inherited from Monitor; any negative value makes this return true.
   */
  public boolean isRequestTimeCheck() {
    if( period < 0 )
      return true;
    return false;
  }

  /**
   * Monitor hook; each run is one checkReload pass.
   */
  protected void doJob() {
    checkReload();
  }
}

package jeus.servlet.loader;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;

import jeus.servlet.property.WebProperties;
import jeus.util.RemoteClassLoaderRepository;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer1;

/**
 * <code>CommonReloader</code> holds the common class loader of a context
 * and replaces it with a new one when loaded classes are modified.
 */

public class CommonReloader {
  //-----------constants
  private static final JeusLogger logger =
            (JeusLogger)JeusLogger.getLogger("jeus.servlet.loader");

  // Current common class loader.
  private CommonClassLoader classLoader;
  // Additional loader, currently always null.
  private CommonClassLoader jarLoader;

  // Currently loaded classes
  private Hashtable loadedClasses;

  // Parent classloader
  private ClassLoader parent;
  // Classloader of the context
  private ContextLoader contextLoader;

  // Identity of classloader
  private int age;
  private boolean spec23Model = true;

  private boolean isPersistentSession;
  private boolean isSessionRouting;
  private boolean isClusteredSession;

  private Object reloadSync = new Object();
  //-----------member functions

  /**
   * Creates a new reloader for the given context loader
   */
  protected CommonReloader(ContextLoader contextLoader,
                           ClassLoader parent) {
    this.parent = parent;
    this.contextLoader = contextLoader;

   WebProperties props = contextLoader.getContext().getContextProperties();
   spec23Model = props.SERVLET23_CLASSLOADER_MODEL.value;

    // CommonClassLoader2 is chosen under the 2.3 model or when WEB-INF is loaded first. reload and
    // isSpec23Applied repeat this condition, so change all three together. The loader starts with
    // no URLs; addURL adds them later.
    if ( spec23Model || contextLoader.loadWebinfFirst() )
    {
        jarLoader = null;
        classLoader = new CommonClassLoader2(new URL[0],
                                        contextLoader, this, parent, false);
    }
    else
    {
        // default
        // create URLClassLoader with empty url
        classLoader = new CommonClassLoader(new URL[0], contextLoader, this, parent);
        jarLoader = null;
    }

    isPersistentSession = contextLoader.getContext().getVirtualHost().getContextGroup().isPersistentSession();
    isSessionRouting = contextLoader.getContext().getVirtualHost().getContextGroup().isSessionRouting();
    isClusteredSession = contextLoader.getContext().getVirtualHost().getContextGroup().isClusteredSession();

    loadedClasses = new Hashtable(89);
    age = 0;
  }

  /* dynamically adds jar file */
  void addURL(URL url) {
     // Locking on this stops a URL from being added while reload is replacing the loader.
     synchronized(this) {
    	 classLoader.addURL2(url);
     }
  }

  /* returns this module's parent classloader */
  public ClassLoader getParent() {
    return parent;
  }

  /* returns the current common classloader */
  public ClassLoader getCurrentClassLoader() {
    synchronized(this){
      return classLoader;
    }
  }

  /**
   * Returns classLoader URLs followed by jarLoader URLs. When jarLoader is null, only the first
   * array is returned.
   */
  public URL[] getURLs() {
    synchronized(this){
      URL[] urls1 = classLoader.getURLs();
      URL[] urls2 = null;
      if( jarLoader != null )
        urls2 = jarLoader.getURLs();

      if( urls2 == null )
        return urls1;
      else {
        URL[] urls = new URL[urls1.length + urls2.length];
        System.arraycopy(urls1, 0, urls, 0, urls1.length);
        System.arraycopy(urls2, 0, urls, urls1.length, urls2.length);
        return urls;
      }
    }
  }

  void addLoadedClass(String name, ClassEntry entry) {
    loadedClasses.put(name, entry);
  }

  /**
   * Finds and loads the class
   */
  Class loadClass(String name, boolean resolve)
                    throws ClassNotFoundException  {

    synchronized(this){
      Class c = classLoader.loadClass(name, resolve);

      return c;
    }
  }

  /**
   * Finds and loads the class
   */
  Class findClass(String name) throws ClassNotFoundException {

    synchronized(this){
      Class c = classLoader.findClass(name);

      return c;
    }
  }

  /**
   * Find the specified resouce
   */
  URL findResource(String name) {
      synchronized(this){
          URL url = classLoader.findResource(name);
          return url;
      }
  }

  Enumeration findResources(String name) {
      synchronized(this){
          try {
              return classLoader.findResources(name);
          } catch(IOException ie) {
              return (new Vector(0)).elements();
          }
      }
  }

  /**
   * Finds the resource with the specified name on the URL search path.
   *
   * @param   name   the name of the resource.
   * @return  a <code>URL</code> for the resource, or <code>null</code>
   *          if the resource could not be found.
   */
  URL getResource(String name) {
    synchronized(this){
      URL url = classLoader.getResource(name);
      return url;
    }
  }

  int getAge() {
    return age;
  }

  boolean isSpec23Applied()
  {
    if(  spec23Model || contextLoader.loadWebinfFirst() )
      return true;

    return false;
  }

  /**
   * Reloads all classes.
   */
  private int reload(int currentAge, int mode) {
    // The age is read without a lock and checked again under reloadSync. Callers racing with the
    // same currentAge therefore reload only once; the later ones find the age already raised and
    // return it. The order is: back up, release resources, swap the loader, raise the age.
    // endReloading runs in finally, even if a step fails.
    if(age == currentAge) {
      int age0 = age;
      boolean needPreloading = false;
      synchronized(reloadSync) {
        age0 = age;
        if(age == currentAge) {
          // Start reloading.
          contextLoader.getContext().beginReloading();
          try {
            // 1. Back up attributes and local sessions
            try{
              contextLoader.getContext().backupAttributes() ;
              // Local sessions are backed up with true only when they are not persistent but are
              // both routed and clustered.
              if( !isPersistentSession && isSessionRouting && isClusteredSession ) {
              	contextLoader.getContext().backupLocalSessions( true );
              } else {
              	contextLoader.getContext().backupLocalSessions( false );
              }
            }catch(Throwable throwable){ /* ignore */ }

            // 2. Release resources.
            try{
              contextLoader.getContext().destroyOnReload();

            }catch(Throwable t){ /* ignore */ }

            synchronized(this) {
              // Clear loaded classes to prevent invalid use of previous
              // versions of classes. This should be the first step before
              // new classloader is created.
              loadedClasses.clear();

              RemoteClassLoaderRepository.removeRemoteClassLoaderRepository(contextLoader);

              // keep the current URLs for the new classloader
              URL[] urls = (classLoader != null) ? classLoader.getURLs() : new URL[0];

              // destroy URLClassLoaders loading above classes
              if( jarLoader != null ) {
                jarLoader.destroy();
                jarLoader = null;
              }

              if( classLoader != null ) {
                classLoader.destroy();
                classLoader = null;
              }

              if( spec23Model || contextLoader.loadWebinfFirst() ) {
                jarLoader = null;
                classLoader = new CommonClassLoader2(urls,
                                        contextLoader, this, parent, false);
              } else {
                classLoader = new CommonClassLoader(urls,
                                                    contextLoader, this, parent);
                jarLoader = null;
              }


            }

            // Increase identity
            age++;
                        age0 = age;
                        needPreloading = true;
          } finally {
            // End reloading of module
            contextLoader.getContext().endReloading();
          }
        }
      }

      // Preloading runs after endReloading and outside reloadSync, so servlets load through the
      // new loader. A failure is only logged and does not undo the reload.
      if(needPreloading) {
            try {
                contextLoader.getContext().preloadServlets();
            } catch(Throwable t) {
                if (logger.isLoggable(JeusMessage_WebContainer1._2403_LEVEL))
                logger.log(JeusMessage_WebContainer1._2403_LEVEL, JeusMessage_WebContainer1._2403, t);
                }
      }
      return age0;
    }
    // The age has already moved on because another caller finished the reload.
    return age;
  }




  /**
   * Checks if class is modified or not and reloads if so
   * @return the current age
   */
  int checkReload(Hashtable classList) {
        int size = classList.size();
        int currentAge = age;

        if (size > 0) {
                try {
                        // check class is modified or not
                        String className;
                        ClassEntry e;
                        Enumeration enum1 = classList.elements();
                        while (enum1.hasMoreElements()) {
                                className = (String)enum1.nextElement();
                                e = (ClassEntry)loadedClasses.get(className);

                                if (e != null && e.modified()) {
                                        return reload(currentAge, 1);
                                }
                        }
                } catch (Throwable t) {
                        if (logger.isLoggable(JeusMessage_WebContainer1._2235_LEVEL))
                        logger.log(JeusMessage_WebContainer1._2235_LEVEL, JeusMessage_WebContainer1._2235, contextLoader.getContext().getContextName(), t);
                }
        }
        return age;
  }

  /**
   * Mode 2 always reloads. Mode 3 reloads only if some loaded class is modified. Any other mode
   * throws IllegalArgumentException, which is caught, so the method returns false; errors during
   * reload also give false.
   */
  boolean checkReload(int mode) throws ServletException {
    boolean modified = false;
    Enumeration enumeration = null;
    ClassEntry e = null;

    try {
      switch(mode) {
        case 2:
            reload(age, 2);
            modified = true;
          break;

        case 3:
          modified = false;
          enumeration = loadedClasses.elements();
          while (enumeration.hasMoreElements()) {
            e = (ClassEntry)enumeration.nextElement();
            modified = e.modified();

            if (modified) {
              reload(age, 3);
              modified = true;
              break;
            }
          }
          break;

        default:
          throw new IllegalArgumentException("The reload mode ["+mode+
                                             "] is invalid ");
      }
    } catch (Exception e1) {
    	return false;
    }

    return modified;
  }

  public boolean modified() {
    boolean modified = false;
    Enumeration enumeration = loadedClasses.elements();
    ClassEntry e = null;

    while (enumeration.hasMoreElements()) {
      e = (ClassEntry)enumeration.nextElement();
      modified = e.modified();

      if (modified) {
        return true;
      }
    }
    return false;
  }

  /**
   * The age goes back to 0, and parent and contextLoader are dropped, so this reloader cannot be
   * used after destroy.
   */
  void destroy() {
    synchronized(this) {
      // cleanup internale resources
      loadedClasses.clear();
      age = 0;

      if( classLoader != null ) {
        classLoader.destroy();
        classLoader = null;
      }

      if( jarLoader != null ) {
        jarLoader.destroy();
        jarLoader = null;
      }

      // release references
      parent = null;
      contextLoader = null;
    }
  }
}

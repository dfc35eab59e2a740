package jeus.ejb.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;

import jeus.deploy.archivist.AbstractArchive;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.WebModuleMBean;
import jeus.server.RootClassLoader;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.enginecontainer.StartThread;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import EDU.oswego.cs.dl.util.concurrent.CopyOnWriteArrayList;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.properties.JeusEJBPropertyValues;


/**
 * The <code>EJBRootClassLoader</code> manages the changes of the class loader
 * structure responding to the client requests for dynamic management of an EJB
 * application.
 *
 */
public class EJBRootClassLoader extends URLClassLoader {
  /**
   * Shared by every instance; log records from this class appear under the root-loader logger
   * name.
   */
  private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.classloader.rootloader");

  private static final String clsp = File.pathSeparator;
  
  private RootClassLoader parent;

  private final CopyOnWriteArrayList loaderList = new CopyOnWriteArrayList();

  // classpath information being used by this module
  private String classpath = "";
  private static boolean initialized = false;

  // table of which count of deployment of each module
  private final HashMap counterTable = new HashMap();

  static Class webModuleMBeanClass;

  /**
   * The parent must be a RootClassLoader. Its loadClassFromSuper and getResourceFromSuper methods
   * are used for delegation instead of the standard parent chain.
   */
  /**
   * A root loader of a tool run outside an engine container (the EJB module compiler): with
   * standalone true the parent need not be the server's RootClassLoader.
   */
  public EJBRootClassLoader(URL[] url, ClassLoader parent, String containerName, boolean standalone) throws JeusException {
    super(url, parent);
    if (parent instanceof RootClassLoader)
      this.parent = (RootClassLoader) parent;
    else if (!standalone)
      throw new JeusException(JeusMessage_EJB10._6051, containerName, null);
    else
      this.parent = new RootClassLoader(new URL[0], parent);
  }

  /**
   * The directories EJB module jars are deployed from: the jeus.ejbhome system property (a path
   * list), else JEUS_HOME/webhome/ejb_home.
   */
  public static ArrayList getEJBHomeList() {
    ArrayList homes = new ArrayList();
    String property = System.getProperty("jeus.ejbhome");
    if (property != null && property.length() != 0) {
      java.util.StringTokenizer st = new java.util.StringTokenizer(property, File.pathSeparator);
      while (st.hasMoreTokens())
        homes.add(st.nextToken());
    } else {
      homes.add(jeus.util.JeusBootstrapProperties.JEUS_HOME + File.separator + "webhome" + File.separator + "ejb_home");
    }
    return homes;
  }

  public EJBRootClassLoader(URL[] url, ClassLoader parent, String containerName) throws JeusException {
    super(url, parent);
    try {
      // super(url, parent) has already run, so a parent of the wrong type is only reported here,
      // as a JeusException naming the container.
      this.parent = (RootClassLoader) parent;
    } catch (Throwable t) {
      if (logger.isLoggable(JeusMessage_EJB10._6051_LEVEL))
        logger.logp(JeusMessage_EJB10._6051_LEVEL, "EJBRootClassLoader", "<init>", JeusMessage_EJB10._6051,
                containerName, t);
      throw new JeusException(JeusMessage_EJB10._6051, containerName, t);
    }
  }

  /**
   * Empties the module list and the joined classpath under the list lock. The deployment counters
   * in counterTable are left as they are.
   */
  public void clear() {
    synchronized (loaderList) {
      for (int i = 0; i < loaderList.size(); i++)
        ((ArchiveArrayClassLoader) loaderList.get(i)).clear();

      loaderList.clear();
      classpath = "";
    }
  }

  /**
   * Loads the specified <var>name</var> with the <var>resolve</var> flag.
   *
   * @param name    Class name to be loaded.
   * @param resolve Whether to resolve this class or not.
   * @return Loaded class is returned.
   * @throws ClassNotFoundException Thrown if failed to load the specified class.
   */
  public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
    // It is doubtful that In spite of finding loaded classes in short period, it is better to find from local cache first.
    Class result = super.findLoadedClass(name);
    if (result != null) {
      if (resolve)
        resolveClass(result);
      return result;
    }
 
    ArchiveArrayClassLoader mainLoader = null;
    // Iterates the array from loaderList.toArray() without taking the loaderList lock, so lookups do
    // not wait on load or remove.
    Object[] tempLoaderList = loaderList.toArray();
    for (int i = 0; i < tempLoaderList.length; i++) {
      mainLoader = (ArchiveArrayClassLoader) tempLoaderList[i];
      Object oresult = mainLoader.findLoadedClassFromTable(name);
      // The first module loader whose table knows the name decides the lookup. A Class is returned
      // at once. Any other entry stops the scan and keeps that loader as mainLoader for the last
      // step.
      if (oresult != null) {
        if (oresult instanceof Class) {
          result = (Class) oresult;
          if (resolve)
            resolveClass(result);
          return result;
        } else
          break;
      }
    }
    
    // After the module tables, the order is the parent's own lookup first, then this loader's
    // URLs, then mainLoader without delegation.
    result = parent.loadClassFromSuper(name, false);
    if (result != null) {
      if (resolve)
        resolveClass(result);
      return result;
    } else {
      try {
        result = super.findClass(name);
        if (resolve)
          resolveClass(result);
        return result;
      } catch (ClassNotFoundException cnf) {
        // mainLoader is the loader that stopped the scan, or else the last one in the list. It is
        // null only when the list was empty.
        if (mainLoader != null) {
          result = mainLoader.loadClassWithoutDelegation(name);
          if (result != null) {
            if (resolve)
              resolveClass(result);
            return result;
          }
        }
      }
    }
    
    throw (new ClassNotFoundException(name));
  }

  /**
   * Removes the specified module information from the loader of this class.
   *
   * @param moduleName Module name to be deleted
   * @throws EJBServerException Thrown while it cannot remove specified module from the cache.
   */
  public void remove(String moduleName) throws EJBServerException {
    // when callback within loader is necessary, release synchronizing
    ArchiveArrayClassLoader mainLoader = null;
    // mainLoader is read after the lock is released, so the removal only counts when isExisted was
    // set.
    boolean isExisted = false;

    synchronized (loaderList) {
      for (int i = 0; i < loaderList.size(); i++) {
        mainLoader = (ArchiveArrayClassLoader) loaderList.get(i);
        if (mainLoader.getLoaderName().equals(moduleName)) { // found loader for the module
          // remove path information from the classpath accordingly.
          String removedClassPath = mainLoader.getClassPath();
          // Only the first occurrence of this loader's path text is cut out, and the separator
          // next to it stays. For example, removing "b.jar" from "a.jar:b.jar" leaves "a.jar:".
          int idx = classpath.indexOf(removedClassPath);
          if (idx != -1) {
            String preString = classpath.substring(0, idx);
            String postString = classpath.substring(idx + removedClassPath.length());
            classpath = new StringBuffer().append(preString).append(postString).toString();
          }

          loaderList.remove(i);
          if (logger.isLoggable(JeusMessage_EJB10._6052_LEVEL))
            logger.logp(JeusMessage_EJB10._6052_LEVEL, "EJBRootClassLoader", "remove", JeusMessage_EJB10._6052,
                    moduleName);
          isExisted = true;
          break;
        }
      }
    }

    // clearing cache outside the synchronized block
    if (isExisted) {
      // The loader is already out of the list, so an exception from reloadWebContainer does not
      // put it back.
      mainLoader.clear();
      reloadWebContainer();
    }
  }

  /**
   * Adds <var>loader</var>, which belongs to the <var>moduleName</var>,
   * in the <code>loaderList</code>.
   *
   * @param moduleName module name to be added.
   * @param loader     which is to be added.
   * @param isIsolated if true, the loader is not added to the <code>loaderList</code>
   *                   and only its deployment count is set.
   */
  public void load(String moduleName, ArchiveArrayClassLoader loader, boolean isIsolated) throws JeusException,
          MalformedURLException {
    // An isolated loader never joins the list or the classpath, but its deployment count is still
    // advanced.
    if (!isIsolated) {
      synchronized (loaderList) {
        // if there is same loader, return
        for (int i = 0; i < loaderList.size(); i++) {
          ArchiveArrayClassLoader mainLoader = (ArchiveArrayClassLoader) loaderList.get(i);
          // A module name that is already listed returns before setLoaderInfo, so the passed
          // loader gets no count and its counter is not advanced.
          if (mainLoader.getLoaderName().equals(moduleName))
            return;
        }

        loaderList.add(loader);
        if (logger.isLoggable(JeusMessage_EJB10._6054_LEVEL))
          logger.logp(JeusMessage_EJB10._6054_LEVEL, "EJBRootClassLoader", "load", JeusMessage_EJB10._6054,
                  moduleName);
        
        // The separator is File.pathSeparator, e.g. "a.jar" then "b.jar" gives "a.jar:b.jar" on
        // Unix.
        if (!classpath.equals(""))
           classpath = new StringBuffer().append(classpath).append(clsp).toString();
        classpath = new StringBuffer().append(classpath).append(loader.getClassPath()).toString();
      }
    }

    // configures the loader with reference information.
    setLoaderInfo(loader, moduleName);
  }

  /**
   * Counts deployments per module name: 0 the first time, then 1, 2, and so on. remove does not
   * reset the entry, so a redeployed module keeps counting up.
   */
  private void setLoaderInfo(ArchiveArrayClassLoader loader, String moduleName) {
    int count = 0;
    Integer counterObject;

    synchronized (counterTable) {
      counterObject = (Integer) counterTable.get(moduleName);
      if (counterObject == null) {
        count = 0;
      } else {
        count = counterObject.intValue() + 1;
      }

      counterTable.put(moduleName, new Integer(count));
    }
    
    loader.setCount(count);
  }

  public String getClassPath() {
    return classpath;
  }

  public String getClassPath(String moduleName) {
    Object[] tempLoaderList = loaderList.toArray();
    for (int i = 0; i < tempLoaderList.length; i++) {
      ArchiveArrayClassLoader mainLoader = (ArchiveArrayClassLoader) tempLoaderList[i];
      if (mainLoader.getLoaderName().equals(moduleName)) {
        return mainLoader.getClassPath();
      }
    }
    // An unknown module name is a runtime error here, not a null return.
    throw new JeusRuntimeException(
            new StringBuffer().append("The classloader corresponding to the module name ").append(moduleName)
                    .append(" does not exist").toString());
  }

  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * Sets the flag only; nothing in this class ever clears it.
   */
  public static void setInitialized() {
    EJBRootClassLoader.initialized = true;
  }

  public void addURL(URL url) {
    super.addURL(url);
  }

  public String getCodeBasePath(String name) {
    Object[] tempLoaderList = loaderList.toArray();
    for (int i = 0; i < tempLoaderList.length; i++) {
      ArchiveArrayClassLoader mainLoader = (ArchiveArrayClassLoader) tempLoaderList[i];
      if (mainLoader.isIncluded(name))
        return mainLoader.getCodeBasePath(name);
    }

    return null;
  }

  /**
   * Callers see RootClassLoader.DUMMY_URL instead of the URLs passed to the constructor or added
   * later.
   */
  public URL[] getURLs() {
    return RootClassLoader.DUMMY_URL;
  }

  /**
   * find <code>AbstractArchive</code> for reference class name
   */
  public AbstractArchive getCorrespondingArchive(String className) {
    Object[] tempLoaderList = loaderList.toArray();
    for (int i = 0; i < tempLoaderList.length; i++) {
      ArchiveArrayClassLoader mainLoader = (ArchiveArrayClassLoader) tempLoaderList[i];
      if (mainLoader.isIncluded(className))
        return mainLoader.getCorrespondingArchive(className);
    }

    return null;
  }

  public Class loadClassIsolated(String name, boolean resolve) throws ClassNotFoundException {
    // It is doubtful that In spite of finding loaded classes in short period, it is better to find from local cache first.
    Class result = super.findLoadedClass(name);
    if (result != null) {
      if (resolve)
        resolveClass(result);
      return result;
    }
    
    result = parent.loadClassFromSuper(name, false);
    if (result != null) {
      if (resolve)
        resolveClass(result);
      return result;
    }
    
    result = super.findClass(name);
    if (resolve)
      resolveClass(result);
    return result;
  }

  public URL getResource(String name) {
    // First hit wins: the parent's own lookup, then this loader's URLs, then each module loader in
    // list order.
    URL result = parent.getResourceFromSuper(name);
    if (result == null)
      result = findResource(name);
    
    if (result == null) {
      Object[] tempLoaderList = loaderList.toArray();
      for (int i = 0; i < tempLoaderList.length; i++) {
        ArchiveArrayClassLoader mainLoader = (ArchiveArrayClassLoader) tempLoaderList[i];
        result = mainLoader.findResource(name);
        if (result != null)
          break;
      }
    }
    
    return result;
  }
  
  public URL getResourceFromSuper(String name){
    URL resource = parent.getResourceFromSuper(name);
    if(resource == null)
      resource = findResource(name);
    return resource;
  }

  public Enumeration findResources(String name) throws IOException {

    ArrayList resultSet = new ArrayList();
    // This loader's URLs come first, followed by each module loader without delegation. The
    // parent's resources are not included.
    resultSet.add(super.findResources(name));

    Object[] tempLoaderList = loaderList.toArray();
    for (int i = 0; i < tempLoaderList.length; i++) {
      ArchiveArrayClassLoader mainLoader = (ArchiveArrayClassLoader) tempLoaderList[i];
      resultSet.add(mainLoader.findResourcesWithoutDelegate(name));
    }

    // Walks each module's enumeration in turn.
    java.util.List all = new java.util.ArrayList();
    for (int i = 0; i < resultSet.size(); i++)
      all.addAll(java.util.Collections.list((Enumeration) resultSet.get(i)));
    return java.util.Collections.enumeration(all);
  }
  
  public static void reloadWebContainer() throws EJBServerException {
    
    if (EngineContainer.isDown())
      return;
    
    
    if (logger.isLoggable(JeusMessage_EJB8._5159_LEVEL))
      logger.logp(JeusMessage_EJB8._5159_LEVEL, "EJBServer", "reloadWebContainer", JeusMessage_EJB8._5159);    
    Map notReloadContextsMap = JeusEJBPropertyValues.notReloadContextsMap;
    List contexts = null;
    
    // A "*" key disables every reload.
    if( notReloadContextsMap.containsKey("*") )
      return;
    
    try {
      if (StartThread.webContainer != null) {
        MBeanServer mbs = JMXManager.getMbeanServer();
        // The WebModuleMBean class is looked up once and cached. Because the cache is not
        // synchronized, a race only repeats the same lookup.
        Object[] webModules = JMXUtility.getProxy(mbs, JMXUtility.queryWebModules(mbs),
                webModuleMBeanClass == null
                        ? (webModuleMBeanClass = classForName("jeus.management.j2ee.WebModuleMBean"))
                        : webModuleMBeanClass, false);

        for (int i = 0; i < webModules.length; i++) {
          WebModuleMBean webModule = (WebModuleMBean) webModules[i];
          contexts = (List) notReloadContextsMap.get(webModule.getContextGroup().getName());
          // The module is reloaded unless its context group lists "*" or the module's name.
          // Modules with isolated class loading are never reloaded.
          if (contexts == null ||
                  (!contexts.contains("*") && !contexts.contains(webModule.getObjectName().getKeyProperty("name")))) {
            if(!webModule.isIsolatedClassloading()){
              webModule.reload();
            }
          }
        }
      }
    } catch (Throwable t) {
      if (logger.isLoggable(JeusMessage_EJB8._5163_LEVEL))
        logger.logp(JeusMessage_EJB8._5163_LEVEL, "EJBServer", "reloadWebContainer", JeusMessage_EJB8._5163, t);
      
      // Only the message is passed on; the cause is logged above and not chained.
      throw new EJBServerException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB8._5163));
    }
  }
  
  public String printLoaderList() {
    StringBuffer sb = new StringBuffer();
    Iterator it = loaderList.iterator();
    while (it.hasNext()) {
      Object el = it.next();
      sb.append(el.toString()).append(",");
    }

    return sb.toString();
  }

  /**
   * Loads the named class, turning a missing class into a
   * <code>NoClassDefFoundError</code>.
   *
   * @param name The class name to load.
   * @return The loaded class.
   */
  static Class classForName(String name) {
    // Class.forName uses this class's defining loader.
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }
}

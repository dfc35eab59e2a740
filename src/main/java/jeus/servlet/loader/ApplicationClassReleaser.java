/*
 * Removes entries from library and JDK caches that hold on to an application's class loader or the
 * classes it defined, so shared static state stops reaching them. releaseApplicationClasses is the
 * single entry point and picks the steps by loader type. Several steps find a private static field
 * by reflection and either clear the map it holds or remove just the entries tied to the loader.
 * Most failures are swallowed, so an absent library is simply skipped, while the Axis step wraps
 * and rethrows. The static Class fields are filled lazily through classForName and shared by the
 * steps.
 */
package jeus.servlet.loader;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.cache.JavaClass;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import jeus.ejb.util.EJBRootClassLoader;

/**
 * ClassReleaser releases the loaded classes for jsp and servlets.
 * This class handles only class related problem like class cacheing in commons jar files.
 * It does not insist on thread reference problem.
 *
 */
public class ApplicationClassReleaser {
    /**
     * release Application Classes
     * @param loader ApplicationClassLoader 
     */
    public static void releaseApplicationClasses(ClassLoader loader) {
        // A null loader does nothing at all; the later steps that call loader.loadClass without
        // their own check rely on this.
        if(loader==null) return;
        // Steps for web application loaders only: BeanUtils, Introspector, JSF FactoryFinder and
        // Axis.
        if (loader instanceof ContextLoader){
            releaseBeanUtils(loader);
            releaseIntrospector(loader);
            releaseFactoryFinder(loader);
            releaseJeusJaxRpcWebservice(loader);
        }
        // These three steps run for any non-null loader.
        releaseLogFactory(loader);
        releaseSerialization(loader);
        releaseNamingResourceManager(loader);
        // EJB loaders also get the RMI method table step and the Axis step.
        if(loader instanceof EJBRootClassLoader){
            releaseUnicastServerRef(loader);
            releaseJeusJaxRpcWebservice(loader);
        }
    }

    /**
     * The loader argument is only null-checked; Introspector.flushCaches empties the bean info
     * caches for every class, not just this loader's.
     */
    private static void releaseIntrospector(ClassLoader loader) {
        if(loader == null) return;
        try {
            Introspector.flushCaches();
        } catch (Throwable e) {
        }
    }

    /**
     * PropertyUtils caches Descriptors class-wide.
     */
    private static void releaseBeanUtils(ClassLoader loader) {
        if(loader == null) return;
        try {
            // Loading through the given loader reaches the PropertyUtils copy this application
            // sees; the null parameter-type array selects the no-argument clearDescriptors.
            Class releaseMe = loader.loadClass("org.apache.commons.beanutils.PropertyUtils");
            Method createMethod = releaseMe.getMethod("clearDescriptors", null);
            createMethod.invoke(null, null);
        } catch (Throwable e) {
        }

        // Kept in its own try so that a failure while clearing descriptors does not skip this
        // block.
        try {
            Class beanUtilsBeanCls = loader.loadClass("org.apache.commons.beanutils.BeanUtilsBean");
            Method m = beanUtilsBeanCls.getMethod("getInstance", null);
            Object beanUtilsBean = m.invoke(null, null);
            // The private beansByClassLoader field holds the per-loader store; calling unset with
            // this loader drops the instance kept for it.
            Field field = beanUtilsBeanCls.getDeclaredField("beansByClassLoader");
            field.setAccessible(true);
            Object ctxClLocal = field.get(beanUtilsBean);
            Class ctxClLocalCls = loader.loadClass("org.apache.commons.beanutils.ContextClassLoaderLocal");
            // The ClassLoader Class object is looked up once and kept in classLoaderClass for
            // later calls.
            m = ctxClLocalCls.getMethod("unset", classLoaderClass==null?(classLoaderClass=classForName("java.lang.ClassLoader")):classLoaderClass);
            m.invoke(ctxClLocal, loader);
        } catch (Exception e) {
        }
    }

    /**
     * LogFactory uses ClassLoader keyed weak reference map to cache LogFactories for each ClassLoader.
     */
    private static void releaseLogFactory(ClassLoader loader) {
        if(loader == null) return;
        try {
            // LogFactory.release(ClassLoader) discards the factories cached for that loader;
            // without commons-logging, loadClass throws and the step ends silently.
            Class releaseMe = loader.loadClass("org.apache.commons.logging.LogFactory");
            Method createMethod = releaseMe.getMethod("release", classLoaderClass==null?(classLoaderClass=classForName("java.lang.ClassLoader")):classLoaderClass);
            Object[] args = {loader};
            createMethod.invoke(null, args);
        } catch (Exception e) {
        }
    }

    /**
     * FactoryFinder caches factories keyed by ClassLoader.
     */
    private static void releaseFactoryFinder(ClassLoader loader) {
        if(loader == null) return;
        try {
            // The entry keyed by this loader is removed from each of the two static maps; if the
            // first field is missing, the second is not touched.
            Class releaseMe = loader.loadClass("javax.faces.FactoryFinder");
            removeClassLoader(loader, releaseMe, "_registeredFactoryNames");
            removeClassLoader(loader, releaseMe, "_factories");
        } catch (Exception e) {
        }
    }

    /**
     * Reads a static Map field and removes the key equal to loader while holding the map's own
     * lock; null arguments or a null map do nothing, and a missing field throws to the caller.
     */
    private static void removeClassLoader(ClassLoader loader, Class clazz, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        if(loader !=null && clazz!=null && fieldName!=null) {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            Map cache = (Map)field.get(null);
            if (cache != null) {
                synchronized (cache) {
                    //remove old values
                    if(cache != null) {
                        cache.remove(loader);
                    }
                }
            }
        }
    }

    /**
     * Serialization Classes are cached with class-wide
     */
    private static void releaseSerialization(ClassLoader loader) {
        try {
            // Each of the four maps is cleared in full, whatever loader its entries belong to, and
            // each in its own try so one failure does not skip the rest.
            clearMap(null, objectStreamClassClass==null?(objectStreamClassClass=classForName("java.io.ObjectStreamClass")):objectStreamClassClass, "reflectors");
        } catch (Throwable t) {
        }

        try {
            clearMap(null, objectStreamClassClass==null?(objectStreamClassClass=classForName("java.io.ObjectStreamClass")):objectStreamClassClass, "localDescs");
        } catch (Throwable t) {
        }

        try {
            clearMap(null, objectInputStreamClass==null?(objectInputStreamClass=classForName("java.io.ObjectInputStream")):objectInputStreamClass, "subclassAudits");
        } catch (Throwable t) {
        }

        try {
            clearMap(null, objectOutputStreamClass==null?(objectOutputStreamClass=classForName("java.io.ObjectOutputStream")):objectOutputStreamClass, "subclassAudits");
        } catch (Throwable t) {
        }
    }

    /**
     * cache class-wide
     */
    private static void releaseNamingResourceManager(ClassLoader loader) {
        try {
            // Entries of this properties cache are removed only when the key is this same loader
            // object, compared by identity.
            Class clazz = loader.loadClass("com.sun.naming.internal.ResourceManager");
            Field field = clazz.getDeclaredField("propertiesCache");
            field.setAccessible(true);
            WeakHashMap cache = (WeakHashMap)field.get(null);
            if (cache != null) {
                synchronized (cache) {
                    for (Iterator i=cache.keySet().iterator(); i.hasNext();) {
                        Object key = i.next();
                        if (key instanceof ClassLoader) {
                            if ((ClassLoader) key == loader)
                                i.remove();

                        }
                    }
                }
            }
        } catch (Throwable t) {
            //ignore all failures
        }
    }

    /**
     * UnicastServerRef caches method tables keyed by Class.
     * Entries for classes of the given loader are removed.
     *
     * @param loader ClassLoader for map to remove key
     */
    private static void releaseUnicastServerRef(ClassLoader loader) {
        try {
            // Entries of the RMI method table cache are removed when their key class was defined
            // by this loader; any failure is ignored.
            Class clazz = loader.loadClass("sun.rmi.server.UnicastServerRef");
            clearClassKeyedMap(loader, null, clazz, "methodTableCache");
        } catch (Throwable t) {
            //ignore all failures
        }
    }

    /**
     * The Axis classes are referenced directly instead of being loaded through the argument, so
     * the caches reached belong to the Axis copy visible to this class.
     */
    private static void releaseJeusJaxRpcWebservice(ClassLoader loader) {
        // The first two caches are cleared entirely; only the type descriptors are limited to this
        // loader. A failure reaches the caller.
        try {
            // The caches of Axis: enum classes, class wrappers and type descriptors.
            clearMap(null, JavaUtils.class, "enumMap");
            clearMap(null, JavaClass.class, "classes");
            clearClassKeyedMap(loader, null, TypeDesc.class, "classMap");
        } catch (Exception e) {
            // Wrapped as unchecked, so in releaseApplicationClasses a failure here skips every
            // step that follows the call.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Empties a Map field of clazz read from obj, where a null obj means a static field; the map's
     * own lock is held while clearing.
     */
    private static void clearMap(Object obj, Class clazz, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        if(clazz != null && fieldName != null) {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            Map cache = (Map)field.get(obj);
            if (cache != null) {
                synchronized (cache) {
                    cache.clear();
                }
            }
        }
    }

    /**
     * Removes keys whose defining loader is identical to loader; every key must be a Class.
     * Example: String.class reports a null loader, so with a non-null loader its entry stays.
     */
    private static void clearClassKeyedMap(ClassLoader loader, Object obj, Class clazz, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        if(clazz != null && fieldName != null) {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            Map cache = (Map)field.get(obj);
            if (cache != null) {
                synchronized (cache) {
                    for (Iterator i=cache.keySet().iterator(); i.hasNext();) {
                        Class cls = (Class)i.next();
                        ClassLoader cl = cls.getClassLoader();
                        if (cl == loader) {
                            i.remove();
                        }
                    }
                }
            }
        }
    }
    /**
     * Cached ClassLoader class, filled on first use in the BeanUtils or LogFactory step.
     */
    static Class classLoaderClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so catch blocks for
     * Exception let it pass while the Throwable catches stop it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Cached java.io classes used by releaseSerialization, each filled on its first use.
     */
    static Class objectStreamClassClass;
    static Class objectInputStreamClass;
    static Class objectOutputStreamClass;

}

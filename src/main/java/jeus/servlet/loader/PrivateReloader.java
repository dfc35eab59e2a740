package jeus.servlet.loader;

import java.util.Hashtable;
import java.util.logging.Level;

import javax.servlet.ServletException;

import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.RemoteClassLoaderRepository;
import jeus.util.logging.JeusLogger;

/**
 * ClassLoader for each servlet or JSP. The root function of automatic reloading of each servlet or JSP.
 */
public abstract class PrivateReloader {

    /**
     * Default logger for the module
     */
    protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.loader");
    
    /**
     * Reference to the ContextLoader
     */
    protected ContextLoader contextLoader;
    
    /**
     * Reference to the CommonReloader in the ContextLoader
     */
    private CommonReloader commonReloader;
    
    /**
     * Age of the commonReloader
     */
    private int commonReloaderAge;
    
    /**
     * referenced class list
     */
    private Hashtable refClasses;
    
    /**
     * corresponding ClassLoader
     */
    protected PrivateClassLoader classLoader;
    
    /**
     * corresponding class name
     */
    protected String className;
    
    /**
     * corresponding instance
     */
    protected Object instance;
    
    /**
     * Flag that indicates state of this object at the moment.
     * If true, this object is not usable because of initialization or destruction state.
     */
    boolean unavailable;

    /**
     * Constructor
     */
    PrivateReloader(ContextLoader contextLoader, String className) {
        this.contextLoader = contextLoader;
        // The common reloader and its age are captured only in non-modern mode; in modern mode
        // commonReloader stays null, and tryReload() never reads it there.
        if(!contextLoader.isUseModernClassLoader()) {
            commonReloader = contextLoader.getCommonReloader();
            commonReloaderAge = commonReloader.getAge();
        }
        this.className = className;
        refClasses = new Hashtable();
        unavailable = false;
    }

    /**
     * Returns ContextLoader
     */
    public ContextLoader getParent() {
        return contextLoader;
    }

    /**
     * Returns the class name of corresponding servlet or JSP.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Adds a referenced class for a servlet.
     *
     * @param name a class name
     */
    void addReferencedClass(String name) {
        // Referenced classes are recorded only when the classic loader runs with request-time
        // checks, the one path where tryReloadClassic() passes refClasses to checkReload().
        if (contextLoader.allowRequestTimeCheck() && contextLoader.isUseClassicClassLoader())
            refClasses.put(name, name);
    }

    /**
     * Returns the instance corresponding to the target servlet or JSP.
     */
    public Object getInstance() throws ServletException {
        // The reload check runs first, so a stale instance is discarded before initInstance() sees
        // the field and creates a fresh one when it is null.
        tryReload(false);
        return initInstance(instance);
    }

    /**
     * Loads the class and initialize the corresponding instance.
     */
    protected Object initInstance(Object obj) throws ServletException {
        // The outer test skips the lock once an instance exists; the inner test on the field makes
        // sure only one thread creates it.
        if (obj == null) { // second check for thread-safe
            synchronized (this) {
                if (instance == null) {
	                try {
	                    Class clazz = classLoader.loadClass();
	                    obj = clazz.newInstance();

                        // Init runs with this web application's execution context pushed, and the
                        // finally block pops it even if init throws.
                        WebAppContextSwitch.preContextSwitch(this);
			            try {
			                doInitInstance(obj); // template method pattern
			            } finally {
                            WebAppContextSwitch.postContextSwitch();
                        }

	                    // Assigned only after init succeeds, so a failed init leaves instance null
	                    // and the next call tries again.
	                    instance = obj;
	                } catch (ServletException se) {
	                    throw se;
	                } catch (Throwable t) {
                        t.printStackTrace();
	                    // Any other throwable is wrapped with a localized message naming
	                    // className; a ServletException passes through unchanged.
	                    throw new ServletException(ErrorMsgManager.getLocalizedString(2453, className), t);
	                }
                } else {
                    obj = instance;
                }
            }
        }
        return obj;
    }
    
    /**
     * Initialize loaded instance (by template method pattern)
     */ 
    protected abstract void doInitInstance(Object obj) throws ServletException;

    /**
     * Destroy the instance
     */
    protected abstract void doDestroyInstance();

    /**
     * Attempts to reload of a corresponding servlet or JSP.
     */
    protected boolean tryReload(boolean jspRecompiled) {
        boolean reloaded = false;
        // In modern mode ages are not compared; only an explicit JSP recompile triggers a reload.
        if (!contextLoader.isUseModernClassLoader()) {
            if (contextLoader.isUseClassicClassLoader()) {
                reloaded = tryReloadClassic();
            } else {
                reloaded = tryReloadModern();
            }
        }
        // A forced JSP reload is skipped when the age check already reloaded, so the instance is
        // not torn down twice.
        if (!reloaded && jspRecompiled) {
            // destroy jsp instance and class-loader
            doReload();
            reloaded = true;
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("[PrivateReloader] reloaded - jspRecompiled == true");
            }
        }
        return reloaded;
    }

    /**
     * A reloading operation with classic ClassLoader.
     */
    private boolean tryReloadClassic() {
        boolean reloaded = false;
        if (!contextLoader.allowRequestTimeCheck()) { // check-on-demand == false
            int newAge = commonReloader.getAge();
            reloaded = doReload(newAge);
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("[PrivateReloader] reloaded - check-on-demand == false, commonReloaderAge != commonReloader.getAge()");
            }
        } else { // check-on-demand == true
            int newAge = commonReloader.checkReload(refClasses);
            reloaded = doReload(newAge);
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("[PrivateReloader] reloaded - check-on-demand == "
                             + contextLoader.allowRequestTimeCheck()
                             + ", commonReloaderAge != commonReloader.checkReload(refClasses)");
            }
        }
        return reloaded;
    }

    /**
     * A reloading operation with modern ClassLoader.
     */
    private boolean tryReloadModern() {
        int newAge;
        boolean reloaded = false;
        newAge = commonReloader.getAge();
        reloaded = doReload(newAge);
        if (logger.isLoggable(Level.FINER) && reloaded) {
            logger.finer("[PrivateReloader] CLASSIC_LOADER == false, reloaded : commonReloaderAge != commonReloader.getAge()");
        }
        // Cached age unchanged: with request-time checks on, ask the context loader to check now,
        // then compare the age again.
        if (!reloaded && contextLoader.allowRequestTimeCheck()) {
            contextLoader.checkReload(1);
            newAge = commonReloader.getAge();
            reloaded = doReload(newAge);
            if (logger.isLoggable(Level.FINER) && reloaded) {
                logger.finer("[PrivateReloader] CLASSIC_LOADER == false, reloaded : commonReloaderAge != commonReloader.getAge()");
            }
        }
        return reloaded;
    }

    /**
     * Compares ages of the corresponding common reloader and apply the reloading
     * to the class if it is necessary.
     */
    private boolean doReload(int newAge) {
        if (commonReloaderAge != newAge) {
            synchronized (this) {
                // Re-check under the lock; another thread may have reloaded already.
                if (commonReloaderAge != newAge) {
                    // The age is stored before tearing down, so a failure inside doReload() is not
                    // retried for the same age.
                    commonReloaderAge = newAge;
                    doReload();
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Do the reload operation
     */
    private void doReload() {
        synchronized (this) {
            // Order matters: the instance is destroyed while its class loader is still alive, then
            // the loader is destroyed and replaced; the instance is recreated lazily by the next
            // getInstance().
            destroyInstance();
            destroyPrivateLoader();
            classLoader = createNewClassLoader();

            WebProperties props = contextLoader.getContext().getContextProperties();
            // Collecting the old loader lets its native libraries be unloaded, since a native
            // library can be loaded by only one class loader at a time.
            if (props.ENFORCE_RELOADING_NATIVE_LIBRARIES.value) {
                System.gc();
                System.runFinalization();
            }
        }
    }

    /**
     * Override to supply a different loader; it is called under this object's lock from
     * doReload().
     */
    protected PrivateClassLoader createNewClassLoader() {
        return new PrivateClassLoader(contextLoader, this, className);
    }

    /**
     * Destroys the instance.
     */
    protected final void destroyInstance() {

        WebAppContextSwitch.preContextSwitch(this);
        try {
            synchronized (this) {
                if (instance != null) {
                    doDestroyInstance();
                    instance = null;
                }

                // Runs even when there was no instance.
                RemoteClassLoaderRepository.removeRemoteClassLoaderRepository(
                    Thread.currentThread().getContextClassLoader());
            }
        } finally {
            WebAppContextSwitch.postContextSwitch();
        }
    }

    /**
     * Destroys the private classLoader.
     */
    protected final void destroyPrivateLoader() {

        WebAppContextSwitch.preContextSwitch(this);
        try {
            synchronized (this) {
                // The next loader starts with an empty referenced-class set.
                refClasses.clear();
                if (classLoader != null) {
                    classLoader.destroy();
                    classLoader = null;
                }
            }
        } finally {
            WebAppContextSwitch.postContextSwitch();
        }
    }

    /**
     * Releases all variables and destroys the instance.
     */
    public void destroy() {
        destroyInstance(); // 1. destroy instance first
        destroyPrivateLoader(); // 2. destroy private loader next
        // After this, getParent() returns null and the object must not be used again.
        commonReloader = null;
        contextLoader = null;
    }

    /**
     * Destroys instance and private classLoader, but does not release already-used
     * variables to reuse the object later
     */
    public void destroyOnReload() {
        // References are kept, but classLoader stays null until doReload() creates a new one, for
        // example through setContextLoader().
        destroyInstance(); // 1. destroy instance first
        destroyPrivateLoader(); // 2. destroy private loader next
    }

    /**
     * Sets a ContextLoader.
     */
    public void setContextLoader(ContextLoader contextLoader) {
        this.contextLoader = contextLoader;
        // commonReloader and its age are not refreshed here; only the class loader and instance
        // are replaced.
        doReload(); // reload with new context loader
    }

}

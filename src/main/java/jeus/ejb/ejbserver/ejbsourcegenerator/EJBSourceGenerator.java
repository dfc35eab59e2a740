/*
 * Writes Java source for a bean's home and object implementation classes, and for a CMP base
 * subclass of an abstract entity bean, then hands each source to the shared EJBCompiler. For home
 * and object classes, generateCode stores the descriptor and loads the classes through this
 * instance's URLClassLoader, calling initEJBBeanInfo, initEJBHomeInfo and initEJBObjectInfo in
 * that order because each reads flags and names the one before it set. It then writes the object
 * impl and the home impl with a CodeWriter into files under appClassRoot and requests IIOP, RMI or
 * KaRMI stubs and local stubs. Per-bean state sits in instance fields: kind flags, method lists,
 * security and transaction tables, and the methodID counter that numbers each emitted Resource
 * field. generateCMPBaseClass, used with a BeanSchema, writes a subclass that holds each
 * persistent field, tracks modified and loaded flags, and exposes indexed field access.
 */
package jeus.ejb.ejbserver.ejbsourcegenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.descriptor.ejb.EJBSessionDescriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.ejb.compiler.LocalStubGenerator;
import jeus.ejb.compiler.RMIStubGenerator;
import jeus.ejb.container.persistence.PersistenceChecker;
import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.util.CodeWriter;
import jeus.ejb.util.EJBCompiler;
import jeus.ejb.util.EJBJarClassLoader;
import jeus.ejb.util.EJBLogger;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.ejb.util.MethodConvertor;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;

/**
 * <b>EJBSourceGenerator</b> is a class generating source codes of the EJB home
 * , object, and CMP classes which are required by containerClass.
 */
public class EJBSourceGenerator {
    /**
     * Platform file separator, used with appClassRoot to build the paths of the .java files
     * written by makeFileOf and of the class files copied by copyInterfaces.
     */
    private static final String fs = System.getProperty("file.separator");

    /**
     * Class path separator. setAppClasspath puts it between the value of the
     * jeus.ejb.sourcegenerator.classpath property and the module's own class path.
     */
    private static final String clsp = File.pathSeparator;

    /**
     * First character of the file separator. It replaces the dots of a class name to form a
     * relative path, so "a.b.FooHomeImpl" becomes "a/b/FooHomeImpl" on a system whose separator is
     * '/'.
     */
    private static final char fsc = fs.charAt(0);

    private static final char clspc = clsp.charAt(0);

    /**
     * Buffer size shared by the BufferedOutputStream that makeFileOf returns and by the byte
     * buffer copyFile reads into.
     */
    private static final int CW_BUFFER = 4096;

    /**
     * Longest impl class name checkImplName lets through. A longer name is cut from the front, so
     * the kind postfix such as "HomeImpl" at the end survives.
     */
    private static final int IMPL_NAME_LIMIT_SIZE = 63;

    /**
     * Kind selectors for NameImplClass, which maps each to its postfix. getNameForSecurity and
     * getTxAttribute reuse them through addInitfType to pick a key suffix. The object-method
     * generators pass TYPE_HOME or TYPE_LOCAL_HOME (suffix "R" or "L") and the home-method
     * generators pass TYPE_OBJECT or TYPE_LOCAL_OBJECT (suffix "RH" or "LH"), so keep those
     * pairings when adding a new generator.
     */
    private static final int TYPE_HOME = 0;

    private static final int TYPE_LOCAL_HOME = 1;

    private static final int TYPE_OBJECT = 2;

    private static final int TYPE_LOCAL_OBJECT = 3;

    /**
     * Postfixes NameImplClass appends to the bean-and-domain stem. The CMP postfix is appended to
     * "<bean class>_<deploy name>" in generateCMPBaseClass.
     */
    private static final String POSTFIX_REMOTE_OBJECT_IMPL = "ObjectImpl";

    private static final String POSTFIX_REMOTE_HOME_IMPL = "HomeImpl";

    private static final String POSTFIX_LOCAL_OBJECT_IMPL = "LocalObjectImpl";

    private static final String POSTFIX_LOCAL_HOME_IMPL = "LocalHomeImpl";

    private static final String POSTFIX_CMP_BASE_IMPL = "BaseImpl";

    /**
     * Superclasses of the written object impl, chosen in initEJBObjectInfo: the stateful or
     * stateless session base, the entity base for any engine type other than MULTIPLE_OBJECT, and
     * the "M" entity base for MULTIPLE_OBJECT.
     */
    private static final String OBJECT_BASE_IMPL_STATEFUL = "jeus.ejb.bean.objectbase.EJBStatefulSessionObjectImpl";

    private static final String OBJECT_BASE_IMPL_STATELESS = "jeus.ejb.bean.objectbase.EJBStatelessSessionObjectImpl";

    private static final String OBJECT_BASE_IMPL_ENTITY = "jeus.ejb.bean.objectbase.EJBEntityObjectImpl";

    private static final String OBJECT_BASE_IMPL_ENTITY_M = "jeus.ejb.bean.objectbase.EJBEntityMObjectImpl";

    /**
     * The home impl extends this one base for session and entity beans alike. A bean class that is
     * neither kind leaves ejbHomeBase null, and initEJBHomeInfo then throws.
     */
    private static final String HOME_BASE_IMPL = "jeus.ejb.bean.objectbase.EJBHomeImpl";

    /**
     * Values of the entity descriptor's engine type. Only MULTIPLE_OBJECT is tested. It picks the
     * "M" object base, and it makes the written code fetch the bean from request.ejbContext
     * instead of from the object's own context.
     */
    private static final int EXCLUSIVE_ACCESS = 1;

    private static final int SINGLE_OBJECT = 2;

    private static final int MULTIPLE_OBJECT = 3;

    /**
     * When true, every impl class name gets a numeric suffix made from the hash of its qualified
     * name masked with 0x7fffffff, which clears the sign bit. For example, a hashCode of -5
     * becomes 2147483643, so the suffix is never negative.
     */
    private static boolean caseSensitive = false;

    static {
        // Only the exact lowercase value "true" turns the flag on. "TRUE" or "yes" leave it false,
        // and it is read once, when the class loads.
        String flag = System.getProperty("jeus.ejb.caseSensitive");
        if (flag != null && flag.equals("true"))
            caseSensitive = true;
    }

    /**
     * Descriptor of the bean being generated. generateCode replaces it, and the init methods and
     * writers read from it the interface class names, the cluster descriptor, the engine type and
     * the IIOP export flag.
     */
    private EJBDescriptor deployD;

    /**
     * moduleDomain without its first character becomes moduleName, and both moduleDomain and
     * beanName form the impl class stem. They are also written as "<moduleDomain>/<beanName>" into
     * every emitted Resource.
     */
    private String moduleDomain, beanName;

    /**
     * Loads the bean and interface classes. It is set by initClassLoader, or copied from a
     * temporary generator when the instance was built from a module archive.
     */
    private URLClassLoader loader;

    /**
     * Bean kind flags, set by initEJBHomeInfo (isEntity) and initEJBObjectInfo. isConManaged and
     * isBeanManaged are set only for entities, and exactly one of them becomes true.
     */
    private boolean isStatelessSession = false;

    private boolean isEntity = false;

    private boolean isConManaged = false;

    private boolean isBeanManaged = false;

    /**
     * Engine type of an entity bean. It is only read when isEntity is true.
     */
    private int engineType;

    /**
     * ejbBean is the bean class loaded from the descriptor. ejbAbstractBeanClass is the same class
     * name loaded again for the CMP base writer.
     */
    private Class ejbBean, ejbAbstractBeanClass;

    /**
     * Public methods of the bean class, inherited ones included. CheckMappedObjectMethod and
     * CheckMappedHomeMethod search this array for the method that each interface method maps to.
     */
    private Method[] ejbBeanMethods;

    private String ejbBeanName, ejbBeanClassName, ejbBeanPackageName,
            cmpBaseImplClassName, cmpBaseImplName, cmpBaseImplPackageName;

    private Class ejbObject, ejbLocalObject;

    private Method[] ejbObjectMethods, ejbLocalObjectMethods;

    private String ejbObjectName, ejbObjectClassName, ejbLocalObjectName,
            ejbLocalObjectClassName, ejbObjectBase, ejbObjectImplName,
            ejbObjectImplClassName, ejbObjectPackageName,
            ejbLocalObjectImplName, ejbLocalObjectImplClassName,
            ejbLocalObjectPackageName;

    /**
     * Names of the entity's non-modifying methods. A list holding only "*" marks the whole bean
     * read-only, and each listed method gets request.updating = false in the written object
     * method.
     */
    private Vector nmMethods;

    private boolean isReadOnlyBean = false;

    /**
     * Both stay null when the descriptor gives an empty class name. The null checks later decide
     * which interface sections, stubs and descriptor names are produced.
     */
    private Class ejbHome = null, ejbLocalHome = null;

    private Method[] ejbHomeMethods, ejbLocalHomeMethods;

    private String ejbHomeName, ejbHomeClassName, ejbLocalHomeName,
            ejbLocalHomeClassName, ejbHomeBase, ejbHomeImplName,
            ejbHomeImplClassName, ejbHomePackageName, ejbLocalHomeImplName,
            ejbLocalHomeImplClassName, ejbLocalHomePackageName;

    /**
     * Reused by every copyFile call of this instance, so copies made through one generator must
     * not run at the same time.
     */
    private byte[] buffer = new byte[CW_BUFFER];

    /**
     * Role names, keyed by method signatures with an interface suffix. It is stored only on the
     * full generateCode path. A null value makes getNameForSecurity treat every method that is
     * neither excluded nor unchecked as unchecked.
     */
    private Vector securityInfo;

    /**
     * Integer transaction attributes keyed the same way as securityInfo. When it is null,
     * getTxAttribute returns the configured default attribute.
     */
    private Hashtable transactionInfo;

    /**
     * Stays true for entities. For session beans generateCode copies the descriptor's setting, and
     * a false value stops object methods from setting request.txAttr.
     */
    private boolean isContainerManagedTX = true;

    /**
     * Directory that receives the .java files and from which class files are loaded and copied. It
     * is the module's temp server jar directory in jar-based mode, and otherwise the value of the
     * jeus.ejbhome system property.
     */
    private String appClassRoot;

    /**
     * Server and client temp jar directories, read from EJBServer static fields when the instance
     * is created. The client one receives the copied interface class files.
     */
    private String tmpServerJarPath = EJBServer.tmpServerJarDir;

    private String tmpClientJarPath = EJBServer.tmpClientJarDir;

    /**
     * Class path passed to the RMI and local stub generators. It comes from a system property, or
     * from setAppClasspath in jar-based mode.
     */
    private String appClassPath;

    /**
     * Counter behind the "method<N>Rsc" static fields. generateCode resets it to 0 before the
     * object impl is written and does not reset it before the home impl, so numbering continues
     * across the two files.
     */
    private int methodID;

    /**
     * True for a stateful session bean whose cluster descriptor lists remote idempotent methods.
     * The home then also implements SessionCluster and gets findByInstanceKey.
     */
    private boolean isStatefulCluster = false;

    private BeanSchema bSchema;

    private String moduleName;

    /**
     * Method keys denied to all callers (excludeTable) or left unchecked (uncheckTable).
     * generateCode replaces a null value with an empty Vector, so the contains calls in
     * getNameForSecurity never see null.
     */
    private Vector excludeTable;

    private Vector uncheckTable;

    private String jeusServerClassRoot;

    /**
     * Parallel lists. The string at index i of includeUpdate says whether the finder or select
     * method named at index i of findMethods includes updates. They are set only for CMP entities.
     */
    private ArrayList includeUpdate, findMethods;

    private boolean isEAR = false;

    /**
     * Kept so that each stub generation step can build a fresh generator with appClassRoot,
     * appClassPath and isEAR.
     */
    private RMIStubGenerator rmiStubGenerator;

    private LocalStubGenerator localStubGenerator;

    public EJBSourceGenerator(EJBDescriptor desc)
            throws EJBSourceGeneratorException {
        // Any failure while resolving paths, including a missing property read through the
        // descriptor, is wrapped in one generator exception.
        try {
            deployD = desc;
            isEAR = desc.isEAR();


            // In jar-based mode each module gets its own directory under the server temp jar path.
            // Otherwise a single configured directory, together with a class path property, serves
            // every module.
            if (JeusRootClassLoader.isJarBased) {
                appClassRoot = tmpServerJarPath + fs
                        + desc.getApplicationModuleName();
            } else {
                appClassRoot = System.getProperty("jeus.ejbhome");
                appClassPath = System
                        .getProperty("jeus.ejb.sourcegenerator.classpath");
            }

            // Root class paths, which can depend on whether the module is part of an EAR.
            jeusServerClassRoot = JeusRootClassLoader
                    .getRootClassPaths(desc.isEAR());
        } catch (Throwable t) {
            throw new EJBSourceGeneratorException(3397, t);
        }
        // Must come after appClassRoot is set, because outside jar-based mode the class loader's
        // only URL is built from it.
        initClassLoader();
    }

    /** The module archive a generator made by the engine reads its bean descriptors from. */
    private jeus.deploy.archivist.FileArchive moduleArchive;
    /**
     * Module name passed with moduleArchive to ModuleSchema.readModule when a descriptor must be
     * looked up by bean name.
     */
    private String archiveModuleName;

    /**
     * A generator of the engine's deployment: the descriptor of each bean comes from the module
     * archive's ejb-jar.xml when generateCode is called for its bean pair.
     */
    public EJBSourceGenerator(jeus.deploy.archivist.FileArchive jarArchive,
            jeus.deploy.archivist.FileArchive clientViewArchive, String moduleName, ClassLoader loader,
            jeus.ejb.compiler.JavaCompilerInvoker compiler) {
        // Delegates to the four-argument constructor with the same archives, module name and
        // loader.
        this(jarArchive, clientViewArchive, moduleName, loader);
    }

    /**
     * Stores only the archive and the module name. deployD, appClassRoot, appClassPath and loader
     * stay unset until generateCode(moduleDomain, pair, ...) finds a descriptor and copies them
     * from a generator built by the descriptor constructor.
     */
    public EJBSourceGenerator(jeus.deploy.archivist.FileArchive jarArchive,
            jeus.deploy.archivist.FileArchive clientViewArchive, String moduleName, ClassLoader loader) {
        this.moduleArchive = jarArchive;
        this.archiveModuleName = moduleName;
    }

    /**
     * Generates the classes of a bean of the engine's deployment: the bean's descriptor is
     * taken from the CMP schema (CMP beans) or read from the module archive.
     */
    public void generateCode(String moduleDomain, jeus.xml.binding.ejbHelper.BeanPair pair,
            boolean alreadyCompiled, java.util.Map transactionInfo) throws EJBSourceGeneratorException {
        // Chooses the descriptor: a CMP pair carrying its own entity descriptor wins, and
        // otherwise the current deployD is used, which is null for an archive-built instance until
        // a descriptor has been found.
        EJBDescriptor desc = deployD;
        if (pair instanceof jeus.xml.binding.ejbHelper.CMEntityBeanPair
                && ((jeus.xml.binding.ejbHelper.CMEntityBeanPair) pair).getEntityDescriptor() != null)
            desc = ((jeus.xml.binding.ejbHelper.CMEntityBeanPair) pair).getEntityDescriptor();
        if (desc == null) {
            try {
                jeus.descriptor.ejb.EJBModDescriptor mod = jeus.ejb.ejbserver.ModuleSchema.readModule(moduleArchive,
                        archiveModuleName);
                // Stops at the first bean in the module whose name equals the pair's bean name.
                // Any read failure is wrapped in the generator exception, and no match throws it
                // with the bean name.
                for (int i = 0; i < mod.getBeanList().size() && desc == null; i++)
                    if (pair.getBeanName().equals(((EJBDescriptor) mod.getBeanList().get(i)).getBeanName()))
                        desc = (EJBDescriptor) mod.getBeanList().get(i);
            } catch (Exception e) {
                throw new EJBSourceGeneratorException(3397, e);
            }
            if (desc == null)
                throw new EJBSourceGeneratorException(3397, pair.getBeanName());
            // Builds a throwaway generator only to run the descriptor constructor's path and class
            // loader setup, then copies its results here. After this, deployD is no longer null
            // for this instance.
            EJBSourceGenerator init = new EJBSourceGenerator(desc);
            this.isEAR = init.isEAR;
            this.appClassRoot = init.appClassRoot;
            this.appClassPath = init.appClassPath;
            this.jeusServerClassRoot = init.jeusServerClassRoot;
            this.loader = init.loader;
            this.deployD = desc;
        }
        // The Map is copied into the Hashtable the main generateCode expects. Security, exclude
        // and uncheck tables are passed as null, so they become null and two empty Vectors, and
        // getNameForSecurity returns null for every method: no authorization check is written for
        // this pair unless the bean uses DefaultLocalHome.
        generateCode(moduleDomain, desc, alreadyCompiled, null,
                transactionInfo == null ? null : new Hashtable(transactionInfo), null, null);
        // the container makes the classes this generator named
        pair.setEJBHomeImplClassName(desc.getEJBHomeImplClassName());
        pair.setEJBObjectImplClassName(desc.getEJBObjectImplClassName());
        // Local impl names are copied to the pair only when the descriptor recorded a non-empty
        // local home impl name, that is, when the bean has a local home.
        if (desc.getEJBLocalHomeImplClassName() != null && desc.getEJBLocalHomeImplClassName().length() > 0) {
            pair.setEJBLocalHomeImplClassName(desc.getEJBLocalHomeImplClassName());
            pair.setEJBLocalObjectImplClassName(desc.getEJBLocalObjectImplClassName());
        }
    }

    public EJBSourceGenerator(BeanSchema bSchema, EJBDescriptor desc)
            throws EJBSourceGeneratorException {
        this(desc);
        this.bSchema = bSchema;
    }

    /**
     * Sets up the class loader used to load the bean and interface classes.
     */
    private void initClassLoader() throws EJBSourceGeneratorException {

        // In jar-based mode the server's root class loader is reused as is. It must be a
        // URLClassLoader, or the cast throws.
        if (JeusRootClassLoader.isJarBased) {
            this.loader = (URLClassLoader) EJBServer.rootClassLoader;
        } else {
            URL srcURL[] = new URL[1];
            try {
                // A "file" URL of appClassRoot with forward slashes and a trailing "/".
                // URLClassLoader treats a URL ending in "/" as a directory, so class files are
                // found below it by package path.
                srcURL[0] = new URL("file", "localhost",
                        (appClassRoot.replace(fsc, '/')) + "/");
            } catch (MalformedURLException me) {
                throw new EJBSourceGeneratorException(3398, me);
            }

            // The parent is the EJB root class loader once the server has one, and otherwise the
            // JeusRootClassLoader's loader, so application classes can resolve server classes.
            if (EJBServer.rootClassLoader == null)
                this.loader = new URLClassLoader(srcURL,
                        JeusRootClassLoader.loader);
            else
                this.loader = new URLClassLoader(srcURL,
                        EJBServer.rootClassLoader);
        }
    }

    private void initEJBBeanInfo() throws EJBSourceGeneratorException {
        String packageAndBeanName[];
        try {
            // Loads the class named in the descriptor through this instance's loader and requires
            // it to implement javax.ejb.EnterpriseBean.
            ejbBean = this.loader.loadClass(deployD.getEJBBeanClassName());
        } catch (ClassNotFoundException cnfe) {
            throw new EJBSourceGeneratorException(3399, cnfe);
        }
        if (!javax.ejb.EnterpriseBean.class.isAssignableFrom(ejbBean))
            throw new EJBSourceGeneratorException(3400);

        packageAndBeanName = StringUtil.getPackageAndClassName(ejbBean.getName());

        // A bean in the default package is rejected because written classes are placed into a
        // package and may import the bean's package with ".*".
        if (packageAndBeanName[0].equals(""))
            throw new EJBSourceGeneratorException(3445);

        ejbBeanPackageName = packageAndBeanName[0];
        ejbBeanName = packageAndBeanName[1];
        // getMethods returns public methods, inherited ones included, which is what a business or
        // create method of a superclass needs in order to map.
        ejbBeanMethods = ejbBean.getMethods();
    }

    private void initEJBHomeInfo() throws EJBSourceGeneratorException {
        // An empty class name means there is no remote home, and ejbHome stays null. Requires
        // initEJBBeanInfo to have run, because the kind test below reads ejbBean.
        if (!deployD.getEJBHomeClassName().equals("")) {
            try {
                ejbHome = this.loader.loadClass(deployD.getEJBHomeClassName());
            } catch (ClassNotFoundException cnfe) {
                throw new EJBSourceGeneratorException(3401, cnfe);
            }
            if (!javax.ejb.EJBHome.class.isAssignableFrom(ejbHome))
                throw new EJBSourceGeneratorException(3402);
        }

        if (!deployD.getEJBLocalHomeClassName().equals("")) {
            try {
                ejbLocalHome = this.loader.loadClass(deployD
                        .getEJBLocalHomeClassName());
            } catch (ClassNotFoundException cnfe) {
                throw new EJBSourceGeneratorException(3632, cnfe);
            }
            if (!javax.ejb.EJBLocalHome.class.isAssignableFrom(ejbLocalHome))
                throw new EJBSourceGeneratorException(3633);
        }


        // Only here is isEntity set, and initEJBObjectInfo relies on it. A bean class that
        // implements neither SessionBean nor EntityBean leaves ejbHomeBase null and gets the
        // exception below.
        if (javax.ejb.SessionBean.class.isAssignableFrom(ejbBean))
            ejbHomeBase = HOME_BASE_IMPL;
        else if (javax.ejb.EntityBean.class.isAssignableFrom(ejbBean)) {
            ejbHomeBase = HOME_BASE_IMPL;
            isEntity = true;
        }

        if (ejbHomeBase == null)
            throw new EJBSourceGeneratorException(3403);

        // The local home is handled before the remote home because the no-remote branch below
        // takes the local home's package and method list.
        if (ejbLocalHome != null) {
            ejbLocalHomeClassName = ejbLocalHome.getName();
            String packageAndLocalHomeName[] = StringUtil.getPackageAndClassName(ejbLocalHomeClassName);

            if (packageAndLocalHomeName[0].equals(""))
                throw new EJBSourceGeneratorException(3445);

            ejbLocalHomePackageName = packageAndLocalHomeName[0];
            ejbLocalHomeName = packageAndLocalHomeName[1];
            ejbLocalHomeMethods = getApplicationMethods(true, true);


            // With caseSensitive off, a bean name and domain that the MethodConvertor helpers
            // leave unchanged, such as "Account" and "xmod", give "AccountxmodLocalHomeImpl" in
            // the local home's package.
            ejbLocalHomeImplName = NameImplClass(TYPE_LOCAL_HOME);
            if (caseSensitive) {
                ejbLocalHomeImplName += (((ejbLocalHomePackageName + "."
                        + ejbLocalHomeImplName).hashCode()) & 0x7fffffff);
            }

            ejbLocalHomeImplClassName = ejbLocalHomePackageName
                    + "." + ejbLocalHomeImplName;
        }



        // The home impl is always given a name and a method list, even without a remote home,
        // because generateCode writes and compiles it in every case.
        if (ejbHome != null) {
            ejbHomeClassName = ejbHome.getName();
            String packageAndHomeName[] = StringUtil.getPackageAndClassName(ejbHomeClassName);

            if (packageAndHomeName[0].equals(""))
                throw new EJBSourceGeneratorException(3445);

            ejbHomePackageName = packageAndHomeName[0];
            ejbHomeName = packageAndHomeName[1];
            ejbHomeMethods = getApplicationMethods(true, false);

            ejbHomeImplName = NameImplClass(TYPE_HOME);
            if (caseSensitive) {
                ejbHomeImplName += (((ejbHomePackageName + "."
                        + ejbHomeImplName).hashCode()) & 0x7fffffff);
            }

            ejbHomeImplClassName = ejbHomePackageName + "." + ejbHomeImplName;
        } else {
            // Without a remote home, the home impl is still generated, taking its package and
            // method list from the local home (a web service endpoint with neither home takes the
            // bean's package). Its name gets no hash suffix here.
            ejbHomePackageName = ejbLocalHome != null ? ejbLocalHomePackageName : ejbBeanPackageName;
            ejbHomeMethods = ejbLocalHomeMethods;
            ejbHomeImplName = NameImplClass(TYPE_HOME);
            ejbHomeImplClassName = ejbHomePackageName + "."
                    + ejbHomeImplName;
        }
    }

    /**
     * Mirrors initEJBHomeInfo for the object interfaces. It also picks the object base class and
     * sets the session, entity and read-only flags, so it must run after initEJBHomeInfo has set
     * isEntity.
     */
    private void initEJBObjectInfo() throws EJBSourceGeneratorException {
        if (!deployD.getEJBObjectClassName().equals("")) {
            try {
                ejbObject = this.loader
                        .loadClass(deployD.getEJBObjectClassName());
            } catch (ClassNotFoundException cnfe) {
                throw new EJBSourceGeneratorException(3404);
            }
            if (!javax.ejb.EJBObject.class.isAssignableFrom(ejbObject))
                throw new EJBSourceGeneratorException(3405);
        }

        if (!deployD.getEJBLocalObjectClassName().equals("")) {
            try {
                ejbLocalObject = this.loader.loadClass(deployD
                        .getEJBLocalObjectClassName());
            } catch (ClassNotFoundException cnfe) {
                throw new EJBSourceGeneratorException(3634);
            }
            if (!javax.ejb.EJBLocalObject.class.isAssignableFrom(ejbLocalObject))
                throw new EJBSourceGeneratorException(3635);
        }

        if (!isEntity) {
            // The descriptor is cast to EJBSessionDescriptor or EJBEntityDescriptor by the
            // isEntity flag. A descriptor of another type would throw ClassCastException here.
            if (((EJBSessionDescriptor) deployD).isStateful())
                ejbObjectBase = OBJECT_BASE_IMPL_STATEFUL;
            else {
                ejbObjectBase = OBJECT_BASE_IMPL_STATELESS;
                isStatelessSession = true;
            }
        } else {
            engineType = ((EJBEntityDescriptor) deployD).getEngineType();
            if (engineType != MULTIPLE_OBJECT)
                ejbObjectBase = OBJECT_BASE_IMPL_ENTITY;
            else
                ejbObjectBase = OBJECT_BASE_IMPL_ENTITY_M;

            if (((EJBEntityDescriptor) deployD).isConManaged())
                isConManaged = true;
            else
                isBeanManaged = true;

            nmMethods = ((EJBEntityDescriptor) deployD).getNMMethods();
            // Read-only holds only for a list of exactly one entry equal to "*". A list with "*"
            // among other names only makes those exact names non-updating.
            if (nmMethods.size() == 1
                    && ((String) nmMethods.elementAt(0)).equals("*"))
                isReadOnlyBean = true;
        }

        if (ejbObjectBase == null)
            throw new EJBSourceGeneratorException(3406);


        // The local object is resolved first for the same reason as the local home: the no-remote
        // branch takes its package and methods.
        if (ejbLocalObject != null) {
            ejbLocalObjectClassName = ejbLocalObject.getName();
            String packageAndLocalObjectName[] = StringUtil
                    .getPackageAndClassName(ejbLocalObjectClassName);

            if (packageAndLocalObjectName[0].equals(""))
                throw new EJBSourceGeneratorException(3445);

            ejbLocalObjectPackageName = packageAndLocalObjectName[0];
            ejbLocalObjectName = packageAndLocalObjectName[1];
            ejbLocalObjectMethods = getApplicationMethods(false, true);


            ejbLocalObjectImplName = NameImplClass(TYPE_LOCAL_OBJECT);
            if (caseSensitive) {
                ejbLocalObjectImplName += (((ejbLocalObjectPackageName + "."
                        + ejbLocalObjectImplName).hashCode()) & 0x7fffffff);
            }

            ejbLocalObjectImplClassName = ejbLocalObjectPackageName
                    + "." + ejbLocalObjectImplName;
        }

        if (ejbObject != null) {
            ejbObjectClassName = ejbObject.getName();
            String packageAndObjectName[] = StringUtil.getPackageAndClassName(ejbObjectClassName);

            if (packageAndObjectName[0].equals(""))
                throw new EJBSourceGeneratorException(3445);

            ejbObjectPackageName = packageAndObjectName[0];
            ejbObjectName = packageAndObjectName[1];
            ejbObjectMethods = getApplicationMethods(false, false);

            ejbObjectImplName = NameImplClass(TYPE_OBJECT);
            if (caseSensitive) {
                ejbObjectImplName += (((ejbObjectPackageName + "."
                        + ejbObjectImplName).hashCode()) & 0x7fffffff);
            }

            ejbObjectImplClassName = ejbObjectPackageName + "." + ejbObjectImplName;
        } else {
            // Without any object interface, as for a web service endpoint, the impl goes into the
            // bean's package and ejbObjectMethods is null. The remote sections of the writers are
            // skipped in that case.
            ejbObjectPackageName = ejbLocalObject != null ? ejbLocalObjectPackageName : ejbBeanPackageName;
            ejbObjectMethods = ejbLocalObjectMethods;
            ejbObjectImplName = NameImplClass(TYPE_OBJECT);
            ejbObjectImplClassName = ejbObjectPackageName + "." + ejbObjectImplName;
        }
    }

    /**
     * make impl class's name
     *
     * @param clazz one of TYPE_HOME, TYPE_LOCAL_HOME, TYPE_OBJECT or
     *              TYPE_LOCAL_OBJECT
     */
    private String NameImplClass(int clazz) {
        // Builds the stem by removing slashes from beanName, appending moduleDomain and replacing
        // hyphens and dots, then adds the postfix for the given kind. An unknown kind adds no
        // postfix. The result goes through checkImplName.
        String name = MethodConvertor.replaceHyphenAndDotToUnderBar(MethodConvertor.removeSlash(beanName) + moduleDomain);
        switch (clazz) {
            case TYPE_HOME:
                name += POSTFIX_REMOTE_HOME_IMPL;
                break;
            case TYPE_LOCAL_HOME:
                name += POSTFIX_LOCAL_HOME_IMPL;
                break;
            case TYPE_OBJECT:
                name += POSTFIX_REMOTE_OBJECT_IMPL;
                break;
            case TYPE_LOCAL_OBJECT:
                name += POSTFIX_LOCAL_OBJECT_IMPL;
                break;
        }
        return checkImplName(name);
    }

    private String checkImplName(String name) {
        // Keeps the last 63 characters of a longer name. A 70-character name loses its first 7
        // characters, so the postfix survives while the front of the bean name may be dropped.
        if (name.length() > IMPL_NAME_LIMIT_SIZE)
            name = name.substring(
                    name.length() - IMPL_NAME_LIMIT_SIZE);
        // If the kept text starts with a character that cannot begin a Java identifier, such as a
        // digit, "a" is put in front. "9xHomeImpl" becomes "a9xHomeImpl", which can make the name
        // one character longer than the limit.
        char head = name.charAt(0);
        if (!Character.isJavaIdentifierStart(head))
            name = "a" + name;
        return name;
    }

    /**
     * Returns the methods the application interface adds on top of the matching javax.ejb base
     * interface, with duplicate declarations from several super-interfaces merged. Any failure,
     * such as a null interface class, is wrapped in the generator exception.
     */
    private Method[] getApplicationMethods(boolean isEJBHome, boolean isLocalIntf)
            throws EJBSourceGeneratorException {

        try {
            Method[] baseMethods;
            Method[] appMethods;

            if (isEJBHome) {
                if (isLocalIntf) {
                    baseMethods = javax.ejb.EJBLocalHome.class.getMethods();
                    appMethods = ejbLocalHome.getMethods();

                } else {
                    baseMethods = javax.ejb.EJBHome.class.getMethods();
                    appMethods = ejbHome.getMethods();

                }
            } else {
                if (isLocalIntf) {
                    baseMethods = javax.ejb.EJBLocalObject.class.getMethods();
                    appMethods = ejbLocalObject.getMethods();
                } else {
                    baseMethods = javax.ejb.EJBObject.class.getMethods();
                    appMethods = ejbObject.getMethods();
                }
            }


            // Method.equals compares declaring class, name, parameter types and return type, so
            // only methods declared by the javax.ejb interface itself are removed. A redeclaration
            // in the application interface has another declaring class and stays.
            ArrayList result = new ArrayList();
            for (int i = 0; i < appMethods.length; i++) {
                int j;

                for (j = 0; j < baseMethods.length; j++)
                    if (appMethods[i].equals(baseMethods[j]))
                        break;

                if (j == baseMethods.length) { // appMethods[i] is not found in
                    // baseMethods
                    result.add(appMethods[i]);
                }
            }

            // An empty array is returned when the interface adds nothing. The same array also
            // serves as the type token for toArray.
            Method[] resultMethods = new Method[0];

            if (result.size() == 0)
                return resultMethods;

            Method[] list = (Method[]) result.toArray(resultMethods);

            // Merges declarations with the same name and identical parameter types. If every
            // checked exception of the later one is covered by the earlier one, the later is
            // dropped. If the earlier is covered by the later, the earlier is dropped and the scan
            // moves to the next i. When neither covers the other, both are kept.
            for (int i = 0; i < list.length - 1; i++) {
                Method m1 = list[i];

                if (m1 == null)
                    continue;

                Class[] paramTypes1 = m1.getParameterTypes();
                Class[] exceptions1 = m1.getExceptionTypes();

                for (int j = i + 1; j < list.length; j++) {
                    Method m2 = list[j];

                    if (m2 == null)
                        continue;
                    if (!m2.getName().equals(m1.getName()))
                        continue;

                    Class[] paramTypes2 = m2.getParameterTypes();

                    if (paramTypes1.length != paramTypes2.length)
                        continue;

                    int k = 0;

                    for (k = 0; k < paramTypes1.length; k++)
                        if (paramTypes1[k] != paramTypes2[k])
                            break;

                    if (k != paramTypes1.length)
                        continue;

                    // Now judge whether exeptions of m2 is included by
                    // exceptons of m1

                    Class[] exceptions2 = m2.getExceptionTypes();

                    // For example, with m1 throwing IOException and m2 throwing
                    // FileNotFoundException, m2's exceptions are covered by m1's, so m2 is removed
                    // and m1 is kept.
                    if (isSubExceptions(exceptions1, exceptions2))
                        list[j] = null;
                    else if (isSubExceptions(exceptions2, exceptions1)) {
                        list[i] = null;
                        break;
                    }
                }
            }

            // The nulled slots mark removed methods, and the list is compacted so that callers get
            // no null entries.
            result.clear();
            for (int i = 0; i < list.length; i++)
                if (list[i] != null)
                    result.add(list[i]);

            return (Method[]) result.toArray(resultMethods);
        } catch (Throwable t) {
            throw new EJBSourceGeneratorException(3550, t);
        }
    }

    /**
     * True when each exception in exceptions2 that is not a RuntimeException is the same as, or a
     * subclass of, some type in exceptions1. An empty exceptions2 gives true, and so does one
     * holding only RuntimeException types. Errors are not skipped and need a match.
     */
    private boolean isSubExceptions(Class[] exceptions1, Class[] exceptions2) {
        for (int i = 0; i < exceptions2.length; i++) {
            int j;

            if (RuntimeException.class
                    .isAssignableFrom(exceptions2[i]))
                continue;

            for (j = 0; j < exceptions1.length; j++)
                if (exceptions1[j].isAssignableFrom(exceptions2[i]))
                    break;

            if (j == exceptions1.length)
                return false;
        }
        return true;
    }

    public void generateEJBObject(OutputStream out)
            throws EJBSourceGeneratorException, java.io.IOException {

        // Writes the object impl class: a header and imports, one forwarding method per remote and
        // per "__"-prefixed local interface method, a remove method for each interface present,
        // static security Resources for the base-interface methods, and the interface-type code.
        EJBLogger.log(
                3407,
                new String[] { ejbObjectPackageName, ejbObjectImplName },
                EJBLogger.INFORMATION);

        Method m;
        CodeWriter codewriter = new CodeWriter(out);

        // Write Header
        codewriter.write("package " + ejbObjectPackageName + ";");
        codewriter.write("");
        codewriter.write("import javax.ejb.*;");
        codewriter.write("import java.rmi.*;");
        codewriter.write("import javax.rmi.*;");
        codewriter.write("import java.security.*;");
        codewriter.write("");
        codewriter.write("import jeus.ejb.bean.*;");
        codewriter.write("import jeus.ejb.bean.objectbase.*;");
        codewriter.write("import jeus.ejb.bean.context.*;");
        codewriter.write("import jeus.util.*;");
        codewriter.write("import jeus.ejb.util.*;");
        codewriter.write("import jeus.security.*;");
        codewriter.write("import jeus.security.acl.*;");
        codewriter.write("");

        // The written methods name the bean class by its simple name ejbBeanName, so its package
        // must be imported when it differs from the impl's package.
        if (!ejbBeanPackageName.equals(ejbObjectPackageName)) {
            codewriter.write("import " + ejbBeanPackageName + ".*;");
            codewriter.write("");
        }

        // Generate Class
        codewriter.write("public final class " + ejbObjectImplName
                + " extends " + ejbObjectBase);
        // Only the remote interface is implemented. Local methods are written under "__" names, so
        // they do not clash with remote methods of the same signature.
        if (ejbObject != null)
            codewriter.write("\t implements " + ejbObjectName + " {");
        else
            codewriter.write("{");
        codewriter.write("");
        codewriter.TabIn();

        // Constructor
        codewriter.write("public " + ejbObjectImplName + "()"
                + " throws RemoteException {");
        codewriter.write("\tsuper();");
        codewriter.write("}");

        // Each remote method must map to a bean method with the same name, return type and
        // parameter types, or generation stops with the method name. remove is written separately
        // because getApplicationMethods left it out.
        if (ejbObject != null) {
            for (int i = 0; i < ejbObjectMethods.length; i++) {
                if (CheckMappedObjectMethod(ejbObjectMethods[i]) == false)
                    throw new EJBSourceGeneratorException(
                            3408, ejbObjectMethods[i].getName());
                generateEJBObjectMethod(codewriter, ejbObjectMethods[i], false);
            }

            // Generate remove() method
            generateRemoveMethod(codewriter, false);
        }

        if (ejbLocalObject != null) {
            for (int i = 0; i < ejbLocalObjectMethods.length; i++) {
                if (CheckMappedObjectMethod(ejbLocalObjectMethods[i]) == false)
                    throw new EJBSourceGeneratorException(
                            3408,
                            ejbLocalObjectMethods[i].getName());
                generateEJBObjectMethod(codewriter, ejbLocalObjectMethods[i],
                        true);
            }

            // Generate remove() method
            generateRemoveMethod(codewriter, true);
        }

        // Static fields with getters for the base-interface methods. They start as null here and
        // are set in the static initializer written below.
        codewriter.write("private static Resource getEJBHomeRsc = null;");
        codewriter.write("public Resource getGetEJBHomeRsc()");
        codewriter.write("{");
        codewriter.write("\treturn getEJBHomeRsc;");
        codewriter.write("}");
        codewriter.write("private static Resource getHandleRsc = null;");
        codewriter.write("public Resource getGetHandleRsc()");
        codewriter.write("{");
        codewriter.write("\treturn getHandleRsc;");
        codewriter.write("}");
        // isIdentical is checked by the object base classes as a JACC permission
        codewriter.write("private static javax.security.jacc.EJBMethodPermission isIdenticalRRsc = null;");
        codewriter.write("public javax.security.jacc.EJBMethodPermission getIsIdenticalRRsc()");
        codewriter.write("{");
        codewriter.write("\treturn isIdenticalRRsc;");
        codewriter.write("}");
        codewriter.write("private static Resource getPrimaryKeyRRsc = null;");
        codewriter.write("public Resource getGetPrimaryKeyRRsc()");
        codewriter.write("{");
        codewriter.write("\treturn getPrimaryKeyRRsc;");
        codewriter.write("}");

        // javax.ejb.EJBLocalObject
        codewriter.write("private static Resource getEJBLocalHomeRsc = null;");
        codewriter.write("public Resource getGetEJBLocalHomeRsc()");
        codewriter.write("{");
        codewriter.write("\treturn getEJBLocalHomeRsc;");
        codewriter.write("}");
        // isIdentical is checked by the object base classes as a JACC permission
        codewriter.write("private static javax.security.jacc.EJBMethodPermission isIdenticalLRsc = null;");
        codewriter.write("public javax.security.jacc.EJBMethodPermission getIsIdenticalLRsc()");
        codewriter.write("{");
        codewriter.write("\treturn isIdenticalLRsc;");
        codewriter.write("}");
        codewriter.write("private static Resource getPrimaryKeyLRsc = null;");
        codewriter.write("public Resource getGetPrimaryKeyLRsc()");
        codewriter.write("{");
        codewriter.write("\treturn getPrimaryKeyLRsc;");
        codewriter.write("}");

        // The static initializer fills each field from a security lookup on the matching javax.ejb
        // method. A null lookup result writes "null;", and otherwise a Resource for
        // "<moduleDomain>/<beanName>" with the lookup result.
        String rsc = null;
        codewriter.write("static {");
        codewriter.cwrite("\tgetEJBHomeRsc = ");
        try {
            m = javax.ejb.EJBObject.class.getDeclaredMethod("getEJBHome", new Class[0]);
            // TYPE_HOME makes the lookup keys end in "R", the suffix used for remote object
            // methods.
            rsc = getNameForSecurity(m, TYPE_HOME);
        } catch (NoSuchMethodException nsme) {
        }

        if (rsc == null)
            codewriter.write("null;");
        else
            codewriter.write("new Resource(Resource.TYPE_EJB,\t\""
                    + moduleDomain + "/" + beanName + "\", \"" + rsc
                    + "\");");

        codewriter.cwrite("\tgetHandleRsc = ");
        try {
            m = javax.ejb.EJBObject.class.getDeclaredMethod("getHandle", new Class[0]);
            rsc = getNameForSecurity(m, TYPE_HOME);
        } catch (NoSuchMethodException nsme) {
        }

        if (rsc == null)
            codewriter.write("null;");
        else
            codewriter.write("new Resource(Resource.TYPE_EJB,\t\""
                    + moduleDomain + "/" + beanName + "\", \"" + rsc
                    + "\");");

        // Whatever the lookup yields, isIdenticalRRsc is always assigned a JACC
        // EJBMethodPermission for isIdentical on the Remote interface with the bean name.
        codewriter.cwrite("\tisIdenticalRRsc = ");
        try {
            m = javax.ejb.EJBObject.class.getDeclaredMethod("isIdenticalR",
                            new Class[] { javax.ejb.EJBObject.class });
            rsc = getNameForSecurity(m, TYPE_HOME);
        } catch (NoSuchMethodException nsme) {
        }

        codewriter.write("new javax.security.jacc.EJBMethodPermission(\"" + beanName
                + "\", \"isIdentical,Remote,javax.ejb.EJBObject\");");

        codewriter.cwrite("\tgetPrimaryKeyRRsc = ");
        try {
            m = javax.ejb.EJBObject.class.getDeclaredMethod("getPrimaryKey", new Class[0]);
            rsc = getNameForSecurity(m, TYPE_HOME);
        } catch (NoSuchMethodException nsme) {
        }

        if (rsc == null)
            codewriter.write("null;");
        else
            codewriter.write("new Resource(Resource.TYPE_EJB,\t\""
                    + moduleDomain + "/" + beanName + "\", \"" + rsc
                    + "\");");


        codewriter.cwrite("\tgetEJBLocalHomeRsc = ");
        try {
            m = javax.ejb.EJBLocalObject.class.getDeclaredMethod("getEJBLocalHome",
                            new Class[0]);
            // Local object lookups use TYPE_LOCAL_HOME, so their keys end in "L".
            rsc = getNameForSecurity(m, TYPE_LOCAL_HOME);
        } catch (NoSuchMethodException nsme) {
        }

        if (rsc == null)
            codewriter.write("null;");
        else
            codewriter.write("new Resource(Resource.TYPE_EJB,\t\""
                    + moduleDomain + "/" + beanName + "\", \"" + rsc
                    + "\");");

        codewriter.cwrite("\tisIdenticalLRsc = ");
        try {
            m = javax.ejb.EJBLocalObject.class.getDeclaredMethod("isIdentical",
                            new Class[] { javax.ejb.EJBLocalObject.class });
            rsc = getNameForSecurity(m, TYPE_LOCAL_HOME);
        } catch (NoSuchMethodException nsme) {
        }

        // Like the remote field, isIdenticalLRsc always receives a fixed permission, here for the
        // Local interface.
        codewriter.write("new javax.security.jacc.EJBMethodPermission(\"" + beanName
                + "\", \"isIdentical,Local,javax.ejb.EJBLocalObject\");");

        codewriter.cwrite("\tgetPrimaryKeyLRsc = ");
        try {
            m = javax.ejb.EJBLocalObject.class.getDeclaredMethod("getPrimaryKey",
                            new Class[0]);
            rsc = getNameForSecurity(m, TYPE_LOCAL_HOME);
        } catch (NoSuchMethodException nsme) {
        }
        if (rsc == null)
            codewriter.write("null;");
        else
            codewriter.write("new Resource(Resource.TYPE_EJB,\t\""
                    + moduleDomain + "/" + beanName + "\", \"" + rsc
                    + "\");");

        codewriter.write("}");

        // Written as 0 for a local home only, 1 for a remote home only, 2 for both, and 3 for
        // neither (a web service endpoint).
        codewriter.cwrite("private static int type = ");
        if (ejbLocalHome != null && ejbHome == null)
            codewriter.write("0;");
        else if (ejbLocalHome == null && ejbHome != null)
            codewriter.write("1;");
        else if (ejbLocalHome != null && ejbHome != null)
            codewriter.write("2;");
        else
            codewriter.write("3;");
        codewriter.write("public int __jeus_getType()");
        codewriter.write("{");
        codewriter.write("\treturn type;");
        codewriter.write("}");

        // TabOut balances the TabIn after the class header before the closing brace. close ends
        // the CodeWriter, and generateCode also closes the stream it passed in.
        codewriter.TabOut();
        codewriter.write("}");
        codewriter.close();
    }

    /**
     * Writes one forwarding method. It checks suspension and authorization, switches the execution
     * context and run-as principal, builds a RemoteRequest, calls the bean between
     * container.preInvoke and postInvoke, restores the context, and rethrows any stored exception
     * by type.
     */
    public void generateEJBObjectMethod(CodeWriter codewriter, Method m,
                                        boolean isLocalIntf) throws java.io.IOException {

        codewriter.write("");

        // Incremented before use, so the first method in a file gets "method1Rsc". Each Resource
        // is created lazily by the written code the first time it is needed.
        methodID++;
        codewriter.write("transient private static Resource method" + methodID
                + "Rsc = null;");

        codewriter.write("");

        // Parameters are named arg0, arg1 and so on, and getTypeString turns array types into
        // source form. A local method "deposit(int)" is written as "__deposit(int arg0)".
        codewriter.cwrite("public " + getTypeString(m.getReturnType()) + " "
                + (isLocalIntf ? "__" : "") + m.getName() + "(");

        Class[] params = m.getParameterTypes();

        for (int j = 0; j < params.length; j++) {
            if (j != 0)
                codewriter.cwrite(", ");
            codewriter.cwrite(getTypeString(params[j]) + " arg" + j);
        }

        codewriter.cwrite(") ");

        boolean hasRemoteException = false;
        Class[] exceptions = m.getExceptionTypes();
        if (exceptions.length != 0)
            codewriter.cwrite("throws ");
        for (int j = 0; j < exceptions.length; j++) {
            if (j != 0)
                codewriter.cwrite(", ");
            codewriter.cwrite(exceptions[j].getName());
            if (exceptions[j].equals(java.rmi.RemoteException.class))
                hasRemoteException = true;
        }

        // Local interface methods don't declare RemoteException, but the
        // generated code needs it
        if (!hasRemoteException && isLocalIntf) {
            if (exceptions.length == 0)
                codewriter.cwrite("throws ");
            else
                codewriter.cwrite(", ");
            codewriter.cwrite("java.rmi.RemoteException");
        }
        codewriter.write("");

        codewriter.write("{");
        codewriter.TabIn();

        codewriter.write("try {");
        codewriter.TabIn();

        // The written code fails fast while the container is suspended. Local callers get
        // EJBException and remote callers RemoteException.
        codewriter.write("if(container.suspended)");
        codewriter.write("\tthrow new "
                + (isLocalIntf ? "javax.ejb.EJBException"
                : "java.rmi.RemoteException") + "(\""
                + ErrorMsgManager.getLocalizedString(3409) + "\");");
        codewriter.write("");

        // A null key means no authorization code is written for this method. "noAccess" and "*"
        // are still written as resource names, and what they allow is left to the security
        // manager's authorize call.
        String rsc = getNameForSecurity(m, isLocalIntf ? TYPE_LOCAL_HOME
                : TYPE_HOME);
        if (rsc != null) {
            codewriter.write("if(method" + methodID + "Rsc == null)");
            codewriter.write("\tmethod" + methodID
                    + "Rsc = new Resource(Resource.TYPE_EJB,\t\"" + moduleDomain
                    + "/" + beanName + "\", \"" + rsc + "\");");
            codewriter.write("if( !JeusSecurityManager.authorize(method"
                    + methodID + "Rsc) )");
            codewriter
                    .write("\tthrow new "
                            + (isLocalIntf ? "javax.ejb.EJBException"
                            : "java.rmi.RemoteException")
                            + "(\""
                            + ErrorMsgManager
                            .getLocalizedString(3410)
                            + " "
                            + MethodConvertor.getName(m) + "\");");
        }
        codewriter.TabOut();

        // This catch only wraps the suspension and authorization block. It logs at DEBUG and
        // rethrows before any context has been switched, so there is nothing to restore.
        codewriter.write("} catch("
                + (isLocalIntf ? "javax.ejb.EJBException"
                : "java.rmi.RemoteException") + " e) {");
        codewriter.write("\tEJBLogger.log(\""
                + ErrorMsgManager.getLocalizedString(3412)
                + "\",e,EJBLogger.DEBUG);");
        codewriter.write("\tthrow e;");
        codewriter.write("}");

        codewriter.write("");

        // The caller's execution context name is saved and replaced by container.envRoot. Every
        // path below restores it, including the failure path of setRunAsPrincipal.
        codewriter.write("String exeContext = ExecutionContext.getExecutionContext().getName();");
        codewriter.write("ExecutionContext.getExecutionContext().setName(container.envRoot);");

        codewriter.write("");

        codewriter.write("Principal prevPrincipal = null;");

        codewriter.write("try {");
        codewriter.write("\tprevPrincipal = container.setRunAsPrincipal();");
        codewriter.write("} catch(JSMException se) {");
        codewriter.write("\tEJBLogger.log(\""
                + ErrorMsgManager.getLocalizedString(3412)
                + "\",se,EJBLogger.DEBUG);");
        codewriter.write("\tExecutionContext.getExecutionContext().setName(exeContext);");
        codewriter.write("\tthrow new "
                + (isLocalIntf ? "javax.ejb.EJBException"
                : "java.rmi.RemoteException") + "(\""
                + ErrorMsgManager.getLocalizedString(3411) + " "
                + MethodConvertor.getName(m) + "\");");
        codewriter.write("}");

        codewriter.write("");

        // Stateless beans skip the working-thread calls. For all other kinds getWorkingThread is
        // written here and paired with returnWorkingThread after postInvoke.
        if (!isStatelessSession)
            codewriter.write("container.getWorkingThread();");

        codewriter.write("RemoteRequest request = new RemoteRequest();");
        codewriter.write("request.ejbObject = this;");
        codewriter.write("request.methodType = 0;");

        // The condition reduces to isEntity or isContainerManagedTX. The attribute is resolved
        // now, at generation time, and written as an int literal, so changing transactionInfo
        // later needs regeneration.
        if (isEntity || !isEntity && isContainerManagedTX)
            codewriter.write("request.txAttr = "
                    + getTxAttribute(m, isLocalIntf ? TYPE_LOCAL_HOME
                    : TYPE_HOME) + ";");

        // For entities, a read-only bean or a method whose converted name is in nmMethods is
        // marked as not updating.
        if (isEntity
                && (isReadOnlyBean || nmMethods.contains(MethodConvertor
                .getName(m))))
            codewriter.write("request.updating = false;");

        codewriter.write("");

        // returnValue is declared with a default that compiles for its type: null for references,
        // false for boolean and 0 for other primitives. Void methods declare none.
        if (!m.getReturnType().isPrimitive())
            codewriter
                    .write(getTypeString(m.getReturnType()) + " returnValue = null;");
        else if (m.getReturnType() != void.class) {
            if (m.getReturnType() == boolean.class)
                codewriter
                        .write(getTypeString(m.getReturnType()) + " returnValue = false;");
            else
                codewriter
                        .write(getTypeString(m.getReturnType()) + " returnValue = 0;");
        }

        codewriter.write("");

        codewriter.write("try {");
        codewriter.write("\tthis.container.preInvoke(request);");

        // Stateful sessions and single-object entities take the bean from the object's own
        // context. Stateless sessions and MULTIPLE_OBJECT entities take it from the request's
        // context, which preInvoke is expected to have filled.
        if (!isStatelessSession
                && (!isEntity || engineType != MULTIPLE_OBJECT)) {
            codewriter.write("\t" + ejbBeanName + " ejbBean = (" + ejbBeanName
                    + ") getContext().ejbBean;");
        } else {
            codewriter.write("\t" + ejbBeanName + " ejbBean = (" + ejbBeanName
                    + ") request.ejbContext.ejbBean;");
        }

        if (m.getReturnType() != void.class)
            codewriter.cwrite("\treturnValue = ");

        codewriter.cwrite("\tejbBean." + m.getName() + "(");
        for (int j = 0; j < params.length; j++) {
            if (j != 0)
                codewriter.cwrite(", ");
            codewriter.cwrite("arg" + j);
        }
        codewriter.write(");");

        // Every Throwable from preInvoke or the bean is stored in request.exception and logged at
        // NOTICE, and postInvoke runs in finally whatever happened. So the rethrow happens only
        // after cleanup.
        codewriter.write("} catch(Throwable ex) {");
        codewriter.write("\trequest.exception = ex;");
        codewriter.write("\tEJBLogger.log(\""
                + ErrorMsgManager.getLocalizedString(3412)
                + "\",ex,EJBLogger.NOTICE);");
        codewriter.write("} finally {");
        codewriter.write("\tthis.container.postInvoke(request);");
        codewriter.write("}");

        if (!isStatelessSession)
            codewriter.write("container.returnWorkingThread();");

        codewriter.write("if(prevPrincipal != null)");

        codewriter.write("try {");
        codewriter.write("\tJeusSecurityManager.setPrincipal(prevPrincipal);");
        codewriter.write("} catch(JSMException se) {");
        codewriter.write("\tEJBLogger.log(\""
                + ErrorMsgManager.getLocalizedString(3562) + " "
                + MethodConvertor.getName(m) + "\", EJBLogger.DEBUG);");
        codewriter.write("}");

        codewriter
                .write("ExecutionContext.getExecutionContext().setName(exeContext);");

        // Stored exceptions are rethrown with their own type. The transaction and NoSuchObject
        // types are tested before RemoteException, which they extend in the standard library, and
        // then each declared exception other than RemoteException is tested in declaration order.
        codewriter.write("if(request.exception != null)");
        codewriter.write("{");
        codewriter.TabIn();

        codewriter
                .write("if(request.exception instanceof javax.transaction.TransactionRolledbackException) {");
        codewriter
                .write("\tthrow (javax.transaction.TransactionRolledbackException)request.exception; ");

                codewriter
                .write("}else if(request.exception instanceof javax.transaction.TransactionRequiredException) {");
                codewriter
                .write("\tthrow (javax.transaction.TransactionRequiredException)request.exception; ");
                codewriter
                .write("}else if(request.exception instanceof java.rmi.NoSuchObjectException) {");
                        codewriter
                        .write("\tthrow (java.rmi.NoSuchObjectException)request.exception; ");
                        codewriter
                        .write("}else if(request.exception instanceof java.rmi.RemoteException) {");
                                codewriter
                                .write("\tthrow (java.rmi.RemoteException)request.exception; ");
                codewriter.write("}");

        // A RuntimeException branch is added unless the method itself declares
        // java.lang.RuntimeException, which the loop above has then already written, so the same
        // branch is not written twice.
        boolean addRuntimeException = true;

        for (int j = 0; j < exceptions.length; j++) {
            if (!exceptions[j].getName().equals(
                    "java.rmi.RemoteException")) {
                codewriter.write("else if(request.exception instanceof "
                        + exceptions[j].getName() + ") {");
                codewriter.write("\tthrow (" + exceptions[j].getName() + ")"
                        + "request.exception;");
                codewriter.write("} ");

                if (exceptions[j].getName().equals("java.lang.RuntimeException"))
                    addRuntimeException = false;
            }
        }

        if (addRuntimeException) {
            codewriter
                    .write("else if(request.exception instanceof java.lang.RuntimeException) {");
            codewriter
                    .write("\tthrow (java.lang.RuntimeException)request.exception; ");
            codewriter.write("} ");
        }

        // Anything left, such as an Error or an undeclared checked exception, is wrapped in
        // RemoteException. That is why local methods also get RemoteException added to their
        // throws clause.
        codewriter.write("else {");
        codewriter
                .write("\tthrow new java.rmi.RemoteException(\""
                        + ErrorMsgManager.getLocalizedString(3413)
                        + "\", request.exception);");
        codewriter.write("}");
        codewriter.TabOut();

        codewriter.write("}");

        // The cast keeps the written return statement valid for every non-void return type.
        if (m.getReturnType() != void.class)
            codewriter.write("return " + "(" + getTypeString(m.getReturnType())
                    + ")returnValue;");

        codewriter.TabOut();
        codewriter.write("}");
    }

    // Checks that the bean has a method matching the object method; an
    // exception mismatch only logs a warning
    private boolean CheckMappedObjectMethod(Method m) {

        // Returns true at the first bean method with the same name, return type and parameter
        // types, and false when none matches. The locals ejbObject and ejbBean shadow the fields
        // of the same names within this method.
        Method ejbObject = m;

        String ejbMethodName = ejbObject.getName();

        Class[] ejbParamTypes = ejbObject.getParameterTypes();
        Class ejbReturnType = ejbObject.getReturnType();
        Class[] ejbExceptionTypes = ejbObject.getExceptionTypes();

        for (int i = 0; i < ejbBeanMethods.length; i++) {
            Method ejbBean = ejbBeanMethods[i];

            if (!ejbBean.getName().equals(ejbMethodName))
                continue;

            if (ejbBean.getReturnType() != ejbReturnType)
                continue;

            Class[] beanParamTypes = ejbBean.getParameterTypes();
            if (ejbParamTypes.length != beanParamTypes.length)
                continue;

            int j = 0;
            for (j = 0; j < ejbParamTypes.length; j++) {
                if (ejbParamTypes[j] != beanParamTypes[j])
                    break;
            }
            if (j != ejbParamTypes.length)
                continue;

            // Compare exceptions
            Class[] beanExceptionTypes = ejbBean.getExceptionTypes();
            // For each checked bean exception, a compatible interface exception is searched: the
            // same type, a supertype, or a subtype. No match only logs a warning, and the method
            // is still reported as mapped.
            for (j = 0; j < beanExceptionTypes.length; j++) {
                int k;

                if (RuntimeException.class
                        .isAssignableFrom(beanExceptionTypes[j]))
                    continue;

                for (k = 0; k < ejbExceptionTypes.length; k++) {
                    if (ejbExceptionTypes[k] == beanExceptionTypes[j])
                        break;
                    else if (ejbExceptionTypes[k]
                            .isAssignableFrom(beanExceptionTypes[j]))
                        break;
                    else if (beanExceptionTypes[j]
                            .isAssignableFrom(ejbExceptionTypes[k]))
                        break;
                }

                if (k == ejbExceptionTypes.length) {
                    EJBLogger
                            .log("[EJBSourceGenerator] WARNING remote interface does not match exception of bean",
                                    2);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Writes remove() or __remove() for the object impl. The javax.ejb remove() Method is looked
     * up only to give the security key and the message names, and the removal itself is done by
     * the base class's innerRemove.
     */
    private void generateRemoveMethod(CodeWriter codewriter, boolean isLocalIntf)
            throws EJBSourceGeneratorException, java.io.IOException {

        // remove() method
        Method m = null;
        try {
            if (isLocalIntf) {
                m = javax.ejb.EJBLocalObject.class.getDeclaredMethod("remove",
                                new Class[] {});
            } else {
                m = javax.ejb.EJBObject.class.getDeclaredMethod("remove",
                                new Class[] {});

            }
        } catch (NoSuchMethodException ex) {
            throw new EJBSourceGeneratorException(3414);
        }

        codewriter.write("");

        methodID++;
        codewriter.write("transient private static Resource method" + methodID
                + "Rsc = null;");

        codewriter.write("");

        codewriter.write("public void " + (isLocalIntf ? "__" : "")
                + "remove()" + " throws RemoveException, RemoteException");
        codewriter.write("{");
        codewriter.TabIn();
        codewriter.write("try {");
        codewriter.TabIn();

        codewriter.write("if(container.suspended)");
        // Without a cluster descriptor, remote callers of a suspended container get
        // RemoteException. Clustered beans get EJBServerAlreadyDownException instead, and local
        // callers get EJBException in both cases.
        if (deployD.getClusterDesc() == null) {
            codewriter.write("\tthrow new "
                    + (isLocalIntf ? "EJBException" : "java.rmi.RemoteException")
                    + "(\"" + ErrorMsgManager.getLocalizedString(3409)
                    + "\");");
        } else {
            codewriter.write("\tthrow new "
                    + (isLocalIntf ? "EJBException" : "jeus.ejb.ejbserver.EJBServerAlreadyDownException")
                    + "(\"" + ErrorMsgManager.getLocalizedString(3409)
                    + "\");");
        }

        codewriter.write("");

        String rsc = getNameForSecurity(m, isLocalIntf ? TYPE_LOCAL_HOME
                : TYPE_HOME);
        if (rsc != null) {
            codewriter.write("if(method" + methodID + "Rsc == null)");
            codewriter.write("\tmethod" + methodID
                    + "Rsc = new Resource(Resource.TYPE_EJB,\t\"" + moduleDomain
                    + "/" + beanName + "\", \"" + rsc + "\");");
            codewriter.write("if( !JeusSecurityManager.authorize(method"
                    + methodID + "Rsc) )");
            codewriter.write("\tthrow new "
                    + (isLocalIntf ? "EJBException" : "RemoteException")
                    + "(\"" + ErrorMsgManager.getLocalizedString(3410)
                    + " " + MethodConvertor.getName(m) + "\");");
        }
        codewriter.TabOut();
        codewriter.write("} catch("
                + (isLocalIntf ? "EJBException" : "RemoteException")
                + " e) {");
        codewriter.write("\tEJBLogger.log(\""
                + ErrorMsgManager.getLocalizedString(3412)
                + "\",e,EJBLogger.DEBUG);");
        codewriter.write("\tthrow e;");
        codewriter.write("}");
        codewriter.write("");

        codewriter.write("String exeContext = ExecutionContext.getExecutionContext().getName();");
        codewriter.write("ExecutionContext.getExecutionContext().setName(container.envRoot);");

        codewriter.write("");

        codewriter.write("Principal prevPrincipal = null;");

        codewriter.write("try {");
        codewriter.write("\tprevPrincipal = container.setRunAsPrincipal();");
        codewriter.write("} catch(JSMException se) {");
        codewriter.write("\tEJBLogger.log(\""
                + ErrorMsgManager.getLocalizedString(3412)
                + "\",se,EJBLogger.DEBUG);");
        codewriter.write("\tExecutionContext.getExecutionContext().setName(exeContext);");
        codewriter.write("\tthrow new "
                + (isLocalIntf ? "javax.ejb.EJBException"
                : "java.rmi.RemoteException") + "(\""
                + ErrorMsgManager.getLocalizedString(3411) + " "
                + MethodConvertor.getName(m) + "\");");
        codewriter.write("}");

        codewriter.write("");

        // Type 4 is the remove request. No ejbObject is set on it here, unlike business requests.
        // The transaction attribute is written only for entities.
        codewriter.write("RemoteRequest request = new RemoteRequest();");
        codewriter.write("request.methodType = 4;");

        if (isEntity)
            codewriter.write("request.txAttr = "
                    + getTxAttribute(m, isLocalIntf ? TYPE_LOCAL_HOME
                    : TYPE_HOME) + ";");

        // Unlike business methods, exceptions from innerRemove propagate as they are. The finally
        // block only restores the principal and then the execution context.
        codewriter.write("try {");
        codewriter.write("\tinnerRemove(request);");
        codewriter.write("} finally {");
        codewriter.TabIn();

        codewriter.write("if(prevPrincipal != null)");

        codewriter.TabIn();
        codewriter.write("try {");
        codewriter.write("\tJeusSecurityManager.setPrincipal(prevPrincipal);");
        codewriter.write("} catch(JSMException se) {");
        codewriter.write("\tEJBLogger.log(\""
                + ErrorMsgManager.getLocalizedString(3562) + " "
                + MethodConvertor.getName(m) + "\", EJBLogger.DEBUG);");
        codewriter.write("}");
        codewriter.TabOut();

        codewriter
                .write("ExecutionContext.getExecutionContext().setName(exeContext);");
        codewriter.TabOut();
        codewriter.write("}");

        codewriter.TabOut();
        codewriter.write("}");
    }

    /*************************************************************************
     * EJB Home Class generator
     *************************************************************************/

    public void generateEJBHome(OutputStream out)
            throws EJBSourceGeneratorException, java.io.IOException {

        // Writes the home impl class. It holds the remote home methods with remove(Handle) and
        // remove(Object), the "__"-prefixed local home methods with their remove,
        // findByInstanceKey for a stateful cluster, and static Resources for getEJBMetaData and
        // getHomeHandle.
        EJBLogger.log(
                3407,
                new String[] { ejbHomePackageName, ejbHomeImplName },
                EJBLogger.INFORMATION);

        Method m;
        CodeWriter codewriter = new CodeWriter(out);

        // Write Header
        codewriter.write("package " + ejbHomePackageName + ";");
        codewriter.write("");
        codewriter.write("import javax.ejb.*;");
        codewriter.write("import java.rmi.*;");
        codewriter.write("import javax.rmi.*;");
        codewriter.write("import java.rmi.server.*;");
        codewriter.write("import java.security.*;");
        codewriter.write("");
        codewriter.write("import jeus.ejb.bean.*;");
        codewriter.write("import jeus.ejb.bean.objectbase.*;");
        codewriter.write("import jeus.ejb.bean.context.*;");
        codewriter.write("import jeus.ejb.container.*;");
        codewriter.write("import jeus.util.*;");
        codewriter.write("import jeus.security.*;");
        codewriter.write("import jeus.security.acl.*;");
        codewriter.write("import jeus.ejb.util.*;");
        codewriter.write("");

        if (!ejbBeanPackageName.equals(ejbHomePackageName)) {
            codewriter.write("import " + ejbBeanPackageName + ".*;");
            codewriter.write("");
        }

        // Generate Class
        codewriter.write("public final class " + ejbHomeImplName + " extends "
                + ejbHomeBase);
        // The home interface is implemented only when a remote home exists. For a stateful cluster
        // the SessionCluster interface is appended after it.
        if (ejbHome != null)
            codewriter.cwrite("\t implements " + ejbHomeName);

        if (isStatefulCluster)
            codewriter.write(", jeus.ejb.bean.objectbase.SessionCluster");
        else
            codewriter.write("");

        codewriter.write("{");
        codewriter.write("");

        codewriter.TabIn();

        // Constructor
        codewriter.write("public " + ejbHomeImplName + "() "
                + "throws RemoteException {");
        codewriter.write("\tsuper();");
        codewriter.write("}");

        // Home methods are classified by prefix. "create..." maps to "ejbCreate" plus the rest of
        // the name, such as createWithId to ejbCreateWithId, and entities also need
        // ejbPostCreateWithId. "find..." maps to "ejbFind..." and is checked only for bean-managed
        // entities. Any other name is allowed only for entities and maps to "ejbHome" with the
        // first letter upper-cased, so countAll becomes ejbHomeCountAll.
        if (ejbHome != null) {
            for (int i = 0; i < ejbHomeMethods.length; i++) {
                if (ejbHomeMethods[i].getName().startsWith("create")) {
                    if (CheckMappedHomeMethod("ejbCreate"
                            + ejbHomeMethods[i].getName().substring(6),
                            ejbHomeMethods[i]) == false)
                        throw new EJBSourceGeneratorException(
                                3415, ejbHomeMethods[i].getName());

                    if (isEntity
                            && CheckMappedHomeMethod("ejbPostCreate"
                            + ejbHomeMethods[i].getName()
                            .substring(6),
                            ejbHomeMethods[i]) == false)
                        throw new EJBSourceGeneratorException(
                                3416, ejbHomeMethods[i].getName());
                    generateEJBHomeMethod(codewriter, ejbHomeMethods[i], true,
                            false, false);
                } else if (ejbHomeMethods[i].getName().startsWith("find")) {
                    if (isBeanManaged
                            && CheckMappedHomeMethod("ejbFind"
                            + ejbHomeMethods[i].getName().substring(4),
                            ejbHomeMethods[i]) == false)
                        throw new EJBSourceGeneratorException(
                                3417, ejbHomeMethods[i].getName());
                    generateEJBHomeMethod(codewriter, ejbHomeMethods[i], false,
                            false, false);
                } else {
                    if (!isEntity)
                        throw new EJBSourceGeneratorException(
                                3419, ejbHomeMethods[i].getName());

                    String homeMethodName = ejbHomeMethods[i].getName();
                    homeMethodName = "ejbHome"
                            + homeMethodName.substring(0, 1).toUpperCase()
                            + homeMethodName.substring(1);
                    if (CheckMappedHomeMethod(homeMethodName,
                            ejbHomeMethods[i]) == false)
                        throw new EJBSourceGeneratorException(
                                3418, ejbHomeMethods[i].getName());
                    generateEJBHomeMethod(codewriter, ejbHomeMethods[i], false,
                            true, false);
                }
            }
            // For javax.ejb.EJBHome
            generateRemoveHandleMethod(codewriter);

            // Generate removePkey() method
            generateRemovePkeyMethod(codewriter, false);
        }

        if (ejbLocalHome != null) {

            for (int i = 0; i < ejbLocalHomeMethods.length; i++) {
                if (ejbLocalHomeMethods[i].getName().startsWith("create")) {
                    if (CheckMappedHomeMethod("ejbCreate"
                            + ejbLocalHomeMethods[i].getName().substring(6),
                            ejbLocalHomeMethods[i]) == false)
                        throw new EJBSourceGeneratorException(
                                3415,
                                ejbLocalHomeMethods[i].getName());

                    if (isEntity
                            && CheckMappedHomeMethod("ejbPostCreate"
                            + ejbLocalHomeMethods[i].getName()
                            .substring(6),
                            ejbLocalHomeMethods[i]) == false)
                        throw new EJBSourceGeneratorException(
                                3416,
                                ejbLocalHomeMethods[i].getName());

                    generateEJBHomeMethod(codewriter, ejbLocalHomeMethods[i],
                            true, false, true);
                } else if (ejbLocalHomeMethods[i].getName().startsWith("find")) {
                    if (isBeanManaged
                            && CheckMappedHomeMethod("ejbFind"
                            + ejbLocalHomeMethods[i].getName().substring(
                            4), ejbLocalHomeMethods[i]) == false)
                        throw new EJBSourceGeneratorException(
                                3417,
                                ejbLocalHomeMethods[i].getName());
                    generateEJBHomeMethod(codewriter, ejbLocalHomeMethods[i],
                            false, false, true);
                } else {
                    if (!isEntity)
                        throw new EJBSourceGeneratorException(
                                3419,
                                ejbLocalHomeMethods[i].getName());

                    String homeMethodName = ejbLocalHomeMethods[i].getName();
                    homeMethodName = "ejbHome"
                            + homeMethodName.substring(0, 1).toUpperCase()
                            + homeMethodName.substring(1);
                    if (CheckMappedHomeMethod(homeMethodName,
                            ejbLocalHomeMethods[i]) == false)
                        throw new EJBSourceGeneratorException(
                                3418,
                                ejbLocalHomeMethods[i].getName());
                    generateEJBHomeMethod(codewriter, ejbLocalHomeMethods[i],
                            false, true, true);
                }
            }
            generateRemovePkeyMethod(codewriter, true);
        }

        if (isStatefulCluster)
            generateFindByInstanceKey(codewriter);

        codewriter.write("private static Resource getEJBMetaDataRsc = null;");
        codewriter.write("public Resource getGetEJBMetaDataRsc()");
        codewriter.write("{");
        codewriter.write("\treturn getEJBMetaDataRsc;");
        codewriter.write("}");
        codewriter.write("private static Resource getHomeHandleRsc = null;");
        codewriter.write("public Resource getGetHomeHandleRsc()");
        codewriter.write("{");
        codewriter.write("\treturn getHomeHandleRsc;");
        codewriter.write("}");

        String rsc = null;
        codewriter.write("static {");
        codewriter.cwrite("\tgetEJBMetaDataRsc = ");
        try {
            m = javax.ejb.EJBHome.class.getDeclaredMethod("getEJBMetaData", new Class[0]);
            // Home-side keys use TYPE_OBJECT, so they end in "RH".
            rsc = getNameForSecurity(m, TYPE_OBJECT);
        } catch (NoSuchMethodException nsme) {
        }

        if (rsc == null)
            codewriter.write("null;");
        else
            codewriter.write("new Resource(Resource.TYPE_EJB,\t\""
                    + moduleDomain + "/" + beanName + "\", \"" + rsc
                    + "\");");

        codewriter.cwrite("\tgetHomeHandleRsc = ");
        try {
            m = javax.ejb.EJBHome.class.getDeclaredMethod("getHomeHandle", new Class[0]);
            rsc = getNameForSecurity(m, TYPE_OBJECT);
        } catch (NoSuchMethodException nsme) {
        }
        if (rsc == null)
            codewriter.write("null;");
        else
            codewriter.write("new Resource(Resource.TYPE_EJB,\t\""
                    + moduleDomain + "/" + beanName + "\", \"" + rsc
                    + "\");");
        codewriter.write("}");

        codewriter.TabOut();
        codewriter.write("}");
        codewriter.close();
    }

    /**
     * isCreate and isHome select the create path or the entity home-method path, and finders are
     * the case where both are false. isLocalIntf adds the "__" prefix, EJBException in the
     * prologue, and local-type security and transaction keys.
     */
    void generateEJBHomeMethod(CodeWriter codewriter, Method m, boolean isCreate,
                               boolean isHome, boolean isLocalIntf) throws java.io.IOException {
        codewriter.write("");

        methodID++;
        codewriter.write("transient private static Resource method" + methodID
                + "Rsc = null;");

        codewriter.write("");

        codewriter.cwrite("public ");

        // The return type is written with Class.getName here, while parameters use getTypeString.
        codewriter.cwrite(m.getReturnType().getName() + " ");
        codewriter.cwrite((isLocalIntf ? "__" : "") + m.getName() + "(");
        Class[] params = m.getParameterTypes();

        for (int j = 0; j < params.length; j++) {
            if (j != 0)
                codewriter.cwrite(", ");
            codewriter.cwrite(getTypeString(params[j]) + " arg" + j);
        }

        codewriter.cwrite(") ");

        boolean hasRemoteException = false;
        Class[] exceptions = m.getExceptionTypes();
        if (exceptions.length != 0)
            codewriter.cwrite("throws ");
        for (int j = 0; j < exceptions.length; j++) {
            if (j != 0)
                codewriter.cwrite(", ");
            codewriter.cwrite(exceptions[j].getName());
            if (exceptions[j].equals(java.rmi.RemoteException.class))
                hasRemoteException = true;
        }

        // Local interface methods don't declare RemoteException, but the
        // generated code needs it
        if (!hasRemoteException && isLocalIntf) {
            if (exceptions.length == 0)
                codewriter.cwrite("throws ");
            else
                codewriter.cwrite(", ");
            codewriter.cwrite("java.rmi.RemoteException");
        }
        codewriter.write("");

        codewriter.write("{");
        codewriter.TabIn();

        codewriter.write("try {");
        codewriter.TabIn();

        codewriter.write("if(container.suspended)");

        if (deployD.getClusterDesc() == null) {
            codewriter.write("\tthrow new "
                    + (isLocalIntf ? "javax.ejb.EJBException"
                    : "java.rmi.RemoteException") + "(\""
                    + ErrorMsgManager.getLocalizedString(3420) + "\");");
        } else {
            codewriter.write("\tthrow new "
                    + (isLocalIntf ? "javax.ejb.EJBException"
                    : "jeus.ejb.ejbserver.EJBServerAlreadyDownException")
                    + "(\"" + ErrorMsgManager.getLocalizedString(3420)
                    + "\");");
        }

        // Security and transaction keys for home methods carry the object suffixes, "RH" or "LH",
        // through TYPE_OBJECT and TYPE_LOCAL_OBJECT.
        String rsc = getNameForSecurity(m, isLocalIntf ? TYPE_LOCAL_OBJECT
                : TYPE_OBJECT);
        if (rsc != null) {
            codewriter.write("if(method" + methodID + "Rsc == null)");
            codewriter.write("\tmethod" + methodID
                    + "Rsc = new Resource(Resource.TYPE_EJB,\t\"" + moduleDomain
                    + "/" + beanName + "\", \"" + rsc + "\");");
            codewriter.write("if( !JeusSecurityManager.authorize(method"
                    + methodID + "Rsc) )");
            codewriter
                    .write("\tthrow new "
                            + (isLocalIntf ? "javax.ejb.EJBException"
                            : "java.rmi.RemoteException")
                            + "(\""
                            + ErrorMsgManager
                            .getLocalizedString(3421)
                            + " "
                            + MethodConvertor.getName(m) + "\");");
        }
        codewriter.TabOut();
        codewriter.write("} catch("
                + (isLocalIntf ? "javax.ejb.EJBException"
                : "java.rmi.RemoteException") + " e) {");
        codewriter.write("\tEJBLogger.log(\""
                + ErrorMsgManager.getLocalizedString(3423)
                + "\",e,EJBLogger.DEBUG);");
        codewriter.write("\tthrow e;");
        codewriter.write("}");

        codewriter.write("");

        // For non-stateless beans the working thread is taken before the context switch. Its
        // release is written after postInvokeHome, and also in the failure path of
        // getEJBObjectInstance.
        if (!isStatelessSession)
            codewriter.write("container.getWorkingThread();");

        codewriter.write("String exeContext = ExecutionContext.getExecutionContext().getName();");
        codewriter.write("ExecutionContext.getExecutionContext().setName(container.envRoot);");
        codewriter.write("Principal prevPrincipal = null;");
        codewriter.write("try {");
        codewriter.write("\tprevPrincipal = container.setRunAsPrincipal();");
        codewriter.write("} catch(JSMException se) {");
        codewriter.write("\tEJBLogger.log(\""
                + ErrorMsgManager.getLocalizedString(3423)
                + "\",se,EJBLogger.DEBUG);");
        codewriter.write("\tExecutionContext.getExecutionContext().setName(exeContext);");
        codewriter.write("\tthrow new "
                + (isLocalIntf ? "javax.ejb.EJBException"
                : "java.rmi.RemoteException") + "(\""
                + ErrorMsgManager.getLocalizedString(3422) + " "
                + MethodConvertor.getName(m) + "\");");
        codewriter.write("}");

        // Finders of beans that are not bean-managed, such as CMP finders, get no object instance
        // because the container's findEntities produces the results. Creates, home methods and
        // bean-managed finders obtain one, and on failure the written code releases the thread,
        // restores the principal and context, and rethrows.
        if (!isCreate && !isHome && !isBeanManaged)
            codewriter.write(ejbObjectImplName + " ejbObject = null;");
        else {
            codewriter.write(ejbObjectImplName + " ejbObject;");
            codewriter.write("try {");
            codewriter.write("\tejbObject = (" + ejbObjectImplName
                    + ") container.getEJBObjectInstance();");
            codewriter.write("} catch(RemoteException e) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3423)
                    + "\",e,EJBLogger.DEBUG);");
            if (!isStatelessSession)
                codewriter.write("\tcontainer.returnWorkingThread();");
            codewriter.write("\tif(prevPrincipal != null)");
            codewriter.write("\ttry {");
            codewriter.write("\t\tJeusSecurityManager.setPrincipal(prevPrincipal);");
            codewriter.write("\t} catch(JSMException se) {");
            codewriter.write("\t\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3562) + " "
                    + MethodConvertor.getName(m) + "\", EJBLogger.DEBUG);");
            codewriter.write("\t}");
            codewriter.write("\tExecutionContext.getExecutionContext().setName(exeContext);");
            codewriter.write("\tthrow e;");
            codewriter.write("}");
        }
        codewriter.write("");
        if (isCreate) {
            codewriter.write("this.container.createMethodCalled();");
            codewriter.write("");
        }

        // For stateless sessions no request is built and no bean method is called. The written
        // method only restores the principal and context, and a create then returns the instance's
        // reference.
        if (!isStatelessSession) {
            codewriter.write("RemoteRequest request = new RemoteRequest();");
            codewriter.write("request.ejbObject = ejbObject;");
            // Request method types: 1 for create, 3 for home methods and 2 for finders. The
            // object-side writers use 0 for business methods and 4 for remove.
            if (isCreate) {
                codewriter.write("request.methodType = 1;");
            } else if (isHome)
                codewriter.write("request.methodType = 3;");
            else
                codewriter.write("request.methodType = 2;");

            // CMP finders also flag whether the finder includes updates, looked up by the
            // converted method name in findMethods. request.method is then written once more,
            // unconditionally, for every kind.
            if (isEntity && isConManaged && !isCreate && !isHome) {
                String methodDecl = MethodConvertor.getName(m);
                codewriter.write("request.method = \"" + methodDecl + "\";");

                if (getIncludeUpdate(methodDecl))
                    codewriter.write("request.isIncludeUpdates = true;");
            }

            codewriter.write("request.method = \""
                    + MethodConvertor.getName(m) + "\";");

            if (isEntity)
                codewriter.write("request.txAttr = "
                        + getTxAttribute(m, isLocalIntf ? TYPE_LOCAL_OBJECT
                        : TYPE_OBJECT) + ";");

            codewriter.write("");

            // Entity finders declare returnVal with the raw return class name. Home methods get a
            // type-correct default. Create methods declare none, because they return the object
            // reference instead.
            if (isEntity && !isCreate && !isHome) {
                codewriter.write(m.getReturnType().getName()
                        + " returnVal = null;");
                codewriter.write("");
            } else if (isHome) {
                if (!m.getReturnType().isPrimitive())
                    codewriter
                            .write(getTypeString(m.getReturnType()) + " returnVal = null;");
                else if (m.getReturnType() != void.class) {
                    if (m.getReturnType() == boolean.class)
                        codewriter
                                .write(getTypeString(m.getReturnType()) + " returnVal = false;");
                    else
                        codewriter
                                .write(getTypeString(m.getReturnType()) + " returnVal = 0;");
                }
            }

            codewriter.write("");

            codewriter.write("try {");
            codewriter.write("\tthis.container.preInvokeHome(request);");

            if (isCreate || isBeanManaged || isHome) {
                if (isEntity && engineType == MULTIPLE_OBJECT)
                    codewriter.write("\t" + ejbBeanName + " ejbBean = ("
                            + ejbBeanName + ") request.ejbContext.ejbBean;");
                else
                    codewriter.write("\t" + ejbBeanName + " ejbBean = ("
                            + ejbBeanName + ") ejbObject.getContext().ejbBean;");
            }

            // A bean-managed create returns its primary key, which registerEJBBean stores. A CMP
            // create registers the request alone, and both then call the matching ejbPostCreate. A
            // CMP bean whose inserts are delayed until ejbPostCreate is registered again with the
            // request's transaction.
            if (isCreate) {
                String name = m.getName().substring(6);
                if (isEntity) {
                    if (!isConManaged) {
                        codewriter.cwrite("\tjava.lang.Object primaryKey = ");
                        codewriter.cwrite("ejbBean.ejbCreate" + name + "(");
                    } else
                        codewriter.cwrite("\tejbBean.ejbCreate" + name + "(");
                } else {
                    // For session creates the caller principal is set on the context before
                    // ejbCreate runs.
                    codewriter
                            .cwrite("\t((SessionContextImpl)ejbObject.getContext()).setCallerPrincipal();");
                    codewriter.cwrite("\tejbBean.ejbCreate" + name + "(");
                }
                for (int j = 0; j < params.length; j++) {
                    if (j != 0)
                        codewriter.cwrite(", ");
                    codewriter.cwrite("arg" + j);
                }
                codewriter.write(");");
                if (isEntity) {
                    if (!isConManaged)
                        codewriter
                                .write("\t((BMEntityContainer)this.container).registerEJBBean(request, primaryKey);");
                    else
                        codewriter
                                .write("\t((CMEntityContainer)this.container).registerEJBBean(request);");

                    codewriter.cwrite("\tejbBean.ejbPostCreate" + name + "(");
                    for (int j = 0; j < params.length; j++) {
                        if (j != 0)
                            codewriter.cwrite(", ");
                        codewriter.cwrite("arg" + j);
                    }
                    codewriter.write(");");
                    // cm field init for delayed insert
                    if (isConManaged
                            && ((EJBEntityDescriptor) deployD)
                            .getDelayDatabaseInsertUntil().equals(
                                    "ejbPostCreate"))
                        codewriter
                                .write("\t((CMEntityContainer)this.container).registerEJBBean(ejbObject, request.tx);");
                }
            } else if (!isHome) {
                // A bean-managed finder calls ejbFind and turns the returned key or keys into
                // objects through getEJBObjectsOf. A CMP finder boxes each primitive argument, for
                // example int arg0 into new Integer(arg0), and passes the array to findEntities.
                String name = m.getName().substring(4);
                if (!isConManaged) {
                    codewriter.cwrite("\tjava.lang.Object pKeys = ejbBean.ejbFind"
                            + name + "( ");
                    for (int j = 0; j < params.length; j++) {
                        if (j != 0)
                            codewriter.cwrite(", ");
                        codewriter.cwrite("arg" + j);
                    }
                    codewriter.write(");");
                    codewriter.write("\treturnVal = ("
                            + m.getReturnType().getName()
                            + ")((BMEntityContainer)this.container).getEJBObjectsOf(request, pKeys, isLocal,"
                            + (isLocalIntf) + ");");
                } else {
                    codewriter.write("\tjava.lang.Object[] findargs = new Object["
                            + params.length + "];");
                    for (int j = 0; j < params.length; j++) {
                        if (!params[j].isPrimitive())
                            codewriter
                                    .write("\tfindargs[" + j + "] = arg" + j + ";");
                        else {
                            String classString = getString(params[j]);
                            codewriter.write("\tfindargs[" + j + "] = new "
                                    + classString + "(arg" + j + ");");
                        }
                    }

                    codewriter.write("\treturnVal = ("
                            + m.getReturnType().getName()
                            + ")((CMEntityContainer)this.container).findEntities(request, findargs, isLocal,"
                            + (isLocalIntf) + ");");
                }
            } else {
                if (m.getReturnType() != void.class)
                    codewriter.cwrite("\treturnVal = ");
                String homeMethodName = m.getName();
                homeMethodName = "ejbHome"
                        + homeMethodName.substring(0, 1).toUpperCase()
                        + homeMethodName.substring(1);
                codewriter.cwrite("\tejbBean." + homeMethodName + "(");
                for (int j = 0; j < params.length; j++) {
                    if (j != 0)
                        codewriter.cwrite(", ");
                    codewriter.cwrite("arg" + j);
                }
                codewriter.write(");");
            }

            codewriter.write("} catch(Throwable ex) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3423)
                    + "\",ex,EJBLogger.NOTICE);");
            codewriter.write("\trequest.exception = ex;");
            codewriter.write("} finally {");
            codewriter.write("\tthis.container.postInvokeHome(request);");
            codewriter.write("}");

            // Written without a stateless check, which matches getWorkingThread because this whole
            // branch only runs for non-stateless beans.
            codewriter.write("container.returnWorkingThread();");

            codewriter.write("if(prevPrincipal != null)");

            codewriter.write("try {");
            codewriter
                    .write("\tJeusSecurityManager.setPrincipal(prevPrincipal);");
            codewriter.write("} catch(JSMException se) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3562) + " "
                    + MethodConvertor.getName(m) + "\", EJBLogger.DEBUG);");
            codewriter.write("}");

            codewriter
                    .write("ExecutionContext.getExecutionContext().setName(exeContext);");

            codewriter.write("if(request.exception != null)");
            codewriter.write("{");
            codewriter.TabIn();

            // Rethrow order: RemoteException first, then each declared exception, then
            // RuntimeException unless declared, and anything else wrapped in a new
            // RemoteException.
            codewriter
                    .write("if(request.exception instanceof RemoteException) {");
            codewriter.write("\tthrow (RemoteException)request.exception; ");
            codewriter.write("}");

            boolean addRuntimeException = true;
            for (int j = 0; j < exceptions.length; j++) {
                if (!exceptions[j].getName().equals(
                        "java.rmi.RemoteException")) {
                    codewriter.write("else if(request.exception instanceof "
                            + exceptions[j].getName() + ") {");
                    codewriter.write("\tthrow (" + exceptions[j].getName() + ")"
                            + "request.exception;");
                    codewriter.write("} ");

                    if (exceptions[j].getName().equals(
                            "java.lang.RuntimeException"))
                        addRuntimeException = false;
                }
            }

            if (addRuntimeException) {
                codewriter
                        .write("else if(request.exception instanceof java.lang.RuntimeException) {");
                codewriter
                        .write("\tthrow (java.lang.RuntimeException)request.exception; ");
                codewriter.write("} ");
            }
            codewriter.write("else {");
            codewriter
                    .write("\tthrow new java.rmi.RemoteException(\""
                            + ErrorMsgManager.getLocalizedString(3424)
                            + "\", request.exception);");
            codewriter.write("}");
            codewriter.TabOut();

            codewriter.write("}");

        } else {
            codewriter.write("if(prevPrincipal != null)");

            codewriter.write("try {");
            codewriter
                    .write("\tJeusSecurityManager.setPrincipal(prevPrincipal);");
            codewriter.write("} catch(JSMException se) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3562) + " "
                    + MethodConvertor.getName(m) + "\", EJBLogger.DEBUG);");
            codewriter.write("}");

            codewriter
                    .write("ExecutionContext.getExecutionContext().setName(exeContext);");
        }


        // A local create returns the object's local impl. A remote create returns the object
        // itself when the home's isLocal flag is set, the IIOP stub when the container exports
        // IIOP and the call is IIOP, and otherwise the RMI stub. A ContainerException from stub
        // lookup is logged and wrapped in RemoteException.
        if (isCreate) {
            if (isLocalIntf)
                codewriter.write("return (" + getTypeString(m.getReturnType())
                        + ")ejbObject.getEJBLocalObjectImpl();");
            else {
                codewriter.write("try {");
                codewriter.TabIn();
                codewriter.write("if(isLocal)");
                codewriter.write("\treturn (" + getTypeString(m.getReturnType())
                        + ")ejbObject;");


                codewriter.write("else if(container.exportIIOP && container.isIIOP())");
                codewriter.write("\treturn ("
                                + getTypeString(m.getReturnType())
                                + ")ejbObject.getIIOPStub();");
                codewriter.write("else");
                codewriter
                        .write("\treturn ("
                                + getTypeString(m.getReturnType())
                                + ")ejbObject.getRMIStub();");

                codewriter.TabOut();
                codewriter.write("} catch (ContainerException nsoe) {");
                codewriter.write("\tjeus.ejb.util.EJBLogger.log(\""
                        + ErrorMsgManager.getLocalizedString(3425)
                        + "\", nsoe, jeus.ejb.util.EJBLogger.NOTICE);");
                codewriter.write("\tthrow new java.rmi.RemoteException(\""
                        + ErrorMsgManager.getLocalizedString(3425)
                        + "\", nsoe);");
                codewriter.write("}");
            }
        } else if (!isHome)
            codewriter.write("return " + "(" + getTypeString(m.getReturnType())
                    + ")returnVal;");
        else if (m.getReturnType() != void.class)
            codewriter.write("return " + "(" + getTypeString(m.getReturnType())
                    + ")returnVal;");

        codewriter.TabOut();
        codewriter.write("}");
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case. A method absent from
     * findMethods, or an entry that is anything else, gives false. findMethods must be non-null,
     * which holds on the CMP paths that call this.
     */
    private boolean getIncludeUpdate(String methodDecl) {
        int index = findMethods.indexOf(methodDecl);
        if (index >= 0)
            return Boolean.valueOf((String) includeUpdate.get(index))
                    .booleanValue();
        else
            return false;
    }

    // Checks that the bean has a method named funcName with the parameters of
    // the home method; an exception mismatch only logs a warning
    private boolean CheckMappedHomeMethod(String funcName, Method m) {

        // Matches by name and exact parameter types only. Unlike CheckMappedObjectMethod, return
        // types are not compared, because create and finder methods return keys or void on the
        // bean but objects on the home.
        Method ejbCreate, ejbHome = m;

        String ejbCreateName = funcName;

        Class[] homeParamTypes = ejbHome.getParameterTypes();
        Class[] homeExceptionTypes = ejbHome.getExceptionTypes();

        for (int i = 0; i < ejbBeanMethods.length; i++) {
            ejbCreate = ejbBeanMethods[i];
            if (!ejbCreate.getName().equals(ejbCreateName))
                continue;

            Class[] ejbParamTypes = ejbCreate.getParameterTypes();

            if (homeParamTypes.length != ejbParamTypes.length)
                continue;

            int j = 0;
            for (j = 0; j < homeParamTypes.length; j++) {
                if (homeParamTypes[j] != ejbParamTypes[j])
                    break;
            }

            if (j != homeParamTypes.length)
                continue;

            Class[] ejbExceptionTypes = ejbCreate.getExceptionTypes();

            for (j = 0; j < ejbExceptionTypes.length; j++) {
                int k;

                if (RuntimeException.class
                        .isAssignableFrom(ejbExceptionTypes[j]))
                    continue;


                for (k = 0; k < homeExceptionTypes.length; k++) {
                    if (homeExceptionTypes[k] == ejbExceptionTypes[j])
                        break;
                    else if (homeExceptionTypes[k]
                            .isAssignableFrom(ejbExceptionTypes[j]))
                        break;
                    else if (ejbExceptionTypes[j]
                            .isAssignableFrom(homeExceptionTypes[k]))
                        break;
                }
                if (k == homeExceptionTypes.length) {
                    EJBLogger
                            .log("[EJBSourceGenerator] WARNING home interface does not match exception of bean",
                                    2);
                }
            }
            return true;
        }
        return false;
    }

    // For javax.ejb.EJBHome
    private void generateRemoveHandleMethod(CodeWriter codewriter)
            throws EJBSourceGeneratorException, java.io.IOException {

        // Writes remove(Handle) for the remote home. Stateless beans get only the suspension and
        // authorization checks, so the written method returns without removing anything. Other
        // beans remove by the handle's key.
        Class[] arg = new Class[1];
        arg[0] = javax.ejb.Handle.class;

        Method m = null;
        try {
            m = javax.ejb.EJBHome.class.getDeclaredMethod("remove", arg);
        } catch (NoSuchMethodException ex) {
            throw new EJBSourceGeneratorException(3426);
        }

        codewriter.write("");

        methodID++;
        codewriter.write("transient private static Resource method" + methodID
                + "Rsc = null;");

        codewriter.write("");

        codewriter
                .write("public final void remove(Handle handle) throws RemoteException, RemoveException");
        codewriter.write("{");
        codewriter.TabIn();

        // For Stateless Session Bean
        if (isStatelessSession) {
            codewriter.write("try {");
            codewriter.TabIn();

            codewriter.write("if(container.suspended)");
            if (deployD.getClusterDesc() == null) {
                codewriter.write("\tthrow new java.rmi.RemoteException(\""
                        + ErrorMsgManager.getLocalizedString(3420) + "\");");
            } else {
                codewriter.write("\tthrow new jeus.ejb.ejbserver.EJBServerAlreadyDownException(\""
                        + ErrorMsgManager.getLocalizedString(3420) + "\");");
            }

            codewriter.write("");

            String rsc = getNameForSecurity(m, TYPE_OBJECT);
            if (rsc != null) {
                codewriter.write("if(method" + methodID + "Rsc == null)");
                codewriter.write("\tmethod" + methodID
                        + "Rsc = new Resource(Resource.TYPE_EJB,\t\"" + moduleDomain
                        + "/" + beanName + "\", \"" + rsc + "\");");
                codewriter.write("if( !JeusSecurityManager.authorize(method"
                        + methodID + "Rsc) )");
                codewriter.write("\tthrow new RemoteException(\""
                        + ErrorMsgManager.getLocalizedString(3421) + " "
                        + MethodConvertor.getName(m) + "\");");
            }

            codewriter.TabOut();
            codewriter.write("} catch(RemoteException e) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3423)
                    + "\",e,EJBLogger.DEBUG);");
            codewriter.write("\tthrow e;");
            codewriter.write("}");

            codewriter.write("");
        } else {
            // For Stateful Session/Entity Bean(same processing)
            codewriter.write("try {");
            codewriter.TabIn();

            codewriter.write("if(container.suspended)");
            if (deployD.getClusterDesc() == null) {
                codewriter.write("\tthrow new java.rmi.RemoteException(\""
                        + ErrorMsgManager.getLocalizedString(3420) + "\");");
            } else {
                codewriter.write("\tthrow new jeus.ejb.ejbserver.EJBServerAlreadyDownException(\""
                        + ErrorMsgManager.getLocalizedString(3420) + "\");");
            }

            codewriter.write("");

            String rsc = getNameForSecurity(m, TYPE_OBJECT);
            if (rsc != null) {
                codewriter.write("if(method" + methodID + "Rsc == null)");
                codewriter.write("\tmethod" + methodID
                        + "Rsc = new Resource(Resource.TYPE_EJB,\t\"" + moduleDomain
                        + "/" + beanName + "\", \"" + rsc + "\");");
                codewriter.write("if( !JeusSecurityManager.authorize(method"
                        + methodID + "Rsc) )");
                codewriter.write("\tthrow new RemoteException(\""
                        + ErrorMsgManager.getLocalizedString(3421) + " "
                        + MethodConvertor.getName(m) + "\");");
            }

            codewriter.TabOut();
            codewriter.write("} catch(RemoteException e) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3423)
                    + "\",e,EJBLogger.DEBUG);");
            codewriter.write("\tthrow e;");
            codewriter.write("}");

            codewriter.write("");

            codewriter.write("String exeContext = ExecutionContext.getExecutionContext().getName();");
            codewriter.write("ExecutionContext.getExecutionContext().setName(container.envRoot);");
            codewriter.write("Principal prevPrincipal = null;");
            codewriter.write("try {");
            codewriter.write("\tprevPrincipal = container.setRunAsPrincipal();");
            codewriter.write("} catch(JSMException se) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3423)
                    + "\",se,EJBLogger.DEBUG);");
            codewriter
                    .write("ExecutionContext.getExecutionContext().setName(exeContext);");
            codewriter.write("\tthrow new RemoteException(\""
                    + ErrorMsgManager.getLocalizedString(3422) + " "
                    + MethodConvertor.getName(m) + "\");");
            codewriter.write("}");

            codewriter.write("RemoteRequest request = new RemoteRequest();");
            codewriter.write("request.methodType = 4;");

            if (isEntity)
                codewriter.write("request.txAttr = "
                        + getTxAttribute(m, TYPE_OBJECT) + ";");

            codewriter.write("try {");
            codewriter.TabIn();

            // The handle is treated as RMIHandleImpl when it is one, and otherwise cast to
            // IIOPHandleImpl. Any other Handle type therefore fails with ClassCastException.
            // Entities remove by the handle's pkey, stateful sessions by its sessionID.
            if (isEntity) {
                codewriter
                        .write("if(handle instanceof jeus.ejb.bean.objectbase.RMIHandleImpl)");
                codewriter
                        .write("\tcontainer.removeWithPrimaryKey((Object)((jeus.ejb.bean.objectbase.RMIHandleImpl)handle).pkey, request);");
                codewriter.write("else");
                codewriter
                        .write("\tcontainer.removeWithPrimaryKey((Object)((jeus.ejb.bean.objectbase.IIOPHandleImpl)handle).pkey, request);");
            } else {
                codewriter
                        .write("if(handle instanceof jeus.ejb.bean.objectbase.RMIHandleImpl)");
                codewriter
                        .write("\tcontainer.removeWithInstanceKey(((jeus.ejb.bean.objectbase.RMIHandleImpl)handle).sessionID, request);");
                codewriter.write("else");
                codewriter
                        .write("\tcontainer.removeWithInstanceKey(((jeus.ejb.bean.objectbase.IIOPHandleImpl)handle).sessionID, request);");
            }

            codewriter.write("} finally {");
            codewriter.TabIn();
            codewriter.write("if(prevPrincipal != null)");
            codewriter.TabIn();
            codewriter.write("try {");
            codewriter
                    .write("\tJeusSecurityManager.setPrincipal(prevPrincipal);");
            codewriter.write("} catch(JSMException se) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3562) + " "
                    + MethodConvertor.getName(m) + "\", EJBLogger.DEBUG);");
            codewriter.write("}");
            codewriter.TabOut();

            codewriter
                    .write("ExecutionContext.getExecutionContext().setName(exeContext);");
            codewriter.TabOut();
            codewriter.write("}");
        }

        codewriter.TabOut();
        codewriter.write("}");
    }

    /**
     * Writes remove(Object primaryKey) or its "__" local form. For session beans the written body
     * always throws RemoveException after the suspension check, since session objects have no
     * primary key.
     */
    private void generateRemovePkeyMethod(CodeWriter codewriter, boolean isLocalIntf)
            throws EJBSourceGeneratorException, java.io.IOException {

        Class[] arg = new Class[1];
        arg[0] = Object.class;

        Method m = null;
        try {
            if (isLocalIntf) {
                m = javax.ejb.EJBLocalHome.class.getDeclaredMethod("remove", arg);
            } else {
                m = javax.ejb.EJBHome.class.getDeclaredMethod("remove", arg);
            }
        } catch (NoSuchMethodException ex) {
            throw new EJBSourceGeneratorException(3428);
        }

        codewriter.write("");

        methodID++;
        codewriter.write("transient private static Resource method" + methodID
                + "Rsc = null;");

        codewriter.write("");

        codewriter
                .write("public final void " + (isLocalIntf ? "__" : "")
                        + "remove(Object primaryKey)"
                        + " throws RemoveException, RemoteException");
        codewriter.write("{");
        codewriter.TabIn();

        if (!isEntity) {
            // For Session Bean
            codewriter.write("if(container.suspended)");
            if (deployD.getClusterDesc() == null) {
                codewriter.write("\tthrow new "
                        + (isLocalIntf ? "javax.ejb.EJBException" : "java.rmi.RemoteException")
                        + "(\"" + ErrorMsgManager.getLocalizedString(3420)
                        + "\");");
            } else {
                codewriter.write("\tthrow new "
                        + (isLocalIntf ? "javax.ejb.EJBException" : "jeus.ejb.ejbserver.EJBServerAlreadyDownException")
                        + "(\"" + ErrorMsgManager.getLocalizedString(3420)
                        + "\");");
            }

            codewriter.write("");

            codewriter
                    .write("throw new RemoveException(\""
                            + ErrorMsgManager.getLocalizedString(3565) + "\");");
        } else {
            // For Entity Bean
            codewriter.write("try {");
            codewriter.TabIn();

            codewriter.write("if(container.suspended)");
            if (deployD.getClusterDesc() == null) {
                codewriter.write("\tthrow new "
                        + (isLocalIntf ? "javax.ejb.EJBException" : "java.rmi.RemoteException")
                        + "(\"" + ErrorMsgManager.getLocalizedString(3420)
                        + "\");");
            } else {
                codewriter.write("\tthrow new "
                        + (isLocalIntf ? "javax.ejb.EJBException" : "jeus.ejb.ejbserver.EJBServerAlreadyDownException")
                        + "(\"" + ErrorMsgManager.getLocalizedString(3420)
                        + "\");");
            }

            codewriter.write("");

            String rsc = getNameForSecurity(m, isLocalIntf ? TYPE_LOCAL_OBJECT
                    : TYPE_OBJECT);
            if (rsc != null) {
                codewriter.write("if(method" + methodID + "Rsc == null)");
                codewriter.write("\tmethod" + methodID
                        + "Rsc = new Resource(Resource.TYPE_EJB,\t\"" + moduleDomain
                        + "/" + beanName + "\", \"" + rsc + "\");");
                codewriter.write("if( !JeusSecurityManager.authorize(method"
                        + methodID + "Rsc) )");
                codewriter
                        .write("\tthrow new "
                                + (isLocalIntf ? "javax.ejb.EJBException"
                                : "java.rmi.RemoteException")
                                + "(\""
                                + ErrorMsgManager
                                .getLocalizedString(3421)
                                + " "
                                + MethodConvertor.getName(m) + "\");");
            }

            codewriter.TabOut();
            codewriter.write("} catch("
                    + (isLocalIntf ? "javax.ejb.EJBException" : "java.rmi.RemoteException")
                    + " e) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3423)
                    + "\",e,EJBLogger.DEBUG);");
            codewriter.write("\tthrow e;");
            codewriter.write("}");

            codewriter.write("");

            codewriter.write("String exeContext = ExecutionContext.getExecutionContext().getName();");
            codewriter.write("ExecutionContext.getExecutionContext().setName(container.envRoot);");

            codewriter.write("");

            codewriter.write("Principal prevPrincipal = null;");

            codewriter.write("try {");
            codewriter.write("\tprevPrincipal = container.setRunAsPrincipal();");
            codewriter.write("} catch(JSMException se) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3423)
                    + "\",se,EJBLogger.DEBUG);");
            codewriter.write("\tExecutionContext.getExecutionContext().setName(exeContext);");
            codewriter.write("\tthrow new "
                    + (isLocalIntf ? "javax.ejb.EJBException"
                    : "java.rmi.RemoteException") + "(\""
                    + ErrorMsgManager.getLocalizedString(3422) + " "
                    + MethodConvertor.getName(m) + "\");");
            codewriter.write("}");


            codewriter.write("RemoteRequest request = new RemoteRequest();");
            codewriter.write("request.methodType = 4;");
            // Entity removes by key always carry a transaction attribute, looked up with the
            // object suffix of the interface.
            codewriter.write("request.txAttr = "
                    + getTxAttribute(m, isLocalIntf ? TYPE_LOCAL_OBJECT
                    : TYPE_OBJECT) + ";");

            codewriter.write("try {");
            codewriter.write("\tcontainer.removeWithPrimaryKey(primaryKey, request);");
            codewriter.write("} finally {");
            codewriter.TabIn();

            codewriter.write("if(prevPrincipal != null)");
            codewriter.TabIn();
            codewriter.write("try {");
            codewriter
                    .write("\tJeusSecurityManager.setPrincipal(prevPrincipal);");
            codewriter.write("} catch(JSMException se) {");
            codewriter.write("\tEJBLogger.log(\""
                    + ErrorMsgManager.getLocalizedString(3562) + " "
                    + MethodConvertor.getName(m) + "\", EJBLogger.DEBUG);");
            codewriter.write("}");
            codewriter.TabOut();
            codewriter
                    .write("ExecutionContext.getExecutionContext().setName(exeContext);");
            codewriter.TabOut();
            codewriter.write("}");
        }
        codewriter.TabOut();
        codewriter.write("}");
    }

    /**
     * Written only for a stateful cluster. It checks suspension and then delegates to the stateful
     * container, and no authorization check is written.
     */
    private void generateFindByInstanceKey(CodeWriter codewriter)
            throws EJBSourceGeneratorException, java.io.IOException {

        codewriter
                .write("public final EJBObject findByInstanceKey(long sesID) throws RemoteException");
        codewriter.write("{");
        codewriter.TabIn();

        codewriter.write("if(container.suspended)");

        if (deployD.getClusterDesc() == null) {
            codewriter.write("\tthrow new RemoteException(\""
                    + ErrorMsgManager.getLocalizedString(3420) + "\");");
        } else {
            codewriter.write("\tthrow new jeus.ejb.ejbserver.EJBServerAlreadyDownException(\""
                    + ErrorMsgManager.getLocalizedString(3420) + "\");");
        }

        codewriter.write("");

        codewriter
                .write("return ((StatefulSessionContainer)container).findByInstanceKey(sesID);");

        codewriter.TabOut();

        codewriter.write("}");
    }

    /**
     * Wrapper class name for a primitive, used to box written arguments such as "new Long(arg1)".
     * void or a reference type throws JeusRuntimeException, and the callers only pass primitives.
     */
    private String getString(Class cl) {
        if (cl == boolean.class)
            return "Boolean";
        if (cl == byte.class)
            return "Byte";
        if (cl == char.class)
            return "Character";
        if (cl == short.class)
            return "Short";
        if (cl == int.class)
            return "Integer";
        if (cl == long.class)
            return "Long";
        if (cl == float.class)
            return "Float";
        if (cl == double.class)
            return "Double";

        throw new JeusRuntimeException(3429);
    }

    /**
     * Decides the resource name for a method. It returns null (no check) for local kinds under
     * DefaultLocalHome and for unchecked methods, "noAccess" for excluded ones, and the most
     * specific key found in securityInfo. When securityInfo has no entry, it returns "*".
     */
    private String getNameForSecurity(Method m, int intType) {
        String method = MethodConvertor.getName(m);
        String temp;
            temp = addInitfType(method, intType);

        if (ejbLocalHomeName != null
                && ejbLocalHomeClassName
                .equals("jeus.ejb.bean.objectbase.DefaultLocalHome")) {
            if (intType == TYPE_LOCAL_HOME || intType == TYPE_LOCAL_OBJECT)
                return null;
        }

        // If method which is security-role exist in exclude-list,
        // return new String("noAccess");
        if (excludeTable.contains(temp) || excludeTable.contains(method)
                || excludeTable.contains(m.getName())
                || excludeTable.contains("*")) {
            return new String("noAccess");
        }

        // If method which is security-role exist in uncheck-list,
        // return null;
        if (uncheckTable.contains(temp) || uncheckTable.contains(method)
                || uncheckTable.contains(m.getName())
                || uncheckTable.contains("*")) {
            return null;
        }

        if (securityInfo == null) { // uncheck
            return null;
        }
        // Lookup order is S with the suffix, S, "deposit()" with the suffix, then "deposit()". The
        // first hit is returned and written into the Resource.
        if (securityInfo.contains(temp))
            return temp;
        if (securityInfo.contains(method))
            return method;
        temp = m.getName() + "()";
        if (securityInfo.contains(addInitfType(temp, intType)))
            return addInitfType(temp, intType);
        if (securityInfo.contains(temp))
            return temp;

        return "*"; // check
    }

    /**
     * Resolves a transaction attribute with the same key order as the security lookup and a final
     * "*" entry. A bean with DefaultLocalHome always gives 2 for local kinds, and a null table or
     * no match gives the configured default attribute.
     */
    private int getTxAttribute(Method m, int type) {
        String method = MethodConvertor.getName(m);
        String temp;
            temp = addInitfType(method, type);

        if (ejbLocalHomeName != null
                && ejbLocalHomeClassName
                .equals("jeus.ejb.bean.objectbase.DefaultLocalHome")) {
            if (type == TYPE_LOCAL_HOME || type == TYPE_LOCAL_OBJECT)
                return 2;
        }

        if (transactionInfo == null) { // default
            return EJBModuleDescriptor.getIntTxAttribute(JeusProperties.DEFAULT_EJB_TX_ATTRIBUTE);
        }

        Integer txAttribute = (Integer) transactionInfo.get(temp);
        if (txAttribute == null) {
            txAttribute = (Integer) transactionInfo.get(method);
            if (txAttribute == null) {
                txAttribute = (Integer) transactionInfo
                        .get(addInitfType(m.getName() + "()", type));
                if (txAttribute == null) {
                    txAttribute = (Integer) transactionInfo.get(m.getName()
                            + "()");
                    if (txAttribute == null) {
                        txAttribute = (Integer) transactionInfo.get("*");
                    }
                }
            }
        }

        if (txAttribute != null) {
            return txAttribute.intValue();
        } else {
            return EJBModuleDescriptor.getIntTxAttribute(JeusProperties.DEFAULT_EJB_TX_ATTRIBUTE);
        }
    }

    /**
     * Appends the interface suffix: "R" for TYPE_HOME, "L" for TYPE_LOCAL_HOME, "RH" for
     * TYPE_OBJECT, and "LH" for TYPE_LOCAL_OBJECT or any other value. For example, "remove()" with
     * TYPE_OBJECT gives "remove()RH".
     */
    private String addInitfType(String method, int type) {
        String methodIntf;
        if (type == TYPE_HOME)
            methodIntf = method + "R";
        else if (type == TYPE_LOCAL_HOME)
            methodIntf = method + "L";
        else if (type == TYPE_OBJECT)
            methodIntf = method + "RH";
        else
            methodIntf = method + "LH";

        return methodIntf;
    }

    /**
     * With appClassRoot "/app", class "a.b.FooHomeImpl" goes to "/app/a/b/FooHomeImpl.java".
     * Missing parent directories are created, and if that fails the FileOutputStream constructor
     * throws. The caller must close the stream.
     */
    private OutputStream makeFileOf(String className) throws java.io.IOException {
        String fileName = appClassRoot + fs
                + (className.replace('.', fsc)) + ".java";
        File file = new File(fileName);
        if (file.getParent() != null)
            new File(file.getParent()).mkdirs();
        return new java.io.BufferedOutputStream(new java.io.FileOutputStream(file),
                CW_BUFFER);
    }

    /**
     * Class.getName gives "[[I" for int[][]. Unwrapping the component type gives "int[][]", and
     * String[] gives "java.lang.String[]", which is the form source code needs.
     */
    private String getTypeString(Class cls) {
        String array = new String("");

        while (cls.isArray()) {
            cls = cls.getComponentType();
            array = array + "[]";
        }

        return cls.getName() + array;
    }

    /**
     * Text after the last dot, or the whole string when there is none, so "a.b.C" gives "C".
     */
    private String cutPackagePart(String s) {
        int i = s.lastIndexOf('.');
        if (i == -1)
            return s;
        return s.substring(i + 1);
    }

    /**
     * Copies src to dest through the shared buffer and creates dest's parent directories first.
     * The nested finally blocks close the input before the output, and close both even when a read
     * or write fails. An IOException is wrapped with both paths.
     */
    private void copyFile(String src, String dest)
            throws EJBSourceGeneratorException {
        try {
            int leng;
            File file = new File(dest);
            if (file.getParent() != null)
                new File(file.getParent()).mkdirs();
            OutputStream outstr = new java.io.FileOutputStream(file);
            try {
                InputStream instr = new java.io.FileInputStream(new java.io.File(src));
                try {
                    while ((leng = instr.read(buffer)) > 0)
                        outstr.write(buffer, 0, leng);
                } finally {
                    instr.close();
                }
            } finally {
                outstr.close();
            }
        } catch (java.io.IOException ioe) {
            throw new EJBSourceGeneratorException(
                    3432, new String[] { src, dest },
                    ioe);
        }
    }

    /**
     * Hands the generated sources over to the EJB compiler.
     */
    private void compile_generatedFiles(int type, String sourceFiles[],
                                        String classes[], boolean isStateful2)
            throws EJBSourceGeneratorException {
        // Passes the sources and class names to the compiler held by EJBServer.ejbCompiler, with a
        // type code chosen by the caller: 4 for home and object impls, 5 for the CMP base. Any
        // Throwable is wrapped.
        EJBLogger.log(3434, EJBLogger.INFORMATION);
        try {
            ((EJBCompiler) EJBServer.ejbCompiler.get()).addCompile(type,
                    sourceFiles, classes, isStateful2);
        } catch (Throwable t) {
            throw new EJBSourceGeneratorException(3435, t);
        }
    }

    /**
     * Returns null unless the cluster descriptor lists remote idempotent methods. Entities then
     * give the first parameter type of findByPrimaryKey on the remote home, and stateful sessions
     * the name "_jeusSessionID". An exception thrown inside, including the one for a missing
     * finder, reaches the caller wrapped in the outer code.
     */
    private String getKeyClassName() throws EJBSourceGeneratorException {
        try {
            if (deployD.getClusterDesc() == null
                    || deployD.getClusterDesc()
                    .getEJBRemoteIdempotentMethods() == null) {
                return null;
            }

            if (isEntity) {
                Method[] ms = ejbHome.getMethods();
                for (int i = 0; i < ms.length; i++) {
                    if (ms[i].getName().equals("findByPrimaryKey")) {
                        return getTypeString(ms[i].getParameterTypes()[0]);
                    }
                }
                
                throw new EJBSourceGeneratorException(3438);
            } else {
                if (isStatelessSession)
                    return null;
                else
                    return "_jeusSessionID";
            }
        } catch (Throwable t) {
            throw new EJBSourceGeneratorException(3439, t);
        }
    }

    /**
     * Type codes for RMIStubGenerator: 1 for stateless session, 2 for stateful session, 3 for
     * bean-managed entity and 4 for CMP entity.
     */
    private int getBeanType() {
        if (isEntity) {
            if (isConManaged)
                return 4;
            return 3;
        }

        if (isStatelessSession)
            return 1;
        return 2;
    }

    /**
     * Requests IIOP processing of the two impl classes without source files: type 2, or type 3
     * when the descriptor has a CSI descriptor.
     */
    private void generate_IIOPfiles() throws EJBSourceGeneratorException,
            java.lang.ClassNotFoundException, JeusException {
        EJBLogger.log(3440, EJBLogger.INFORMATION);

        ArrayList classList = new ArrayList();
        classList.add(ejbHomeImplClassName);
        classList.add(ejbObjectImplClassName);

        ((EJBCompiler) EJBServer.ejbCompiler.get()).addCompile(
                deployD.getEJBCSIDescriptor() == null ? 2 : 3, null,
                (String[]) classList.toArray(new String[classList.size()]),
                false);
    }

    /*****************************************************************
     * Copy the application's interface class files to the client jar
     * directories
     *****************************************************************/

    private void copyInterfaces() throws EJBSourceGeneratorException {
        // Collects the interfaces and their super-interfaces, with each super-interface ahead of
        // its subinterface, and copies each class file that exists under appClassRoot to the
        // client temp jar directory. Outside jar-based mode and outside the module compiler, each
        // is also copied to appClassRoot/client_jar.
        ArrayList list = new ArrayList();
        if (ejbHome != null) {
            addInterface(ejbHome, list);
            addInterface(ejbObject, list);
        }

        if (ejbLocalHome != null) {
            addInterface(ejbLocalHome, list);
            addInterface(ejbLocalObject, list);
        }
        Class interf[] = (Class[]) list.toArray(new Class[0]);

        for (int i = 0; i < interf.length; i++) {
            String classFileName = (interf[i].getName()).replace('.', fsc)
                    + ".class";
            // The javax.ejb and java.rmi super-interfaces have no class file under appClassRoot,
            // so the exists test skips them. An interface reached along two paths is listed twice
            // and simply copied again.
            if ((new File(appClassRoot + fs + classFileName)).exists()) {
                if (!JeusRootClassLoader.isJarBased
                        && !JeusRootClassLoader.inModuleCompiler) {
                    copyFile(appClassRoot + fs + classFileName, appClassRoot
                            + fs + "client_jar" + fs + classFileName);
                }
                copyFile(appClassRoot + fs + classFileName, tmpClientJarPath
                        + fs + classFileName);
            }
        }
    }

    /**
     * Depth-first and recursive: for a Remote interface extending javax.ejb.EJBObject, the list
     * gains Remote, then EJBObject, then the interface. Ancestors are not de-duplicated.
     */
    private void addInterface(Class intf, ArrayList list) {
        Class[] superIntfs = intf.getInterfaces();
        for (int i = 0; i < superIntfs.length; i++)
            addInterface(superIntfs[i], list);
        list.add(intf);
    }

    /**
     * Generates and compiles the EJB home and object implementation classes.
     */

    public void generateCode(String moduleDomain, EJBDescriptor desc,
                             boolean already_compiled, Vector securityInfo,
                             Hashtable transactionInfo, Vector excludeTable, Vector uncheckTable)
            throws EJBSourceGeneratorException {

        // Main generation pipeline. Every Throwable, generator exceptions from the steps below
        // included, is wrapped once more in the outer code, so callers see a single error code
        // with the cause chained.
        try {

            deployD = desc;
            beanName = desc.getBeanName();
            this.moduleDomain = moduleDomain;
            // Drops the first character of the domain. An empty moduleDomain throws
            // StringIndexOutOfBoundsException here, which reaches the caller wrapped.
            moduleName = moduleDomain.substring(1);

            // In jar-based mode the class path is rebuilt for the module. A failure is only logged
            // at FATAL level, and generation continues with whatever appClassPath held before.
            if (JeusRootClassLoader.isJarBased) {

                try {
                    appClassPath = setAppClasspath(desc
                            .getApplicationModuleName());
                } catch (Throwable je) {
                    EJBLogger.log(
                            "[EJBSourceGenerator] fail to set classpath which is in JAR",
                            je, EJBLogger.FATAL);

                }
            }

            // For CMP entities other than CMP version 2, the include-updates method list is
            // replaced by a copy of the finder list, so that its indices match includeUpdates.
            // findMethods and includeUpdate then alias the descriptor's lists.
            if (desc instanceof EJBEntityDescriptor
                    && ((EJBEntityDescriptor) desc).isConManaged()) {
                if (((EJBEntityDescriptor) desc).getCMPVersion() != 2) {
                    ((EJBEntityDescriptor) desc).getEJBDBInfo().includeUpdatesMethods = (ArrayList) ((EJBEntityDescriptor) desc)
                            .getEJBDBInfo().findMethods.clone();
                }
                findMethods = ((EJBEntityDescriptor) desc).getEJBDBInfo().includeUpdatesMethods;
                includeUpdate = ((EJBEntityDescriptor) desc).getEJBDBInfo().includeUpdates;
            }

            // The bean class is loaded only once per instance, so a later call for another
            // descriptor keeps the first bean class. The home and object information is read again
            // on every call.
            if (ejbBean == null)
                initEJBBeanInfo();
            initEJBHomeInfo();
            initEJBObjectInfo();

            // has been already compiled.
            if (already_compiled) {
                desc.setEJBHomeImplClassName(ejbHomeImplClassName);
                desc.setEJBObjectImplClassName(ejbObjectImplClassName);
                if (!desc.getEJBLocalHomeClassName().equals("")) {
                    desc.setEJBLocalHomeImplClassName(ejbLocalHomeImplClassName);
                    desc.setEJBLocalObjectImplClassName(ejbLocalObjectImplClassName);
                }
                return;
            }

            this.securityInfo = securityInfo;
            this.transactionInfo = transactionInfo;
            if (excludeTable == null) {
                this.excludeTable = new Vector();
            } else {
                this.excludeTable = excludeTable;
            }
            if (uncheckTable == null) {
                this.uncheckTable = new Vector();
            } else {
                this.uncheckTable = uncheckTable;
            }

            if (isEntity)
                checkEJBHomeFindByPK();

            if (!isEntity)
                isContainerManagedTX = ((EJBSessionDescriptor) desc)
                        .isContainerManagedTX();

            // Stateful sessions with remote idempotent methods in a cluster turn on the
            // SessionCluster additions in the home impl.
            if (!isEntity
                    && !isStatelessSession
                    && deployD.getClusterDesc() != null
                    && deployD.getClusterDesc()
                    .getEJBRemoteIdempotentMethods() != null) {
                isStatefulCluster = true;
            }

            // The object impl is written before the home impl. Both use the counter, and the home
            // methods name ejbObjectImplName in their written code. Each stream is closed in
            // finally even when writing fails.
            methodID = 0;
            OutputStream outEJBObject = null;
            try {
                outEJBObject = makeFileOf(ejbObjectImplClassName);
                generateEJBObject(outEJBObject);
                outEJBObject.flush();
            } finally {
                if (outEJBObject != null)
                    outEJBObject.close();
            }
            OutputStream outEJBHome = null;
            try {
                outEJBHome = makeFileOf(ejbHomeImplClassName);
                generateEJBHome(outEJBHome);
                outEJBHome.flush();
            } finally {
                if (outEJBHome != null)
                    outEJBHome.close();
            }

            // These paths must match those built by makeFileOf, which places each impl's .java
            // file under appClassRoot by package.
            ArrayList sourceFileList = new ArrayList();
            sourceFileList.add(appClassRoot
                    + fs
                    + (ejbHomeImplClassName.replace('.', fsc))
                    + ".java");
            sourceFileList.add(appClassRoot
                    + fs
                    + (ejbObjectImplClassName.replace('.', fsc))
                    + ".java");

            ArrayList classList = new ArrayList();
            classList.add(ejbHomeImplClassName);
            classList.add(ejbObjectImplClassName);

            compile_generatedFiles(4,
                    (String[]) sourceFileList.toArray(new String[sourceFileList.size()]),
                    (String[]) classList.toArray(new String[classList.size()]),
                    false);

            if (deployD.getExportIIOP())
                generate_IIOPfiles();
            // RMI or KaRMI stubs are requested only when a remote home exists.
            // JeusProperties.USE_KARMI selects the KaRMI path.
            if (ejbHome != null) {
                if (JeusProperties.USE_KARMI)
                    generate_KaRMIfiles();
                else
                    generate_RMIfiles();
            }

            // The impl names are recorded on the descriptor only after the compile and stub
            // requests succeed. A failure earlier leaves the descriptor's impl names as they were.
            desc.setEJBHomeImplClassName(ejbHomeImplClassName);
            desc.setEJBObjectImplClassName(ejbObjectImplClassName);

            if (ejbLocalHome != null)
                generate_LocalStubs();

            if (!desc.getEJBLocalHomeClassName().equals("")) {
                desc.setEJBLocalHomeImplClassName(ejbLocalHomeImplClassName);
                desc.setEJBLocalObjectImplClassName(ejbLocalObjectImplClassName);
            }

        } catch (Throwable t) {
            throw new EJBSourceGeneratorException(3446, t);
        }
    }

    /**
     * Builds a fresh RMIStubGenerator with the module's root and class path. It passes the key
     * class name and the bean type code, and wraps any failure.
     */
    private void generate_RMIfiles() throws EJBSourceGeneratorException,
            jeus.util.JeusException {
        EJBLogger.log(3436, new String[] { ejbHomeImplClassName,
                ejbObjectImplClassName }, EJBLogger.INFORMATION);

        try {
            rmiStubGenerator = new RMIStubGenerator(appClassRoot,
                    appClassPath, isEAR);
            rmiStubGenerator.generateCode(ejbHomeClassName,
                    ejbHomeImplClassName, ejbObjectClassName,
                    ejbObjectImplClassName, deployD, getKeyClassName(),
                    getBeanType());
        } catch (Throwable t) {
            throw new EJBSourceGeneratorException(3437, t);
        }
    }

    private void generate_KaRMIfiles() throws EJBSourceGeneratorException,
            java.lang.ClassNotFoundException, JeusException {
        EJBLogger
                .log("[EJBSourceGenerator] generating stub files for KaRMI...",
                        2);

        // KaRMI stubs are requested from the compiler by class name with type 8 and no source
        // files.
        ArrayList classList = new ArrayList();
        classList.add(ejbHomeImplClassName);
        classList.add(ejbObjectImplClassName);

        // compile type 8: KaRMI stubs
        ((EJBCompiler) EJBServer.ejbCompiler.get()).addCompile(8, null,
                (String[]) classList.toArray(new String[classList.size()]),
                false);
    }

    private void generate_LocalStubs() throws EJBSourceGeneratorException {
        EJBLogger.log(3690, new String[] { ejbLocalHomeImplClassName,
                ejbLocalObjectImplClassName }, EJBLogger.INFORMATION);
        try {
            localStubGenerator = new LocalStubGenerator(appClassRoot,
                    appClassPath, isEAR);
            // The module name's hash and the bean name's hash are added as ints, so a large sum
            // wraps to a negative value. The result is passed to the local stub generator.
            int hashValue = moduleDomain.substring(1).hashCode()
                    + beanName.hashCode();
            localStubGenerator.generateCode(ejbLocalHomeClassName,
                    ejbLocalHomeImplClassName, ejbHomeImplClassName,
                    ejbLocalObjectClassName, ejbLocalObjectImplClassName,
                    ejbObjectImplClassName, hashValue, deployD);
        } catch (Throwable t) {
            throw new EJBSourceGeneratorException(3636, t);
        }
    }

    /**
     * Entity homes must declare findByPrimaryKey. When there is no remote home, ejbHomeMethods
     * holds the local home's list, so the first check then inspects the local home. A local home
     * of type DefaultLocalHome is exempt from the second check.
     */
    private void checkEJBHomeFindByPK() throws EJBSourceGeneratorException {
        boolean isValidate = false;
        if (ejbHomeMethods != null) {
            for (int i = 0; i < ejbHomeMethods.length; i++)
                if (ejbHomeMethods[i].getName().equals("findByPrimaryKey"))
                    isValidate = true;

            if (isValidate == false) {
                throw new EJBSourceGeneratorException("In Entity Bean, the home interface must define the findByPrimaryKey method");
            }
        }

        isValidate = false;
        if (ejbLocalHomeMethods != null
                && !ejbLocalHome.getName().equals(
                "jeus.ejb.bean.objectbase.DefaultLocalHome")) {
            for (int i = 0; i < ejbLocalHomeMethods.length; i++)
                if (ejbLocalHomeMethods[i].getName().equals("findByPrimaryKey"))
                    isValidate = true;
            if (isValidate == false) {
                throw new EJBSourceGeneratorException("In Entity Bean, the localhome interface must define the findByPrimaryKey method");
            }
        }
    }

    /**
     * Joins the jeus.ejb.sourcegenerator.classpath property, if set, with the class path the EJB
     * root class loader gives for the deployment, separated by the path separator. For example,
     * "/x/lib.jar" and "/m/classes" give "/x/lib.jar:/m/classes" on a ':' system.
     */
    public static String setAppClasspath(String deployName)
            throws JeusException {

        // The module's class path is kept by its loader in the EJB root class loader.
        EJBRootClassLoader jcl = EJBServer.rootClassLoader;
        String appClassPath = System
                .getProperty("jeus.ejb.sourcegenerator.classpath");
        if (appClassPath == null)
            appClassPath = "";
        else
            appClassPath += clsp;

        appClassPath += jcl.getClassPath(deployName);
        return appClassPath;
    }

    /**
     * Compared with the package part of a split class name to reject classes in the default
     * package.
     */
    private static final String EMPTY_STRING = "";

    /***************************************************************************
     * CMP-BaseImpl generator
     **************************************************************************/

    /**
     * Generates and compiles the CMP base implementation class of the bean.
     */

    public void generateCMPBaseClass(String deployName,
                                     boolean already_compiled, PersistenceChecker checker,
                                     boolean precompile) throws EJBSourceGeneratorException {

        // On the compiled path only the name is computed and stored: bean "com.x.AccountBean" with
        // a deploy name the converter leaves unchanged, such as "mod", gives
        // "com.x.AccountBean_modBaseImpl", with a hash suffix when caseSensitive is set.
        if (already_compiled) {
            ejbBeanClassName = bSchema.desc.getEJBBeanClassName();
            cmpBaseImplClassName = ejbBeanClassName
                    + "_"
                    + MethodConvertor
                    .replaceHyphenAndDotToUnderBar(deployName)
                    + POSTFIX_CMP_BASE_IMPL;

            if (caseSensitive) {
                cmpBaseImplClassName += (cmpBaseImplClassName.hashCode() & 0x7fffffff);
            }

            bSchema.desc.setEJBBeanClassName(cmpBaseImplClassName);
            return;
        }

        // Loads and checks the original bean class through the descriptor, then always copies the
        // finder list into the include-updates list, whatever the CMP version.
        initEJBBeanInfo();
        bSchema.desc.getEJBDBInfo().includeUpdatesMethods = (ArrayList) bSchema.desc
                .getEJBDBInfo().findMethods.clone();
        findMethods = bSchema.desc.getEJBDBInfo().includeUpdatesMethods;
        includeUpdate = bSchema.desc.getEJBDBInfo().includeUpdates;

        // Here the whole deploy name is kept, with no first character dropped. It feeds the
        // RelationSet hash written into _initFields.
        this.moduleName = deployName;

        ejbBeanClassName = bSchema.desc.getEJBBeanClassName();
        String packageAndBeanName[] = StringUtil
                .getPackageAndClassName(ejbBeanClassName);

        if (packageAndBeanName[0].equals(EMPTY_STRING))
            throw new EJBSourceGeneratorException(3445);

        ejbBeanPackageName = packageAndBeanName[0];
        ejbBeanName = packageAndBeanName[1];

        cmpBaseImplClassName = ejbBeanClassName
                + "_"
                + MethodConvertor.replaceHyphenAndDotToUnderBar(deployName)
                + POSTFIX_CMP_BASE_IMPL;
        if (caseSensitive) {
            cmpBaseImplClassName += (cmpBaseImplClassName.hashCode() & 0x7fffffff);
        }

        // The base impl name is the bean class name plus a suffix, so it keeps the bean's package.
        // The written class can then extend the bean by its simple name without an import.
        packageAndBeanName = StringUtil
                .getPackageAndClassName(cmpBaseImplClassName);

        if (packageAndBeanName[0].equals(EMPTY_STRING))
            throw new EJBSourceGeneratorException(3445);

        cmpBaseImplPackageName = packageAndBeanName[0];
        cmpBaseImplName = packageAndBeanName[1];

        try {
            if (JeusRootClassLoader.isJarBased) {
                appClassPath = setAppClasspath(deployName);
            }

            OutputStream outEJBBaseImpl = null;
            try {
                ejbAbstractBeanClass = loader.loadClass(ejbBeanClassName);
            } catch (ClassNotFoundException cnfe) {
                throw new EJBSourceGeneratorException(3638, cnfe);
            }

            try {
                outEJBBaseImpl = makeFileOf(cmpBaseImplClassName);
                writeCMPBaseImpl(outEJBBaseImpl, checker, precompile);
                outEJBBaseImpl.flush();
            } finally {
                if (outEJBBaseImpl != null)
                    outEJBBaseImpl.close();
            }

            // The single base impl source is handed to the compiler with type 5. The descriptor's
            // bean class name is switched to the written subclass only after that succeeds.
            compile_generatedFiles(5, new String[] { appClassRoot
                    + fs
                    + (cmpBaseImplClassName.replace('.', fsc)) + ".java" },
                    new String[] { cmpBaseImplClassName }, false);

            // register the generated base class as the bean class
            bSchema.desc.setEJBBeanClassName(cmpBaseImplClassName);
        } catch (Throwable t) {
            throw new EJBSourceGeneratorException(3641, t);
        }
    }

    /**
     * Writes the CMP base impl. It adds a getter and setter pair for each CMP field and each
     * relation, throwing accessors for excluded fields, ejbSelect bodies, typed indexed accessors,
     * and the bookkeeping methods that the CM entity container calls.
     */
    private void writeCMPBaseImpl(OutputStream out, PersistenceChecker checker,
                                  boolean isPreCompile) throws Exception {

        EJBLogger.log(3637, cmpBaseImplClassName, EJBLogger.INFORMATION);

        Class[] exceptions;
        CodeWriter codewriter = new CodeWriter(out);
        codewriter.write("package " + cmpBaseImplPackageName + ";");
        codewriter.write("");
        codewriter
                .write("public class " + cmpBaseImplName + " extends "
                        + ejbBeanName
                        + " implements jeus.ejb.bean.objectbase.FieldAccessor");
        codewriter.write("{");
        codewriter.write("");
        codewriter.TabIn();

        // Constructor
        Constructor cons;

        try {
            // The bean class must have a public no-argument constructor. Its throws clause is
            // copied onto the written constructor, which only calls super().
            cons = ejbAbstractBeanClass.getConstructor(new Class[0]);
        } catch (NoSuchMethodException ex) {
            throw new EJBSourceGeneratorException(3643);
        }
        exceptions = cons.getExceptionTypes();

        codewriter.cwrite("public " + cmpBaseImplName + "()");
        for (int j = 0; j < exceptions.length; j++) {
            if (j == 0)
                codewriter.cwrite(" throws ");
            else
                codewriter.cwrite(", ");
            codewriter.cwrite(exceptions[j].getName());
        }
        codewriter.write("");

        codewriter.write("{");
        codewriter.write("\tsuper();");
        codewriter.write("}");

        Method methods[] = ejbAbstractBeanClass.getMethods();
        // Every abstract public get or set method is collected here. Each one matched to a field
        // below is removed, and any left at the end aborts generation with their names.
        ArrayList unUsedMethods = getAccessMethods(methods);

        EJBDBInfo ejbInfo = bSchema.desc.getEJBDBInfo();
        // fields and fieldTypes are filled in order, CMP fields first and then relations, and that
        // position is the index used in the _get and _set switch cases and in _modified.
        String fields[] = new String[methods.length];
        String fieldTypes[] = new String[methods.length];
        int counter = 0;

        // modifyIdx advances once per CMP field and once per relation, exactly as counter does, so
        // each field's modified flag has the same index as its position in fields.
        int modifyIdx = 0;

        for (int fIdx = 0; fIdx < ejbInfo.cmFields.size(); fIdx++) {
            int mIdx, mIdx2;
            Class cl;
            String mName, cName, cType = null;

            cName = (String) ejbInfo.cmFields.get(fIdx);
            // Accessor names capitalize the first letter of the field, so field "balance" needs
            // getBalance() and setBalance(x). A setter with the right name but another parameter
            // count does not count, and no setter gives error 3587.
            mName = "get" + cName.substring(0, 1).toUpperCase()
                    + cName.substring(1);
            String fName = "set" + cName.substring(0, 1).toUpperCase()
                    + cName.substring(1);
            for (mIdx = 0; mIdx < methods.length; mIdx++) {
                if (methods[mIdx].getName().equals(mName)) {
                    if (methods[mIdx].getParameterTypes().length != 0)
                        continue;

                    unUsedMethods.remove(methods[mIdx]);
                    for (mIdx2 = 0; mIdx2 < methods.length; mIdx2++) {
                        if (methods[mIdx2].getName().equals(fName)) {
                            if (methods[mIdx2].getParameterTypes().length != 1)
                                continue;
                            unUsedMethods.remove(methods[mIdx2]);
                            break;
                        }
                    }
                    if (mIdx2 == methods.length)
                        throw new EJBSourceGeneratorException(
                                3587, fName);

                    cl = methods[mIdx].getReturnType();
                    cType = getTypeString(cl);

                    fields[counter] = cName;
                    fieldTypes[counter] = cType;
                    counter++;
                    // Only in precompile mode is the backing field declared in this class.
                    if (isPreCompile) {
                        codewriter.write("public " + cType + " " + cName + ";");
                        codewriter.write("");
                    }
                    codewriter.write("public " + cType + " " + mName + "()");
                    codewriter.write("{");
                    codewriter.TabIn();


                    // Getters of non-key fields trigger the lazy load of group 0 when the field is
                    // neither modified nor loaded yet. Primary key fields never trigger a load.
                    if (!ejbInfo.cmPkeyFields.contains(cName)) {
                        codewriter.write("if(!_modified[" + modifyIdx
                                + "] && !_loaded[0])");
                        codewriter.write("{");
                        codewriter
                                .write("\t_cmEntityContainer.cmEJBPostLoad(this,0);");
                        codewriter.write("\t_loaded[0] = true;");
                        codewriter.write("}");
                    }


                    // Primitives, String, the wrapper types and BigDecimal are returned as stored.
                    // Other types must be Serializable or interfaces, and are returned as a
                    // clone() when Cloneable, otherwise as a copy made by the server's Cloner, so
                    // callers never get the stored instance.
                    if (isPrimitiveClass(cl))
                        codewriter.write("return " + cName + ";");
                    else {
                        if (!java.io.Serializable.class.isAssignableFrom(cl)
                                && !cl.isInterface())
                            throw new EJBSourceGeneratorException(
                                    3697);

                        if (Cloneable.class.isAssignableFrom(cl)) {
                            codewriter.write("if(" + cName + " != null) {");
                            codewriter.write("\treturn (" + cType + ")" + cName
                                    + ".clone();");
                            codewriter.write("}");
                            codewriter.write("return null;");
                        } else {
                            codewriter.write("if(" + cName + " != null) {");
                            codewriter
                                    .write("\treturn ("
                                            + cType
                                            + ")((jeus.ejb.container.persistence.Cloner)jeus.ejb.ejbserver.EJBServer.cloners.get()).cloneObject("
                                            + cName + ");");
                            codewriter.write("}");
                            codewriter.write("return null;");
                        }
                    }
                    codewriter.TabOut();
                    codewriter.write("}");
                    codewriter.write("");

                    codewriter.write("public void " + fName + "(" + cType
                            + " " + cName + ")");
                    codewriter.write("{");
                    codewriter.TabIn();
                    // Setting marks the field modified. CMR fields that the checker reports as
                    // sharing its column have their flags cleared, so only one of them is treated
                    // as changed.
                    codewriter.write("_modified[" + modifyIdx + "] = true;");

                    if (checker != null) {
                        int[] sharedFields = checker
                                .getSharedCMRFieldArray(modifyIdx);
                        if (sharedFields != null) {
                            for (int m = 0; m < sharedFields.length; m++) {
                                int cmrIdx = sharedFields[m];
                                codewriter.write("_modified[" + cmrIdx
                                        + "] = false;");
                            }
                        }
                    }

                    modifyIdx++;

                    // The same copy rules as the getter apply on the way in, so the stored value
                    // is not the caller's object when its type is neither primitive-like nor
                    // immutable.
                    if (isPrimitiveClass(cl))
                        codewriter.write("this." + cName + " = " + cName + ";");
                    else {
                        if (!java.io.Serializable.class.isAssignableFrom(cl)
                                && !cl.isInterface())
                            throw new EJBSourceGeneratorException(
                                    3697);

                        if (Cloneable.class.isAssignableFrom(cl)) {
                            codewriter.write("if(" + cName + " != null) {");
                            codewriter.write("\tthis." + cName + " = ("
                                    + cType + ")" + cName + ".clone();");
                            codewriter.write("}else {");
                            codewriter.write("\tthis." + cName + " = null;");
                            codewriter.write("}");
                        } else {
                            codewriter.write("if(" + cName + " != null) {");
                            codewriter
                                    .write("\tthis."
                                            + cName
                                            + " = ("
                                            + cType
                                            + ")((jeus.ejb.container.persistence.Cloner)jeus.ejb.ejbserver.EJBServer.cloners.get()).cloneObject("
                                            + cName + ");");
                            codewriter.write("}else {");
                            codewriter.write("\tthis." + cName + " = null;");
                            codewriter.write("}");
                        }
                    }
                    codewriter.TabOut();
                    codewriter.write("}");
                }
            }

            // cType stays null when no no-argument getter was found for the field, which aborts
            // with the getter name.
            if (cType == null)

                throw new EJBSourceGeneratorException(
                        3588, mName);
        }

        // Load group 0 is shared by the CMP fields and single-valued relations (types 1 and 2).
        // Each relation of type 3 or more gets its own group, so relations of types 1, 3 and 3 use
        // groups 0, 1 and 2 and loadCnt ends at 3. relFIdx is the relation's field index passed to
        // manageRelation.
        int loadCnt = 1;
        int relFIdx = ejbInfo.cmFields.size();
        for (int rIdx = 0; rIdx < bSchema.relations.size(); rIdx++) {
            int mIdx;
            String mName, cName, cType = null, fName;
            EJBRelationshipDescriptor relDesc = (EJBRelationshipDescriptor) bSchema.relations
                    .elementAt(rIdx);

            cName = relDesc.getCMRFieldName();
            mName = "get" + cName.substring(0, 1).toUpperCase()
                    + cName.substring(1);
            fName = "set" + cName.substring(0, 1).toUpperCase()
                    + cName.substring(1);

            // A relation field whose name starts with "_cmrField" has no accessors in the bean.
            // Its accessors are written private and typed as java.util.Collection (type 3 or more)
            // or javax.ejb.EJBLocalObject. Other relation fields need a one-argument setter and a
            // no-argument getter, and the getter's return type is used.
            if (!cName.startsWith("_cmrField")) {
                for (mIdx = 0; mIdx < methods.length; mIdx++) {
                    if (methods[mIdx].getName().equals(fName)
                            && methods[mIdx].getParameterTypes().length == 1) {
                        unUsedMethods.remove(methods[mIdx]);
                        break;
                    }
                }
                if (mIdx == methods.length)
                    throw new EJBSourceGeneratorException(
                            3587, cName);

                for (mIdx = 0; mIdx < methods.length; mIdx++) {
                    if (methods[mIdx].getName().equals(mName)
                            && methods[mIdx].getParameterTypes().length == 0) {
                        unUsedMethods.remove(methods[mIdx]);
                        break;
                    }
                }
                if (mIdx == methods.length) {
                    throw new EJBSourceGeneratorException(
                            3588, cName);
                }
                cType = getTypeString(methods[mIdx].getReturnType());
            } else {
                if (relDesc.getRelationType() >= 3)
                    cType = "java.util.Collection";
                else
                    cType = "javax.ejb.EJBLocalObject";
            }

            fields[counter] = cName;
            fieldTypes[counter] = cType;
            counter++;

            if (isPreCompile) {
                codewriter.write("public " + cType + " " + cName + " = null;");
                codewriter.write("");
            }

            if (!cName.startsWith("_cmrField"))
                codewriter.cwrite("public ");
            else
                codewriter.cwrite("private ");

            codewriter.write("" + cType + " " + mName + "()");
            codewriter.write("{");
            codewriter.TabIn();

            int loadIdx;
            if (relDesc.getRelationType() == 1
                    || relDesc.getRelationType() == 2)
                loadIdx = 0;
            else
                loadIdx = loadCnt++;

            codewriter.write("if(!_modified[" + modifyIdx
                    + "] && !_loaded[" + loadIdx + "])");
            codewriter.write("{");
            codewriter
                    .write("\t_cmEntityContainer.cmEJBPostLoad(this,"
                            + loadIdx + ");");
            codewriter.write("\t_loaded[" + loadIdx + "] = true;");
            codewriter.write("}");

            // A multi-valued relation's RelationSet is given the transaction current at each
            // getter call before it is returned. A SystemException becomes EJBException.
            if (relDesc.getRelationType() >= 3) {
                codewriter.write("try {");
                codewriter
                        .write("\t((jeus.ejb.container.persistence.RelationSet)"
                                + cName
                                + ").setTransaction(jeus.transaction.TransactionManagerImpl.txManager.getTransaction());");
                codewriter.write("} catch(javax.transaction.SystemException sex) {");
                codewriter.write("\tthrow new javax.ejb.EJBException(jeus.util.ErrorMsgManager.getLocalizedString(3703) ,sex);");
                codewriter.write("}");
            }

            codewriter.write("return " + cName + ";");

            codewriter.TabOut();
            codewriter.write("}");
            codewriter.write("");

            if (!cName.startsWith("_cmrField"))
                codewriter.cwrite("public ");
            else
                codewriter.cwrite("private ");

            codewriter.write(" void " + fName + "(" + cType + " " + cName
                    + ")");
            codewriter.write("{");
            codewriter.TabIn();

            // A single-valued setter returns early when passed the same reference it already
            // holds, leaving its modified flag untouched.
            if (relDesc.getRelationType() <= 2) {
                codewriter.write("if(this." + cName + " == " + cName + ")");
                codewriter.write("\treturn;");
            }

            // The container's relation manager decides the stored value, which is then marked
            // modified. For relation fields, CMP fields sharing its column have their flags
            // cleared when the checker knows the index.
            codewriter
                    .write("this."
                            + cName
                            + " = ("
                            + cType
                            + ")_cmEntityContainer.rMan.manageRelation(this,"
                            + relFIdx + "," + cName + ");");
            codewriter.write("_modified[" + modifyIdx + "] = true;");

            if (checker != null && checker.contains(modifyIdx)) {
                int[] sharedFields = checker.getSharedCMPFieldArray(modifyIdx);
                for (int m = 0; m < sharedFields.length; m++) {
                    int cmpIdx = sharedFields[m];
                    codewriter.write("_modified[" + cmpIdx + "] = false;");
                }
            }

            modifyIdx++;
            codewriter.TabOut();

            codewriter.write("}");
            relFIdx++;
        }

        // Excluded fields get accessors that always throw JeusRuntimeException. They take no index
        // in fields and no modified flag.
        for (int exIdx = 0; exIdx < ejbInfo.cmExcludeList.size(); exIdx++) {
            int mIdx, mIdx2;
            Class cl;
            String mName, cName, cType = null;

            cName = (String) ejbInfo.cmExcludeList.get(exIdx);
            mName = "get" + cName.substring(0, 1).toUpperCase()
                    + cName.substring(1);
            String fName = "set" + cName.substring(0, 1).toUpperCase()
                    + cName.substring(1);
            for (mIdx = 0; mIdx < methods.length; mIdx++) {
                if (methods[mIdx].getName().equals(mName)) {

                    unUsedMethods.remove(methods[mIdx]);
                    for (mIdx2 = 0; mIdx2 < methods.length; mIdx2++) {
                        if (methods[mIdx2].getName().equals(fName)) {
                            unUsedMethods.remove(methods[mIdx2]);
                            break;
                        }
                    }
                    if (mIdx2 == methods.length)
                        throw new EJBSourceGeneratorException(
                                3587, fName);

                    cl = methods[mIdx].getReturnType();
                    cType = getTypeString(cl);
                    codewriter.write("public " + cType + " " + mName + "()");
                    codewriter.write("{");
                    codewriter.TabIn();
                    codewriter
                            .write("\tthrow new jeus.util.JeusRuntimeException(\""
                                    + ErrorMsgManager
                                    .getLocalizedString(3796)
                                    + "\");");
                    codewriter.TabOut();
                    codewriter.write("}");
                    codewriter.write("");
                    codewriter.write("public void " + fName + "(" + cType
                            + " " + cName + ")");
                    codewriter.write("{");
                    codewriter.TabIn();
                    codewriter
                            .write("\tthrow new jeus.util.JeusRuntimeException(\""
                                    + ErrorMsgManager
                                    .getLocalizedString(3796)
                                    + "\");");
                    codewriter.TabOut();
                    codewriter.write("}");
                }
            }
            if (cType == null)
                throw new EJBSourceGeneratorException(
                        3588, mName);
        }

        // abstract accessors that map to no field are an error
        if (unUsedMethods.size() != 0) {
            String methodList = "";
            for (int i2 = 0; i2 < unUsedMethods.size(); i2++) {
                if (i2 != 0)
                    methodList += ", ";
                methodList += ((Method) unUsedMethods.get(i2)).getName();
            }

            throw new EJBSourceGeneratorException(
                    3799, methodList);

        }

        // write the ejbSelect methods
        Method m;
        // Each public method whose name starts with ejbSelect is implemented. It must return a
        // Collection or declare FinderException, or generation stops with the method name.
        for (int msIdx = 0; msIdx < methods.length; msIdx++) {
            if (methods[msIdx].getName().startsWith("ejbSelect")) {
                m = methods[msIdx];
                codewriter.cwrite("public "
                        + getTypeString(m.getReturnType()) + " "
                        + m.getName() + "(");
                Class[] params = m.getParameterTypes();
                for (int j = 0; j < params.length; j++) {
                    if (j != 0)
                        codewriter.cwrite(", ");
                    codewriter.cwrite(getTypeString(params[j]) + " arg" + j);
                }
                codewriter.cwrite(") ");

                boolean hasFinderException = false;
                Class[] exceptions1 = m.getExceptionTypes();
                for (int j = 0; j < exceptions1.length; j++) {
                    if (j == 0)
                        codewriter.cwrite("throws ");
                    else
                        codewriter.cwrite(", ");
                    codewriter.cwrite(exceptions1[j].getName());
                    if (!hasFinderException)
                        hasFinderException = javax.ejb.FinderException.class
                                .equals(exceptions1[j]);
                }

                if (!java.util.Collection.class.isAssignableFrom(m
                        .getReturnType())
                        && !hasFinderException)
                    throw new EJBSourceGeneratorException(
                            3762, m.getName());

                codewriter.write("");
                codewriter.write("{");
                codewriter.TabIn();
                codewriter.write("java.lang.Object[] findargs = new Object["
                        + params.length + "];");

                for (int j = 0; j < params.length; j++) {
                    if (!params[j].isPrimitive())
                        codewriter
                                .write("findargs[" + j + "] = arg" + j + ";");
                    else {
                        String classString = getString(params[j]);
                        codewriter.write("findargs[" + j + "] = new "
                                + classString + "(" + "arg" + j + ");");
                    }
                }

                String methodDecl = MethodConvertor.getName(m);
                if (getIncludeUpdate(methodDecl))
                    codewriter.write("boolean isIncludeUpdate = true;");
                else
                    codewriter.write("boolean isIncludeUpdate = false;");

                // Primitive results are unboxed from the returned object, so an int select becomes
                // ((Integer)cmEJBSelect(...)).intValue().
                if (!m.getReturnType().isPrimitive())
                    codewriter.write("return ("
                            + m.getReturnType().getName()
                            + ")_cmEntityContainer.cmEJBSelect(\""
                            + MethodConvertor.getName(m)
                            + "\", findargs, isIncludeUpdate);");
                else
                    codewriter
                            .write("return (("
                                    + getString(m.getReturnType())
                                    + ")_cmEntityContainer.cmEJBSelect(\""
                                    + MethodConvertor.getName(m)
                                    + "\", findargs, isIncludeUpdate))."
                                    + getValueString(m.getReturnType())
                                    + "();");

                codewriter.TabOut();
                codewriter.write("}");
            }
        }
        // Nine getter and setter pairs are written with names taken from types1 as spelled, such
        // as _getCharactor and _getInt. The last pair, with an empty name and type Object, becomes
        // _get and _set and serves every field whose type is not one of the eight primitive names.
        String[] types1 = { "Boolean", "Byte", "Charactor", "Short", "Int",
                "Float", "Double", "Long", "" };
        String[] types2 = { "boolean", "byte", "char", "short", "int", "float",
                "double", "long", "Object" };
        for (int tIdx = 0; tIdx < types1.length; tIdx++) {
            codewriter.write("public " + types2[tIdx] + " _get" + types1[tIdx]
                    + "(int idx, boolean direct)");
            codewriter.write("{");
            codewriter.TabIn();
            codewriter.write("switch(idx)");
            codewriter.write("{");
            codewriter.TabIn();

            for (int fIdx = 0; fIdx < counter; fIdx++) {
                // Each field appears in the switch of its own type, or in the Object switch when
                // its type is not one of the primitive names. An index that does not match the
                // accessor's type falls to the default branch and throws EJBException.
                if (fieldTypes[fIdx].equals(types2[tIdx])
                        || (types2[tIdx].equals("Object") && !isMemberOf(
                        fieldTypes[fIdx], types2))) {
                    codewriter.write("case " + fIdx + ":");
                    // With direct set, the field is read as stored, bypassing the getter with its
                    // lazy load and copying. Otherwise the public getter is called.
                    codewriter.write("\tif(direct)");
                    codewriter.write("\t\treturn this." + fields[fIdx] + ";");
                    codewriter.write("\telse");
                    codewriter.write("\t\treturn get"
                            + fields[fIdx].substring(0, 1).toUpperCase()
                            + fields[fIdx].substring(1) + "();");
                }
            }
            codewriter.write("default:");
            codewriter
                    .write("\tthrow new javax.ejb.EJBException(\"field index and field type don't match\");");

            codewriter.TabOut();
            codewriter.write("}");
            codewriter.TabOut();
            codewriter.write("}");
            codewriter.write("");
            codewriter.write("public void _set" + types1[tIdx] + "(int idx, "
                    + types2[tIdx] + " _fValue, boolean direct)");
            codewriter.write("{");
            codewriter.TabIn();
            codewriter.write("switch(idx)");
            codewriter.write("{");
            codewriter.TabIn();

            for (int fIdx = 0; fIdx < counter; fIdx++) {
                if (fieldTypes[fIdx].equals(types2[tIdx])
                        || (types2[tIdx].equals("Object") && !isMemberOf(
                        fieldTypes[fIdx], types2))) {
                    codewriter.write("case " + fIdx + ":");
                    // A non-direct set marks the field modified. A direct set writes the field
                    // without marking it and without copying the value.
                    codewriter.write("\tif(!direct)");
                    codewriter.write("\t\t_modified[" + fIdx + "] = true;");
                    codewriter.write("\tthis." + fields[fIdx] + " = (" + fieldTypes[fIdx]
                            + ")_fValue;");
                    codewriter.write("break;");
                }
            }

            codewriter.write("default:");
            codewriter
                    .write("\tthrow new javax.ejb.EJBException(\"field index and field type don't match\");");
            codewriter.TabOut();
            codewriter.write("}");
            codewriter.TabOut();
            codewriter.write("}");
            codewriter.write("");
        }

        codewriter
                .write("private jeus.ejb.container.CMEntityContainer _cmEntityContainer;");
        codewriter
                .write("private jeus.ejb.bean.objectbase.EJBLocalObjectImpl _ejbLocalObject;");
        // _loaded holds one flag per load group and _modified one per CMP field or relation,
        // matching the indexes written into the accessors above.
        codewriter.write("private boolean[] _loaded = new boolean[" + loadCnt
                + "];");
        codewriter.write("private boolean[] _modified = new boolean[" + counter
                + "];");

        // The container is expected to call _init before any accessor runs, because accessors read
        // _cmEntityContainer and _initFields passes _ejbLocalObject into each RelationSet.
        codewriter
                .write("public void _init(jeus.ejb.container.CMEntityContainer _cmEntityContainer, jeus.ejb.bean.objectbase.EJBLocalObjectImpl _ejbLocalObject)");
        codewriter.write("{");
        codewriter.write("\tthis._cmEntityContainer = _cmEntityContainer;");
        codewriter.write("\tthis._ejbLocalObject = _ejbLocalObject;");
        codewriter.write("}");

        codewriter
                .write("public jeus.ejb.bean.objectbase.EJBLocalObjectImpl getEJBLocalObjectImpl()");
        codewriter.write("{");
        codewriter.write("\treturn _ejbLocalObject;");
        codewriter.write("}");

        codewriter.write("public void _setLoadInfo()");
        codewriter.write("{");
        for (int i = 0; i < loadCnt; i++) {
            codewriter.write("\t_loaded[" + i + "] = true;");
        }
        codewriter.write("}");

        codewriter.write("public void _clearLoadInfo()");
        codewriter.write("{");
        for (int i = 0; i < loadCnt; i++) {
            codewriter.write("\t_loaded[" + i + "] = false;");
        }
        codewriter.write("}");

        codewriter.write("public boolean[] _getModifiedInfo()");
        codewriter.write("{");
        codewriter.write("\treturn _modified;");
        codewriter.write("}");

        codewriter.write("public void _clearModifiedInfo()");
        codewriter.write("{");
        for (int i = 0; i < counter; i++) {
            codewriter.write("\t_modified[" + i + "] = false;");
        }
        codewriter.write("}");

        // After creation, the modified flags of CMP fields and single-valued relations are
        // cleared. Multi-valued relations keep theirs.
        codewriter.write("public void _postCreation()");
        codewriter.write("{");
        for (int i = 0; i < ejbInfo.cmFields.size(); i++) {
            codewriter.write("\t_modified[" + i + "] = false;");
        }
        for (int i = 0; i < bSchema.relations.size(); i++) {
            EJBRelationshipDescriptor relDesc = (EJBRelationshipDescriptor) bSchema.relations
                    .elementAt(i);
            if (relDesc.getRelationType() == 1
                    || relDesc.getRelationType() == 2) {
                codewriter.write("\t_modified["
                        + (i + ejbInfo.cmFields.size()) + "] = false;");
            }
        }

        codewriter.write("}");

        // CMP fields are reset to their default values. Each multi-valued relation gets a new
        // RelationSet carrying its field index and the sum of the module name's and target bean
        // name's hashes, single-valued ones get null, and every load group is marked loaded.
        codewriter.write("public void _initFields()");
        codewriter.write("{");
        for (int i = 0; i < ejbInfo.cmFields.size(); i++) {
            codewriter.write("\t" + fields[i] + " = "
                    + getInitialValueString(fieldTypes[i]) + ";");
        }
        for (int i = 0; i < bSchema.relations.size(); i++) {
            EJBRelationshipDescriptor relDesc = (EJBRelationshipDescriptor) bSchema.relations
                    .elementAt(i);
            if (relDesc.getRelationType() >= 3) {
                codewriter
                        .write("\t"
                                + fields[(ejbInfo.cmFields.size() + i)]
                                + " = new jeus.ejb.container.persistence.RelationSet(null, _cmEntityContainer,"
                                + (ejbInfo.cmFields.size() + i)
                                + ", _ejbLocalObject,"
                                + (moduleName.hashCode() + relDesc
                                .getTargetEJBName().hashCode()) + ");");
            } else {
                codewriter.write("\t"
                        + fields[(ejbInfo.cmFields.size() + i)] + " = null;");
            }
        }
        for (int i = 0; i < loadCnt; i++) {
            codewriter.write("\t_loaded[" + i + "] = true;");
        }
        codewriter.write("}");

        codewriter.TabOut();
        codewriter.write("}");
        codewriter.close();
    }

    /**
     * Collects abstract methods whose names start with "get" or "set". Abstract ejbSelect methods
     * do not match that prefix, so they are not counted as accessors.
     */
    private ArrayList getAccessMethods(Method methods[]) throws Exception {
        ArrayList list = new ArrayList();

        for (int i = 0; i < methods.length; i++) {
            if (Modifier.isAbstract(methods[i].getModifiers())
                    && (methods[i].getName().startsWith("get") || methods[i]
                    .getName().startsWith("set")))
                list.add(methods[i]);
        }

        return list;
    }

    /**
     * Types whose values the base impl stores and returns without copying: primitives, String, the
     * eight wrappers and BigDecimal.
     */
    private boolean isPrimitiveClass(Class cl) {
        if (cl.isPrimitive()
                || String.class.equals(cl)
                || Boolean.class.equals(cl)
                || Byte.class.equals(cl)
                || Character.class.equals(cl)
                || Short.class.equals(cl)
                || Integer.class.equals(cl)
                || Long.class.equals(cl)
                || Float.class.equals(cl)
                || Double.class.equals(cl)
                || java.math.BigDecimal.class.equals(cl)) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Default written by _initFields: "false" for boolean, a cast zero such as "(int)0" for other
     * primitives, and "null" for everything else, wrappers included.
     */
    private String getInitialValueString(String cType) {
        if (cType.equals("boolean"))
            return "false";
        if (cType.equals("byte") || cType.equals("char")
                || cType.equals("short") || cType.equals("int")
                || cType.equals("long") || cType.equals("float")
                || cType.equals("double"))
            return "(" + cType + ")0";
        return "null";
    }

    /**
     * Unboxing method name for a primitive select result. Any type not listed, double included,
     * gives "doubleValue".
     */
    private String getValueString(Class cl) {
        if (cl == boolean.class)
            return "booleanValue";
        if (cl == byte.class)
            return "byteValue";
        if (cl == char.class)
            return "charValue";
        if (cl == short.class)
            return "shortValue";
        if (cl == int.class)
            return "intValue";
        if (cl == long.class)
            return "longValue";
        if (cl == float.class)
            return "floatValue";

        return "doubleValue";
    }

    /**
     * Checks every entry except the last, so "Object" itself never counts as a member, and each
     * non-primitive type name such as "java.lang.String" falls to the Object accessors.
     */
    private boolean isMemberOf(String str, String types[]) {
        for (int i = 0; i < types.length - 1; i++)
            if (str.equals(types[i]))
                return true;

        return false;
    }
}

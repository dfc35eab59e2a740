/*
 * Management bean for an enterprise application: it records its modules' object names and forwards
 * start, stop and undeploy to them. deployApplication builds it from an EAR. It opens or extracts
 * the archive and creates the bean. It collects library jars, EJB and web module archives and
 * their manifest Class-Path archives into one ordered map. From that map it builds one class
 * loader, which every module in application.xml receives when it is deployed under the
 * application. The application itself is deployed last, and any failure undeploys it and rethrows.
 * Only children of the four module j2ee types are tracked.
 */
package jeus.management.j2ee;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.ejb.ejbserver.EJBServer;
import jeus.management.JMXUtility;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.file.FileUtils;
import jeus.xml.binding.j2ee.ModuleType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class J2EEApplication extends J2EEDeployedObject implements J2EEApplicationMBean {
    private Permission getModulesPermission;

    /**
     * The default permissions.
     */
    private final static PermissionCollection defaultPermissions;

    static {
        try {
            defaultPermissions = Policy.getPolicy().getPermissions(
                    new CodeSource(new URL("file:/jeus/app/"), (Certificate[]) null));
        } catch (MalformedURLException e) {
            throw new JeusRuntimeException(e);
        }
    }

    private Vector<ObjectName> mModules = new Vector<ObjectName>();

    private J2EEApplication(ObjectName parent) {
        super(parent);
    }

    public static Object createMBean(String appName, String packagedTime, ObjectName parent) throws InstanceAlreadyExistsException {
        J2EEApplication object = new J2EEApplication(parent);
        // Delegates to the inherited createMBean with the j2ee type "J2EEApplication" and no
        // further argument. deployApplication casts the returned object to J2EEApplication.
        Object result = object.createMBean(appName, packagedTime, "J2EEApplication", parent, parentKeyMap, null);
        return result;
    }

    @Override
    protected void makePermissions() {
        super.makePermissions();
        getModulesPermission = PermissionMaker.makeResourcePermission(permissionName, "getmodules");
    }

    @Override
    public String[] getmodules() throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(getModulesPermission);
        return JMXUtility.getAsStringArray(mModules);
    }

    @Override
    public PermissionCollection getDefaultPermissions() {
        return defaultPermissions;
    }

    @Override
    public JeusModuleType getModuleType() {
        SecurityCommonService.checkPermissionWithRuntimeException(getModuleTypePermission);
        // With no deployer the application reports itself as EAR.
        return deployer != null ? deployer.getModuleType() : JeusModuleType.EAR;
    }

    @Override
    public void addChild(ObjectName pChild) {
        SecurityCommonService.checkCodeSubject();
        String lType = JMXUtility.getJ2eeType(pChild);

        // A child of any other type is ignored completely and is not even passed to
        // super.addChild.
        if ("EJBModule".equals(lType) || "WebModule".equals(lType) || "ResourceAdapterModule".equals(lType) || "AppClientModule".equals(lType)) {
            mModules.add(pChild);

            super.addChild(pChild);
        }
    }

    @Override
    public void removeChild(ObjectName pChild) {
        SecurityCommonService.checkCodeSubject();
        String lType = JMXUtility.getJ2eeType(pChild);

        if ("EJBModule".equals(lType) || "WebModule".equals(lType) || "ResourceAdapterModule".equals(lType) || "AppClientModule".equals(lType)) {
            mModules.remove(pChild);

            super.removeChild(pChild);
        }
    }

    /**
     * Returns the live vector, not a copy, so changes made through it alter the modules that the
     * lifecycle methods act on.
     */
    public Vector<ObjectName> getMModules() {
        return mModules;
    }

    /**
     * Deploys the EAR at the URI under the home; a packed one is extracted first, into its URI
     * without ".ear". Each module its application.xml names is deployed under the application,
     * the EJB and web modules with one class loader over the libraries and modules of the EAR.
     */
    static J2EEApplication deployApplication(String name, FileArchive home, String uri, ApplicationType appType,
            ObjectName parent) throws Exception {
        // An EAR already exploded under home is used in place; otherwise it is extracted first.
        FileArchive ear = FileUtils.isExploded(home.getArchiveUri(), uri) ? (FileArchive) home.getEmbeddedArchive(uri)
                : ArchiveHelper.extractArchive(home, uri, ".ear");
        jeus.xml.binding.j2ee.ApplicationType app = (jeus.xml.binding.j2ee.ApplicationType)
                new ApplicationDeploymentDescriptorFile().getDeploymentDescriptor(ear);
        J2EEApplication application = (J2EEApplication) createMBean(name, null, parent);
        application.setApplicationType(appType);
        application.setApplicationName(name);
        application.setDeployType("EAR");
        application.setPath(ear.getArchiveUri());
        try {
            // Insertion order is kept: library jars sorted by name, then module archives in
            // application.xml order, then Class-Path archives. The class loader receives the
            // archives in that order.
            LinkedHashMap classpathMap = new LinkedHashMap();
            putAppLibraries(ear, classpathMap);
            List<ModuleType> modules = app.getModule();
            for (ModuleType module : modules) {
                // Only EJB and web modules join the class path. Connector and client modules get a
                // null URI here and are skipped.
                String moduleUri = module.getEjb() != null ? module.getEjb().getValue()
                        : module.getWeb() != null ? module.getWeb().getWebUri().getValue() : null;
                if (moduleUri != null) {
                    String extension = module.getEjb() != null ? ".jar" : ".war";
                    FileArchive moduleArchive = FileUtils.isExploded(ear.getArchiveUri(), moduleUri)
                            ? (FileArchive) ear.getEmbeddedArchive(moduleUri) : ArchiveHelper.extractArchive(ear, moduleUri, extension);
                    // Module keys are the archive URI plus the extension; for example an archive
                    // at /d/app/web gets the key /d/app/web.war.
                    classpathMap.put(moduleArchive.getArchiveUri() + extension, moduleArchive);
                }
            }
            // The loop runs over a copy because getClasspathArchives adds to the map. Archives
            // added that way are followed by its own recursion, not by this loop.
            for (Object archive : new ArrayList(classpathMap.values())) {
                getClasspathArchives((AbstractArchive) archive, ear, classpathMap);
            }
            // Loading is isolated or not according to the application's setting, with
            // EJBServer.rootClassLoader as the parent.
            ClassLoader loader = ArchiveArrayClassLoader.createClassLoader(
                    (AbstractArchive[]) classpathMap.values().toArray(AbstractArchive.nullArray), EJBServer.rootClassLoader,
                    application.isIsolatedClassloading(), name);
            application.setClassLoader(loader);
            // The second pass deploys every module, connectors and clients included, with the
            // shared loader. An entry that is neither EJB, web nor connector is treated as a
            // client module read through getJava.
            for (ModuleType module : modules) {
                javax.enterprise.deploy.shared.ModuleType type;
                String moduleUri;
                if (module.getEjb() != null) {
                    type = javax.enterprise.deploy.shared.ModuleType.EJB;
                    moduleUri = module.getEjb().getValue();
                } else if (module.getWeb() != null) {
                    type = javax.enterprise.deploy.shared.ModuleType.WAR;
                    moduleUri = module.getWeb().getWebUri().getValue();
                } else if (module.getConnector() != null) {
                    type = javax.enterprise.deploy.shared.ModuleType.RAR;
                    moduleUri = module.getConnector().getValue();
                } else {
                    type = javax.enterprise.deploy.shared.ModuleType.CAR;
                    moduleUri = module.getJava().getValue();
                }
                Object component = component(appType, type, moduleUri);
                // The module name is the URI without its extension; for example "orders.jar" gives
                // "orders".
                J2EEServer.deployModule(type, FileUtils.getFileNameWithoutExtension(moduleUri), ear, component, appType, name,
                        "EAR", loader, application.getObjectName(), module.getWeb());
            }
            application.deploy(null);
        } catch (Exception e) {
            application.undeploy(true);
            throw e;
        }
        return application;
    }

    /** The component entry of the module at the URI in the settings, or a new one. */
    private static Object component(ApplicationType appType, javax.enterprise.deploy.shared.ModuleType type, String uri) {
        // The four component types share no common type here, so entries are matched by
        // reflectively calling getUri. A reflective failure becomes a JeusRuntimeException.
        List components = type == javax.enterprise.deploy.shared.ModuleType.EJB ? appType.getEjbComponent()
                : type == javax.enterprise.deploy.shared.ModuleType.WAR ? appType.getWebComponent()
                : type == javax.enterprise.deploy.shared.ModuleType.RAR ? appType.getConnectorComponent() : appType.getClientComponent();
        for (Object component : components) {
            try {
                if (uri.equals(component.getClass().getMethod("getUri").invoke(component))) {
                    return component;
                }
            } catch (Exception e) {
                throw new JeusRuntimeException(e);
            }
        }
        // When no entry matches, a new one of the module's type is created with the URI set. This
        // method does not add it to the settings list.
        ObjectFactory factory = new ObjectFactory();
        Object component = type == javax.enterprise.deploy.shared.ModuleType.EJB ? factory.createEjbComponentType()
                : type == javax.enterprise.deploy.shared.ModuleType.WAR ? factory.createWebComponentType()
                : type == javax.enterprise.deploy.shared.ModuleType.RAR ? (Object) factory.createConnectorComponentType()
                : factory.createClientComponentType();
        J2EEServer.setUri(component, uri);
        return component;
    }

    /** Starts the modules of the application. */
    protected void preStart() throws Exception {
        // Modules are invoked over a copy of mModules, so a module that is removed through
        // removeChild during the call does not disturb the loop.
        for (ObjectName module : new ArrayList<ObjectName>(mModules)) {
            mbs.invoke(module, "start", new Object[0], new String[0]);
        }
    }

    /** Stops the modules of the application. */
    protected void preStop() throws Exception {
        for (ObjectName module : new ArrayList<ObjectName>(mModules)) {
            mbs.invoke(module, "stop", new Object[0], new String[0]);
        }
    }

    /** Undeploys the modules of the application. */
    protected void undeployInternal() throws Exception {
        for (ObjectName module : new ArrayList<ObjectName>(mModules)) {
            // Undeploy is invoked with a single boolean true argument, and its signature is given
            // as the primitive boolean type name.
            mbs.invoke(module, "undeploy", new Object[] {Boolean.TRUE}, new String[] {boolean.class.getName()});
        }
    }

    /**
     * Puts the library jars of the EAR into the map, by their URI: those of its library directory
     * (application.xml's library-directory, "lib" when it names none).
     */
    public static void putAppLibraries(FileArchive earArchive, Map classpathMap) throws IOException {
        // Defaults to "lib" when there is no application.xml or it names no library directory. A
        // JAXB failure while reading it is rethrown as an IOException naming the EAR.
        String libraryDirectory = "lib";
        try {
            ApplicationDeploymentDescriptorFile file = new ApplicationDeploymentDescriptorFile();
            if (file.existsDescriptorFile(earArchive)) {
                jeus.xml.binding.j2ee.ApplicationType app = (jeus.xml.binding.j2ee.ApplicationType) file.getDeploymentDescriptor(earArchive);
                if (app.getLibraryDirectory() != null) {
                    libraryDirectory = app.getLibraryDirectory().getValue();
                }
            }
        } catch (javax.xml.bind.JAXBException e) {
            throw new IOException("cannot read the application.xml of " + earArchive.getArchiveUri(), e);
        }
        // An empty directory name, or a directory that is missing (listFiles returns null), yields
        // no libraries.
        File[] files = libraryDirectory == null || libraryDirectory.length() == 0 ? null
                : new File(earArchive.getArchiveUri(), libraryDirectory).listFiles();
        if (files == null) {
            return;
        }
        // Sorting gives a stable order whatever order the file system lists the jars in.
        Arrays.sort(files);
        for (File file : files) {
            // Only regular files ending in ".jar" are taken, keyed by file path. A key already in
            // the map is kept, not replaced.
            if (file.isFile() && file.getName().endsWith(".jar") && !classpathMap.containsKey(file.getPath())) {
                classpathMap.put(file.getPath(), earArchive.getEmbeddedJarArchive(libraryDirectory + "/" + file.getName()));
            }
        }
    }

    /**
     * Puts the archives the module's manifest Class-Path names (relative to the EAR), and those
     * they name in turn, into the map by their URI, when it does not hold them already.
     */
    public static void getClasspathArchives(AbstractArchive archive, FileArchive earArchive, Map classpathMap) throws IOException {
        Manifest manifest = archive.getManifest();
        String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
        if (classPath == null) {
            return;
        }
        // Class-Path entries are split on whitespace, and each is resolved against the EAR root
        // rather than against the module that names it.
        StringTokenizer tokens = new StringTokenizer(classPath);
        while (tokens.hasMoreTokens()) {
            String entry = tokens.nextToken();
            File file = new File(earArchive.getArchiveUri(), entry);
            String key = file.getPath();
            // Entries already in the map are skipped, which also ends cycles: if A names B and B
            // names A, the second visit to A finds its key. Entries that do not exist are skipped
            // silently.
            if (classpathMap.containsKey(key) || !file.exists()) {
                continue;
            }
            // A directory is opened as an archive of its own; a file is opened as a jar embedded
            // in the EAR.
            AbstractArchive referred = file.isDirectory() ? FileArchiveFactory.openArchiveStatic(file)
                    : earArchive.getEmbeddedJarArchive(entry);
            classpathMap.put(key, referred);
            // The recursion runs after the put, so the containsKey check above already sees this
            // archive when its own Class-Path is followed.
            getClasspathArchives(referred, earArchive, classpathMap);
        }
    }
}

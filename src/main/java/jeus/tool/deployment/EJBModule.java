/*
 * Represents an EJB jar during deployment, pairing the standard ejb-jar.xml module descriptor with
 * the jeus-ejb-dd descriptor, read either from the unpacked root directory or straight from the
 * archive at source. The module descriptor is turned into EJBModDescriptor or EJBDescriptor
 * objects under the module name, and entity beans get extra method lists found by loading their
 * interface classes through a URLClassLoader over a directory. The field contents carries the
 * client-jar class names: openPackage fills it from an existing client jar, and makePackage
 * rebuilds that jar from the class files under root before jarring root back into source. The WIO
 * constructors and createJarWIO follow the same steps, taking the client-jar class list from
 * clientJarList instead.
 */
package jeus.tool.deployment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.tool.BeanDescriptor;
import jeus.descriptor.tool.Descriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.descriptor.tool.EntityDescriptor;
import jeus.descriptor.tool.MessageDrivenDescriptor;
import jeus.descriptor.tool.Method;
import jeus.descriptor.tool.SessionDescriptor;
import jeus.ejb.util.MethodConvertor;
import jeus.tool.common.WIOParameters;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.tool.util.JarManager;
import jeus.tool.util.SerializeManager;

/**
 * The EJBModule is a subclass of DeployUnit for EJB deployment.
 * The EJBModuleDescriptor and JeusEJBDDs are used to create a EJBModDescriptor for this deployment.
 * <p/>
 * This class has ejb's specific methods.
 */
public class EJBModule extends DeployUnit {

    public static final String DESCRIPTOR = "ejb-jar.xml";
    public static final String DD_DESCRIPTOR = "jeus-ejb-dd.xml";
    public static final String EJB_HOME = "webhome/ejb_home";
    public static final String SOURCE_JAR = "webhome/ejb_home/sourceJar.jar";
    public static final String SOURCE_JAR_AUTO = "ejb:/sourceJar.jar";
    public static final String CONFIG = "config";
    public static final String FIND_BY_PRIMARY_KEY = "findByPrimaryKey";
    public static final String EJB_JAR_ = "ejb-jar_";
    public static final String JEUS_EJB_DD_ = "jeus-ejb-dd_";
    public static final String dotXML = ".xml";
    public static final String dotSER = ".ser";
    /**
     * The prefix is matched with indexOf on archive entry names, so it may appear anywhere in the
     * path, but with startsWith on plain file names inside META-INF.
     */
    public static final String JEUS_DESCRIPTOR_PREFIX = "jeus-ejb-dd";

    /**
     * Fully qualified, dot-separated class names for the client jar; null means makeEJBClientJar
     * builds nothing.
     */
    private String[] contents = null;
    /**
     * Class names used by makeEJBClientJarWIO; while null, that method returns without changing
     * anything.
     */
    private Vector clientJarList = null;

    /**
     * Passed to every toEJBModDescriptor and toEJBDescriptor call, so renaming it changes the name
     * given to the converted descriptors.
     */
    private String moduleName = null;

    public EJBModule(String source) {
        super(source);
        // The converter must be assigned before anything parses a descriptor; this constructor
        // leaves the descriptor itself unparsed.
        converter = new jeus.tool.common.xml.EJBModuleDescriptorConverter();
        this.moduleName = getSourceName();
    }

    public void setModuleName(String name) {
        this.moduleName = name;
    }

    public String getModuleName() {
        // Restores the default when setModuleName(null) was called.
        if (this.moduleName == null)
            this.moduleName = getSourceName();
        return moduleName;
    }

    public String getSourceFullName() {
        String source = getSource();
        // With no separator, lastIndexOf gives -1 and the whole string is returned; "/d/app.jar"
        // gives "app.jar" when fsc is '/'.
        return source.substring(source.lastIndexOf(fsc) + 1);
    }

    public String getSourceName() {
        String source = getSource();
        String name = source.substring(source.lastIndexOf(fsc) + 1);

        // Only the last extension is removed: "app.v1.jar" becomes "app.v1", and a name without a
        // dot stays as it is.
        int index = name.lastIndexOf('.');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        return name;
    }

    public String getDescriptorPath() {
        return root + fs + "META-INF" + fs + "ejb-jar.xml";
    }
    

    /**
     * An existing jeus-ejb-dd* file keeps its own name; only when none exists is the default
     * jeus-ejb-dd.xml path returned for a new file.
     */
    public String getJeusDDToBePath() {
        String mayExistPath = getJeusDescriptorPath();
        if (mayExistPath != null)
            return mayExistPath;

        return root + fs + "META-INF" + fs + DD_DESCRIPTOR;
    }

    public String getClientJarPath(String jarName) {
        return root + fs + jarName;
    }

    public int getJeusDDType() {
        return 1000;
    }

    /**
     * Reads ejb-jar.xml from the archive without unpacking; zip entry names always use '/', so the
     * entry name is fixed whatever the platform separator is.
     */
    public EJBModuleDescriptor getEJBDescriptorFromZip() throws Exception {
        String DEPLOYMENT_DESCRIPTOR_ENTRY = "META-INF/ejb-jar.xml";
        JarFile myJarFile = new JarFile(getSource());
        ZipEntry deploymentEntry = myJarFile.getEntry(DEPLOYMENT_DESCRIPTOR_ENTRY);

        if (deploymentEntry == null) {
            // The jar is closed on this early exit as well as in the finally block below, so no
            // path leaves it open.
            myJarFile.close();
            throw new Exception("descriptor does not exist in JAR");
        }
        EJBModuleDescriptor moduleDesc;
        try {
            InputStream fis = myJarFile.getInputStream(deploymentEntry);
            moduleDesc = (EJBModuleDescriptor) converter.load(fis);
        } finally {
            myJarFile.close();
        }
        return moduleDesc;
    }

    /**
     * Walks the archive entries in their stored order and loads only the first one whose name
     * contains the prefix; null when none matches.
     */
    public EJBModDescriptor getJeusDescriptoFromZip() throws Exception {
        EJBModDescriptor jeusDescriptor = null;
        JarFile myJarFile = new JarFile(getSource());
        EJBDescriptorConverter jeusConverter = new EJBDescriptorConverter();
        Enumeration me = myJarFile.entries();
        while (me.hasMoreElements()) {
            ZipEntry jeusEntry = (ZipEntry) me.nextElement();
            if (jeusEntry.getName().indexOf(JEUS_DESCRIPTOR_PREFIX) >= 0) {
                InputStream fis = null;
                try {
                    fis = myJarFile.getInputStream(jeusEntry);
                    jeusDescriptor = (EJBModDescriptor) jeusConverter.load(fis);
                } finally {
                    // The stream comes from this jar, so closing happens only after load has
                    // consumed it.
                    myJarFile.close();
                }
                return jeusDescriptor;
            }
        }
        myJarFile.close();
        return null;
    }

    public String getJeusDescriptorPath() {
        String jeusDDName = null;
        // Returns null when META-INF is missing, empty, or holds no regular file starting with the
        // prefix.
        String absPath = root + fs + "META-INF";
        File absFile = new File(absPath);
        File[] listFiles = absFile.listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read.
        if (listFiles == null) // directory not found
            return null;

        if (listFiles.length == 0)
            return null;

        for (int i = 0; i < listFiles.length; i++) {
            File oneFile = listFiles[i];
            String fileName = oneFile.getName();
            if (oneFile.isFile() == true) {
                // When several files match, the last one in listFiles order wins, and the JDK does
                // not fix that order.
                if (fileName != null && fileName.startsWith(JEUS_DESCRIPTOR_PREFIX)) {
                    jeusDDName = fileName;
                }
            }
        }

        if (jeusDDName == null) // if not found, then return null
            return null;
        return root + fs + "META-INF" + fs + jeusDDName;
    }

    /**
     * A parse failure is swallowed and returns null, the same result as a missing file, so callers
     * cannot tell the two apart.
     */
    public EJBModDescriptor getJeusDescriptor() {
        String jeusDDPath = getJeusDescriptorPath();
        if (jeusDDPath == null)
            return null;
        EJBModDescriptor jeusDescriptor = null;
        EJBDescriptorConverter jeusConverter = new EJBDescriptorConverter();
        try {
            jeusDescriptor = (EJBModDescriptor) jeusConverter.load(new File(jeusDDPath));
        } catch (Exception e) {
            jeusDescriptor = null;
        }
        return jeusDescriptor;
    }

    public void setContentsOfEJBClientJar(String[] contents) {
        this.contents = contents;
    }

    public String[] getContentsOfEJBClientJar() {
        return contents;
    }

    public void openPackage() throws Exception {
        super.openPackage();
        // openEJBClientJar reads root and the module descriptor, so it runs only after the
        // inherited openPackage.
        openEJBClientJar();
    }

    /**
     * Lists the entries of the client jar named in the descriptor and turns each one into a dotted
     * name without its extension; for example, "com/acme/FooHome.class" becomes
     * "com.acme.FooHome".
     */
    private void openEJBClientJar() throws Exception {
        String jarPath = null;

        // The path of the ejbClientJar corresponding to the directory in the root directory.
        String ejbClientJar = ((EJBModuleDescriptor) getDescriptor()).getEJBClientJar();

        if (ejbClientJar == null) {
            return;
        } else {
            // The descriptor gives the jar path with '/', which is converted to the platform
            // separator char before the path is joined to root.
            jarPath = root + fs + ejbClientJar.replace('/', fsc);
        }

        File testFile = new File(jarPath);
        // If the named client jar is absent, contents keeps its previous value.
        if (!testFile.exists()) {
            return;
        }

        String[] entries = JarManager.getEntries(jarPath);

        ArrayList found = new ArrayList();

        for (int i = 0; i < entries.length; i++) {
            // Entries without a dot, such as the directory entry "com/acme/", are skipped.
            if (entries[i].lastIndexOf('.') != -1) {
                found.add(entries[i].substring(0, entries[i].lastIndexOf('.')).replace('/', '.'));
            }
        }

        contents = (String[]) found.toArray(new String[found.size()]);
    }

    /**
     * Does the reverse of openEJBClientJar: each dotted name gives the entry "a/b/C.class" and the
     * source file root/a/b/C.class, with ".class" appended to every name.
     */
    private void makeEJBClientJar() throws Exception {
        String ejbClientJar = ((EJBModuleDescriptor) getDescriptor()).getEJBClientJar();

        if (ejbClientJar == null || contents == null) {
            return;
        }

        String[] fileContents = new String[contents.length];
        String[] entries = new String[contents.length];
        String CLASS_EXTENSION = ".class";
        String jarPath = root + fs + ejbClientJar.replace('/', fsc);

        for (int i = 0; i < contents.length; i++) {
            entries[i] = contents[i].replace('.', '/') + CLASS_EXTENSION;
            fileContents[i] = root + fs + contents[i].replace('.', fsc) + CLASS_EXTENSION;
        }

        JarManager.jar(jarPath, fileContents, entries);
    }

    public void makePackage() throws Exception {
        // A root already set, for example by openPackage, is reused rather than replaced.
        if (this.root == null) {
            setRoot(makeRoot());
        }

        // The order matters: descriptor and file contents are written under root first, the client
        // jar is built from the classes now under root, and only then is root jarred into source,
        // so the new client jar ends up inside the archive.
        saveDescriptor();
        makeFileContents();
        makeEJBClientJar();
        	JarManager.jar(source, root);
    }

    /**
     * The per-bean serialized descriptor that getEJBDescriptor tries to read before converting
     * from XML.
     */
    private String getSerializedDescriptorPath(String beanName) {
        return root + fs + "META-INF" + fs + beanName + ".ser";
    }

    /**
     * The given desc and the module name go to toEJBModDescriptor, and whatever object it returns
     * is the result.
     */
    public EJBModDescriptor getEJBModDescriptor(EJBModDescriptor desc) throws Exception {
        try {
            EJBModuleDescriptor moduleDescriptor = (EJBModuleDescriptor) descriptor;
            desc = moduleDescriptor.toEJBModDescriptor(desc, getModuleName());
            return desc;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same as the overload above, with refFile forwarded to the converter.
     */
    public EJBModDescriptor getEJBModDescriptor(EJBModDescriptor desc, boolean refFile) throws Exception {
        try {
            EJBModuleDescriptor moduleDescriptor = (EJBModuleDescriptor) descriptor;
            desc = moduleDescriptor.toEJBModDescriptor(desc, getModuleName(), refFile);
            return desc;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * After conversion, walks the bean list and adds reflected method data to entity beans only;
     * session and message-driven beans are returned as converted.
     */
    public EJBModDescriptor getEJBModDescriptor() throws Exception {
        EJBModuleDescriptor moduleDescriptor = (EJBModuleDescriptor) descriptor;
        EJBModDescriptor modDescriptor = null;
        try {
            modDescriptor = moduleDescriptor.toEJBModDescriptor(getModuleName());
        } catch (Exception e) {
            throw e;
        }
	
		Vector beanList = modDescriptor.getBeanList(); 
		for (int i = 0; i < beanList.size(); i++) {
			EJBDescriptor ejbDescriptor = (EJBDescriptor)beanList.get(i);

			if (!(ejbDescriptor instanceof EJBEntityDescriptor))	{
				continue;
			}

			EJBEntityDescriptor entityDescriptor = (EJBEntityDescriptor)ejbDescriptor;

		    try {
				// The two-argument getMethods already returns an empty Vector when the class
				// cannot be loaded; the catch also covers errors thrown from MethodConvertor, so
				// NM methods are never left unset.
				entityDescriptor.setNMMethods(getMethods(getRoot(), entityDescriptor.getEJBObjectClassName()));
		    } catch (Throwable e) {
				entityDescriptor.setNMMethods(new Vector<>());
		    } 
			
			
			// For container-managed entities whose CMP version is not 2, the find-method list is
			// rebuilt: one entry per home find method except findByPrimaryKey, each paired with an
			// empty SQL string at the same index.
			if (( entityDescriptor.isConManaged()) && (entityDescriptor.getCMPVersion() != 2) ) {
		    	
				EJBDBInfo dbInfo = entityDescriptor.getEJBDBInfo();
		    	ArrayList findMethodList = new ArrayList();
		    	ArrayList findSQLList = new ArrayList();

		    	// If the home class fails to load, both lists stay empty but are still assigned,
		    	// so findMethods and findSQLs always end with the same length.
		    	try { 
		    		String[] methods = getFindMethods(ejbDescriptor.getEJBHomeClassName());
					
		    		for (int methodCount = 0; methodCount < methods.length; methodCount++) {
						findMethodList.add(methods[methodCount]);
						findSQLList.add(new String(""));
		    		}
		    	} catch (Throwable t) { 
		    	
				} 

		    	dbInfo.findMethods = findMethodList;
		    	dbInfo.findSQLs = findSQLList;
			}
        }

        return modDescriptor;
    }

    /**
     * Tries the serialized .ser descriptor first; any exception, such as a missing file, bad
     * content or a failed cast, falls back to conversion from the module descriptor.
     */
    public EJBDescriptor getEJBDescriptor(String beanName) {
        EJBDescriptor ejbDescriptor = null;
        String serPath = null;
        try {
            serPath = getSerializedDescriptorPath(beanName);
            ejbDescriptor = (EJBDescriptor) SerializeManager.deserialize(serPath);
        } catch (Exception e) {
            ejbDescriptor = ((EJBModuleDescriptor) descriptor).toEJBDescriptor(beanName, getModuleName());

			// In this fallback, the find-method list is rebuilt for every container-managed
			// entity, with no CMP-version check as in getEJBModDescriptor().
			if ( (ejbDescriptor instanceof EJBEntityDescriptor) && (((EJBEntityDescriptor) ejbDescriptor).isConManaged()) ) {			
		    	EJBDBInfo dbInfo = ((EJBEntityDescriptor) ejbDescriptor).getEJBDBInfo();
		    	ArrayList findMethodList = new ArrayList();
		    	ArrayList findSQLList = new ArrayList();

		    	try { 
		    		String[] methods = getFindMethods(ejbDescriptor.getEJBHomeClassName());
		    		for (int i = 0; i < methods.length; i++) {
						findMethodList.add(methods[i]);
						findSQLList.add(new String(""));
		    		}
		    	} catch (Throwable t) { 
		    	
				} 

		    	dbInfo.findMethods = findMethodList;
		    	dbInfo.findSQLs = findSQLList;
			}
        }
        return ejbDescriptor;
    }

    /**
     * Finds the FileInfo whose URI is the class's relative path and cuts that path off the real
     * file path to get the classpath root; for a.b.C stored at "/tmp/x/a/b/C.class" the result is
     * "/tmp/x/".
     */
    public String getBaseDirectory(String className) {
        String classURI = className.replace('.', '/') + ".class";
        String baseDir = null;

        // When no entry matches, or the real path does not contain the relative path, baseDir
        // stays null.
        Vector fileContents = getFileContents();
        for (int i = 0; i < fileContents.size(); i++) {
            FileInfo fileInfo = (FileInfo) fileContents.get(i);
            if (fileInfo.getURI().equals(classURI)) {
                // find file absolute path
                String realPath = fileInfo.getFile().getPath();

                // compute base directory
                int index = realPath.indexOf(classURI.replace('/', fsc));
                if (index >= 0) {
                    baseDir = realPath.substring(0, index);
                }
                break;
            }
        }

        if (baseDir == null) {
            // class not found among the file contents
            return null;
        } else if (!baseDir.endsWith("/")) {
            // a directory URL needs a trailing "/" for the class loader
            baseDir = baseDir + "/";
        }

        return baseDir;
    }

    /**
     * Builds a method list for every bean: a message-driven bean gets a single
     * onMessage(javax.jms.Message) entry, and every other bean gets a "*" entry followed by one
     * entry per method of its home, remote, local home and local interfaces, tagged with that
     * interface kind.
     */
    public Vector getAllMethod() {
        EJBModuleDescriptor descriptor = (EJBModuleDescriptor) getDescriptor();
        Vector beanDescriptors = new Vector();

        SessionDescriptor[] sessions = descriptor.getSessionDescriptors();
        if (sessions != null) {
            beanDescriptors.addAll(Arrays.asList(sessions));
        }

        EntityDescriptor[] entities = descriptor.getEntityDescriptors();
        if (entities != null) {
            beanDescriptors.addAll(Arrays.asList(entities));
        }

        MessageDrivenDescriptor[] messageDrivens = descriptor.getMessageDrivenDescriptors();
        if (messageDrivens != null) {
            beanDescriptors.addAll(Arrays.asList(messageDrivens));
        }

        Vector allMethod = new Vector();
        for (int index = 0; index < beanDescriptors.size(); index++) {
            // bean
            BeanDescriptor bean = (BeanDescriptor) beanDescriptors.get(index);

            if (bean instanceof MessageDrivenDescriptor) {
                allMethod.addElement(new Method(bean.getEJBName(), null, "onMessage(javax.jms.Message)"));
                continue;
            }

            allMethod.addElement(new Method(bean.getEJBName(), null, "*"));

            // home
            String homeIntf = bean.getHomeInterface();
            // Starting from an empty Vector means a missing interface adds nothing: a null name
            // makes getBaseDirectory throw, and the catch keeps the empty list.
            Vector homeMethods = new Vector();
            try {
                homeMethods = getMethods(getBaseDirectory(homeIntf), homeIntf);
            } catch (Throwable ehome) {
            }
            for (int i = 0; i < homeMethods.size(); i++) {
                Method method = new Method(bean.getEJBName(), "Home", (String) homeMethods.get(i));
                allMethod.addElement(method);
            }

            // remote
            String remoteIntf = bean.getRemoteInterface();
            Vector remoteMethods = new Vector();
            try {
                remoteMethods = getMethods(getBaseDirectory(remoteIntf), remoteIntf);
            } catch (Throwable eremote) {
            }
            for (int i = 0; i < remoteMethods.size(); i++) {
                Method method = new Method(bean.getEJBName(), "Remote", (String) remoteMethods.get(i));
                allMethod.addElement(method);
            }

            // localHome
            String localHomeIntf = bean.getLocalHomeInterface();
            Vector localHomeMethods = new Vector();
            try {
                localHomeMethods = getMethods(getBaseDirectory(localHomeIntf), localHomeIntf);
            } catch (Throwable ehome) {
            }
            for (int i = 0; i < localHomeMethods.size(); i++) {
                Method method = new Method(bean.getEJBName(), "LocalHome", (String) localHomeMethods.get(i));
                allMethod.addElement(method);
            }

            // local
            String localIntf = bean.getLocalInterface();
            Vector localMethods = new Vector();
            try {
                localMethods = getMethods(getBaseDirectory(localIntf), localIntf);
            } catch (Throwable ehome) {
            }
            for (int i = 0; i < localMethods.size(); i++) {
                Method method = new Method(bean.getEJBName(), "Local", (String) localMethods.get(i));
                allMethod.addElement(method);
            }
        }

        return allMethod;
    }

    /**
     * Reflects on the bean class found through its base directory and keeps only the entries whose
     * text starts with "ejbSelect".
     */
    public Vector getAllSelectMethods(String beanName) throws Exception {
        Vector selectMethods = new Vector();
        Vector beanMethods = new Vector();

        try {
            beanMethods = getMethods(getBaseDirectory(beanName), beanName);
        } catch (Throwable ebean) {
        }
        for (int i = 0; i < beanMethods.size(); i++) {
            String beanMethodString = (String) beanMethods.get(i);
            if (beanMethodString.startsWith("ejbSelect")) {
                Method method = new Method(null, null, beanMethodString);
                selectMethods.addElement(method);
            }
        }
        return selectMethods;
    }

    /**
     * Unlike getFindMethods, this keeps findByPrimaryKey and loads the class from its own base
     * directory, not from root.
     */
    public Vector getAllFindMethods(String homeClassName) throws Exception {
        Vector findMethods = new Vector();
        Vector homeMethods = new Vector();

        try {
            homeMethods = getMethods(getBaseDirectory(homeClassName), homeClassName);
        } catch (Throwable ehome) {
        }
        for (int i = 0; i < homeMethods.size(); i++) {
            String homeMethodString = (String) homeMethods.get(i);
            if (homeMethodString.startsWith("find")) {
                Method method = new Method(null, null, homeMethodString);
                findMethods.addElement(method);
            }
        }
        return findMethods;
    }

    /**
     * Returns the signatures of the find methods declared on the home
     * interface, leaving out findByPrimaryKey.
     */
    public String[] getFindMethods(String homeClassName) throws Exception {
        File directory = new File(root);
        URL[] localURL = new URL[1];
        // File.toURL gives a URL ending in '/' for an existing directory, which URLClassLoader
        // needs to treat it as a class directory.
        localURL[0] = directory.toURL();
        URLClassLoader loader = new URLClassLoader(localURL);

        Class homeInterface = loader.loadClass(homeClassName);
        // getDeclaredMethods leaves out methods inherited from superinterfaces, and the order of
        // its results is not specified.
        java.lang.reflect.Method[] methods = homeInterface.getDeclaredMethods();

        Vector findMethods = new Vector();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(FIND_BY_PRIMARY_KEY) == true)
                continue;
            // The signature is built from Class.getName, for example
            // "findByName(java.lang.String)"; array parameters appear in JVM form, such as
            // "[Ljava.lang.String;".
            StringBuffer method = new StringBuffer(methods[i].getName());
            Class[] parameterTypes = methods[i].getParameterTypes();
            method.append("(");
            for (int j = 0; j < parameterTypes.length; j++) {
                if (j != 0) {
                    method.append(",");
                }
                method.append(parameterTypes[j].getName());
            }
            method.append(")");

            if (method.toString().startsWith("find")) {
                findMethods.addElement(method.toString());
            }
        }

        Object[] objMethods = findMethods.toArray();
        String[] strMethods = new String[objMethods.length];
        for (int i = 0; i < strMethods.length; i++) {
            strMethods[i] = (String) objMethods[i];
        }

        return strMethods;
    }

    /**
     * Uses the same signature format as getFindMethods but keeps every declared method, without
     * filtering.
     */
    public String[] getMethods(String className) throws Exception {
        File directory = new File(root);
        URL[] localURL = new URL[1];
        localURL[0] = directory.toURL();
        URLClassLoader loader = new URLClassLoader(localURL);

        Class classIntf = loader.loadClass(className);
        java.lang.reflect.Method[] methods = classIntf.getDeclaredMethods();

        Vector foundMethods = new Vector();
        for (int i = 0; i < methods.length; i++) {
            StringBuffer method = new StringBuffer(methods[i].getName());
            Class[] parameterTypes = methods[i].getParameterTypes();
            method.append("(");
            for (int j = 0; j < parameterTypes.length; j++) {
                if (j != 0) {
                    method.append(",");
                }
                method.append(parameterTypes[j].getName());
            }
            method.append(")");

            foundMethods.addElement(method.toString());
        }

        Object[] objMethods = foundMethods.toArray();
        String[] strMethods = new String[objMethods.length];
        for (int i = 0; i < strMethods.length; i++) {
            strMethods[i] = (String) objMethods[i];
        }
        return strMethods;
    }

    /**
     * Each call creates a new loader, so a class not visible to the parent loader is loaded as a
     * distinct Class object on every call.
     */
    public Class getClass(String className) throws Exception {
        File directory = new File(root);
        URL[] localURL = new URL[1];
        localURL[0] = directory.toURL();
        URLClassLoader loader = new URLClassLoader(localURL);
        return loader.loadClass(className);
    }

    /**
     * Loading failures never escape here: a null directory or an Exception during loading gives an
     * empty Vector, and only errors pass through to callers, which catch Throwable.
     */
    public Vector getMethods(String directoryPath, String className) {
        if (directoryPath == null)
            return new Vector();

        File directory = new File(directoryPath);
        URL[] localURL = new URL[1];

        Class remoteInterface;
        try {
            localURL[0] = directory.toURL();
            URLClassLoader loader = new URLClassLoader(localURL);
            remoteInterface = loader.loadClass(className);
        } catch (Exception ex) {
            return new Vector();
        }

        return MethodConvertor.getMethodTable(remoteInterface);
    }

    /**
     * Unlike the one-argument constructor, this one parses the descriptor and reads the client jar
     * at once; converter has to be set before getUserObject runs.
     */
    public EJBModule(String source, boolean isWIO) throws Exception {
        super(source, isWIO);
        this.moduleName = getSourceName();
        converter = new jeus.tool.common.xml.EJBModuleDescriptorConverter();
        this.descriptor = (Descriptor) converter.getUserObject(getDescriptorTree());
        openEJBClientJar();
    }

    /**
     * Keeps clientJarList for a later createJarWIO and does not open any existing client jar.
     */
    public EJBModule(String source, FileDirMapDescriptor fileDesc, XMLTree xmldescriptor, Vector clientJarList) throws Exception {
        super(source, fileDesc, xmldescriptor);
        this.moduleName = getSourceName();
        converter = new jeus.tool.common.xml.EJBModuleDescriptorConverter();
        this.descriptor = (Descriptor) converter.getUserObject(getDescriptorTree());
        this.clientJarList = clientJarList;
    }

    public String getPublicID() {
        return WIOParameters.getPublicID(1100);
    }

    public String getSystemID() {
        return WIOParameters.getSystemID(1100);
    }

    public int getUnitType() {
        return 1100;
    }

    public void setClientJarList(Vector list) {
        this.clientJarList = list;
    }

    public void createJarWIO(String newSource) throws Exception {
        // A new root is always made here, unlike makePackage, and the result is written to
        // newSource rather than source.
        setRoot(makeRoot());

        saveDescriptorWIO();
        saveFileContentsWIO();
        makeEJBClientJarWIO(clientJarList);
        // Runs again after makeEJBClientJarWIO, which can remove the previous client jar's
        // FileInfo entries from fileContents.
        saveFileContentsWIO();

        JarManager.jar(newSource, root);
    }

    public void makeEJBClientJarWIO(Vector clientJarList) throws Exception {
        if(clientJarList == null)
            return;

        // previous EJBClientJar
        String prevEJBClientJar = ((EJBModuleDescriptor) getDescriptor()).getEJBClientJar();

        // new EJBClientJar
        descriptor = (Descriptor)converter.getUserObject(getDescriptorTree());
        String ejbClientJar = ((EJBModuleDescriptor) getDescriptor()).getEJBClientJar();

        if(ejbClientJar == null)
            return;

        // delete fileinfo of previous client jar
        if(prevEJBClientJar!=null && prevEJBClientJar!=ejbClientJar) {
            Enumeration e = fileContents.elements();
            while(e.hasMoreElements()) {
                FileInfo fileInfo = (FileInfo) e.nextElement();
                // Matches the previous descriptor value against only the last URI segment of each
                // FileInfo.
                if(prevEJBClientJar.equals(fileInfo.getFileName()) == true) {
                    fileContents.remove(fileInfo);
                }
            }
        }

        // new  contents for current client jar
        contents = new String[clientJarList.size()];
        for(int i=0; i<clientJarList.size(); i++) {
            contents[i] = (String) clientJarList.get(i);
        }

        // From here on, fileContents is this local array, hiding the inherited field used in the
        // loop above.
        String[] fileContents = new String[contents.length];
        String[] entries = new String[contents.length];
        String CLASS_EXTENSION = ".class";
        String jarPath = root + fs + ejbClientJar.replace('/', fsc);

        for (int i = 0; i < contents.length; i++) {
            entries[i] = contents[i].replace('.', '/') + CLASS_EXTENSION;
            fileContents[i] = root + fs + contents[i].replace('.', fsc) + CLASS_EXTENSION;
        }

        JarManager.jar(jarPath, fileContents, entries);
    }
}

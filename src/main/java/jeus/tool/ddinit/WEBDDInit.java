/*
 * Builds the deployment descriptors of a web module: a version 2.4 WebApp and a JeusWebDd. It
 * reads existing ones from the inherited sourceArchive, or writes new ones into it. loadClasses
 * unpacks a WAR, or uses a directory archive as it is. It loads every class named under
 * WEB-INF/classes and the WEB-INF/lib jars into the inherited classes list. initJ2EEDescriptor
 * reads that list and registers listeners, filters and servlets. initJeusDescriptor builds a
 * JeusWebDd with a context path. writeDescriptor marshals both descriptors and stores them in the
 * archive, or in a ".new" copy when the input is a jar.
 */
package jeus.tool.ddinit;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionListener;
import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.servlet.jsp.HttpJspBase;
import jeus.tool.util.JarManager;
import jeus.webservices.deploy.service.ServiceClientDDInitializer;
import jeus.xml.binding.JeusJAXBException;
import jeus.xml.binding.j2ee.FilterNameType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.ServletNameType;
import jeus.xml.binding.j2ee.UrlPatternType;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.JeusWebDd;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class WEBDDInit extends JeusBaseDDInit {
    /**
     * Static, so it is shared by every instance. doesAllJEUSDDExist and initJ2EEDescriptor both
     * set it to the runtime descriptor path for moduleName.
     */
    public static String path = null;

    /**
     * The context path the generated jeus-web-dd.xml gets; null gives "/" and the module name.
     */
    private String contextPath;

    /**
     * Takes effect only if called before initJeusDescriptor, where a non-null value replaces the
     * "/" + moduleName default.
     */
    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    @Override
    public boolean doesAllJ2EEDDExist(Object[] descriptors) {
        // True only for exactly one element that is a WebApp; an empty array, or a second element,
        // gives false.
        return descriptors.length == 1 && descriptors[0] instanceof WebApp;
    }

    @Override
    public boolean doesAllJEUSDDExist(Object[] descriptors) {
        return descriptors.length == 1 && descriptors[0] instanceof JeusWebDd;
    }

    @Override
    public boolean doesAllJEUSDDExist() throws IOException {
        // As a side effect, this stores the computed path in the static field before the archive
        // is checked for an entry at that path.
        path = new WebRuntimeDDFile(moduleName).getDeploymentDescriptorPath();
        return sourceArchive.contains(path);
    }

    @Override
    public Object[] getJEUSDescriptor() throws JAXBException, JeusJAXBException {
        WebRuntimeDDFile file = new WebRuntimeDDFile(moduleName);
        try {
            // A JeusJAXBException is rethrown to the caller. Any other IOException is swallowed
            // and yields an empty array, so a caller must test for length 0 rather than null.
            return new Object[]{file.getDeploymentDescriptor(sourceArchive)};
        } catch (JeusJAXBException e) {
            throw e;
        } catch (IOException ignore) {
        }
        return new Object[0];
    }

    @Override
    public Object[] getJ2EEDescriptor() throws JAXBException, JeusJAXBException {
        // When the inherited cache is set, it is returned as is and the archive is not read.
        if (j2eeDescriptors != null) {
            return j2eeDescriptors;
        }
        WebDeploymentDescriptorFile file = new WebDeploymentDescriptorFile();
        try {
            return new Object[]{file.getDeploymentDescriptor(sourceArchive)};
        } catch (JeusJAXBException e) {
            throw e;
        } catch (IOException ignore) {
        }
        return new Object[0];
    }

    /**
     * A null array skips that descriptor, and only element 0 of each array is marshalled. Both
     * strings and paths are computed before any archive is opened, so a marshalling failure leaves
     * the archive untouched.
     */
    @Override
    public void writeDescriptor(Object[] j2eeDesc, Object[] jeusDesc)
            throws JAXBException, IOException {
        // Handling J2EE descriptors.
        String j2eeDescString = null;
        String j2eePath = null;
        if (j2eeDesc != null) {
            WebDeploymentDescriptorFile file = new WebDeploymentDescriptorFile();
            j2eeDescString = file.marshalDescriptor(j2eeDesc[0]);
            j2eePath = file.getDeploymentDescriptorPath();
        }

        // Handling JEUS descriptors.
        String jeusDescString = null;
        String jeusPath = null;
        if (jeusDesc != null) {
            WebRuntimeDDFile file = new WebRuntimeDDFile(null);
            jeusDescString = file.marshalDescriptor(jeusDesc[0]);
            jeusPath = file.getDeploymentDescriptorPath();
        }
        // A directory archive is written in place. Only jar input gets a separate destination,
        // whose name is the source URI plus ".new"; for example, "app.war" becomes "app.war.new".
        AbstractArchive destArchive = sourceArchive;
        try {
            if (sourceArchive instanceof InputJarArchive) {
                String newJarFileName = sourceArchive.getArchiveUri() + ".new";
                destArchive = JarArchiveFactory.createArchiveStatic(newJarFileName);
                List<String> list = new ArrayList<String>();
                if (j2eePath != null) {
                    list.add(j2eePath);
                }
                if (jeusPath != null) {
                    list.add(jeusPath);
                }
                // Copies the source into the new jar, passing the descriptor paths that are
                // written just below.
                ArchiveHelper.copy(sourceArchive, destArchive, list.toArray(new String[0]));
            }
            if (j2eePath != null) {
                writeDescriptor(destArchive, j2eePath, j2eeDescString);
            }
            if (jeusPath != null) {
                writeDescriptor(destArchive, jeusPath, jeusDescString);
            }
        } finally {
            // Closes whichever archive was written, including sourceArchive itself in the
            // directory case, even when a write fails.
            destArchive.close();
        }
    }

    /**
     * Used for both descriptors despite the parameter names. It encodes the string and writes it
     * to a new entry at the given path, and the stream is closed even if the write throws.
     */
    private void writeDescriptor(AbstractArchive destArchive, String j2eePath, String j2eeDescString)
            throws IOException {
        OutputStream os = destArchive.addEntry(j2eePath);
        try {
            // Uses UTF-8, the encoding the marshalled XML declares.
            os.write(j2eeDescString.getBytes("UTF-8"));
        } finally {
            ArchiveHelper.close(os);
        }
    }

    /**
     * The jeusDesc argument is not read; a fresh JeusWebDd is built each time. With no context
     * path set and module "shop", the context path becomes "/shop".
     */
    @Override
    public Object[] initJeusDescriptor(Object[] j2eeDesc, Object[] jeusDesc) throws IOException, JAXBException {
        logger.log(Level.INFO, "Creating jeus descriptors");

        ObjectFactory webDDFactory = new ObjectFactory();
        JeusWebDd jeusWebDd = webDDFactory.createJeusWebDd();
        if (contextPath != null) {
            jeusWebDd.setContextPath(contextPath);
        } else {
            jeusWebDd.setContextPath("/" + moduleName);
        }
        jeusWebDd.fillDefault();

        // An empty array from getJ2EEDescriptor skips this step. Otherwise element 0 is cast to
        // WebApp, and the archive and that WebApp are passed along to extend jeusWebDd.
        if (j2eeDesc != null && j2eeDesc.length > 0) {
            ServiceClientDDInitializer.makeJeusWebservicesclientDdFromWebModule(sourceArchive,
                    (WebApp) j2eeDesc[0], jeusWebDd);
        }
        return new Object[] { jeusWebDd };
    }

    @Override
    public Object[] initJeusDescriptor() throws JAXBException, IOException {
        // May be an empty array when the archive has no readable web descriptor.
        Object[] j2eeDesc = getJ2EEDescriptor();
        return initJeusDescriptor(j2eeDesc, null);
    }

    public Object[] initJ2EEDescriptor() throws JAXBException, JeusJAXBException {
        Object[] j2eeDesc = getJ2EEDescriptor();
        return initJ2EEDescriptor(j2eeDesc);
    }

    /**
     * Builds a new WebApp from the inherited classes list; the j2eeDesc argument is not read. The
     * checks run in order: JSP pages, then listener interfaces, then Filter, then Servlet. The
     * first match wins, so a class that is both a listener and a servlet gets only a listener
     * entry. Classes that match none are ignored.
     */
    @Override
    public Object[] initJ2EEDescriptor(Object[] j2eeDesc) throws JAXBException {
        logger.log(Level.INFO, "Creating descriptors");
        jeus.xml.binding.j2ee.ObjectFactory webAppFactory = new jeus.xml.binding.j2ee.ObjectFactory();
        WebApp webApp = webAppFactory.createWebApp();
        webApp.setVersion("2.4");
        // Every listener, filter, servlet and mapping is appended here in the order of the classes
        // list.
        List webAppList = webApp.getDescriptionAndDisplayNameAndIcon();

        // Records the runtime descriptor path in the static field, the same way doesAllJEUSDDExist
        // does.
        path = new WebRuntimeDDFile(moduleName).getDeploymentDescriptorPath();

        for (int i = 0; i < classes.size(); i++) {
            Class servletClass = (Class) classes.get(i);

            // compiled JSP pages are not registered
            if (HttpJspBase.class.isAssignableFrom(servletClass)) {
                continue;
            }

            if (ServletContextListener.class.isAssignableFrom(servletClass)
                    || ServletContextAttributeListener.class.isAssignableFrom(servletClass)
                    || HttpSessionListener.class.isAssignableFrom(servletClass)
                    || HttpSessionAttributeListener.class.isAssignableFrom(servletClass)
                    || HttpSessionBindingListener.class.isAssignableFrom(servletClass)
                    || HttpSessionActivationListener.class.isAssignableFrom(servletClass)) {

                logger.log(Level.INFO, "found servlet context listner class :  " + servletClass.getName());

                WebAppType.Listener listenerType = webAppFactory.createWebAppTypeListener();
                FullyQualifiedClassType servletClassType = webAppFactory.createFullyQualifiedClassType();
                String className = servletClass.getName();
                servletClassType.setValue(className);
                listenerType.setListenerClass(servletClassType);
                webAppList.add(listenerType);
            } else if (Filter.class.isAssignableFrom(servletClass)) {

                logger.log(Level.INFO, "found filter class :  " + servletClass.getName());
                WebAppType.Filter filterType = webAppFactory.createWebAppTypeFilter();
                String className = servletClass.getName();
                String servletName;
                // The filter name is the simple class name: "com.acme.AuthFilter" gives
                // "AuthFilter". A default-package class has no dot, so lastIndexOf returns -1 and
                // the whole name is kept. Two filters with the same simple name in different
                // packages end up with one name.
                int lastDot = className.lastIndexOf(".");
                if (lastDot > 0) {
                    servletName = className.substring(lastDot + 1);
                } else {
                    servletName = className;
                }
                FilterNameType filterNameType = webAppFactory.createFilterNameType();
                filterNameType.setValue(servletName);
                filterType.setFilterName(filterNameType);

                FullyQualifiedClassType filterClassType = webAppFactory.createFullyQualifiedClassType();
                filterClassType.setValue(className);
                filterType.setFilterClass(filterClassType);

                WebAppType.FilterMapping filterMappingType = webAppFactory.createWebAppTypeFilterMapping();
                // the filter has no servlet of its name; it applies to every request of the module
                UrlPatternType urlPatternType = webAppFactory.createUrlPatternType();
                urlPatternType.setValue("/*");
                filterMappingType.setUrlPattern(urlPatternType);
                // The mapping reuses the same FilterNameType object that was set on the filter.
                filterMappingType.setFilterName(filterNameType);

                webAppList.add(filterType);
                webAppList.add(filterMappingType);
            } else if (Servlet.class.isAssignableFrom(servletClass)) {

                logger.log(Level.INFO, "found servlet class :  " + servletClass.getName());
                WebAppType.Servlet servletType = webAppFactory.createWebAppTypeServlet();
                String className = servletClass.getName();
                String servletName;
                // The name is derived as for filters: "com.acme.OrderServlet" gives
                // "OrderServlet".
                int lastDot = className.lastIndexOf(".");
                if (lastDot > 0) {
                    servletName = className.substring(lastDot + 1);
                } else {
                    servletName = className;
                }

                ServletNameType servletNameType = webAppFactory.createServletNameType();
                servletNameType.setValue(servletName);
                servletType.setServletName(servletNameType);

                FullyQualifiedClassType servletClassType = webAppFactory.createFullyQualifiedClassType();
                servletClassType.setValue(className);
                servletType.setServletClass(servletClassType);

                WebAppType.ServletMapping servletMappingType = webAppFactory.createWebAppTypeServletMapping();
                // Shares the name object with the servlet entry, so the two always carry the same
                // name.
                servletMappingType.setServletName(servletNameType);

                UrlPatternType urlPatternType = webAppFactory.createUrlPatternType();
                urlPatternType.setValue("/" + servletName + "/*");
                servletMappingType.setUrlPattern(urlPatternType);

                webAppList.add(servletType);
                webAppList.add(servletMappingType);
            }
        }

        return new Object[] { webApp };
    }

    @Override
    protected String getModuleExtension() {
        return ".war";
    }

    /**
     * Returns silently when parseArgs rejects the arguments. Any exception from parsing or execute
     * is printed and not rethrown.
     */
    public static void main(String[] args) {
        try {
            WEBDDInit ddinit = new WEBDDInit();
            if (!ddinit.parseArgs(args)) {
                return;
            }
            ddinit.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before initJ2EEDescriptor, since it assigns the classLoader and classes fields that
     * method reads. Every call creates a fresh scratch directory in the working directory, named
     * after moduleName and the current time in milliseconds.
     */
    @Override
    public void loadClasses() throws IOException {
        logger.log(Level.INFO, "Loading classes");
        File tmp = new File(moduleName + "_" + System.currentTimeMillis());
        if (!tmp.mkdir()) {
            throw new IOException("Unable to create temporary directory for " + sourceArchive.getArchiveUrl());
        }

        String warPath = sourceArchive.getArchiveUrl().toExternalForm();
        try {
            if (sourceArchive instanceof InputJarArchive) {
                // A URL such as "jar:file:/x/app.war!/" becomes "/x/app.war", since 9 is the
                // length of "jar:file:". If either marker is missing, the URL string is used
                // unchanged.
                int ib = warPath.indexOf("jar:file:");
                int ie = warPath.lastIndexOf("!");
                if (ib >= 0 && ie > ib) {
                    warPath = warPath.substring(ib + 9, ie);
                }
                logger.log(Level.FINE, "WAR Path :" + warPath);
                JarManager.unJar(warPath, tmp.getPath());
            } else {
                // A directory archive (the builder's assembly directory, say) is used as it is,
                // and the empty scratch directory is removed.
                warPath = sourceArchive.getArchiveUri();
                tmp.delete();
                tmp = new File(warPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any extraction failure is printed and replaced by an IOException that carries only
            // the archive URL.
            throw new IOException("Unable to unjar " + sourceArchive.getArchiveUrl());
        }

        // Resolved against either the extraction directory or the archive's own directory.
        File webinf = new File(tmp, "WEB-INF");
        File classesDir = new File(webinf, "classes");
        File libDir = new File(webinf, "lib");

        List<String> list = new ArrayList<String>();
        List<URL> urlList = new ArrayList<URL>();

        if (classesDir.exists()) {
            URL url = classesDir.toURL();
            String classname = url.toExternalForm();
            urlList.add(url);
            AbstractArchive classArchive = FileArchiveFactory
                    .openArchiveStatic(classname.substring(classname.indexOf("file:") + 5));

            for (Enumeration entries = classArchive.entries(); entries.hasMoreElements(); ) {
                String bClass = (String) entries.nextElement();
                // An entry "com/acme/A.class" becomes "com.acme.A", and inner classes keep their
                // "$" names. The endsWith test rejects names where ".class" appears elsewhere, and
                // index > 0 rejects a bare ".class".
                int index = bClass.lastIndexOf(".class");
                if (index > 0 && bClass.endsWith(".class")) {
                    bClass = bClass.substring(0, index).replace('/', '.');
                    list.add(bClass);
                }
            }
        }

        if (libDir.exists()) {
            File[] libs = libDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Only names ending in .jar or .zip are scanned and added to the loader path.
                    if (!file.getPath().endsWith(".jar") && !file.getPath().endsWith(".zip")) {
                        return false;
                    }
                    return true;
                }
            });

            for (int i = 0; i < libs.length; i++) {
                URL url = libs[i].toURL();
                String libname = url.toExternalForm();
                urlList.add(url);
                AbstractArchive libArchive = JarArchiveFactory
                        .openArchiveStatic(libname.substring(libname.indexOf("file:") + 5));

                for (Enumeration entries = libArchive.entries(); entries.hasMoreElements(); ) {
                    String aClass = (String) entries.nextElement();
                    int index = aClass.lastIndexOf(".class");
                    if (index > 0 && aClass.endsWith(".class")) {
                        aClass = aClass.substring(0, index).replace('/', '.');
                        list.add(aClass);
                    }
                }
                // Each library archive is closed once its entry names are collected.
                libArchive.close();
            }
        }

        URL[] urls = urlList.toArray(new URL[urlList.size()]);
        // One loader covers the classes directory and every library. Its parent is the system
        // class loader, which is how the servlet interfaces tested later resolve.
        classLoader = new URLClassLoader(urls);
        // Replaces any classes list from an earlier call.
        classes = new Vector<Class>();

        if (list.size() == 0) {
            logger.log(Level.INFO, "No class is found under basedir = " + sourceArchive.getArchiveUri());
        } else {
            logger.log(Level.INFO, "classes are found under basedir = " + sourceArchive.getArchiveUri());
        }

        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            Class loadedClass;
            try {
                // loadClass does not initialize the class. Names that cannot be loaded, for
                // example because a dependency is not on the loader path, are logged at FINE and
                // skipped, so classes holds only loadable classes.
                classes.add(loadedClass = classLoader.loadClass(s));
                logger.log(Level.FINE, "Found class {0}", loadedClass.getName());
            } catch (ClassNotFoundException cnf) {
                logger.log(Level.FINE, "ClassNotFound: {0}", cnf.getMessage());
            } catch (NoClassDefFoundError ndf) {
                logger.log(Level.FINE, "NoClassDefFound: {0}", ndf.getMessage());
            }
        }
    }

    /**
     * Prints the message to standard output with a fixed "[WEBDDInit-WEB]: " prefix.
     */
    static void p(String s) {
        System.out.println("[WEBDDInit-WEB]: " + s);
    }
}

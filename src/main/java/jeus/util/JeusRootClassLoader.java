/*
 * Computes the class path used to compile generated module classes and keeps the class loader that
 * loaded this class. Outside a server the answer is just java.class.path; inside a server it is
 * assembled once from JEUS_HOME, JDK_HOME and SERVER_CLASSPATH and cached in a static field. Each
 * call then appends the class path of either the given archive class loader or the EJB root class
 * loader. Because the cache is filled on the first call, inServer must be set before any call.
 */
package jeus.util;

import java.io.File;

import jeus.ejb.util.EJBRootClassLoader;
import jeus.server.RootClassLoader;
import jeus.service.archive.ArchiveArrayClassLoader;

public class JeusRootClassLoader {

    /**
     * Evaluated during class initialization; the first evaluation stores the Class in
     * jeusRootClassLoaderClass, so later evaluations reuse it.
     */
    public static ClassLoader loader =
                       (JeusRootClassLoader.jeusRootClassLoaderClass == null ?
                        (jeusRootClassLoaderClass = classForName("jeus.util.JeusRootClassLoader")) : JeusRootClassLoader.jeusRootClassLoaderClass).getClassLoader();

    public static boolean inServer = false;

    /**
     * Whether EJB modules are deployed from their archives (module jars, whose class loaders the
     * EJB root class loader keeps) rather than from the class directories of jeus.ejbhome.
     */
    public static boolean isJarBased = true;

    private static String classpaths = null;

    private static final String fs = System.getProperty("file.separator");
    private static final String clsp = File.pathSeparator;

    public static boolean inModuleCompiler = false;

    public static String getRootClassPaths() {
        return getRootClassPaths(null);
    }

    /**
     * The root class path for compiling a module's generated classes; an EAR module compiles
     * against the same server paths.
     */
    public static String getRootClassPaths(boolean isEAR) {
        return getRootClassPaths((ClassLoader) null);
    }

    public static String getRootClassPaths(ClassLoader confClassLoader) {
        String filename = null;
        File f = null;
        String[] filenames = null;

      if(!inServer) {
        // Cached in the same field as the server path, so a call made while inServer is false
        // fixes the result for later server calls too.
        if(classpaths == null) {
    	  classpaths = System.getProperty("java.class.path");
        }
        return classpaths;
      }
        // Not synchronized: two threads building the path at once each assign a complete string,
        // and one of them simply wins.
        if (classpaths == null) {
            String homedir = JeusBootstrapProperties.JEUS_HOME;
            String urls = "";
            urls += homedir + fs + "classes";
            urls += clsp + homedir + fs + "lib" + fs + "system" + fs + "jext.jar";
            urls += clsp + homedir + fs + "lib" + fs + "system" + fs + "jeus.jar";
            urls += clsp + JeusBootstrapProperties.JDK_HOME + fs + "lib" + fs + "tools.jar";
            // the server's own classes come with the java class path (as the Bootstrapper starts it)
            urls += clsp + System.getProperty("java.class.path");

            String dir = homedir + fs + "lib" + fs + "system";
            f = new File(dir);
            if(f != null && f.exists()) {
                filenames = f.list();
                // A file is added when the text after its last dot is exactly "jar" or "zip":
                // "util.jar" is added, "notes.txt" and "README" are skipped.
                for(int i=0; i<filenames.length; i++) {
                    filename = filenames[i];
                    // These four archives are skipped here because jeus.jar and jext.jar were
                    // already added above.
                    if(filename.equals("jeus.jar")) continue;
                    if(filename.equals("extension.jar")) continue;
                    if(filename.equals("bootstrap.jar")) continue;
                    if(filename.equals("jext.jar")) continue;
                    if(filename.lastIndexOf('.') == -1) continue;
                    if(filename.substring(filename.lastIndexOf('.') + 1).equals("jar") ||
                            filename.substring(filename.lastIndexOf('.') + 1).equals("zip"))
                        urls += clsp + dir + fs + filename;
                }
            }
            // The directory itself is added for loose classes, then every archive below it at any
            // depth.
            String libPath = dir = homedir + fs + "lib" + fs + "application";
            urls += clsp + dir;
            urls = getLibraryArchives(libPath, urls);

            dir = homedir + fs + "lib" + fs + "datasource";
            f = new File(dir);
            if(f != null && f.exists()) {
                filenames = f.list();
                for(int i=0; i<filenames.length; i++) {
                    filename = filenames[i];
                    if(filename.lastIndexOf('.') == -1) continue;
                    if(filename.substring(filename.lastIndexOf('.') + 1).equals("jar") ||
                            filename.substring(filename.lastIndexOf('.') + 1).equals("zip"))
                        urls += clsp + dir + fs + filename;
                }
            }

            String serverClsp = JeusBootstrapProperties.SERVER_CLASSPATH;
            if (serverClsp != null) {
                urls += clsp + serverClsp;
            }
            classpaths = urls;
        }
        // In a server, loader must be a RootClassLoader whose EJB root loader is an
        // EJBRootClassLoader, or these casts throw ClassCastException.
        String clsplist = ((confClassLoader instanceof ArchiveArrayClassLoader)) ?
                        ((ArchiveArrayClassLoader)confClassLoader).getClassPath() :
                        ((EJBRootClassLoader)((RootClassLoader)loader).getEJBRootClassLoader()).getClassPath();
        // An empty extra path is not appended, so the result never ends with a stray separator.
        if (clsplist.equals(""))
            return classpaths;
        return classpaths + clsp + clsplist;
    }

    /**
     * Traverse library directory and add all archive files.
     */
    private static String getLibraryArchives(String libPath, String classpaths) {
        File f =  new  File(libPath);
        if (f.exists()) {
            File[] subFiles = f.listFiles();
            for (int i = 0; i < subFiles.length; i++) {
                File aFile = subFiles[i];
                if (aFile.isDirectory())
                    classpaths = getLibraryArchives(aFile.getAbsolutePath(), classpaths);
                else {
                    String filePath = aFile.getAbsolutePath();
                    if(filePath.lastIndexOf('.') == -1) continue;
                    if(filePath.substring(filePath.lastIndexOf('.') + 1).equals("jar") ||
                            filePath.substring(filePath.lastIndexOf('.') + 1).equals("zip")) {
                        classpaths += clsp + filePath;
                    }
                }
            }
        }
        return classpaths;
    }

    static Class jeusRootClassLoaderClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class is raised as an Error carrying the original exception as its cause,
            // so the failure surfaces from static initialization.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}

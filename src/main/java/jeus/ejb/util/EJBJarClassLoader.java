/*
 * Builds a class loader for one EJB jar and records in classTable every class name that the jar,
 * its extra library jars, an optional class directory and any jars reached through manifest
 * Class-Path entries can supply. Each table value starts as a placeholder Object and is replaced
 * by the Class once this loader defines it through findClass or once loadAllClasses loads it.
 * Plain loadClass and getResource calls go to the EJBRootClassLoader parent.
 * loadClassWithoutDelegation, addToClassList and getResourceWithoutDelegation use only this
 * loader's own URLs. Both constructors fill the table before returning.
 */
package jeus.ejb.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.util.Logger;
import jeus.util.file.FileUtils;

/**
 * EJB-JAR 파일을 위한 Class Loader
 */
public class EJBJarClassLoader extends URLClassLoader {

	// 현재 로더에서 접근 가능한 클래스의 목록
	private Hashtable classTable = new Hashtable();
	/**
	 * Target of loadClass and getResource delegation, set in both constructors before any jar is
	 * scanned.
	 */
	private EJBRootClassLoader parent;
	/**
	 * Path of the EJB jar. Its directory is the base for relative manifest Class-Path entries, and
	 * getClassPath and getRelativePath start from it.
	 */
	private String fileName;
	// Class-Path jars already followed, by canonical path
	private HashSet visitedJars = new HashSet();

	/**
	 * The jar is opened only to read its manifest and entries and is closed in finally even when
	 * scanning fails. Any failure, including a missing file, is rethrown as a JeusException that
	 * carries the file name.
	 */
	public EJBJarClassLoader(URL[] urls, String fileName, EJBRootClassLoader parent) throws JeusException {
		super(urls);
		try {
			this.parent = parent;
			this.fileName = fileName;
			JarFile jarFile = new JarFile(fileName);
			try {
				addClassFromJAR(jarFile);
			} finally {
				jarFile.close();
			}
		} catch (Throwable t) {
			throw new JeusException(3711, fileName, t);
		}
	}
    /**
     * Order matters: the directory is scanned first, then each library jar, then the EJB jar.
     * Library jars go through putClassTable, so their own manifest Class-Path entries are not
     * followed, unlike the EJB jar's.
     */
    public EJBJarClassLoader(URL[] urls, String fileName, EJBRootClassLoader parent, File[] lib_files, String dir_path) throws JeusException {
        super(urls);
        try {
            this.parent = parent;
            this.fileName = fileName;

            if (dir_path != null) addClassPath(dir_path);
            
            if (lib_files != null) {
                for (int i = 0; i < lib_files.length; i++) {
                    // Each library jar joins the search path before its entries are listed, so
                    // findClass can later define the names it registers.
                    addURL(lib_files[i].toURL());
                    JarFile jarFile = new JarFile(lib_files[i]);
                    try {
                        putClassTable(jarFile);
                    } finally {
                        jarFile.close();
                    }
                }
            }
            
            JarFile jarFile = new JarFile(fileName);
            try {
                addClassFromJAR(jarFile);
            } finally {
                jarFile.close();
            }
        } catch (Throwable t) {
            throw new JeusException(3711, fileName, t);
        }
    }
	
	/**
	 * 디렉토리를 클래스패스에 추가하고, 그 아래의 클래스 파일들의 클래스명을 classTable에 등록한다.
	 */
	private void addClassPath(String path) throws JeusException {
        try {
            // The directory is added to the URL search path before its class files are registered,
            // so every registered name can be found by findClass.
            addURL(new URL(JeusProperties.JEUS_URL_PREFIX+ path));
        	addClassPath(new File(path), path);
        } catch (Throwable e) {
        	throw new JeusException("fail to add classpath", e);
        }
	}
	
	/**
	 * path stays the root directory through the recursion, so names are relative to it. For
	 * example, with root /app/classes/ the file /app/classes/com/x/A.class gives com/x/A.class,
	 * then com.x.A.class, and dropping the six characters of ".class" leaves com.x.A. A
	 * non-directory argument is ignored.
	 */
	private void addClassPath(File f, String path) throws IOException {
		if (!f.isDirectory())
			return;
		
		int i;
		File[] files = f.listFiles();
		for (i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().endsWith(".class")) {
				String fullpath = files[i].getAbsolutePath();
				String classname = fullpath.substring(path.length()).replace(File.separatorChar, '.');
				classname = classname.substring(0, classname.length() - 6);
				classTable.put(classname, new Object());
			} else if (files[i].isDirectory()) {
				addClassPath(files[i], path);
			}
		}
	}

	/**
	 * JAR파일내의 클래스파일의 클래스명을 classTable에 키로 등록한다.
	 * (Manifest의 Class-Path에 기술된 jar 파일도 처리한다)
	 */
	private void addClassFromJAR(JarFile srcJar) throws IOException {
		String absolutePath = "";
		// absolutePath is fileName's directory with its trailing separator, or "" when fileName
		// has no separator. It is prepended to relative Class-Path entries in reculsiveAddPath.
		int index = fileName.lastIndexOf(File.separatorChar);
		if (index > -1)
			absolutePath = fileName.substring(0, index + 1);
		Manifest manifest = srcJar.getManifest();
		if (manifest != null) {
			Attributes attribs = manifest.getMainAttributes();
			String classPath = attribs.getValue(Attributes.Name.CLASS_PATH);
			if (classPath != null) {
				// Entries may be separated by spaces or by the platform path separator.
				StringTokenizer st = new StringTokenizer(classPath, " " + File.pathSeparatorChar);
				while (st.hasMoreTokens()) {
					String path = null;
					try {
						path = st.nextToken();
						// surrfix is the text after the last dot, e.g. lib/util.jar gives jar.
						// Only jar, war and rar entries are followed; others are silently skipped.
						String surrfix = path.substring(path.lastIndexOf('.') + 1);
						if (surrfix.equals("jar") || surrfix.equals("war") || surrfix.equals("rar"))
							reculsiveAddPath(absolutePath, path);
					} catch (Throwable t) {
						// A bad entry is logged at level 0 and the remaining entries are still
						// processed.
						Logger.log("[EJBJarClassLoader] fail to load " + path, 0);
					}
				}
			}
		}
		// The jar's own classes are registered after those of its Class-Path jars.
		putClassTable(srcJar);
	}

	/**
	 * Registers each non-directory .class entry with a placeholder value, e.g. com/x/A.class
	 * becomes com.x.A.
	 */
	private void putClassTable(JarFile srcJar) throws IOException {
		Enumeration enumeration = srcJar.entries();
		String entryName;
		ZipEntry entry;
		while(enumeration.hasMoreElements()) {
			entry = (ZipEntry) enumeration.nextElement();
			entryName = entry.getName();

			if (!FileUtils.isDirectory(entry) && entryName.endsWith(".class")) {
				entryName = entryName.substring(0, entryName.length() - 6);
				entryName = entryName.replace('/', '.');

				classTable.put(entryName, new Object());
			}
		}
	}
	
	/**
	 * Relative entries resolve against the referring jar's directory. Paths that are not existing
	 * files are skipped silently. Comparing canonical paths in visitedJars stops a cycle such as
	 * a.jar → b.jar → a.jar and scans a jar named twice only once.
	 */
	private void reculsiveAddPath(String absolutePath, String path) throws IOException {
		File file = new File(path);
		if (!file.isAbsolute()) {
			path = absolutePath + path;
		}
		file = new File(path);

		if (file.isFile() && file.exists() && visitedJars.add(file.getCanonicalPath())) {
            addURL(new URL(JeusProperties.JEUS_URL_PREFIX+ path));
			JarFile jarFile = new JarFile(path);
			try {
				//다시 재귀적으로 jar파일을 처리한다.
				addClassFromJAR(jarFile);
			} finally {
				jarFile.close();
			}
		}
	}

	/**
	 * After clearing, isIncluded is false for every name and loadClassWithoutDelegation returns
	 * null.
	 */
	public void clear() {
		classTable.clear();
	}

	/**
	 * Three cases: a name missing from the table returns null; a cached Class is returned as is; a
	 * placeholder is defined here through findLoadedClass or findClass, then cached. A
	 * ClassNotFoundException returns null and leaves the placeholder in place.
	 */
	public Class loadClassWithoutDelegation(String className) {
		Object obj = classTable.get(className);
		if (obj == null) { 
			return null;
		}
		else if (obj instanceof Class) {
			return (Class) obj;
		} else {		
		   // The lookup is repeated under the lock so two threads cannot both call findClass for
		   // one name; defining a class twice in one loader throws LinkageError.
		   synchronized (this) {
			obj = classTable.get(className);
			if (obj != null && obj instanceof Class) {
				return (Class) obj;
			} else {
				Class classObj;
				try {
					if((classObj = findLoadedClass(className)) == null)
						classObj = findClass(className);
				} catch (ClassNotFoundException e) {
					return null;
				}
				classTable.put(className, classObj);
				return classObj;
			}
		 }
		}
	}

	/**
	 * May return the placeholder Object rather than a Class. Otherwise it asks findLoadedClass,
	 * caches a hit and returns null when neither has the name.
	 */
	public Object getLoadedClass (String className) {
	   Object obj = classTable.get(className);
	   if (obj != null) {
	       return obj;
	   } else {
	       Class cl = findLoadedClass(className);
	       if (cl != null)
		  classTable.put(className, cl);
	       return cl;
	   }

	}
	/**
	 * 클래스 로딩을 parent 로더에 위임한다.
	 */
	public Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
		// Every name, including those in this jar, is resolved by the parent. The class is linked
		// here only when resolve is true.
		Class classObj = parent.loadClass(className, false);
		if (resolve) {
			resolveClass(classObj);
		}
		return classObj;
	}

	/**
	 * 지정된 클래스가 아직 로드되지 않았으면 이 로더에서 찾아 classTable에 등록한다.
	 */
	public void addToClassList(String className) throws ClassNotFoundException {
	    // findClass runs only when no Class is cached, even for names not yet in the table. A
	    // ClassNotFoundException propagates and leaves the table unchanged.
	    synchronized(this) {
		Object obj = getLoadedClass(className);
		if (obj == null || !(obj instanceof Class))
		    classTable.put(className, findClass(className));
	    }
	}

	/**
	 * True for placeholders too, so it tells whether this loader supplies a name, not whether the
	 * class has been loaded.
	 */
	public boolean isIncluded(String className) {
		return classTable.containsKey(className);
	}

	/**
	 * Class list에 있는 모든 class를 rootLoader를 통하여 load 한다
	 */
	public void loadAllClasses() throws ClassNotFoundException {
		// Each placeholder is replaced through loadClass, which goes to the parent.
		// NoClassDefFoundError keeps the placeholder and the loop continues.
		// ClassNotFoundException ends the loop and propagates.
		Enumeration e = classTable.keys();
		Object className;
		Object classObj;

		while (e.hasMoreElements()) {
			className = e.nextElement();
			classObj = classTable.get(className);
			if (!(classObj instanceof Class)) {
				try {
			classTable.put(className, loadClass((String)className));
		} catch(NoClassDefFoundError cnfe) {
		classTable.put(className, classObj);
		}
									
			}
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("EJBJarClassLoader : ");
		buffer.append("EJBJarClassLoader").append(super.toString()).append(" : ").append(fileName).append(" : ").append(getClassPath());
		return buffer.toString();
	}
	
	/**
	 * Lists fileName and then each URL as a file path, each followed by the path separator. URLs
	 * carrying the JEUS prefix lose it. On a "/" file separator only "file:" is cut. Otherwise
	 * "file:/" is cut and slashes are converted, e.g. file:/C:/lib/a.jar gives C:\lib\a.jar.
	 */
	public String getClassPath() {
    	StringBuffer buffer = new StringBuffer();
		URL[] urls = super.getURLs();
		String url;
		buffer.append(fileName).append(File.pathSeparator);
		for (int i = 0; i < urls.length; i++) {
          if(urls[i].toString().startsWith(JeusProperties.JEUS_URL_PREFIX)) {
            url = urls[i].toString().substring(JeusProperties.JEUS_URL_PREFIX.length());
          }
          else if (JeusProperties.fs.equals("/")) {
            url = urls[i].toString().substring("file:".length());
          }
          else {
            url = urls[i].toString().substring("file:/".length());
            url = url.replace('/', File.separatorChar);
          }
		       
			buffer.append(url).append(File.pathSeparator);
		}
		return buffer.toString();
	}
	
	/**
	 * Resource lookups never search this loader's URLs directly.
	 */
	public URL getResource(String name) {
	    return parent.getResource(name);
	}

	/**
	 * getURLs()가 null을 돌려주므로 실제 URL 목록은 이 메소드로 얻는다.
	 */
	public URL[] getURLs0() { return super.getURLs(); }

	public URL[] getURLs() { return null; }
	
	/**
	 * Cuts at the last ".jar", e.g. /apps/my.jar gives /apps/my. A name without ".jar" is returned
	 * unchanged.
	 */
	public String getRelativePath() {
		String str = fileName;
		int idx = str.lastIndexOf(".jar");
		if(idx != -1)
			return str.substring(0, idx);
		return str;
    }
    
    public URL getResourceWithoutDelegation(String name) {
        // findResource searches only this loader's own URLs and never asks a parent.
        return findResource(name);
    }
 }

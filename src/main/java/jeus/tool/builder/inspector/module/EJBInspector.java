/*
 * Scans a class directory, by default the assembly directory, and sorts its classes into bean
 * classes of a chosen bean type and into remote, home, local and local-home interfaces. Each class
 * file is loaded through a fresh URLClassLoader on the directory's URL. Its directly declared
 * interfaces are then compared by name with the bean type and the four EJB super types, and the
 * first match picks the list. The constructor does all the work, so the getters return Vectors
 * that are already filled, each led by an empty string.
 */
package jeus.tool.builder.inspector.module;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.tool.builder.Constants;

public class EJBInspector {
	/**
	 * These are candidate values for the beanType argument, matched against a class's directly
	 * implemented interfaces.
	 */
	public static final String BEAN_TYPE_SESSION = "javax.ejb.SessionBean";
	public static final String BEAN_TYPE_ENTITY = "javax.ejb.EntityBean";
	public static final String BEAN_TYPE_MESSAGE_DRIVEN = "javax.ejb.MessageDrivenBean";
	
	/**
	 * For an interface, getInterfaces returns the interfaces it extends, so a remote interface
	 * lists EJBObject here.
	 */
	protected static final String SUPER_TYPE_REMOTE = "javax.ejb.EJBObject";
	protected static final String SUPER_TYPE_HOME = "javax.ejb.EJBHome";
	protected static final String SUPER_TYPE_LOCAL = "javax.ejb.EJBLocalObject";
	protected static final String SUPER_TYPE_LOCAL_HOME = "javax.ejb.EJBLocalHome";
	
	
	Vector vEjbClass = new Vector();
	public Vector getEjbClass() {return vEjbClass;}
	Vector vHome = new Vector();
	public Vector getHome() {return vHome;};
	Vector vRemote = new Vector();
	public Vector getRemote() {return vRemote;};
	Vector vLocalHome = new Vector();
	public Vector getLocalHome() {return vLocalHome;};
	Vector vLocal = new Vector();
	public Vector getLocal() {return vLocal;};
	private String beanType;
	AbstractArchive archive = null;
	public EJBInspector(String beanType) {
		this(beanType, Constants.JEUS_ASSEMBLY_DIR);
	}
	
	public EJBInspector(String beanType, String classpath) {
		this.beanType = beanType;
		try {
			// If the directory can't be opened, the error is printed and archive stays null. No
			// scan then runs, and each list holds only its empty entry.
			archive = FileArchiveFactory.openArchiveStatic(classpath);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		vEjbClass.add("");
		vHome.add("");
		vRemote.add("");
		vLocalHome.add("");
		vLocal.add("");
		if (archive != null)
			doInspect();
	}

	private void doInspect() {
		Enumeration e = archive.entries();
		while (e.hasMoreElements()) {
			String className = (String) e.nextElement();
			if (className.endsWith(".class")) {
				// Turns an entry path into a binary class name, e.g. "com/a/Foo.class" becomes
				// "com.a.Foo.class". The 6-character ".class" suffix is then cut off before
				// loading.
				className = className.replaceAll("/", ".");
				URL[] urls = {archive.getArchiveUrl()};
				URLClassLoader classLoader = new URLClassLoader(urls);
				
				Class targetClass = null;
				// Classes that fail to load or link, or whose interfaces can't be resolved, are
				// skipped with no report.
				try {
					targetClass = classLoader.loadClass(className.substring(0, className.length() - 6));
					Class[] interfaces = targetClass.getInterfaces();
					// Only the first interface that matches one of the five names counts, so a
					// class lands in at most one list.
					for (int i=0; i<interfaces.length; i++) {
						if (interfaces[i].getName().equals(beanType)) {
							vEjbClass.add(targetClass.getName());
							break;
						} else if (interfaces[i].getName().equals(SUPER_TYPE_REMOTE)){
							vRemote.add(targetClass.getName());
							break;
						} else if (interfaces[i].getName().equals(SUPER_TYPE_HOME)){
							vHome.add(targetClass.getName());
							break;
						} else if (interfaces[i].getName().equals(SUPER_TYPE_LOCAL)){
							vLocal.add(targetClass.getName());
							break;
						} else if (interfaces[i].getName().equals(SUPER_TYPE_LOCAL_HOME)){
							vLocalHome.add(targetClass.getName());
							break;
						}
					}
				} catch (Throwable e1) {
				}
			}
		}
	}
}

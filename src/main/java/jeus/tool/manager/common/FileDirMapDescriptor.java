/*
 * Keeps a table from relative file paths to the base directory each one sits under, plus a
 * separate set of files outside any base directory, and derives deployment views from that table.
 * getFullFileFor joins a key with its directory, and getFileInfos pairs that full file with a
 * '/'-separated URI. getClassNamesSet and getJSPList filter keys by extension. getClassNamesSet
 * also refills webinfList, so getWEBINFDirectories reflects only the latest call to
 * getClassNamesSet or getClassList.
 */
package jeus.tool.manager.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import jeus.tool.common.WIOParameters;
import jeus.tool.deployment.FileInfo;

@SuppressWarnings("all")
public class FileDirMapDescriptor {
	private Hashtable fileDirectoryMap;
	private Set externalFiles;

	public FileDirMapDescriptor() {
		fileDirectoryMap = new Hashtable();
		externalFiles = new HashSet();
	}

	/**
	 * Every entry gets the same base directory. String elements are wrapped in File, and any other
	 * element type throws ClassCastException.
	 */
	public FileDirMapDescriptor(String baseDirectory, Vector files) {

		fileDirectoryMap = new Hashtable();
		externalFiles = new HashSet();
		File directory = new File(baseDirectory);

		Enumeration e= files.elements();

		while (e.hasMoreElements()) {
			Object next= e.nextElement();

			if (next instanceof File)  
				fileDirectoryMap.put(next, directory);

			else {
				File nextFile =new File((String) next);
				fileDirectoryMap.put(nextFile, directory);
			}
		}
	}


	public int getNumOfFile() {
		return fileDirectoryMap.size();
	}

	public void add(File file, File directory) {
		fileDirectoryMap.put(file,directory);
	}

	/**
	 * Cuts the parent's absolute-path length off the child's absolute path without checking that
	 * it is a prefix. For example, parent /a/b and child /a/b/c/d.txt give c/d.txt once the
	 * leading separator is dropped.
	 */
	public static File relativize(File parent, File child) {
		String baseDir= parent.getAbsolutePath();
		String baseDirAndChild= child.getAbsolutePath();
		String relative= baseDirAndChild.substring(baseDir.length(), baseDirAndChild.length());

		//trim leading separator
		if  (relative.startsWith(File.separator))
			relative= relative.substring(1);

		return new File(relative);
	}

	/**
	 * adds a file that is external to the base directory
	 * to the external file list.
	 */
	public void addExternalFile(File file) {
		getExternalFiles().add(file);
	}

	public Set getExternalFiles() {
		// Recreated on demand, so add and remove never work on null.
		if (externalFiles== null)
			externalFiles = new HashSet();

		return externalFiles;
	}

	public void removeExternalFiles(File file) {
		getExternalFiles().remove(file);
	}

	public ArrayList getClassList() {
        	Set classSet = getClassNamesSet();
        	ArrayList classList = new ArrayList();
        	if (classSet == null) return classList;

		Iterator itr = classSet.iterator();
		while(itr.hasNext()) {
			String className = (String)itr.next();
			classList.add(className);
        	}
		return classList;
	}
	public ArrayList getJSPList() {
		ArrayList jspList = new ArrayList();
		Enumeration e = getFiles() ;
		while(e.hasMoreElements()) {
			File f = (File)e.nextElement() ;
			// The suffix test is case-sensitive and applied to the relative key, so the list holds
			// relative paths.
			if ((f != null)&&((f.toString()).endsWith(".jsp"))) {
				jspList.add(f.toString()) ;
			}
		}
		return jspList ;
	}

	public Set getClassNamesSet() {
	    String WEB_INF_PREFIX = "WEB-INF" + WIOParameters.FS + "classes" + WIOParameters.FS;
		Set classNamesSet =  new HashSet();
		// Reset on each call so that WEB-INF entries from an earlier scan do not linger.
		webinfList = new HashSet();

		Enumeration e = getFiles() ;  
		while(e.hasMoreElements()) {
			File f = (File)e.nextElement() ;
			if ((f.toString()).endsWith(".class")) {
				// Keys must be relative for this prefix test to match. A matching class records
				// its directory's WEB-INF/classes folder and loses the prefix, so with '/' as
				// separator WEB-INF/classes/com/x/A.class yields com.x.A.
				if(f.toString().startsWith(WEB_INF_PREFIX)) {
					File directory = (File)fileDirectoryMap.get(f);
					webinfList.add(new File(directory,WEB_INF_PREFIX));
					f = new File(f.toString().substring(WEB_INF_PREFIX.length()));
				}
				classNamesSet.add(classNameFromFile(f)) ;
			}
		}	

		return classNamesSet;
	}

	Set webinfList = new HashSet();
	public Iterator getWEBINFDirectories() {
		return webinfList.iterator();
	}
        public Iterator getDirectories() {
		Set directories = new HashSet();
		// The HashSet collapses duplicates, so each base directory appears once however many files
		// share it.
		Enumeration e = fileDirectoryMap.elements();
		while (e.hasMoreElements()) {
		    directories.add(e.nextElement());
		}

		return directories.iterator();
        }

	public File getDirectoryFor(File file) {
		Object directory= fileDirectoryMap.get(file);
		if (directory== null)
			return null;

		return (File) directory;
	}

	public Enumeration getFiles() {
		return fileDirectoryMap.keys();
	}

	public Set getFilesSet() {
		Set fileSet =  new HashSet();

		Enumeration e = getFiles() ;
		while(e.hasMoreElements()) {
			File f = (File)e.nextElement() ;
			fileSet.add(f);
		}
		return fileSet;
	}

	public File getFullFileFor(File file) {
		Object directory= fileDirectoryMap.get(file);
		// Files not in the table give null. Otherwise the relative key is resolved against its own
		// directory.
		if (directory== null)
			return null;

		return new File((File) directory, file.toString());
	} 

	public void removeFile(File file) {
		fileDirectoryMap.remove(file);
	}
	public String toString() {
		return fileDirectoryMap.toString();
	}

	public static String classNameFromFile(File file) {
	    String className= file.toString();
	    if (className.endsWith(".class")) {
		// Separators become dots before the cut at the last ".class", so com/x/Foo.class gives
		// com.x.Foo. Names without that suffix are returned unchanged.
		String contentFileStr= className.replace(File.separatorChar, '.');
		int cutOffPoint= contentFileStr.lastIndexOf(".class");
		className= contentFileStr.substring(0, cutOffPoint);
	    }
	    return className;
	}

	public static String getFileURI(File file) {
        String uriName= file.toString();
	    return uriName.replace(File.separatorChar, '/');
	}

	public Vector getFileInfos() {
		Vector fileInfos = new Vector();
		Enumeration e= getFiles() ;
		// Each entry yields a FileInfo holding its directory-resolved file and its relative
		// '/'-separated URI.
		while(e.hasMoreElements()) {
			File f = (File)e.nextElement() ;
			File fullFile = getFullFileFor(f);
			String fileURI = getFileURI(f);
			fileInfos.add(new FileInfo(fullFile, fileURI));
		}
		return fileInfos;
	}
}

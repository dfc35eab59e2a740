/*
 * Keeps a table from relative file paths to the base directory each lies under, plus a separate
 * set of external files, and derives views from the table: class names, JSP paths, distinct
 * directories, full paths and FileInfo entries with '/'-separated URIs. getClassNamesSet also
 * refills the set of WEB-INF classes directories, so getWEBINFDirectories reflects only the latest
 * getClassNamesSet or getClassList call.
 */
package jeus.tool.builder.ui.common;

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

/**
 * This descriptor contains a set of Key->File, Value->Directory entries.
 * Basically, it associates Files (often class or .jsp files) with specific directories.
 *
 */
public class FileDirMapDescriptor {

    /**
     * Contains a set of Key->File value, Value->Directory Value pairs.
     */
    private Hashtable fileDirectoryMap;

    /**
     * Contains the set of files registered as external files.
     */
    private Set externalFiles;

    /**
     * Default constructor.
     */
    public FileDirMapDescriptor() {
        fileDirectoryMap = new Hashtable();
        externalFiles = new HashSet();
    }

    /*
    * Use the given base directory as the directory for all files in the given files vector.
    */
    public FileDirMapDescriptor(String baseDirectory, Vector files) {
        fileDirectoryMap = new Hashtable();
        externalFiles = new HashSet();
        File directory = new File(baseDirectory);
        // Strings are wrapped in File and every entry gets the same directory; a repeated file
        // keeps one entry, and any other element type fails with ClassCastException.
        for (Enumeration e = files.elements(); e.hasMoreElements();) {
            Object next = e.nextElement();
            if (next instanceof File) {
                fileDirectoryMap.put(next, directory);
            } else {
                File nextFile = new File((String) next);
                fileDirectoryMap.put(nextFile, directory);
            }
        }
    }

    public int getNumOfFile() {
        return fileDirectoryMap.size();
    }

    public void add(File file, File directory) {
        // Replaces the directory of a file already present; Hashtable rejects a null file or
        // directory.
        fileDirectoryMap.put(file, directory);
    }

    /*
    * Returns the absolute path of the child with the absolute path of the parent
    * cut off from its start (and a leading separator removed).
    * The child is expected to lie underneath the parent directory.
    for example :
    parent = C:\Program Files\JEUS4.0\bin
    child = C:\Program Files\JEUS4.0\bin\calc\simple\TestRegistryServer

    relativize(parent, child) == calc\simple\TestRegistryServer
     */
    public static File relativize(File parent, File child) {
        String baseDir = parent.getAbsolutePath();
        String baseDirAndChild = child.getAbsolutePath();
        // No prefix check is made: the cut uses only the parent path's length, and a child path
        // shorter than the parent throws StringIndexOutOfBoundsException.
        String relative = baseDirAndChild.substring(baseDir.length(), baseDirAndChild.length());
        if (relative.startsWith(File.separator)) {
            relative = relative.substring(1);
        }
        return new File(relative);
    }

    public void addExternalFile(File file) {
        getExternalFiles().add(file);
    }

    /**
     * Returns the set itself, so changes made by the caller change this descriptor.
     */
    public Set getExternalFiles() {
        if (externalFiles == null) {
            externalFiles = new HashSet();
        }
        return externalFiles;
    }

    public void removeExternalFiles(File file) {
        getExternalFiles().remove(file);
    }

    public ArrayList getClassList() {
        Set classSet = getClassNamesSet();
        ArrayList classList = new ArrayList();
        if (classSet == null)
            return classList;
        
        Iterator itr = classSet.iterator();
        while (itr.hasNext()) {
            String className = (String) itr.next();
            classList.add(className);
        }
        return classList;
    }

    public ArrayList getJSPList() {
        ArrayList jspList = new ArrayList();
        for (Enumeration e = getFiles(); e.hasMoreElements();) {
            File f = (File) e.nextElement();
            // Matching is case-sensitive on the path string, and the list order follows the
            // table's enumeration.
            if (f != null && f.toString().endsWith(".jsp")) {
                jspList.add(f.toString());
           }
        }
        return jspList;
    }

    public Set getClassNamesSet() {
        // Only keys starting with this relative prefix are treated as web-application classes.
        final String WEB_INF_PREFIX = "WEB-INF" + WIOParameters.FS + "classes" + WIOParameters.FS;
        Set classNamesSet = new HashSet();
        webinfList = new HashSet();

        for (Enumeration e = getFiles(); e.hasMoreElements();) {
            File f = (File) e.nextElement();
            if (f.toString().endsWith(".class")) {

                // For a key WEB-INF/classes/com/a/B.class under /base (with / as the separator),
                // the directory /base/WEB-INF/classes is recorded and the key shrinks to
                // com/a/B.class, which classNameFromFile turns into com.a.B.
                if (f.toString().startsWith(WEB_INF_PREFIX)) {
                    File directory = (File) fileDirectoryMap.get(f);
                    webinfList.add(new File(directory, WEB_INF_PREFIX));
                    f = new File(f.toString().substring(WEB_INF_PREFIX.length()));
                }

                classNamesSet.add(classNameFromFile(f));
            }
        }
        return classNamesSet;
    }

    /**
     * Filled only by getClassNamesSet, which replaces it on each call; before any such call it is
     * empty.
     */
    Set webinfList = new HashSet();

    public Iterator getWEBINFDirectories() {
        return webinfList.iterator();
    }

    public Iterator getDirectories() {
        Set directories = new HashSet();
        // The HashSet collapses a directory shared by several files into one entry.
        for (Enumeration e = fileDirectoryMap.elements(); e.hasMoreElements();) {
            directories.add(e.nextElement());
        }
        return directories.iterator();
    }

    public File getDirectoryFor(File file) {
        Object o = fileDirectoryMap.get(file);
        if (o == null) {
            return null;
        } else {
            return (File) o;
        }
    }

    public Enumeration getFiles() {
        return fileDirectoryMap.keys();
    }

    public Set getFilesSet() {
        Set s = new HashSet();
        Enumeration e = getFiles();
        while (e.hasMoreElements()) {
            File f = (File) e.nextElement();
            s.add(f);
        }
        return s;
    }

    public File getFullFileFor(File file) {
        Object o = fileDirectoryMap.get(file);
        if (o == null) {
            return null;
        } else {
            // Joins the mapped directory and the relative key, e.g. /base with jsp/a.jsp gives
            // /base/jsp/a.jsp.
            return new File((File) o, file.toString());
        }
    }

    public void removeFile(File file) {
        fileDirectoryMap.remove(file);
    }

    public String toString() {
        return fileDirectoryMap.toString();
    }

    public static String classNameFromFile(File file) {
        String className = file.toString();
        // Only names ending in .class change: separators become dots and the suffix is cut at its
        // last occurrence, so com/a/B.class becomes com.a.B; other names come back as given.
        if (className.endsWith(".class")) {
            String contentFileStr = className.replace(File.separatorChar, '.');
            int cutOffPoint = contentFileStr.lastIndexOf(".class");
            className = contentFileStr.substring(0, cutOffPoint);
        }
        return className;
    }

    public static String getFileURI(File file) {
        String uriName = file.toString();
        // On Windows a\b.jsp becomes a/b.jsp; where the separator is already '/', the string is
        // unchanged.
        return uriName.replace(File.separatorChar, '/');
    }

    public Vector getFileInfos() {
        Vector fileInfos = new Vector();
        for (Enumeration e = getFiles(); e.hasMoreElements();) {
            File f = (File) e.nextElement();
            // Keys come from the table itself, so each has a directory and the full file is never
            // null here.
            File fullFile = getFullFileFor(f);
            String fileURI = getFileURI(f);
            fileInfos.add(new FileInfo(fullFile, fileURI));
        }
        return fileInfos;
    }
}

/*
 * Treats a directory on disk as an archive whose entry names are slash-separated paths relative to
 * the root, converted to the platform separator before each File lookup. Reads go straight to
 * files, and a name containing "!/" reaches into a jar that sits in the directory. Writes create
 * any missing parent directories and replace existing files. The root File, its path string and
 * its URL are set together by open, create or append, and the other methods need one of those to
 * have run. Subdirectories serve as embedded archives, and the whole tree can be packed into a jar
 * entry of another archive.
 */
package jeus.deploy.archivist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Represents a archive access to filesystem.
 */
public class FileArchive extends AbstractArchive implements java.io.Serializable {

    /**
     * Root directory of the archive; it stays null until open, create or append runs.
     */
    File archive;
    /**
     * Root path with separators converted to the platform's. It is returned as the URI and is the
     * only field equals and hashCode use.
     */
    String path;
    private URL archiveUrl;

    public FileArchive() {
    }

    public FileArchive(String path) throws IOException {
        open(path);
    }

    public FileArchive(File path) throws IOException {
        open(path);
    }

    /**
     * Fails if the path does not exist.
     */
    public void open(String path) throws IOException {
        // The field keeps the converted form, while the File is built from the argument as given.
        this.path = path.replace('/', File.separatorChar);
        archive = new File(path);
        // The fields are set before the existence check, so a missing path throws
        // FileNotFoundException with path, archive and archiveUrl already filled in.
        archiveUrl = archive.toURL();
        if (!archive.exists()) {
            throw new FileNotFoundException(path);
        }
    }

    /**
     * Fails if the path does not exist.
     */
    public void open(File path) throws IOException {
        this.path = path.getPath();
        archive = path;
        archiveUrl = archive.toURL();
        if (!archive.exists()) {
            throw new FileNotFoundException(this.path);
        }
    }

    public void create(String path) throws IOException {
        this.path = path.replace('/', File.separatorChar);
        archive = new File(path);
        // An existing directory is accepted; the result of mkdirs is not checked. The URL is
        // taken after, so that it names a directory (ends with '/') for class loaders.
        archive.mkdirs();
        archiveUrl = archive.toURL();
    }

    public OutputStream addEntry(String name) throws IOException {
        name = name.replace('/', File.separatorChar);
        File newFile = new File(archive, name);
        // Rejects a name that resolves outside the root, such as "../other.txt", before anything
        // on disk is changed.
        checkInsideArchive(newFile, name);
        // An existing file or directory with this name is removed first. If the removal fails, the
        // entry is refused with an IOException.
        if (newFile.exists()) {
            if (!deleteEntry(name)) {
                throw new IOException(name + " already exists and cannot be deleted");
            }
        }
        // if there are directory in the path, then create them
        if (name.lastIndexOf(File.separatorChar) != -1) {
            // there is at least a directory
            String dirs = name.substring(0, name.lastIndexOf(File.separatorChar));
            // For "WEB-INF/classes/A.class" this creates WEB-INF/classes under the root, so the
            // FileOutputStream below can open the file.
            new File(archive, dirs).mkdirs();
        }
        return new FileOutputStream(newFile);
    }

    /**
     * The archive holds nothing open at archive level, so closing it does nothing; entry streams
     * are closed through closeEntry.
     */
    public void close() throws IOException {
    }

    public void closeEntry(AbstractArchive embeddedArchive) throws IOException {
        embeddedArchive.close();
    }

    public void closeEntry(OutputStream os) throws IOException {
        os.close();
    }

    public boolean delete() {
        // Only a directory root is removed; a root that is a plain file, or is missing, yields
        // false.
        if (archive.isDirectory()) {
            return deleteDir(archive);
        }
        return false;
    }

    /**
     * Gets an Enumeration of the entry in this archive
     */
    public Enumeration entries() {
        // The whole list is built eagerly by walking the tree, so later changes on disk do not
        // show up in an enumeration already returned.
        Vector namesList = new Vector();
        getListOfFiles(archive, namesList);
        return namesList.elements();
    }

    public boolean exists() {
        return archive.exists();
    }

    public String getArchiveUri() {
        return path;
    }

    public AbstractArchive getEmbeddedArchive(String name) throws IOException {

        File file = new File(name);
        File subDir;
        // An absolute name is used as is. A relative name is resolved under the root, with the
        // dots in its last segment turned into underscores, e.g. "web.war" becomes "web_war".
        if (file.isAbsolute()) subDir = file;
        else subDir = module2Dir(new File(archive, name));
        String subName = subDir.getPath();
        // A missing subdirectory is created, so the result is an empty archive instead of an
        // error.
        if (!subDir.exists()) {
            // if it's a new dir, create it
            File newDir = new File(subName);
            newDir.mkdirs();
        }
        return new FileArchive(subName);
    }

    public InputStream getEntry(String name) throws IOException {
        // Splits "lib/a.jar!/x/Y.class" into the file "lib/a.jar" and the entry "x/Y.class" inside
        // that jar.
        int jarIndex = name.indexOf("!/");
        String jarName = null;
        // this file archive contains a jar archive
        if (jarIndex >= 0) {
            jarName = name.substring(jarIndex + 2);
            name = name.substring(0, jarIndex);
        }
        name = name.replace('/', File.separatorChar);
        File input = new File(archive, name);
        // A missing file gives null rather than an exception, and getManifest relies on that to
        // report that there is no manifest.
        if (!input.exists()) return null;
        if (jarName == null) {
            return new FileInputStream(input);
        } else {
            return new JarEntryInputStream(input, jarName);
        }
    }

    public Manifest getManifest() throws IOException {
        // Returns null when the directory has no manifest file. The stream is closed once parsed,
        // even if parsing fails.
        InputStream is = getEntry("META-INF/MANIFEST.MF");
        if (is != null) {
            try {
                return new Manifest(is);
            } finally {
                is.close();
            }
        }
        return null;
    }

    public boolean renameTo(String name) {
        // Returns the result of File.renameTo; the fields of this object are left unchanged.
        return archive.renameTo(new File(name));
    }


    // *****************************************
    // Private methods
    // *****************************************
    private void checkInsideArchive(File entry, String name) throws IOException {
        // Canonical paths resolve ".." and symbolic links. The appended separator keeps a sibling
        // such as "/apps/x2" from passing as inside "/apps/x".
        String base = archive.getCanonicalPath();
        String target = entry.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.startsWith(prefix)) {
            throw new IOException(name + " is outside of the archive " + path);
        }
    }

    private boolean deleteDir(File directory) {

        // recursively delete files
        File[] entries = directory.listFiles();
        // Children go first because File.delete removes only an empty directory. The children's
        // results are not checked; only the final delete of the directory decides the return
        // value.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isDirectory()) {
                deleteDir(entries[i]);
            } else {
                entries[i].delete();
            }
        }
        // directory should be empty, so deleted
        return directory.delete();
    }

    private void getListOfFiles(File directory, Vector files) {
        File[] list = directory.listFiles();
        for (int i = 0; i < list.length; i++) {
            if (!list[i].isDirectory()) {// if it's a file, add it
                // Strips the root plus one separator, e.g. root "/apps/x" and file
                // "/apps/x/WEB-INF/web.xml" give "WEB-INF/web.xml", then switches to '/' on every
                // platform.
                String fileName = list[i].getAbsolutePath().substring(archive.getAbsolutePath().length() + 1);
                fileName = fileName.replace(File.separatorChar, '/');
                // The manifest is left out because getManifest reads it separately, and
                // ArchiveHelper.copy and jarArchive write it first.
                if (!fileName.equals("META-INF/MANIFEST.MF")) {
                    files.add(fileName);
                }
            } else {// if it's a dir, get list of files in it
                // Directories themselves are never listed, only the files beneath them, so an
                // empty directory adds nothing.
                getListOfFiles(list[i], files);
            }
        }
    }

    // converts module to a dir name. ex. replaces "." in the name by "_" in name.
    private static File module2Dir(File module) {
        File dir = module.getParentFile();
        String name = module.getName();
        return new File(dir, name.replace('.', '_'));
    }

    // keeps the module name unchanged.
    private static File module2DirOrigianl(File module) {
        File dir = module.getParentFile();
        String name = module.getName();
        return new File(dir, name);
    }

    public boolean supportsElementsOverwriting() {
        // True because addEntry deletes any existing file or directory before writing.
        return true;
    }

    public boolean contains(String name) throws IOException {
        name = name.replace('/', File.separatorChar);
        // Directories count too, so a directory name is reported as contained.
        File input = new File(archive, name);
        if (!input.exists()) return false;
        else return true;
    }

    public URL getArchiveUrl() {
        return archiveUrl;
    }

    public boolean deleteEntry(String name) {
        name = name.replace('/', File.separatorChar);
        File input = new File(archive, name);
        if (!input.exists()) return false;
        if (input.isDirectory())
            return deleteDir(input);
        else
            return input.delete();
    }

    public void append(String path) throws MalformedURLException {
        // Works like open, but a missing directory is created instead of failing. The URL is taken
        // before mkdirs, so for a new directory it does not end with '/'.
        this.path = path.replace('/', File.separatorChar);
        archive = new File(path);
        archiveUrl = archive.toURL();
        if (!archive.exists()) {
            archive.mkdirs();
        }

    }

    public InputJarArchive getEmbeddedJarArchive(String name) throws IOException {
        // The name is kept as is, so "lib/a.jar" stays the jar's own file path rather than
        // becoming a directory name. A missing file returns null.
        File subDir = module2DirOrigianl(new File(archive, name));
        String subName = subDir.getPath();
        if (!subDir.exists()) {
            return null;
        }
        return (InputJarArchive) JarArchiveFactory.openArchiveStatic(subName);
    }

    public OutputJarArchive getEmbeddedOutputJarArchive(String name) throws IOException {
        File subDir = module2DirOrigianl(new File(archive, name));
        String subName = subDir.getPath();
        if (!subDir.exists()) {
            return null;
        }
        // The opened archive is cast to OutputJarArchive, so this succeeds only if
        // JarArchiveFactory returns that type for the path.
        return (OutputJarArchive) JarArchiveFactory.openArchiveStatic(subName);
    }

    public void jarArchive(AbstractArchive embeddedArchive, String archiveName) throws IOException {
        JarOutputStream os;
        Vector namesList = new Vector();
        // The file list is taken before the jar entry is added, so a jar written into this same
        // directory is not packed into itself.
        getListOfFiles(archive, namesList);
        os = new JarOutputStream(embeddedArchive.addEntry(archiveName));
        try {
            InputStream is = getEntry("META-INF/MANIFEST.MF");
            if (is != null) {
                try {
                    Manifest manifest = new Manifest(is);
                    // A META-INF/ directory entry, declared with size 0 and CRC 0, and then the
                    // manifest go first, since JarInputStream looks for the manifest only among
                    // the first entries.
                    ZipEntry e = new ZipEntry("META-INF/");
                    e.setTime(System.currentTimeMillis());
                    e.setSize((long)0);
                    e.setCrc((long) 0);
                    os.putNextEntry(e);
                    e = new ZipEntry("META-INF/MANIFEST.MF");
                    e.setTime(System.currentTimeMillis());
                    os.putNextEntry(e);
                    manifest.write(os);
                    os.closeEntry();
                } finally {
                    is.close();
                }
            }

            if (namesList.size() > 0) {
                for (int i = 0; i < namesList.size(); i++) {
                    String s = (String) namesList.elementAt(i);
                    is = getEntry(s);
                    // Files removed since the listing return null and are skipped.
                    // ArchiveHelper.copy gives each file its own zip entry and closes its input.
                    if (is != null) {
                        ArchiveHelper.copy(is, s, os);
                    }
                }

            }
        } finally {
            // Closing the jar stream finishes the zip and also closes the stream returned by
            // embeddedArchive.addEntry.
            os.close();
        }
    }

    public void copyEntry(String sourcePath, AbstractArchive targetArchive, String targetName) throws IOException {
        InputStream is = getEntry(sourcePath);
        OutputStream os = targetArchive.addEntry(targetName);
        // ArchiveHelper.copy closes both streams, so the target entry is finished here without a
        // call to closeEntry.
        ArchiveHelper.copy(is, os);

    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof FileArchive) {
            // Equality compares only the path strings, so two archives opened on the same
            // directory through different spellings of its path are not equal.
            return this.path.equals(((FileArchive) obj).path);
        }
        return false;
    }

    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    /**
     * Convert FileArchive to a URL located
     */
    public URL toURL() throws MalformedURLException {
        // Returns the URL captured when the archive was opened, created or appended.
        return archiveUrl;
    }

    /**
     * get a entry in a FileArchive. path is generally relative to the archive root (slash means dir not sep !)
     *
     * @return null if the entry does not exists
     */
    public File getFile(String path) {
        path = path.replace('/', File.separatorChar);
        File input = new File(archive, path);
        // Returns null for a missing entry; an existing directory is returned just like a file.
        if (input.exists()) return input;
        return null;
    }

    /**
     * get the File of a FileArchive
     */
    public File getFile() {
        return archive;
    }

    /**
     * copy copy the content of the file sourceRootDirecoty in the file targetRootDirectory
     */
    public void copyDirectory(File sourceRootDirecoty, File targetRootDirectory) throws IOException {
        String FS = System.getProperty("file.separator");
        File fileList[] = sourceRootDirecoty.listFiles();

        if (!targetRootDirectory.exists()) {
            // mkdir creates only one level. That is enough here because the recursion creates each
            // target directory after its parent.
            targetRootDirectory.mkdir();
        }
        for (int i = 0; i < fileList.length; i++) {
            File file = fileList[i];
            if (file.isFile()) {
                try {
                    FileInputStream in = new FileInputStream(file.getAbsolutePath());
                    FileOutputStream os = null;
                    try {
                        os = new FileOutputStream(targetRootDirectory + FS + file.getName());
                    } finally {
                        // If the output file cannot be opened, the input is closed here before the
                        // exception propagates; otherwise ArchiveHelper.copy closes both streams.
                        if (os == null) {
                            in.close();
                        }
                    }
                    ArchiveHelper.copy(in, os);

                } catch (FileNotFoundException e) {
                    // A FileNotFoundException for one file is printed, and the loop goes on with
                    // the next file.
                    e.printStackTrace();
                }
            } else {
                // Subdirectories are copied recursively under the same name in the target.
                File target = new File(targetRootDirectory + FS + file.getName());
                copyDirectory(file, target);
            }
        }
    }

}

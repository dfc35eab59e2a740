package jeus.deploy.archivist;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.Manifest;

/**
 * An archive that is a directory: each entry is a file below it.
 */
public class FileArchive extends AbstractArchive {
    private File archive;

    private String archiveUri;

    public String getArchiveUri() {
        return archiveUri;
    }

    public URL getArchiveUrl() {
        try {
            return archive.toURI().toURL();
        } catch (IOException e) {
            return null;
        }
    }

    public void open(String pathName) throws IOException {
        open(new File(pathName));
    }

    public void open(File aFile) throws IOException {
        archive = aFile.getAbsoluteFile();
        archiveUri = archive.getPath();
        if (!archive.isDirectory())
            throw new IOException(archiveUri + " is not a directory");
    }

    public void create(String pathName) throws IOException {
        archive = new File(pathName).getAbsoluteFile();
        archiveUri = archive.getPath();
        if (!archive.isDirectory() && !archive.mkdirs())
            throw new IOException("Cannot create the directory " + archiveUri);
    }

    public void close() throws IOException {
    }

    public boolean exists() {
        return archive != null && archive.isDirectory();
    }

    public boolean delete() {
        return deleteDir(archive);
    }

    private static boolean deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    deleteDir(files[i]);
                else
                    files[i].delete();
            }
        }
        return dir.delete();
    }

    public boolean renameTo(String newName) {
        File target = new File(newName);
        if (!archive.renameTo(target))
            return false;
        archive = target.getAbsoluteFile();
        archiveUri = archive.getPath();
        return true;
    }

    /**
     * The file of the entry, or null when it does not exist.
     */
    public File getFile(String entryName) {
        File file = new File(archive, entryName.replace('/', File.separatorChar));
        return file.exists() ? file : null;
    }

    public Enumeration entries() {
        Vector entries = new Vector();
        collect(archive, "", entries);
        return entries.elements();
    }

    private static void collect(File dir, String prefix, Vector entries) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            String name = prefix + files[i].getName();
            if (files[i].isDirectory())
                collect(files[i], name + "/", entries);
            else
                entries.add(name);
        }
    }

    public Enumeration entries(Enumeration embeddedArchives) {
        return entries();
    }

    public InputStream getEntry(String entryName) throws IOException {
        File file = getFile(entryName);
        if (file == null || file.isDirectory())
            return null;
        return new BufferedInputStream(new FileInputStream(file));
    }

    public boolean contains(String uri) throws IOException {
        return getFile(uri) != null;
    }

    /**
     * Creates the entry's file, and the directories above it, for writing.
     */
    public OutputStream addEntry(String entryName) throws IOException {
        File file = new File(archive, entryName.replace('/', File.separatorChar));
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory())
            parent.mkdirs();
        return new FileOutputStream(file);
    }

    public void closeEntry(OutputStream os) throws IOException {
        os.close();
    }

    /**
     * A subdirectory is opened as a FileArchive, created when it does not exist yet; a file as an
     * InputJarArchive.
     */
    public AbstractArchive getEmbeddedArchive(String uri) throws IOException {
        File file = new File(archive, uri.replace('/', File.separatorChar));
        if (file.isFile()) {
            InputJarArchive jar = new InputJarArchive();
            jar.open(file);
            return jar;
        }
        FileArchive sub = new FileArchive();
        sub.create(file.getPath());
        return sub;
    }

    public void closeEntry(AbstractArchive embedded) throws IOException {
        embedded.close();
    }

    public Manifest getManifest() throws IOException {
        InputStream is = getEntry("META-INF/MANIFEST.MF");
        if (is == null)
            return null;
        try {
            return new Manifest(is);
        } finally {
            is.close();
        }
    }

    public boolean supportsElementsOverwriting() {
        return true;
    }

    /**
     * Copies every entry of this directory into targetUri of the target.
     */
    public void extractArchive(FileArchive target, String targetUri) throws IOException {
        AbstractArchive targetArchive = target.getEmbeddedArchive(targetUri);
        for (Enumeration e = entries(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            InputStream is = getEntry(name);
            OutputStream os = targetArchive.addEntry(name);
            try {
                ArchiveHelper.copy(is, os);
            } finally {
                is.close();
                os.close();
            }
        }
    }

    /**
     * For "lib/app.jar" with suffix 2, this gives "lib/app___2.jar".
     */
    public String getClassFtpUri(int suffix) {
        int dot = archiveUri.lastIndexOf('.');
        if (dot < 0)
            return archiveUri + "___" + suffix;
        return archiveUri.substring(0, dot) + "___" + suffix + archiveUri.substring(dot);
    }

    public boolean equals(Object obj) {
        return obj instanceof FileArchive && archiveUri.equals(((FileArchive) obj).archiveUri);
    }

    public int hashCode() {
        return archiveUri == null ? 0 : archiveUri.hashCode();
    }
}

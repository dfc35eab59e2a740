/*
 * Writes a new jar file one entry at a time through a single JarOutputStream, which create opens
 * and so must be called before addEntry. The written names are recorded so that entries and
 * contains can answer without reading the file back.
 */
package jeus.deploy.archivist;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * A jar file being written: entries are added one after another and the file is complete when
 * the archive is closed. It cannot be read.
 */
public class OutputJarArchive extends AbstractArchive {
    private String archiveUri;

    private JarOutputStream jos;

    /**
     * Names in the order they were added, already converted to forward slashes.
     */
    private Vector entryNames = new Vector();

    public void create(String path) throws IOException {
        archiveUri = path;
        // FileOutputStream truncates any existing file at the path.
        jos = new JarOutputStream(new FileOutputStream(path));
    }

    public String getArchiveUri() {
        return archiveUri;
    }

    public URL getArchiveUrl() {
        return null;
    }

    /**
     * The returned stream ends the entry when it is closed; the jar stays open.
     */
    public OutputStream addEntry(String name) throws IOException {
        // Backslashes become slashes because jar entry names use '/'. For example, "lib\a.jar" is
        // written and recorded as "lib/a.jar", so contains must be asked with slashes.
        jos.putNextEntry(new ZipEntry(name.replace('\\', '/')));
        entryNames.add(name.replace('\\', '/'));
        return new FilterOutputStream(jos) {
            // Without this override, FilterOutputStream would pass the array on one byte at a
            // time.
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void close() throws IOException {
                // Closing ends only the current entry; closing jos here would end the whole jar
                // before the next addEntry.
                jos.closeEntry();
            }
        };
    }

    public void closeEntry(OutputStream os) throws IOException {
        os.close();
    }

    public void close() throws IOException {
        if (jos != null) {
            jos.close();
            // Clearing jos makes a second close do nothing and turns exists to false.
            jos = null;
        }
    }

    /**
     * The names of the entries written so far.
     */
    public Enumeration entries() {
        return entryNames.elements();
    }

    public AbstractArchive getEmbeddedArchive(String name) throws IOException {
        throw new UnsupportedOperationException("Cannot open an embedded archive of a jar being written");
    }

    public void closeEntry(AbstractArchive embeddedArchive) throws IOException {
        embeddedArchive.close();
    }

    public InputStream getEntry(String name) throws IOException {
        throw new UnsupportedOperationException("Cannot read a jar being written");
    }

    public Manifest getManifest() throws IOException {
        return null;
    }

    public boolean exists() {
        // True only between create and close.
        return jos != null;
    }

    public boolean delete() {
        return false;
    }

    public boolean renameTo(String name) {
        return false;
    }

    public boolean supportsElementsOverwriting() {
        return false;
    }

    public boolean contains(String name) throws IOException {
        return entryNames.contains(name);
    }
}

package jeus.deploy.archivist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

/**
 * A module or application archive: a jar file or a directory, read and written entry by entry.
 * Entry names use '/' as separator.
 */
public abstract class AbstractArchive {
    public abstract String getArchiveUri();

    public abstract URL getArchiveUrl();

    public abstract void open(String pathName) throws IOException;

    public abstract void open(File aFile) throws IOException;

    public abstract void create(String pathName) throws IOException;

    public abstract void close() throws IOException;

    public abstract boolean exists();

    public abstract boolean delete();

    public abstract boolean renameTo(String newName);

    /**
     * The names of the entries that are files, not directories.
     */
    public abstract Enumeration entries();

    public abstract Enumeration entries(Enumeration embeddedArchives);

    /**
     * The content of the entry, or null when the archive holds no such entry.
     */
    public abstract InputStream getEntry(String entryName) throws IOException;

    public abstract boolean contains(String uri) throws IOException;

    public abstract OutputStream addEntry(String entryName) throws IOException;

    public abstract void closeEntry(OutputStream os) throws IOException;

    public abstract AbstractArchive getEmbeddedArchive(String uri) throws IOException;

    public abstract void closeEntry(AbstractArchive embedded) throws IOException;

    public abstract Manifest getManifest() throws IOException;

    public abstract boolean supportsElementsOverwriting();

    public abstract void extractArchive(FileArchive target, String targetUri) throws IOException;

    public abstract String getClassFtpUri(int suffix);

    public String toString() {
        return getArchiveUri();
    }
}

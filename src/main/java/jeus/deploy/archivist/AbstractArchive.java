package jeus.deploy.archivist;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.jar.Manifest;

/**
 * JEUS에 배포 가능한 bundle 을 나타내는 추상 클래스. filesystem 상의 bundle 또는 filesystem상의 bundle 에서
 * read-only access 권한만을 보유하고 있는 JAR archive 를 나타낸다.
 */
public abstract class AbstractArchive {
    /**
     * Shared zero-length array, usable as an empty result instead of null.
     */
    public static final AbstractArchive[] nullArray = new AbstractArchive[0];
    private CodeSource codeSource;
    private PermissionCollection permissionCollection;
    /**
     * The code source, permission collection and protection domain are only stored and returned
     * here; no method derives one from another.
     */
    private ProtectionDomain pd;

    public abstract String getArchiveUri();

    public abstract AbstractArchive getEmbeddedArchive(String name) throws IOException;

    /**
     * Closes an archive obtained from getEmbeddedArchive; the stream overload below is the
     * counterpart of addEntry.
     */
    public abstract void closeEntry(AbstractArchive embeddedArchive) throws IOException;

    public abstract void close() throws IOException;


    /**
     * Gets an input stream of a specified entry.
     *
     * @param name name of entry to read.
     * @return input stream of the opened entry.
     * @throws IOException if the archive could not be opened.
     */
    public abstract InputStream getEntry(String name) throws IOException;

    /**
     * Adds the entry of the given name. Fails If the entry already exists or cannot be deleted. Throws
     * UnsupportedOperationException if the archive does not support creating or replacing entries. The archive must
     * support at least one of create/replace operations)
     *
     * @param name The entry name
     * @return stream for writing the file contents into.
     * @throws IOException if the archive could not be opened.
     * @throws UnsupportedOperationException if the archive does not support creating or replacing entries
     */
    public abstract OutputStream addEntry(String name) throws IOException;

    public abstract void closeEntry(OutputStream os) throws IOException;

    /**
     * Returns an enumeration of this archive's entries.
     *
     * @return an <code>Enumeration</code> of the entries in this Archive.
     */
    public abstract Enumeration entries();

    public abstract Manifest getManifest() throws IOException;

    public abstract boolean exists();

    public abstract boolean delete();

    public abstract boolean renameTo(String name);

    /**
     * Ask if this archive can overwite an existing entry without if first deleting this entry. otherwise after a call
     * add entry we have to check that he entry was not already existing it is not the probably trying to overwrite an
     * already present entry.
     *
     * @return true if after a call to addEntry we are sure that the archive does not contain two elements with the same
     *         name,
     */
    public abstract boolean supportsElementsOverwriting();

    /**
     * contains tests if an entry name is present in the archive. the archive must have been open for read
     *
     * @param relativeEntryName The entry name
     * @return true if an entry with name relativeEntryName exists
     * @throws IOException
     */
    public abstract boolean contains(String relativeEntryName) throws IOException;

    /**
     * Gets an URL of a specified entry, resolved against the URL of this archive.
     *
     * @return URL of the entry, or null if the entry does not exist
     * @throws IOException
     */
    public URL getEntryURL(String relativeEntryName) throws IOException {
        // Returns null, not a URL, for a missing entry, so callers must check. The name resolves
        // against getArchiveUrl(); for a FileArchive over an existing directory, File.toURL() ends
        // that URL with '/', so "a/b.txt" resolves beneath it, while a name starting with '/'
        // resolves from the root instead.
        if (contains(relativeEntryName)) {
            return new URL(getArchiveUrl(), relativeEntryName);
        } else
            return null;
    }

    /**
     * Gets an URL of this archive.
     *
     * @return the URL of this archive, else null
     */
    public abstract URL getArchiveUrl();

    /**
     * Set the CodeSource associated to the archive.
     *
     * @param codeSource The code source associated to the archive
     */
    public void setCodeSource(CodeSource codeSource) {
        this.codeSource = codeSource;
    }

    public void setPermissionCollection(PermissionCollection permissionCollection) {
        this.permissionCollection = permissionCollection;
    }

    /**
     * get the CodeSource
     *
     * @return The CodeSource associated to the Archive
     */
    public CodeSource getCodeSource() {
        return codeSource;
    }

    public PermissionCollection getPermissionCollection() {
        return permissionCollection;
    }

    public void setProtectionDomain(ProtectionDomain pd) {
        this.pd = pd;
    }

    public ProtectionDomain getProtectionDomain() {
        return pd;
    }
}

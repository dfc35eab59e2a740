/*
 * Wraps the stream of one named jar entry so that the JarFile it comes from is closed together
 * with that stream.
 */
package jeus.deploy.archivist;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Reads one entry of a jar file; closing the stream closes the jar file.
 */
public class JarEntryInputStream extends FilterInputStream {
    private final JarFile jarFile;

    public JarEntryInputStream(File jar, String entryName) throws IOException {
        this(new JarFile(jar), entryName);
    }

    private JarEntryInputStream(JarFile jarFile, String entryName) throws IOException {
        super(open(jarFile, entryName));
        this.jarFile = jarFile;
    }

    /**
     * This is static because the entry stream must exist before the superclass constructor runs. A
     * missing entry closes the JarFile first, since the constructor then fails and nothing else
     * holds the jar.
     */
    private static java.io.InputStream open(JarFile jarFile, String entryName) throws IOException {
        ZipEntry entry = jarFile.getEntry(entryName);
        if (entry == null) {
            jarFile.close();
            throw new FileNotFoundException(jarFile.getName() + "!/" + entryName);
        }
        return jarFile.getInputStream(entry);
    }

    public void close() throws IOException {
        try {
            super.close();
        } finally {
            jarFile.close();
        }
    }
}

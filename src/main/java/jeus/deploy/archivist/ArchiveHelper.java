/*
 * Static helpers that move bytes between archives and streams, and that list or open archives.
 * Every stream copy goes through copyWithoutClose, which moves the data in 4096-byte chunks. The
 * copy variants differ only in what they close afterwards: the input, the output, or just the
 * current zip entry. Archive-to-archive copying writes the manifest separately from the entry
 * loop, because FileArchive.entries never lists META-INF/MANIFEST.MF. Opening picks a FileArchive
 * or a jar archive, either by file-name suffix or by whether the path is a directory.
 */
package jeus.deploy.archivist;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Provides utility methods for copying, extracting and listing archives.
 */
public class ArchiveHelper {
    /**
     * Both streams are closed in a finally block, input first, so a failed copy still tries to
     * release them.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        try {
            copyWithoutClose(is, os);
        } finally {
            // always close the streams even if we are not the owner
            is.close();
            os.close();
        }
    }

    /**
     * Reads until read returns -1 or throws EOFException and writes only the bytes actually read,
     * then flushes once. Neither stream is closed, so the caller keeps ownership of both.
     */
    public static void copyWithoutClose(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        int len = 0;
        while (len != -1) {
            try {
                len = is.read(buf, 0, buf.length);
            } catch (EOFException eof) {
                break;
            }
            if (len != -1)
                os.write(buf, 0, len);
        }
        os.flush();
    }

    /**
     * Starts a new entry named entryName, fills it from is, then ends the entry. The input is
     * closed even if writing fails, and the zip stream stays open for further entries.
     */
    public static void copy(InputStream is, String entryName, ZipOutputStream out) throws IOException {
        ZipEntry ze = new ZipEntry(entryName);
        try {
            out.putNextEntry(ze);

            copyWithoutClose(is, out);
        } finally {
            is.close();
        }
        out.flush();
        out.closeEntry();
    }

    /**
     * Expects the caller to have already called putNextEntry. It writes the data, closes the input
     * and ends that entry, leaving the zip stream open.
     */
    public static void copy(InputStream is, ZipOutputStream out) throws IOException {
        copyWithoutClose(is, out);

        is.close();
        out.flush();
        out.closeEntry();
    }

    /**
     * Copies the manifest and every entry of the source archive into the target archive, except
     * the entries named in excludes. Both archives stay open.
     */
    public static void copy(AbstractArchive source, AbstractArchive target, String[] excludes) throws IOException {
        // excludes must not be null, since Arrays.asList throws on a null array.
        List excluded = java.util.Arrays.asList(excludes);
        Manifest manifest = source.getManifest();
        if (manifest != null && !excluded.contains("META-INF/MANIFEST.MF")) {
            OutputStream os = target.addEntry("META-INF/MANIFEST.MF");
            try {
                manifest.write(os);
            } finally {
                target.closeEntry(os);
            }
        }
        for (Enumeration e = source.entries(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            // The manifest is skipped in the loop even for archive types that list it, so it is
            // never written twice. If it is named in excludes, it is not written at all.
            if (excluded.contains(name) || name.equals("META-INF/MANIFEST.MF"))
                continue;
            InputStream is = source.getEntry(name);
            try {
                OutputStream os = target.addEntry(name);
                try {
                    copyWithoutClose(is, os);
                } finally {
                    target.closeEntry(os);
                }
            } finally {
                is.close();
            }
        }
    }

    public static void copyManifest(AbstractArchive in, ZipOutputStream jarOut) throws IOException {
        Manifest manifest = in.getManifest();
        if (manifest != null) {
            jarOut.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            manifest.write(jarOut);
            jarOut.closeEntry();
        }
    }

    public static FileArchive extractArchive(FileArchive directoryArchive, String archiveFileName, String extension)
            throws IOException {

        InputJarArchive jarArchive = null;
        try {

            jarArchive = directoryArchive.getEmbeddedJarArchive(archiveFileName);

            // Cuts at the last occurrence of the extension, e.g. "app.ear" with ".ear" gives
            // "app", the directory the jar is unpacked into inside directoryArchive.
            String newDirectory = archiveFileName.substring(0, archiveFileName.lastIndexOf(extension));

            jarArchive.extractArchive(directoryArchive, newDirectory);

            // The unpacked directory is reopened as a FileArchive through getEmbeddedArchive. The
            // embedded jar is closed in the finally block on both success and failure.
            return (FileArchive) directoryArchive.getEmbeddedArchive(newDirectory);
        } finally {
            if (jarArchive != null)
                jarArchive.close();
        }
    }

    public static List listArchiveEntries(String sourcePath) throws IOException { // handle only file and jar

        AbstractArchive arc = null;

        List files = null;
        try {
            // jar, war and ear files are opened as jar archives, anything else as a directory
            if (sourcePath.endsWith(".jar") || sourcePath.endsWith(".war") || sourcePath.endsWith(".ear"))
                arc = JarArchiveFactory.openArchiveStatic(sourcePath);
            else
                arc = FileArchiveFactory.openArchiveStatic(sourcePath);

            // The names are collected before the finally block closes the archive, so the returned
            // list stays usable, but nothing more can be read through arc.
            files = listArchiveEntries(arc);
        } catch (IOException e) {
            throw e;
        } finally {
            if (arc != null)
                arc.close();
        }

        return files;
    }

    /**
     * Keeps the archive's enumeration order; for a FileArchive the list leaves out
     * META-INF/MANIFEST.MF.
     */
    public static List listArchiveEntries(AbstractArchive archive) {
        List files = new ArrayList();
        Enumeration em = archive.entries();
        while (em.hasMoreElements()) {
            String ze = (String) em.nextElement();
            files.add(ze);
        }
        return files;
    }

    /**
     * OutputStream 인자가 ZipOutputStream이면 closeEntry()를, 다른 것이면 close()를 호출하도록 한다.
     */
    public static void close(OutputStream os) throws IOException {
        if (os instanceof ZipOutputStream) {
            ((ZipOutputStream) os).closeEntry();
        } else {
            os.close();
        }
    }

    /**
     * A directory is opened as a FileArchive, a jar file as an InputJarArchive.
     */
    public static AbstractArchive openArchive(String path) throws IOException {
        // Unlike listArchiveEntries, the choice depends on the file system, not the name: any path
        // that is not an existing directory, including a missing one, goes to the jar factory.
        File file = new File(path);
        if (file.isDirectory())
            return FileArchiveFactory.openArchiveStatic(file);
        return JarArchiveFactory.openArchiveStatic(file);
    }
}

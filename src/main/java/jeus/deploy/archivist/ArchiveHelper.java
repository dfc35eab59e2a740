package jeus.deploy.archivist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for archives and their entries.
 */
public class ArchiveHelper {
    /**
     * Copies the stream to its end; neither stream is closed.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = is.read(buffer); n >= 0; n = is.read(buffer))
            os.write(buffer, 0, n);
    }

    /**
     * A directory is opened as a FileArchive, a file as an InputJarArchive.
     */
    public static AbstractArchive openArchive(String path) throws IOException {
        File file = new File(path);
        if (file.isDirectory())
            return FileArchiveFactory.openArchiveStatic(file);
        InputJarArchive jar = new InputJarArchive();
        jar.open(file);
        return jar;
    }

    /**
     * Closes the stream, ignoring a failure to close.
     */
    public static void close(OutputStream os) {
        if (os == null)
            return;
        try {
            os.close();
        } catch (IOException e) {
        }
    }
}

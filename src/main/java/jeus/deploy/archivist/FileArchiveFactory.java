package jeus.deploy.archivist;

import java.io.File;
import java.io.IOException;

/**
 * Opens and creates directory archives.
 */
public class FileArchiveFactory {
    public static AbstractArchive openArchiveStatic(String path) throws IOException {
        FileArchive archive = new FileArchive();
        archive.open(path);
        return archive;
    }

    public static AbstractArchive openArchiveStatic(File file) throws IOException {
        FileArchive archive = new FileArchive();
        archive.open(file);
        return archive;
    }

    /**
     * Creates the directory if it does not exist yet.
     */
    public static AbstractArchive createArchiveStatic(String path) throws IOException {
        FileArchive archive = new FileArchive();
        archive.create(path);
        return archive;
    }
}

package jeus.deploy.archivist;

import java.io.IOException;

/**
 * Factory for the construction of archives.
 */
public interface AbstractArchiveFactory {

    /**
     * Creates a new archive.
     *
     * @param path The path of the archive to create.
     * @throws IOException if the archive could not be created.
     */
    AbstractArchive createArchive(String path) throws IOException;

    /**
     * Opens an existing archive. Fails if the archive does not exist or is not a valid archive.
     *
     * @param path The path of the archive to open.
     * @throws IOException if the archive could not be opened.
     */
    AbstractArchive openArchive(String path) throws IOException;
}

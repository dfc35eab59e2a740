/*
 * Builds FileArchive instances for a directory path in three modes. create makes the directory,
 * open fails with FileNotFoundException if the path is missing, and append creates a missing
 * directory without failing. The static methods repeat the instance methods, so callers such as
 * ArchiveHelper need no factory object.
 */
package jeus.deploy.archivist;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Factory for file type Archives.
 */
public class FileArchiveFactory implements AbstractArchiveFactory {

    public AbstractArchive createArchive(String path) throws IOException {
        FileArchive output = new FileArchive();
        output.create(path);
        return output;
    }

    public AbstractArchive openArchive(String path) throws IOException {
        return new FileArchive(path);
    }

    public static AbstractArchive createArchiveStatic(String path) throws IOException {
        FileArchive output = new FileArchive();
        output.create(path);
        return output;
    }

    public static AbstractArchive openArchiveStatic(String path) throws IOException {
        return new FileArchive(path);
    }

    public static AbstractArchive openArchiveStatic(File path) throws IOException {
        return new FileArchive(path);
    }

    public static AbstractArchive appendArchive(String path) throws MalformedURLException {
        FileArchive input = new FileArchive();
        input.append(path);
        return input;
    }
}

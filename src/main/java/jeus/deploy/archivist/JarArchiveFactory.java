/*
 * Opens or creates jar archives by path, with static forms for callers that hold no factory
 * instance; the factory interface's instance methods just forward to them.
 */
package jeus.deploy.archivist;

import java.io.File;
import java.io.IOException;

/**
 * Opens jar files for reading (InputJarArchive) and creates them for writing (OutputJarArchive).
 */
public class JarArchiveFactory implements AbstractArchiveFactory {

    public AbstractArchive createArchive(String path) throws IOException {
        return createArchiveStatic(path);
    }

    public AbstractArchive openArchive(String path) throws IOException {
        return openArchiveStatic(path);
    }

    public static AbstractArchive createArchiveStatic(String path) throws IOException {
        OutputJarArchive output = new OutputJarArchive();
        // OutputJarArchive.create opens a FileOutputStream on the path, so any existing file there
        // is truncated and overwritten.
        output.create(path);
        return output;
    }

    public static AbstractArchive openArchiveStatic(String path) throws IOException {
        InputJarArchive input = new InputJarArchive();
        input.open(path);
        return input;
    }

    public static AbstractArchive openArchiveStatic(File path) throws IOException {
        InputJarArchive input = new InputJarArchive();
        input.open(path);
        return input;
    }
}

package jeus.servlet.loader;

import java.io.File;

/**
 * Small class to hold useful informations about a class and its class file.
 * 
 */
final class ClassEntry {
    /**
     * full qualified class name
     */
    private String className;

    /**
     * Corresponding class file
     */
    private File classFile;

    /**
     * Last modified time of the class file seen so far
     */
    private long lastModifiedTime;

    /**
     * This is only used to construct a class entry to keep some info about the
     * class
     *
     * @param className full qualified name of the class
     * @param classFile full File name of the class
     */
    ClassEntry(String className, File classFile) {
        // classFile must be non-null here, because its time is read at once. lastModified() gives
        // 0 for a missing file, so a file created later counts as modified.
        this.className = className;
        this.classFile = classFile;
        this.lastModifiedTime = classFile.lastModified();
    }

    /**
     * Checks whether the class file has a newer modification time than the one
     * recorded. If so, the new time is recorded and true is returned. A missing
     * class file is not regarded as modified.
     *
     * @return boolean denoting if the class was an entity to be reloaded
     */
    boolean modified() {

        // A missing file reports false and leaves the recorded time unchanged.
        if (classFile != null && classFile.exists()) {
            long newModifiedTime;

            newModifiedTime = classFile.lastModified();

            // Only a strictly newer time counts, and that time is then recorded, so each change is
            // reported once. For example, with 1000 recorded and the file at 2000, the result is
            // true, then false until the file changes again.
            if (newModifiedTime > lastModifiedTime) {
                lastModifiedTime = newModifiedTime;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}

/*
 * Derives a module name from an archive's file path by dropping the folders and the extension.
 */
package jeus.tool.builder.module;

import java.io.File;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;

public class ModuleUtil {

    public static String getModuleName(AbstractArchive sourceArchive) {
        String filePath = sourceArchive.getArchiveUri().trim();
        // A FileArchive always gets an empty name.
        if (sourceArchive instanceof FileArchive)
            return "";
        else
            return getModuleName(filePath);
    }

    public static String getModuleName(String filePath) {
        int startIndex = filePath.lastIndexOf(File.separatorChar);
        // Example: /apps/shop.war gives shop. Without a dot after the last separator, substring
        // throws an index exception.
        int endIndex = filePath.lastIndexOf('.');
        return filePath.substring(startIndex + 1, endIndex);
    }
}

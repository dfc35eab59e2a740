package jeus.service.descriptor;

import java.util.logging.Level;

import jeus.server.ConfigFile;

/**
 * This class has methods related to [libraries.xml], the list of the shared libraries.
 */
public class LibrariesDescriptorFile extends ConfigDescriptorFile {
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String rootElement = "libraries";

    /**
     * @param libraryConfigPath the path of libraries.xml
     */
    public LibrariesDescriptorFile(String libraryConfigPath) {
        super(packageName, null, libraryConfigPath, new ConfigFile());
    }

    protected void logException(Exception e) {
        logger.log(Level.SEVERE, "Exception occurred during processing " + descFileName, e);
    }
}

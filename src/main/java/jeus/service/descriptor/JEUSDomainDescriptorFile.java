/*
 * Binds domain.xml to the jeusDD binding package; with a null descDir the file sits directly in
 * the configuration home.
 */
package jeus.service.descriptor;

import java.util.logging.Level;

import jeus.server.ConfigFile;

/**
 * This class has methods related to [domain.xml], the configuration of a domain.
 */
public class JEUSDomainDescriptorFile extends ConfigDescriptorFile {
    public static final String packageName = "jeus.xml.binding.jeusDD";
    /**
     * Found by reflection when a domain object that is not itself a root element is written.
     */
    public static final String rootElement = "domain";
    public static final String descFileName = "domain.xml";

    public JEUSDomainDescriptorFile(ConfigFile configFile) {
        super(packageName, null, descFileName, configFile);
    }

    protected void logException(Exception e) {
        logger.log(Level.SEVERE, "Exception occurred during processing domain.xml", e);
    }
}

package jeus.service.descriptor;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.bind.JAXBException;

import jeus.server.ConfigFile;
import jeus.util.JeusProperties;
import jeus.xml.binding.JeusJAXBException;

/**
 * A descriptor kept under the configuration home (JeusProperties.JEUS_CONFIG_HOME) and read and
 * written through a ConfigFile, which reloads the file only when it has changed.
 */
public abstract class ConfigDescriptorFile extends DescriptorFile {
    protected ConfigFile configFile;

    protected ConfigDescriptorFile(String packageName) {
        super(packageName);
    }

    /**
     * A configFile that has no path yet gets "config://descDir/descFileName"; a null descDir
     * leaves the file name alone, which may then be an absolute path.
     */
    protected ConfigDescriptorFile(String packageName, String descDir, String descFileName, ConfigFile configFile) {
        super(packageName, descDir, descFileName);
        this.configFile = configFile;
        if (configFile.getPath() == null)
            configFile.setPath("config://" + getDeploymentDescriptorPath());
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Tells whether the file exists; a relative path is taken from the configuration home.
     */
    public boolean existsDescriptorFile() {
        String path = configFile.getPath().substring("config://".length());
        File file = new File(path);
        if (!file.isAbsolute())
            file = new File(JeusProperties.JEUS_CONFIG_HOME, path);
        return file.exists();
    }

    /**
     * Returns the descriptor read from the file, or current when the file has not changed since
     * it was last read. A missing file is a FileNotFoundException.
     */
    public Object getConfigDescriptor(Object current) throws JAXBException, IOException {
        boolean modified = configFile.readConfigFile();
        if (!modified && current != null)
            return current;
        try {
            return getDeploymentDescriptor(configFile.getContent());
        } catch (JAXBException e) {
            logException(e);
            throw new JeusJAXBException(configFile.getPath(), e);
        }
    }

    /**
     * Writes the descriptor to the file in the file's encoding.
     */
    public void marshalConfigDescriptor(Object obj) throws JAXBException, IOException {
        StringWriter writer = new StringWriter();
        marshal(obj, writer, configFile.getEncoding());
        configFile.setContent(writer.toString());
        configFile.writeConfigFile();
    }
}

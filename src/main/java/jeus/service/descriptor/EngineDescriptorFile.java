package jeus.service.descriptor;

import jeus.server.ConfigFile;
import jeus.util.VirtualDNS;

/**
 * The descriptor of an engine, kept in the engine's directory under its node's directory:
 * config://node/engine/descFileName.
 */
public abstract class EngineDescriptorFile extends ConfigDescriptorFile {
    protected EngineDescriptorFile(String packageName, String engineName, String descFileName, ConfigFile configFile) {
        super(packageName, VirtualDNS.LOCAL_VIRTUALNAME + "/" + engineName, descFileName, configFile);
    }
}

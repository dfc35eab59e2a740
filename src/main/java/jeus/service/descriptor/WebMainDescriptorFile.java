/*
 * Binds the WEBMain.xml descriptor with a fresh ConfigFile and defines only logException. The
 * unmarshal and marshal hooks are left to the inherited class.
 */
package jeus.service.descriptor;

import java.util.logging.Level;

import jeus.server.ConfigFile;

public class WebMainDescriptorFile extends EngineDescriptorFile {
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String xsdFileName = "web-main.xsd";
    public static final String rootElement = "web-container";
    public static final String descFileName = "WEBMain.xml";

    public WebMainDescriptorFile(String aeuConf) {
        super(packageName, aeuConf, descFileName, new ConfigFile());
    }

    protected void logException(Exception e) {
        logger.log(Level.SEVERE, "Exception occurred during processing WEBMain.xml", e);
    }
}

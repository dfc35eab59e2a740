package jeus.deploy.io.runtime;

import java.util.logging.Level;

import jeus.deploy.io.DeploymentDescriptorFile;

/**
 * WEB-INF/jeus-web-dd.xml, the JEUS descriptor of a web module.
 */
public class WebRuntimeDDFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String xsdFileName = "jeus-web-dd.xsd";
    public static final String rootElement = "jeus-web-dd";
    public static final String descFileName = "jeus-web-dd.xml";

    /**
     * The context the descriptor belongs to, named in the messages; may be null.
     */
    private String contextName;

    public WebRuntimeDDFile(String contextName) {
        super(packageName, "WEB-INF", descFileName);
        this.contextName = contextName;
    }

    protected String getSchemaFileName() {
        return xsdFileName;
    }

    protected void logException(Exception e) {
        logger.log(Level.SEVERE, "Exception occurred during processing " + descFileName
                + (contextName == null ? "" : " of the context " + contextName), e);
    }
}

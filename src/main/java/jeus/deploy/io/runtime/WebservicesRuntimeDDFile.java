package jeus.deploy.io.runtime;

import jeus.deploy.io.DeploymentDescriptorFile;

/**
 * jeus-webservices-dd.xml, the JEUS descriptor of the web services of a module, in the given
 * directory (META-INF of an EJB module, WEB-INF of a web module).
 */
public class WebservicesRuntimeDDFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String xsdFileName = "jeus-webservices-dd.xsd";
    public static final String rootElement = "jeus-webservices-dd";
    public static final String descFileName = "jeus-webservices-dd.xml";

    public WebservicesRuntimeDDFile(String descDir) {
        super(packageName, descDir, descFileName);
    }

    protected String getSchemaFileName() {
        return xsdFileName;
    }
}

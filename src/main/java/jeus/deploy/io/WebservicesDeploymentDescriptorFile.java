package jeus.deploy.io;

/**
 * webservices.xml of a module, in META-INF of an EJB module or WEB-INF of a web module.
 */
public class WebservicesDeploymentDescriptorFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.j2ee";
    public static final String xsdFileName = "j2ee_web_services_1_1.xsd";
    public static final String rootElement = "webservices";
    public static final String descFileName = "webservices.xml";

    public WebservicesDeploymentDescriptorFile(String descDir) {
        super(packageName, descDir, descFileName);
    }

    protected String getSchemaFileName() {
        return xsdFileName;
    }
}

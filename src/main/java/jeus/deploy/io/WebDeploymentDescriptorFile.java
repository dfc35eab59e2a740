package jeus.deploy.io;

/**
 * WEB-INF/web.xml of a web module. Another directory or file of the same form (such as
 * jeus_jspmap.xml) can be named.
 */
public class WebDeploymentDescriptorFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.j2ee";
    public static final String xsdFileName = "web-app_2_5.xsd";
    public static final String rootElement = "web-app";
    public static final String descFileName = "web.xml";
    public static final String SCHEMA_LOCATION = "http://java.sun.com/xml/ns/javaee/" + xsdFileName;

    public WebDeploymentDescriptorFile() {
        this("WEB-INF");
    }

    public WebDeploymentDescriptorFile(String descDir) {
        this(descDir, descFileName);
    }

    public WebDeploymentDescriptorFile(String descDir, String fileName) {
        super(packageName, descDir, fileName, "2.3", SCHEMA_LOCATION, "<" + rootElement);
    }

    protected String getSchemaFileName() {
        return xsdFileName;
    }
}

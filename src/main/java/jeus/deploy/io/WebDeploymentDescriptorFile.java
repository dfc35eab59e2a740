package jeus.deploy.io;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.j2ee.WebApp;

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
    public static final String DEFAULT_SERVLET_VERSION = "2.5";

    /**
     * The servlet version of the descriptor read last.
     */
    private String servletVersion;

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

    public void postUnmarshal(Object obj) throws JAXBException {
        if (obj instanceof WebApp)
            servletVersion = ((WebApp) obj).getVersion();
    }

    /**
     * The version attribute of the web.xml read last (a DTD-based one reads as "2.3"), or
     * DEFAULT_SERVLET_VERSION when it has none.
     */
    public String getServletVersion() {
        return servletVersion == null ? DEFAULT_SERVLET_VERSION : servletVersion;
    }
}

/*
 * Describes the application-client.xml descriptor to the shared DeploymentDescriptorFile code by
 * supplying its binding package, directory, file name, schema and root-tag marker.
 */
package jeus.deploy.io;

import java.util.jar.JarFile;

public class AppClientDeploymentDescriptorFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.j2ee";
    public static final String xsdFileName = "application-client_6.xsd";
    public static final String rootElement = "application-client";
    public static final String descFileName = "application-client.xml";
    public static final String descSerName = "application-client.ser";
    public static final String SCHEMA_LOCATION = "http://java.sun.com/xml/ns/javaee/" + xsdFileName;

    @Override
    protected String getSchemaFileName() {
        return xsdFileName;
    }

    public AppClientDeploymentDescriptorFile() {
        // The directory argument is JarFile.MANIFEST_NAME cut at its first slash, which gives
        // META-INF.
        super(packageName,
                JarFile.MANIFEST_NAME.substring(0, JarFile.MANIFEST_NAME.indexOf('/')),
                descFileName, "1.3", SCHEMA_LOCATION, "<" + rootElement);
    }
}

/*
 * Follows the same pattern as the client descriptor, here for application.xml with the
 * application_6.xsd schema and an "<application" root marker.
 */
package jeus.deploy.io;

import java.util.jar.JarFile;

public class ApplicationDeploymentDescriptorFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.j2ee";
    public static final String xsdFileName = "application_6.xsd";
    public static final String SCHEMA_LOCATION = "http://java.sun.com/xml/ns/javaee/" + xsdFileName;

    @Override
    protected String getSchemaFileName() {
        return xsdFileName;
    }

    public ApplicationDeploymentDescriptorFile() {
        super(packageName,
                JarFile.MANIFEST_NAME.substring(0, JarFile.MANIFEST_NAME.indexOf('/')),
                "application.xml", "1.3", SCHEMA_LOCATION, "<application");
    }
}

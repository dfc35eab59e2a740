/*
 * Gives the base class the binding package, META-INF directory and file name of the application
 * client's JEUS descriptor, and supplies its schema file name through getSchemaFileName.
 */
package jeus.deploy.io.runtime;

import jeus.deploy.io.DeploymentDescriptorFile;

/**
 * META-INF/jeus-client-dd.xml, the JEUS descriptor of an application client module.
 */
public class AppClientRuntimeDDFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String xsdFileName = "jeus-client-dd.xsd";
    public static final String rootElement = "jeus-client-dd";
    public static final String descFileName = "jeus-client-dd.xml";

    public AppClientRuntimeDDFile() {
        // No version, schema location or root prefix is passed here, unlike the standard
        // descriptors.
        super(packageName, "META-INF", descFileName);
    }

    protected String getSchemaFileName() {
        return xsdFileName;
    }
}

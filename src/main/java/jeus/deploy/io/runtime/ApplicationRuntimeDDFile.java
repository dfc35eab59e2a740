/*
 * Gives the base class the binding package, META-INF directory and file name of the application's
 * JEUS descriptor, and supplies its schema file name through getSchemaFileName.
 */
package jeus.deploy.io.runtime;

import jeus.deploy.io.DeploymentDescriptorFile;

/**
 * META-INF/jeus-application-dd.xml, the JEUS descriptor of an application (EAR).
 */
public class ApplicationRuntimeDDFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String xsdFileName = "jeus-application-dd.xsd";
    public static final String rootElement = "application";
    public static final String descFileName = "jeus-application-dd.xml";

    public ApplicationRuntimeDDFile() {
        // Only the three-argument base constructor is used, so no version, schema location or root
        // prefix is given.
        super(packageName, "META-INF", descFileName);
    }

    protected String getSchemaFileName() {
        return xsdFileName;
    }
}

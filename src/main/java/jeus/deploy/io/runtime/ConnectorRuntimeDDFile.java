/*
 * Gives the base class the binding package, META-INF directory and file name of the resource
 * adapter's JEUS descriptor, and supplies its schema file name through getSchemaFileName.
 */
package jeus.deploy.io.runtime;

import jeus.deploy.io.DeploymentDescriptorFile;

/**
 * META-INF/jeus-connector-dd.xml, the JEUS descriptor of a resource adapter module.
 */
public class ConnectorRuntimeDDFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String xsdFileName = "jeus-connector-dd.xsd";
    public static final String rootElement = "jeus-connector-dd";
    public static final String descFileName = "jeus-connector-dd.xml";

    public ConnectorRuntimeDDFile() {
        // Only the three-argument base constructor is used, so no version, schema location or root
        // prefix is given.
        super(packageName, "META-INF", descFileName);
    }

    protected String getSchemaFileName() {
        return xsdFileName;
    }
}

/*
 * Gives the base class the binding package, META-INF directory and file name of the EJB module's
 * JEUS descriptor, and supplies its schema file name through getSchemaFileName.
 */
package jeus.deploy.io.runtime;

import jeus.deploy.io.DeploymentDescriptorFile;

/**
 * META-INF/jeus-ejb-dd.xml, the JEUS descriptor of an EJB module.
 */
public class EjbRuntimeDDFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String xsdFileName = "jeus-ejb-dd.xsd";
    public static final String rootElement = "jeus-ejb-dd";
    public static final String descFileName = "jeus-ejb-dd.xml";

    public EjbRuntimeDDFile() {
        // No version, schema location or root prefix is passed, unlike the standard ejb-jar.xml.
        super(packageName, "META-INF", descFileName);
    }

    protected String getSchemaFileName() {
        return xsdFileName;
    }
}

/*
 * Describes the EJB module's ejb-jar.xml to the base descriptor class: its binding package,
 * META-INF directory, file name, schema location and root-element prefix, with getSchemaFileName
 * giving the schema file.
 */
package jeus.deploy.io;

/**
 * META-INF/ejb-jar.xml of an EJB module.
 */
public class EjbDeploymentDescriptorFile extends DeploymentDescriptorFile {
    public static final String packageName = "jeus.xml.binding.j2ee";
    public static final String xsdFileName = "ejb-jar_3_0.xsd";
    public static final String rootElement = "ejb-jar";
    public static final String descFileName = "ejb-jar.xml";
    /**
     * Built from xsdFileName, so the schema location and the schema file name always agree.
     */
    public static final String SCHEMA_LOCATION = "http://java.sun.com/xml/ns/javaee/" + xsdFileName;

    public EjbDeploymentDescriptorFile() {
        super(packageName, "META-INF", descFileName, "2.0", SCHEMA_LOCATION, "<" + rootElement);
    }

    protected String getSchemaFileName() {
        return xsdFileName;
    }
}

/*
 * Supplies the EJB-module details a deployment plan applier needs: descriptor locations in the
 * archive, the schema and root element of each descriptor, version 3.1 and the schema location for
 * the standard descriptor, descriptor parsing, and logging of the applied result. Values are kept
 * in inherited fields. URI and plan-path rules come from ModuleDeploymentPlanApplier. Whether the
 * module deployer has an EAR deployer decides whether log messages include the module URI.
 */
package jeus.deploy.plan;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;

import org.w3c.dom.Document;

import static jeus.util.message.JeusMessageBundles.getMessage;
import static jeus.util.message.JeusMessage_Deploy.*;

public class EJBModuleDeploymentPlanApplier extends ModuleDeploymentPlanApplier {
    /**
     * Schema paths for the standard and JEUS EJB descriptors, set by determineDDSchemaName.
     */
    private static final String EJB_MODULE_STANDARD_DD_SCHEMA_NAME =
            "jeus/xml/schemas/ejb-jar_3_1_jeus.xsd";
    private static final String EJB_MODULE_JEUS_DD_SCHEMA_NAME =
            "jeus/xml/schemas/jeus-ejb-dd.xsd";

    private static final String EJB_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME =
            "ejb-jar";
    private static final String EJB_MODULE_JEUS_DD_ROOT_ELEMENT_NAME =
            "jeus-ejb-dd";

    private static final String EJB_MODULE_VERSION = "3.1";
    /**
     * A namespace and schema URL pair in schemaLocation form, stored alongside version "3.1" by
     * determineDDRootElementName.
     */
    private static final String EJB_MODULE_SCHEMA_LOCATION =
            "http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/ejb-jar_3_1.xsd";

    public EJBModuleDeploymentPlanApplier(AbstractDeployer deployer) {
        super(deployer);
    }

    /**
     * Both paths are relative to the archive root; the File objects add the root archive's URI.
     * For /apps/ejb on Unix, the JEUS file is /apps/ejb/META-INF/jeus-ejb-dd.xml. Must precede
     * determineDDURI, which reads these location fields.
     */
    public void determineDDLocationAndFile() {
        standardDDLocation = "META-INF" + File.separator + "ejb-jar.xml";
        standardDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + standardDDLocation);

        jEUSDDLocation = "META-INF" + File.separator + "jeus-ejb-dd.xml";
        jEUSDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + jEUSDDLocation);
    }

    public void determineDDSchemaName() {
        standardDDSchemaName = EJB_MODULE_STANDARD_DD_SCHEMA_NAME;
        jEUSDDSchemaName = EJB_MODULE_JEUS_DD_SCHEMA_NAME;
    }

    public void determineDDRootElementName() {
        standardDDRootElementName = EJB_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME;
        jEUSDDRootElementName = EJB_MODULE_JEUS_DD_ROOT_ELEMENT_NAME;
        standardDDVersionAttribute = EJB_MODULE_VERSION;
        standardDDSchemaLocationAttribute = EJB_MODULE_SCHEMA_LOCATION;
    }


    /**
     * isStandardDD selects the ejb-jar reader or the JEUS runtime reader. Both I/O and JAXB errors
     * are rethrown as JeusDeploymentException with message _214 and the original cause.
     */
    public Object unmarshalDD(InputStream dd, boolean isStandardDD) throws JeusDeploymentException {
        try {
            Object result;
            if (isStandardDD) {
                result = new EjbDeploymentDescriptorFile().getDeploymentDescriptor(dd);
            } else {
                result = new EjbRuntimeDDFile().getDeploymentDescriptor(dd);
            }
            return result;
        } catch (IOException e) {
            throw new JeusDeploymentException(getMessage(_214), e);
        } catch (JAXBException e) {
            throw new JeusDeploymentException(getMessage(_214), e);
        }
    }


    protected void logDDDeploymentPlanApplied(Document doc, boolean isStandardDD) throws JeusDeploymentException {
        // No EAR deployer means the EJB module was deployed alone. The cast assumes the deployer
        // is a ModuleDeployer and fails with ClassCastException otherwise.
        boolean isStandalone = ((ModuleDeployer) deployer).getEARDeployer() == null;
        try {
            if (isStandalone) {
                // Standalone modules log _219 with the application ID only; serialization is
                // skipped unless that level is enabled.
                if (logger.isLoggable(_219_LEVEL)) {
                    StringWriter stringOut = new StringWriter();
                    // Indented UTF-8 output. It is re-encoded with the same charset so the
                    // descriptor reader, which takes a stream, decodes it correctly.
                    OutputFormat format = new OutputFormat("xml", "UTF-8", true);
                    XMLSerializer serial = new XMLSerializer(stringOut, format);
                    serial.serialize(doc);
                    ByteArrayInputStream bais = new ByteArrayInputStream(stringOut.toString().getBytes("UTF-8"));
                    logger.log(_219_LEVEL,
                            _219, (isStandardDD ? "Standard" : "JEUS"),
                            deployer.getApplicationID(),
                            (isStandardDD ? new EjbDeploymentDescriptorFile().getDescriptorString(bais) : new EjbRuntimeDDFile().getDescriptorString(bais)));
                }
            } else {
                // For a module inside an EAR, message _220 also carries the module URI, so entries
                // from sibling modules can be told apart.
                if (logger.isLoggable(_220_LEVEL)) {
                    StringWriter stringOut = new StringWriter();
                    OutputFormat format = new OutputFormat("xml", "UTF-8", true);
                    XMLSerializer serial = new XMLSerializer(stringOut, format);
                    serial.serialize(doc);
                    ByteArrayInputStream bais = new ByteArrayInputStream(stringOut.toString().getBytes("UTF-8"));
                    logger.log(_220_LEVEL,
                            _220, (isStandardDD ? "Standard" : "JEUS"),
                            ((ModuleDeployer) deployer).getModuleUri(),
                            deployer.getApplicationID(),
                            (isStandardDD ? new EjbDeploymentDescriptorFile().getDescriptorString(bais) : new EjbRuntimeDDFile().getDescriptorString(bais)));
                }
            }
        } catch (Exception e) {
            // Failures from serializing or re-reading the document are logged with _222 or _223,
            // matching the standalone case, and are not rethrown.
            if (isStandalone) {
                if (logger.isLoggable(_222_LEVEL)) {
                    logger.log(_222_LEVEL,
                            _222, deployer.getApplicationID());
                }
            } else {
                if (logger.isLoggable(_223_LEVEL)) {
                    logger.log(_223_LEVEL,
                            _223, ((ModuleDeployer) deployer).getModuleUri(), deployer.getApplicationID());
                }
            }
        }
    }
}

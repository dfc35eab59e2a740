/*
 * Supplies the application-client details a deployment plan applier needs: where the standard and
 * JEUS descriptors sit inside the deployed archive, which schema and root element each uses, and
 * the version and schema location for the standard descriptor. It also turns each descriptor's XML
 * into an object and logs the applied result. The values go into inherited fields. The URI and
 * plan-path rules come from ModuleDeploymentPlanApplier. Logging differs for a client module
 * deployed on its own and one inside an EAR, told apart by whether the module deployer has an EAR
 * deployer.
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
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;

import org.w3c.dom.Document;

import static jeus.util.message.JeusMessageBundles.getMessage;
import static jeus.util.message.JeusMessage_Deploy.*;

public class AppClientModuleDeploymentPlanApplier extends ModuleDeploymentPlanApplier {
    /**
     * Schema paths for the standard and JEUS descriptors, copied into the inherited fields by
     * determineDDSchemaName.
     */
    private static final String APP_CLIENT_MODULE_STANDARD_DD_SCHEMA_NAME =
            "jeus/xml/schemas/application-client_6_jeus.xsd";
    private static final String APP_CLIENT_MODULE_JEUS_DD_SCHEMA_NAME =
            "jeus/xml/schemas/jeus-client-dd.xsd";

    private static final String APP_CLIENT_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME =
            "application-client";
    private static final String APP_CLIENT_MODULE_JEUS_DD_ROOT_ELEMENT_NAME =
            "jeus-client-dd";

    private static final String APP_CLIENT_MODULE_VERSION = "6";
    /**
     * A namespace followed by a schema URL, the pair form used in xsi:schemaLocation values; it is
     * stored with version "6" by determineDDRootElementName.
     */
    private static final String APP_CLIENT_MODULE_SCHEMA_LOCATION =
            "http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/application-client_6.xsd";

    public AppClientModuleDeploymentPlanApplier(AbstractDeployer deployer) {
        super(deployer);
    }

    /**
     * Both locations are relative to the archive root, and both files resolve under the root
     * archive's URI. On Unix, an archive URI of /apps/client gives
     * /apps/client/META-INF/application-client.xml. The inherited determineDDURI reads these
     * location fields, so this must run first.
     */
    public void determineDDLocationAndFile() {
        standardDDLocation = "META-INF" + File.separator + "application-client.xml";
        standardDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + standardDDLocation);

        jEUSDDLocation = "META-INF" + File.separator + "jeus-client-dd.xml";
        jEUSDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + jEUSDDLocation);
    }

    public void determineDDSchemaName() {
        standardDDSchemaName = APP_CLIENT_MODULE_STANDARD_DD_SCHEMA_NAME;
        jEUSDDSchemaName = APP_CLIENT_MODULE_JEUS_DD_SCHEMA_NAME;
    }

    protected void determineDDRootElementName() {
        standardDDRootElementName = APP_CLIENT_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME;
        jEUSDDRootElementName = APP_CLIENT_MODULE_JEUS_DD_ROOT_ELEMENT_NAME;
        standardDDVersionAttribute = APP_CLIENT_MODULE_VERSION;
        standardDDSchemaLocationAttribute = APP_CLIENT_MODULE_SCHEMA_LOCATION;
    }

    /**
     * Parses the stream with the standard or JEUS descriptor reader, chosen by isStandardDD. I/O
     * and JAXB failures both become a JeusDeploymentException with message _214 and keep the
     * original cause; other exceptions pass through unchanged.
     */
    public Object unmarshalDD(InputStream dd, boolean isStandardDD) throws JeusDeploymentException {
        try {
            Object result;
            if (isStandardDD) {
                result = new AppClientDeploymentDescriptorFile().getDeploymentDescriptor(dd);
            } else {
                result = new AppClientRuntimeDDFile().getDeploymentDescriptor(dd);
            }
            return result;
        } catch (IOException e) {
            throw new JeusDeploymentException(getMessage(_214), e);
        } catch (JAXBException e) {
            throw new JeusDeploymentException(getMessage(_214), e);
        }
    }

    protected void logDDDeploymentPlanApplied(Document doc, boolean isStandardDD) throws JeusDeploymentException {
        // A module deployer with no EAR deployer was deployed on its own. That case uses messages
        // _219 and _222, which name only the application ID; a module in an EAR uses _220 and
        // _223, which also name the module URI. The cast requires the deployer to be a
        // ModuleDeployer.
        boolean isStandalone = ((ModuleDeployer) deployer).getEARDeployer() == null;

        try {
            if (isStandalone) {
                // Checking the level first skips serializing the whole document when the message
                // would be dropped anyway.
                if (logger.isLoggable(_219_LEVEL)) {
                    StringWriter stringOut = new StringWriter();
                    // Writes indented UTF-8 XML. The text is turned back into UTF-8 bytes below
                    // because the descriptor reader takes a stream, and using the same encoding
                    // keeps characters intact.
                    OutputFormat format = new OutputFormat("xml", "UTF-8", true);
                    XMLSerializer serial = new XMLSerializer(stringOut, format);
                    serial.serialize(doc);
                    ByteArrayInputStream bais = new ByteArrayInputStream(stringOut.toString().getBytes("UTF-8"));
                    logger.log(_219_LEVEL,
                            _219, (isStandardDD ? "Standard" : "JEUS"),
                            deployer.getApplicationID(),
                            (isStandardDD ? new AppClientDeploymentDescriptorFile().getDescriptorString(bais) : new AppClientRuntimeDDFile().getDescriptorString(bais)));
                }
            } else {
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
                            (isStandardDD ? new AppClientDeploymentDescriptorFile().getDescriptorString(bais) : new AppClientRuntimeDDFile().getDescriptorString(bais)));
                }
            }
        } catch (Exception e) {
            // Any failure while serializing the document or reading it back is logged here and not
            // rethrown, so a logging problem does not abort the caller.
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

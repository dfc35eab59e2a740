/*
 * Supplies the enterprise-application details a deployment plan applier needs: descriptor
 * locations under META-INF, schema and root element names, the standard descriptor's version and
 * schema location, descriptor URIs, the deployment plan file, descriptor parsing and logging of
 * the applied result. Every value is written to inherited fields. An EAR is top level here, so its
 * URIs are simply the archive-relative locations and logging has one case. The module appliers, by
 * contrast, also handle a module inside an EAR.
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
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.server.JeusEnvironment;

import org.w3c.dom.Document;

import static jeus.util.message.JeusMessageBundles.getMessage;
import static jeus.util.message.JeusMessage_Deploy.*;

public class EARDeploymentPlanApplier extends DeploymentPlanApplier {
    private static final String EAR_STANDARD_DD_SCHEMA_NAME =
            "jeus/xml/schemas/application_6_jeus.xsd";
    private static final String EAR_JEUS_DD_SCHEMA_NAME =
            "jeus/xml/schemas/jeus-application.xsd";

    private static final String EAR_STANDARD_DD_ROOT_ELEMENT_NAME =
            "application";
    /**
     * The JEUS descriptor's root element uses the same name, application, as the standard one.
     */
    private static final String EAR_JEUS_DD_ROOT_ELEMENT_NAME =
            "application";
    /**
     * Stored by determineDDRootElementName as the version and schema location values for the
     * standard descriptor.
     */
    private static final String EAR_VERSION = "6";
    private static final String EAR_SCHEMA_LOCATION =
            "http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/application_6.xsd";

    public EARDeploymentPlanApplier(AbstractDeployer deployer) {
        super(deployer);
    }

    /**
     * Locations stay relative to the archive root; the files resolve under the root archive's URI.
     * An archive URI of /apps/ear gives /apps/ear/META-INF/application.xml on Unix.
     */
    public void determineDDLocationAndFile() {
        standardDDLocation = "META-INF" + File.separator + "application.xml";
        standardDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + standardDDLocation);

        jEUSDDLocation = "META-INF" + File.separator + "jeus-application-dd.xml";
        jEUSDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + jEUSDDLocation);
    }

    public void determineDDSchemaName() {
        standardDDSchemaName = EAR_STANDARD_DD_SCHEMA_NAME;
        jEUSDDSchemaName = EAR_JEUS_DD_SCHEMA_NAME;
    }

    /**
     * Copies the locations, so determineDDLocationAndFile must have run first, or both URIs are
     * null.
     */
    protected void determineDDURI() {
        standardDDURI = standardDDLocation;
        jEUSDDURI = jEUSDDLocation;
    }

    protected void determineDDRootElementName() {
        standardDDRootElementName = EAR_STANDARD_DD_ROOT_ELEMENT_NAME;
        jEUSDDRootElementName = EAR_JEUS_DD_ROOT_ELEMENT_NAME;
        standardDDVersionAttribute = EAR_VERSION;
        standardDDSchemaLocationAttribute = EAR_SCHEMA_LOCATION;
    }

    /**
     * Joins the server's deployed directory, the application ID and the plan name with the
     * separator. With /deployed, app1 and plan.xml this gives /deployed/app1/plan.xml.
     */
    protected void determineDeploymentPlanPath() {
        jEUSDeploymentPlanPath =
                JeusEnvironment.currentServerContext().getDeployedDirPath() + File.separator +
                        deployer.getApplicationDeploymentDescription().getApplicationId() + File.separator +
                        deployer.getApplicationDeploymentDescription().getDeploymentPlanName();
        if (jEUSDeploymentPlanPath != null) {
            jEUSDeploymentPlanFile = new File(jEUSDeploymentPlanPath);
        }
    }

    /**
     * Chooses the standard or JEUS descriptor reader by isStandardDD. I/O and JAXB errors are
     * wrapped in JeusDeploymentException with message _214, keeping the cause.
     */
    public Object unmarshalDD(InputStream dd, boolean isStandardDD) throws JeusDeploymentException {
        try {
            Object result;
            if (isStandardDD) {
                result = new ApplicationDeploymentDescriptorFile().getDeploymentDescriptor(dd);
            } else {
                result = new ApplicationRuntimeDDFile().getDeploymentDescriptor(dd);
            }
            return result;
        } catch (IOException e) {
            throw new JeusDeploymentException(getMessage(_214), e);
        } catch (JAXBException e) {
            throw new JeusDeploymentException(getMessage(_214), e);
        }
    }

    protected void logDDDeploymentPlanApplied(Document doc, boolean isStandardDD) throws JeusDeploymentException {

        try {
            // The level check avoids serializing the document when message _219 would not be
            // written.
            if (logger.isLoggable(_219_LEVEL)) {
                StringWriter stringOut = new StringWriter();
                // Produces indented UTF-8 text, then re-encodes it as UTF-8 bytes, because
                // getDescriptorString reads from a stream.
                OutputFormat format = new OutputFormat("xml", "UTF-8", true);
                XMLSerializer serial = new XMLSerializer(stringOut, format);
                serial.serialize(doc);
                ByteArrayInputStream bais = new ByteArrayInputStream(stringOut.toString().getBytes("UTF-8"));
                logger.log(_219_LEVEL,
                        _219, (isStandardDD ? "Standard" : "JEUS"),
                        deployer.getApplicationID(),
                        (isStandardDD ? new ApplicationDeploymentDescriptorFile().getDescriptorString(bais) : new ApplicationRuntimeDDFile().getDescriptorString(bais)));
            }
        } catch (Exception e) {
            // Serialization or read-back failures are reported with message _222 and swallowed, so
            // logging cannot fail the deployment step.
            if (logger.isLoggable(_222_LEVEL)) {
                logger.log(_222_LEVEL,
                        _222, deployer.getApplicationID());
            }
        }
    }
}

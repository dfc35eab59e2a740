/*
 * Supplies the resource-adapter details that the module deployment-plan applier needs: where
 * ra.xml and jeus-connector-dd.xml sit under the deployment root archive, which bundled schemas
 * and root element names apply, and which version and schemaLocation values go on the standard
 * descriptor root. unmarshalDD turns a descriptor stream into an object through the connector
 * descriptor file classes. logDDDeploymentPlanApplied writes a plan-applied DOM back out as UTF-8
 * XML and logs it. The determine methods only assign inherited fields, so they have to run before
 * anything reads those fields.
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
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

import org.w3c.dom.Document;

public class ResourceAdapterModuleDeploymentPlanApplier extends
		ModuleDeploymentPlanApplier {
	private static final String RESOURCE_ADAPTER_MODULE_STANDARD_DD_SCHEMA_NAME = "jeus/xml/schemas/connector_1_6_jeus.xsd";

	private static final String RESOURCE_ADAPTER_MODULE_JEUS_DD_SCHEMA_NAME = "jeus/xml/schemas/jeus-connector-dd.xsd";

	private static final String RESOURCE_ADAPTER_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME = "connector";

	private static final String RESOURCE_ADAPTER_MODULE_JEUS_DD_ROOT_ELEMENT_NAME = "jeus-connector-dd";

	private static final String RESOURCE_ADAPTER_MODULE_VERSION = "1.6";

	/**
	 * Holds namespace and schema URL pairs separated by a space, the form the XML Schema instance
	 * schemaLocation attribute expects.
	 */
	private static final String RESOURCE_ADAPTER_MODULE_SCHEMA_LOCATION = "http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/connector_1_6.xsd";;

	public ResourceAdapterModuleDeploymentPlanApplier(AbstractDeployer deployer) {
		super(deployer);
	}

	@Override
	public void determineDDLocationAndFile() {
		// Both paths join the archive URI's string form and the relative location with
		// File.separator. For example, an archive URI of "/apps/ra" gives
		// "/apps/ra/META-INF/ra.xml" on Unix.
		this.standardDDLocation = "META-INF" + File.separator + "ra.xml";
		this.standardDDFile = new File(deployer.getDeploymentRootArchive()
				.getArchiveUri()
				+ File.separator + this.standardDDLocation);

		this.jEUSDDLocation = "META-INF" + File.separator
				+ "jeus-connector-dd.xml";
		this.jEUSDDFile = new File(deployer.getDeploymentRootArchive()
				.getArchiveUri()
				+ File.separator + this.jEUSDDLocation);
	}

	@Override
	public void determineDDSchemaName() {
		this.standardDDSchemaName = RESOURCE_ADAPTER_MODULE_STANDARD_DD_SCHEMA_NAME;
		this.jEUSDDSchemaName = RESOURCE_ADAPTER_MODULE_JEUS_DD_SCHEMA_NAME;
	}

	@Override
	protected void determineDDRootElementName() {
		this.standardDDRootElementName = RESOURCE_ADAPTER_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME;
		this.jEUSDDRootElementName = RESOURCE_ADAPTER_MODULE_JEUS_DD_ROOT_ELEMENT_NAME;

		this.standardDDVersionAttribute = RESOURCE_ADAPTER_MODULE_VERSION;
		this.standardDDSchemaLocationAttribute = RESOURCE_ADAPTER_MODULE_SCHEMA_LOCATION;
	}

	@Override
	public Object unmarshalDD(InputStream isSource, boolean isStandardDD)
			throws JeusDeploymentException {
		try {
			// A true flag parses the standard ra.xml through ConnectorDeploymentDescriptorFile,
			// and a false flag parses the JEUS descriptor through ConnectorRuntimeDDFile. A fresh
			// reader is created on each call.
			return isStandardDD ? new ConnectorDeploymentDescriptorFile()
					.getDeploymentDescriptor(isSource)
					: new ConnectorRuntimeDDFile()
							.getDeploymentDescriptor(isSource);
		} catch (IOException e) {
			// IO and JAXB failures both map to message _214, and the original cause is kept.
			throw new JeusDeploymentException(JeusMessageBundles
					.getMessage(JeusMessage_Deploy._214), e);
		} catch (JAXBException e) {
			throw new JeusDeploymentException(JeusMessageBundles
					.getMessage(JeusMessage_Deploy._214), e);
		}
	}

	@Override
	protected void logDDDeploymentPlanApplied(Document doc, boolean isStandardDD)
			throws JeusDeploymentException {
		// The module counts as standalone when it has no enclosing EAR deployer. The cast needs
		// deployer to be a ModuleDeployer, and it runs before the try, so a ClassCastException
		// here is not caught below.
		boolean isStandAloneModule = ((ModuleDeployer) deployer)
				.getEARDeployer() == null;

		try {
			if (isStandAloneModule) {
				// The DOM is serialized only when the message would actually be logged, so the
				// extra work is skipped otherwise.
				if (logger.isLoggable(JeusMessage_Deploy._219_LEVEL)) {
					StringWriter sw = new StringWriter();
					// The third OutputFormat argument turns on indenting. The text is re-encoded
					// as UTF-8 to match the declared encoding, then read back through
					// getDescriptorString to build the logged descriptor text.
					XMLSerializer ser = new XMLSerializer(sw,
							new OutputFormat("xml", "UTF-8", true));
					ser.serialize(doc);
					ByteArrayInputStream sourceDD = new ByteArrayInputStream(
							sw.toString().getBytes("UTF-8"));
					// Arguments are the descriptor kind ("Standard" or "JEUS"), the application ID
					// and the descriptor text.
					logger.log(JeusMessage_Deploy._219_LEVEL,
							JeusMessage_Deploy._219,
							(isStandardDD) ? "Standard" : "JEUS", deployer
									.getApplicationID(),
							isStandardDD ? new ConnectorDeploymentDescriptorFile()
									.getDescriptorString(sourceDD)
									: new ConnectorRuntimeDDFile()
											.getDescriptorString(sourceDD));
				}
			} else {
				if (logger.isLoggable(JeusMessage_Deploy._220_LEVEL)) {
					StringWriter sw = new StringWriter();
					XMLSerializer ser = new XMLSerializer(sw,
							new OutputFormat("xml", "UTF-8", true));
					ser.serialize(doc);
					ByteArrayInputStream sourceDD = new ByteArrayInputStream(
							sw.toString().getBytes("UTF-8"));
					// The in-EAR message _220 adds the module URI ahead of the application ID.
					logger.log(JeusMessage_Deploy._220_LEVEL,
							JeusMessage_Deploy._220,
							(isStandardDD) ? "Standard" : "JEUS",
							((ModuleDeployer) deployer).getModuleUri(),
							deployer.getApplicationID(),
							isStandardDD ? new ConnectorDeploymentDescriptorFile()
									.getDescriptorString(sourceDD)
									: new ConnectorRuntimeDDFile()
											.getDescriptorString(sourceDD));
				}
			}
		} catch (Exception e) {
			// Any failure while serializing or logging is reported with _222 or _223 and is not
			// rethrown, so the method returns normally.
			if (isStandAloneModule) {
				if (logger.isLoggable(JeusMessage_Deploy._222_LEVEL)) {
					logger.log(JeusMessage_Deploy._222_LEVEL,
							JeusMessage_Deploy._222, deployer
									.getApplicationID());
				}
			} else {
				if (logger.isLoggable(JeusMessage_Deploy._223_LEVEL)) {
					logger.log(JeusMessage_Deploy._223_LEVEL,
							JeusMessage_Deploy._223,
							((ModuleDeployer) deployer).getModuleUri(),
							deployer.getApplicationID());
				}
			}
		}

	}
}

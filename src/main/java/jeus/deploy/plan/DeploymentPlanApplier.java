/*
 * apply runs the five determine hooks in a fixed order, so a subclass fills the shared protected
 * fields before they are read. It then opens the plan zip and hands each descriptor URI and target
 * file to applyDD, the standard one first. applyDD parses the plan entry, checks its root element,
 * fills in missing standard attributes and serializes the result. It then checks the result with
 * unmarshalDD, and only after that overwrites the target and calls the logging hook.
 */
package jeus.deploy.plan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.deployer.AbstractDeployer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Applies the deployment plan of an application to the descriptors of one application or module.
 * A plan is a zip file holding descriptors under their URIs in the application (for a module of an
 * EAR, under the module URI); each descriptor found there replaces the one deployed, after it has
 * been checked by reading it. The subclasses give the locations, names and readers of their
 * descriptors.
 */
public abstract class DeploymentPlanApplier {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	protected AbstractDeployer deployer;

	/**
	 * Filled by the determine hooks; a null URI or file makes applyDD skip that descriptor.
	 */
	protected String standardDDLocation;
	protected File standardDDFile;
	protected String standardDDURI;
	protected String standardDDSchemaName;
	protected String standardDDRootElementName;
	/**
	 * Value given to a standard descriptor's root when it has no version attribute of its own;
	 * null adds none.
	 */
	protected String standardDDVersionAttribute;
	protected String standardDDSchemaLocationAttribute;

	protected String jEUSDDLocation;
	protected File jEUSDDFile;
	protected String jEUSDDURI;
	protected String jEUSDDSchemaName;
	protected String jEUSDDRootElementName;

	/**
	 * Path reported in the error when jEUSDeploymentPlanFile is null or not a regular file.
	 */
	protected String jEUSDeploymentPlanPath;
	protected File jEUSDeploymentPlanFile;

	public DeploymentPlanApplier(AbstractDeployer deployer) {
		this.deployer = deployer;
	}

	protected abstract void determineDDLocationAndFile();

	protected abstract void determineDDSchemaName();

	protected abstract void determineDDRootElementName();

	protected abstract void determineDDURI();

	protected abstract void determineDeploymentPlanPath();

	/**
	 * Reads a descriptor; fails if it is not a valid one.
	 */
	public abstract Object unmarshalDD(InputStream dd, boolean isStandardDD) throws JeusDeploymentException;

	protected abstract void logDDDeploymentPlanApplied(Document doc, boolean isStandardDD) throws JeusDeploymentException;

	/**
	 * Applies the plan, if the application has one.
	 *
	 * @return true if a descriptor was replaced
	 */
	public boolean apply() throws JeusDeploymentException {
		// No description or no plan name means there is nothing to do, and no hook is run.
		if (deployer.getApplicationDeploymentDescription() == null
				|| deployer.getApplicationDeploymentDescription().getDeploymentPlanName() == null)
			return false;
		determineDDLocationAndFile();
		determineDDSchemaName();
		determineDDRootElementName();
		determineDDURI();
		determineDeploymentPlanPath();
		if (jEUSDeploymentPlanFile == null || !jEUSDeploymentPlanFile.isFile())
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._202,
					new Object[] { jEUSDeploymentPlanPath }));

		ZipFile plan = null;
		try {
			plan = new ZipFile(jEUSDeploymentPlanFile);
			// Both calls run before their results are combined, so the JEUS descriptor is applied
			// even when the standard one was.
			boolean standard = applyDD(plan, standardDDURI, standardDDFile, standardDDRootElementName, true);
			boolean jeus = applyDD(plan, jEUSDDURI, jEUSDDFile, jEUSDDRootElementName, false);
			return standard || jeus;
		} catch (IOException e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), e);
		} finally {
			// The zip is closed on every path; a failure to close is dropped so it cannot hide the
			// result or the first exception.
			if (plan != null) {
				try {
					plan.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	private boolean applyDD(ZipFile plan, String uri, File target, String rootElementName, boolean isStandardDD)
			throws IOException, JeusDeploymentException {
		if (uri == null || target == null)
			return false;
		// Zip entry names use '/', so a URI built with the platform separator, e.g.
		// META-INF\jeus-ejb-dd.xml on Windows, becomes META-INF/jeus-ejb-dd.xml.
		ZipEntry entry = plan.getEntry(uri.replace(File.separatorChar, '/'));
		if (entry == null)
			return false;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole entry is held in memory so it can be parsed and then serialized again.
		ArchiveHelper.copy(plan.getInputStream(entry), bytes);

		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes.toByteArray()));
		} catch (Exception e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), e);
		}
		Element root = doc.getDocumentElement();
		// Falls back to the node name when the DOM gives no local name.
		String localName = root.getLocalName() == null ? root.getNodeName() : root.getLocalName();
		// A null expected name skips the check; a mismatch fails with the same message as a parse
		// error.
		if (rootElementName != null && !rootElementName.equals(localName))
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214));
		if (isStandardDD) {
			// An attribute already present in the plan's copy is kept; the default is added only
			// when the attribute is missing.
			if (standardDDVersionAttribute != null && !root.hasAttribute("version"))
				root.setAttribute("version", standardDDVersionAttribute);
			if (standardDDSchemaLocationAttribute != null
					&& !root.hasAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation"))
				root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:schemaLocation",
						standardDDSchemaLocationAttribute);
		}

		byte[] content;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Serializes the edited DOM as indented UTF-8; these bytes are what gets checked and
			// written.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			content = out.toByteArray();
		} catch (Exception e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), e);
		}
		// Reading the serialized bytes first means an invalid descriptor throws here and leaves
		// the deployed file as it was.
		unmarshalDD(new ByteArrayInputStream(content), isStandardDD);

		target.getParentFile().mkdirs();
		// Replaces the deployed descriptor entirely with the plan's version.
		OutputStream out = new FileOutputStream(target);
		try {
			out.write(content);
		} finally {
			out.close();
		}
		logDDDeploymentPlanApplied(doc, isStandardDD);
		return true;
	}
}

/*
 * Supplies the web-module details that the module deployment-plan applier needs: where web.xml and
 * jeus-web-dd.xml sit under the deployment root archive, which bundled schemas and root element
 * names apply, and which version and schemaLocation values go on the standard descriptor root.
 * unmarshalDD turns a descriptor stream into an object through the web descriptor file classes.
 * logDDDeploymentPlanApplied writes a plan-applied DOM back out as UTF-8 XML and logs it. The
 * determine methods only assign inherited fields, so they have to run before anything reads those
 * fields.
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
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

import org.w3c.dom.Document;

public class WebModuleDeploymentPlanApplier extends
		ModuleDeploymentPlanApplier {

	private static final String WEB_MODULE_STANDARD_DD_SCHEMA_NAME = "jeus/xml/schemas/web-app_3_0_jeus.xsd";
	
	private static final String WEB_MODULE_JEUS_DD_SCHEMA_NAME = "jeus/xml/schemas/jeus-web-dd.xsd";
	
	private static final String WEB_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME = "web-app";

	private static final String WEB_MODULE_JEUS_DD_ROOT_ELEMENT_NAME = "jeus-web-dd";

	private static final String WEB_MODULE_VERSION =  "3.0";
	
	/**
	 * The value is a namespace URI followed by its schema URL, separated by a space.
	 */
	private static final String WEB_MODULE_SCHEMA_LOCATION = "http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/web-app_3_0.xsd";
	
	public WebModuleDeploymentPlanApplier(AbstractDeployer deployer) {
		super(deployer);
	}
	
	public void determineDDLocationAndFile()
	{
		// For example, an archive URI of "/apps/web" gives "/apps/web/WEB-INF/web.xml" on Unix,
		// and the JEUS descriptor sits beside it in WEB-INF.
		this.standardDDLocation = "WEB-INF" + File.separator + "web.xml";
		this.standardDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + this.standardDDLocation);
		
		this.jEUSDDLocation = "WEB-INF" + File.separator + "jeus-web-dd.xml";
		this.jEUSDDFile = new File(deployer.getDeploymentRootArchive().getArchiveUri() + File.separator + this.jEUSDDLocation);
	}
	
	public void determineDDSchemaName()
	{
		this.standardDDSchemaName = WEB_MODULE_STANDARD_DD_SCHEMA_NAME;
		this.jEUSDDSchemaName = WEB_MODULE_JEUS_DD_SCHEMA_NAME;
	}
	
	/**
	 * This method is public here, while the connector applier declares the same override as
	 * protected.
	 */
	public void determineDDRootElementName()
	{
		this.standardDDRootElementName = WEB_MODULE_STANDARD_DD_ROOT_ELEMENT_NAME;
		this.jEUSDDRootElementName = WEB_MODULE_JEUS_DD_ROOT_ELEMENT_NAME;
		
		this.standardDDVersionAttribute = WEB_MODULE_VERSION;
		this.standardDDSchemaLocationAttribute = WEB_MODULE_SCHEMA_LOCATION;
	}
	
	@Override
	public Object unmarshalDD(InputStream isSource, boolean isStandardDD) throws JeusDeploymentException {
		try{
			// A true flag parses web.xml through WebDeploymentDescriptorFile, and a false flag
			// parses the JEUS descriptor through a WebRuntimeDDFile built with a null argument.
			return isStandardDD ?
					new WebDeploymentDescriptorFile().getDeploymentDescriptor(isSource) :
					 new WebRuntimeDDFile(null).getDeploymentDescriptor(isSource);
		} catch (IOException e) {
			// IO and JAXB failures both map to message _214, and the original cause is kept.
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), e);
		} catch (JAXBException e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), e);
		}
	}
	
	
	@Override
	protected void logDDDeploymentPlanApplied(Document doc, boolean isStandardDD)
			throws JeusDeploymentException {
		// The module counts as standalone when it has no enclosing EAR deployer. The cast needs a
		// ModuleDeployer and sits outside the try.
		boolean isStandAloneModule = ((ModuleDeployer)deployer).getEARDeployer() == null;
		
		try
		{			
			if (isStandAloneModule) {
		        // Serialization runs only when the message level is loggable.
		        if (logger.isLoggable(JeusMessage_Deploy._219_LEVEL))
				{
				    StringWriter sw = new StringWriter();
				    // The DOM is printed as indented XML and re-encoded as UTF-8.
				    // getDescriptorString then turns it into the text that is logged.
				    XMLSerializer ser = new XMLSerializer(sw, new OutputFormat("xml", "UTF-8", true));		               
				    ser.serialize(doc);
				    ByteArrayInputStream sourceDD = new ByteArrayInputStream(sw.toString().getBytes("UTF-8"));
					logger.log(JeusMessage_Deploy._219_LEVEL, JeusMessage_Deploy._219,
							(isStandardDD) ? "Standard" : "JEUS", deployer.getApplicationID(),
							isStandardDD ?
									new WebDeploymentDescriptorFile().getDescriptorString(sourceDD) :
									new WebRuntimeDDFile(null).getDescriptorString(sourceDD));
				}
			} else {
		        if (logger.isLoggable(JeusMessage_Deploy._220_LEVEL))
				{
				    StringWriter sw = new StringWriter();
				    XMLSerializer ser = new XMLSerializer(sw, new OutputFormat("xml", "UTF-8", true));		               
				    ser.serialize(doc);
				    ByteArrayInputStream sourceDD = new ByteArrayInputStream(sw.toString().getBytes("UTF-8"));
					// Unlike the standalone message _219, message _220 also carries the module URI
					// inside the EAR.
					logger.log(JeusMessage_Deploy._220_LEVEL, JeusMessage_Deploy._220,
							(isStandardDD) ? "Standard" : "JEUS",
									((ModuleDeployer)deployer).getModuleUri(), deployer.getApplicationID(),
									isStandardDD ?
											new WebDeploymentDescriptorFile().getDescriptorString(sourceDD) :
											new WebRuntimeDDFile(null).getDescriptorString(sourceDD));						
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is logged with _222 or _223 and swallowed, so the method returns
			// normally.
			if (isStandAloneModule) {
		        if (logger.isLoggable(JeusMessage_Deploy._222_LEVEL)) {
		        	logger.log(JeusMessage_Deploy._222_LEVEL, JeusMessage_Deploy._222, deployer.getApplicationID());
		        }
			} else {
		        if (logger.isLoggable(JeusMessage_Deploy._223_LEVEL)) {
		        	logger.log(JeusMessage_Deploy._223_LEVEL, JeusMessage_Deploy._223,
		        			((ModuleDeployer)deployer).getModuleUri(), deployer.getApplicationID());
		        }
			}
		}

	}
	
}

package jeus.servlet.deployment.descriptor.bind;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import jeus.servlet.deployment.descriptor.ContextDescriptor;

import org.junit.Test;

/**
 * The context descriptor read from a jeus-web-dd.xml as the deployer and the web module see it.
 */
public class ContextDescriptorJBTest {

	private static final String JEUS_WEB_DD = "<jeus-web-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
			+ "<fast-deploy>true</fast-deploy><keep-generated>true</keep-generated>"
			+ "<context-path>/shop</context-path>"
			+ "<auto-reload><enable-reload>true</enable-reload></auto-reload></jeus-web-dd>";

	/**
	 * fast-deploy, keep-generated and auto-reload set in the file are what the returned
	 * descriptor reports.
	 */
	@Test
	public void deploymentFlagsFromDescriptorAreReported() throws Exception {
		ContextDescriptor desc = ContextDescriptorJB.getContextDescriptor("shop",
				new ByteArrayInputStream(JEUS_WEB_DD.getBytes("UTF-8")));

		assertEquals(Boolean.TRUE, desc.isFastDeploy());
		assertEquals(Boolean.TRUE, desc.isKeepGenerated());
		assertEquals("true", desc.getAutoReload());
	}
}

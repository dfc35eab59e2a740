/*
 * Loads a web.xml whose only servlet has a security-role-ref and no run-as element, then follows
 * the role link through the servlet descriptor found by name.
 */
package jeus.tool.common.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import jeus.servlet.deployment.descriptor.WebAppDescriptor;

import org.junit.Test;

/**
 * web.xml documents read into a WebAppDescriptor by the web application descriptor converter.
 */
public class WebAppDescriptorConverterTest {
	@Test
	public void securityRoleRefsOfAServletWithoutRunAsAreRead() throws Exception {
		String webXml = "<?xml version=\"1.0\"?>\n<web-app><servlet><servlet-name>hi</servlet-name>"
				+ "<servlet-class>a.Hi</servlet-class><security-role-ref><role-name>admin</role-name>"
				+ "<role-link>manager</role-link></security-role-ref></servlet></web-app>";
		WebAppDescriptor web = (WebAppDescriptor) new WebAppDescriptorConverter()
				.load(new ByteArrayInputStream(webXml.getBytes("UTF-8")));
		// Index 0 is the single security-role-ref declared for the servlet.
		assertEquals("manager", web.getServletDescriptor("hi").getSecurityRoleRefs()[0].getRoleLink());
	}
}

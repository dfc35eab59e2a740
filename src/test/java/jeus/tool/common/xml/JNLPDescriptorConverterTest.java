/*
 * Loads a JNLP document through JNLPDescriptorConverter whose information element has a title and
 * vendor but no homepage. It checks the first entry of informationVector.
 */
package jeus.tool.common.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import jeus.tool.admin.config.jnlp.JNLPDescriptor;
import jeus.tool.admin.config.jnlp.JNLPInformationDesc;

import org.junit.Test;

/**
 * JNLP files read into a JNLPDescriptor by the JNLP descriptor converter.
 */
public class JNLPDescriptorConverterTest {
	@Test
	public void informationWithoutHomepageIsRead() throws Exception {
		String text = "<?xml version=\"1.0\"?><jnlp spec=\"1.0+\" codebase=\"http://127.0.0.1/app\">"
				+ "<information><title>Hello</title><vendor>Example</vendor></information>"
				+ "<application-desc main-class=\"a.Main\"/></jnlp>";
		JNLPDescriptor desc = (JNLPDescriptor) new JNLPDescriptorConverter()
				.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
		JNLPInformationDesc info = (JNLPInformationDesc) desc.informationVector.get(0);
		assertEquals("Hello", info.title);
		// A homepage that is absent from the document is expected to read as an empty string, not
		// null.
		assertEquals("", info.homepage);
	}
}

/*
 * Checks that SerializeHandler.serialize, given the path of a client descriptor saved as
 * jeus-client-dd.xml, leaves a jeus-client-dd.ser in the same directory. That file must
 * deserialize to a ClientContainerDescriptor with the saved name.
 */
package jeus.tool.manager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import jeus.descriptor.jeusserver.ClientContainerDescriptor;
import jeus.tool.manager.xml.WIOClientContainerDescriptorConverter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerializeHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clientDDSerializesWithClientConverter() throws Exception {
		File dir = tmp.getRoot();
		File xml = new File(dir, "jeus-client-dd.xml");
		ClientContainerDescriptor desc = new ClientContainerDescriptor();
		desc.setName("client1");
		new WIOClientContainerDescriptorConverter().save(xml, desc);

		SerializeHandler.serialize(xml.getPath(), 1001);

		// serialize returns no path, so the test builds the .ser path itself: same directory, XML
		// name with its suffix changed.
		Object read = SerializeHandler.deserialize(new File(dir, "jeus-client-dd.ser"));
		assertTrue(read instanceof ClientContainerDescriptor);
		assertEquals("client1", ((ClientContainerDescriptor) read).getName());
	}
}

/*
 * Writes an access-log section under a jms-server tree from a LoggerDescriptor, then reads it back
 * into a fresh descriptor and compares. This runs once for access type 1 with a buffer size of
 * 8192, and once for access type 2 with no buffer size set.
 */
package jeus.tool.manager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import jeus.descriptor.jms.LoggerDescriptor;
import jeus.tool.common.xml.XMLTree;

import org.junit.Test;

/**
 * The JMS engine's access-log settings written by the manager and read back.
 */
public class WIOJMSDescriptorConverterTest {

	@Test
	public void accessLogTargetIsReadBack() throws Exception {
		WIOJMSDescriptorConverter converter = new WIOJMSDescriptorConverter();
		LoggerDescriptor logDesc = new LoggerDescriptor();
		logDesc.setAccessType(1);
		logDesc.setAccessBufferSize(8192);
		XMLTree root = new XMLTree("jms-server");
		converter.constructAccessLogTree(root, logDesc);

		LoggerDescriptor read = new LoggerDescriptor();
		converter.fillAccessLog(root.getFirstElement(WIOJMSDescriptorConverter.ACCESS_LOG), read);
		assertEquals(1, read.getAccessType());
		assertEquals(8192, read.getAccessBufferSize());

		LoggerDescriptor fileLog = new LoggerDescriptor();
		fileLog.setAccessType(2);
		XMLTree fileRoot = new XMLTree("jms-server");
		converter.constructAccessLogTree(fileRoot, fileLog);
		XMLTree fileTree = fileRoot.getFirstElement(WIOJMSDescriptorConverter.ACCESS_LOG);
		// For type 2 the access-log element must still be present under the root before it is read
		// back.
		assertNotNull(fileTree);
		LoggerDescriptor readFile = new LoggerDescriptor();
		converter.fillAccessLog(fileTree, readFile);
		assertEquals(2, readFile.getAccessType());
	}
}

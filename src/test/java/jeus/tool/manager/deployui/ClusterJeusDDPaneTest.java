/*
 * Each test builds a clustering schema in memory and wraps it in a ClusterJeusDDPane. It sets a
 * value through the panel the pane lists under an item or container name, then checks the XML tree
 * the pane returns. A single item resolves to a ConfigItemPanel, and a sub-container to a
 * ConfigContainerPanel with its own panel list, reached one level down.
 */
package jeus.tool.manager.deployui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;

/**
 * The clustering pane of a bean in the JEUS descriptor editor.
 */
public class ClusterJeusDDPaneTest {

	@Test
	public void aSubContainerIsWrittenOnce() throws Exception {
		ConfigItem serverName = new ConfigItem();
		serverName.setName("server-name");
		ConfigContainer server = new ConfigContainer();
		server.setName("jeus-rmi");
		server.addConfigItem(serverName);
		ConfigContainer schema = new ConfigContainer();
		schema.setName("clustering");
		schema.addConfigContainer(server);

		ClusterJeusDDPane pane = new ClusterJeusDDPane(schema);
		ConfigContainerPanel serverPane = (ConfigContainerPanel) pane.getConfigManagerList().getPanel("jeus-rmi");
		((ConfigItemPanel) serverPane.getConfigManagerList().getPanel("server-name")).setValue("node1");

		XMLTree tree = pane.getConfigurationValue();
		// Exactly one jeus-rmi element must appear in the returned tree; a count of two fails the
		// test.
		assertEquals(1, tree.getElementCount("jeus-rmi"));
	}

	@Test
	public void aSingleItemIsWrittenOnSave() throws Exception {
		ConfigItem clusterName = new ConfigItem();
		clusterName.setName("cluster-name");
		ConfigContainer schema = new ConfigContainer();
		schema.setName("clustering");
		schema.addConfigItem(clusterName);

		ClusterJeusDDPane pane = new ClusterJeusDDPane(schema);
		((ConfigItemPanel) pane.getConfigManagerList().getPanel("cluster-name")).setValue("cluster1");

		// The value typed into the panel must come back from the tree, found by the element name
		// cluster-name.
		assertEquals("cluster1", XMLUtil.getSubtreeValue(pane.getConfigurationValue(), "cluster-name"));
	}
}

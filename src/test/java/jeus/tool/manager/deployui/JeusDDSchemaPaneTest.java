package jeus.tool.manager.deployui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;

/**
 * The database schema pane of an entity bean in the JEUS descriptor editor.
 */
public class JeusDDSchemaPaneTest {

	@Test
	public void aSingleItemIsWrittenOnSave() throws Exception {
		ConfigItem tableName = new ConfigItem();
		tableName.setName("table-name");
		ConfigContainer schema = new ConfigContainer();
		schema.setName("schema-info");
		schema.addConfigItem(tableName);

		JeusDDSchemaPane pane = new JeusDDSchemaPane(schema);
		((ConfigItemPanel) pane.getConfigManagerList().getPanel("table-name")).setValue("ORDERS");

		XMLTree tree = pane.getConfigurationValue();
		assertNotNull(tree);
		assertEquals("ORDERS", XMLUtil.getSubtreeValue(tree, "table-name"));
	}
}

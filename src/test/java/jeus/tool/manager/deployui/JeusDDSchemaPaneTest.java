/*
 * Each test builds a schema-info schema in memory with one item and makes a JeusDDSchemaPane from
 * it. It feeds a value in one of two ways, through the item's panel or through setValue with a
 * loaded tree, then checks the tree from getConfigurationValue. A single item is reached as a
 * ConfigItemPanel. An item marked with setMulti("true") is reached as a MultiItemTable.
 */
package jeus.tool.manager.deployui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.MultiItemTable;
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
		// Once a value is set, getConfigurationValue must give a tree rather than null.
		assertNotNull(tree);
		assertEquals("ORDERS", XMLUtil.getSubtreeValue(tree, "table-name"));
	}

	@Test
	public void theRowsOfAMultiItemAreWrittenOnSave() throws Exception {
		ConfigItem column = new ConfigItem();
		column.setName("index-column");
		column.setMulti("true");
		ConfigContainer schema = new ConfigContainer();
		schema.setName("schema-info");
		schema.addConfigItem(column);

		JeusDDSchemaPane pane = new JeusDDSchemaPane(schema);
		((MultiItemTable) pane.getConfigManagerList().getPanel("index-column")).setValue(new String[] { "ID", "NAME" });

		XMLTree tree = pane.getConfigurationValue();
		assertNotNull(tree);
		// Two rows give two index-column elements in row order, so the element at index 1 holds
		// NAME.
		assertEquals(2, tree.getElementCount("index-column"));
		assertEquals("NAME", tree.getElement(1).getValue());
	}

	@Test
	public void loadedPrimaryKeysAreWrittenBackOnSave() throws Exception {
		ConfigItem primKey = new ConfigItem();
		primKey.setName("prim-key-field");
		primKey.setMulti("true");
		ConfigContainer schema = new ConfigContainer();
		schema.setName("schema-info");
		schema.addConfigItem(primKey);
		JeusDDSchemaPane pane = new JeusDDSchemaPane(schema);
		XMLTree loaded = new XMLTree("schema-info");
		loaded.addElement(new XMLTree("prim-key-field", "id"));

		// prim-key-field is a multi item, so the loaded key passes through the table and must
		// still be in the tree written afterwards.
		pane.setValue(loaded);

		XMLTree tree = pane.getConfigurationValue();
		assertNotNull(tree);
		assertEquals("id", XMLUtil.getSubtreeValue(tree, "prim-key-field"));
	}
}

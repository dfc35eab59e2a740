/*
 * Loads one env row into a JeusEnvList and selects it through the package-visible envTable. It
 * then sets an empty Vector and expects no selected row (-1), so the old row does not stay in the
 * shown table.
 */
package jeus.tool.manager.deployui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.configui.schema.ConfigContainer;

/**
 * The env table of a bean in the JEUS descriptor editor.
 */
public class JeusEnvListTest {

	@Test
	public void anEmptyValueEmptiesTheShownTable() {
		ConfigContainer env = new ConfigContainer();
		env.setName("env");
		JeusEnvList list = new JeusEnvList(env);
		XMLTree entry = new XMLTree("env");
		entry.addElement(new XMLTree("name", "maxUsers"));
		Vector rows = new Vector();
		rows.add(entry);
		list.setValue(rows);
		list.envTable.setRowSelectionInterval(0, 0);

		list.setValue(new Vector());

		assertEquals(-1, list.envTable.getSelectedRow());
	}
}

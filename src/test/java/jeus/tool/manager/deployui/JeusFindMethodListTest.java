/*
 * Loads one find-method row into a JeusFindMethodList and selects it through the package-visible
 * methodTable. It then calls resetValue and expects no selected row (-1), so a reset clears the
 * rows shown as well as the held value.
 */
package jeus.tool.manager.deployui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.configui.schema.ConfigContainer;

/**
 * The find-method table of a bean in the JEUS descriptor editor.
 */
public class JeusFindMethodListTest {

	@Test
	public void aResetEmptiesTheShownTable() {
		ConfigContainer finders = new ConfigContainer();
		finders.setName("find-method");
		JeusFindMethodList list = new JeusFindMethodList(finders);
		XMLTree finder = new XMLTree("find-method");
		finder.addElement(new XMLTree("method", "findByName"));
		Vector rows = new Vector();
		rows.add(finder);
		list.setValue(rows);
		list.methodTable.setRowSelectionInterval(0, 0);

		list.resetValue();

		assertEquals(-1, list.methodTable.getSelectedRow());
	}
}

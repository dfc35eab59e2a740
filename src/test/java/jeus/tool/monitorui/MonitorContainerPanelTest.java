/*
 * Builds a monitor schema with one item that has no type set and shows a value through
 * setMonitorValue. It then expects getMonitorValue to give the same value back under the item's
 * name, so an untyped item is not dropped from the tree.
 */
package jeus.tool.monitorui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.monitorui.schema.MonitorContainer;
import jeus.tool.monitorui.schema.MonitorItem;

/**
 * The monitor panel built from a monitor schema.
 */
public class MonitorContainerPanelTest {

	@Test
	public void anUntypedItemIsKeptInTheMonitorTree() throws Exception {
		MonitorItem state = new MonitorItem();
		state.setName("state");
		MonitorContainer engine = new MonitorContainer();
		engine.setName("engine");
		engine.addMonitorItem(state);
		MonitorContainerPanel panel = new MonitorContainerPanel(engine);
		XMLTree shown = new XMLTree("engine");
		shown.addElement(new XMLTree("state", "running"));
		panel.setMonitorValue(shown);

		XMLTree tree = panel.getMonitorValue();

		assertEquals("running", tree.getFirstElement("state").getValue());
	}
}

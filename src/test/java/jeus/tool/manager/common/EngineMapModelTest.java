package jeus.tool.manager.common;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The servlet engine table with one row per context group (type 4), as the deploy panes select
 * and deselect all its rows.
 */
public class EngineMapModelTest {

	private static EngineMapModel contextGroupModel() {
		TreeSet nodes = new TreeSet();
		nodes.add("node1");
		TreeSet engines = new TreeSet();
		engines.add("node1_servlet_engine1");
		Hashtable mapping = new Hashtable();
		mapping.put("node1", engines);
		TreeSet groups = new TreeSet();
		groups.add("MyGroup");
		Hashtable groupMap = new Hashtable();
		groupMap.put("node1_servlet_engine1", groups);
		return new EngineMapModel(nodes, mapping, groupMap, 4, false);
	}

	@Test
	public void deselectAllAndSelectAllSetTheContextGroupRows() {
		EngineMapModel model = contextGroupModel();
		assertEquals(4, model.getColumnCount());
		assertEquals(1, model.getRowCount());

		model.setAllDeselect();
		assertEquals(Boolean.FALSE, model.getValueAt(0, 3));
		model.setAllSelect();
		assertEquals(Boolean.TRUE, model.getValueAt(0, 3));
	}
}

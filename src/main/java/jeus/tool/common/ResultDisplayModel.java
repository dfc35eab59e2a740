package jeus.tool.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only two-column table of a result table: each key (the item) beside its value (the
 * result), in the order of the keys' texts.
 */
public class ResultDisplayModel extends AbstractTableModel {
	String[] columnNames = { "Item", "Result" };
	Vector keys = new Vector();
	Hashtable result;

	public ResultDisplayModel(Hashtable result) {
		this.result = result != null ? result : new Hashtable();
		for (Enumeration e = this.result.keys(); e.hasMoreElements();)
			keys.add(e.nextElement());
		java.util.Collections.sort(keys, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				return String.valueOf(a).compareTo(String.valueOf(b));
			}
		});
	}

	public int getRowCount() {
		return keys.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		Object key = keys.get(row);
		return String.valueOf(column == 0 ? key : result.get(key));
	}
}

package jeus.tool.configui;

import java.util.Vector;

import jeus.tool.common.TableDisplayPane;

/**
 * A one-column list of values of a multi schema item, with Add and Remove. Its value is the
 * String[] of the rows.
 */
public class MultiItemTable extends TableDisplayPane implements ConfigPanel {

	public MultiItemTable() {
		super();
	}

	public void resetValue() {
		removeAllRows();
	}

	void removeAllRows() {
		if (getColumnNames() == null)
			return;
		editingStopped();
		while (getRowCount() > 0)
			removeRow(0);
	}

	public Vector getMessage() {
		return null;
	}

	public Object getValue() {
		Vector values = new Vector();
		if (getColumnNames() == null)
			return new String[0];
		editingStopped();
		for (int i = 0; i < getRowCount(); i++) {
			String value = getValueAt(i, 0);
			if (value != null && value.trim().length() > 0)
				values.add(value.trim());
		}
		return (String[]) values.toArray(new String[values.size()]);
	}

	/** Takes a String[] or a Vector of Strings. */
	public void setValue(Object value) {
		removeAllRows();
		Object[] values = null;
		if (value instanceof Object[])
			values = (Object[]) value;
		else if (value instanceof Vector)
			values = ((Vector) value).toArray();
		for (int i = 0; values != null && i < values.length; i++)
			addRow(new String[] { String.valueOf(values[i]) });
	}
}

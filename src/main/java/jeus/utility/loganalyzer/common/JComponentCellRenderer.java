package jeus.utility.loganalyzer.common;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell (or a column header) whose value is a component, such as the buttons the filter
 * table puts in its headers, as that component; other values as plain text.
 */
public class JComponentCellRenderer implements TableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (value instanceof JComponent)
			return (JComponent) value;
		return new JLabel(value == null ? "" : value.toString());
	}
}

/*
 * Keeps a set of column indices marked read-only. Cell editability depends on the column alone, so
 * every column starts editable.
 */
package jeus.tool.common;

import java.util.HashSet;

import javax.swing.table.DefaultTableModel;

/**
 * A table model whose columns are editable unless setColumnEditable made them fixed.
 */
public class ColumnEditableTableModel extends DefaultTableModel {
	/**
	 * Holds boxed column indices; marking a column twice has no extra effect.
	 */
	HashSet fixedColumns = new HashSet();

	public ColumnEditableTableModel(Object[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}

	public void setColumnEditable(int column, boolean editable) {
		if (editable)
			fixedColumns.remove(Integer.valueOf(column));
		else
			fixedColumns.add(Integer.valueOf(column));
	}

	public boolean isCellEditable(int row, int column) {
		// The row argument is ignored.
		return !fixedColumns.contains(Integer.valueOf(column));
	}
}

/*
 * Builds a view order over a wrapped table model without reordering the model. An index array maps
 * view rows to model rows. sortBy rebuilds that array from identity order and sorts it by one
 * column. Header clicks and model change events both lead back to sortBy, and every row-based
 * accessor translates through the array.
 */
package jeus.tool.builder.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by a column: a click on a column header of the table
 * (setTableHeader) sorts by it, a second click reverses the order. The wrapped model keeps its
 * own order; modelIndex gives the model row of a shown row.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private final TableModel model;
	/**
	 * rows[i] is the model row shown at view row i; reset refills it as 0..n-1 for the model's
	 * current row count.
	 */
	private Integer[] rows = new Integer[0];
	/**
	 * -1 means no column chosen yet, so tableChanged keeps model order instead of re-sorting.
	 */
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reset();
	}

	public void setTableHeader(final JTableHeader header) {
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
				if (viewColumn < 0)
					return;
				int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
				// Clicking the current sort column flips the direction; clicking another column
				// starts ascending.
				sortBy(column, column == sortColumn ? !ascending : true);
			}
		});
	}

	public void sortBy(final int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		// Each sort starts from identity order, so rows always matches the model's current row
		// count before sorting.
		reset();
		final int sign = ascending ? 1 : -1;
		Arrays.sort(rows, new Comparator() {
			public int compare(Object a, Object b) {
				Object va = model.getValueAt(((Integer) a).intValue(), column);
				Object vb = model.getValueAt(((Integer) b).intValue(), column);
				// Nulls sort first when ascending: null against "a" gives sign * (0 - 1) = -1.
				if (va == null || vb == null)
					return sign * ((va == null ? 0 : 1) - (vb == null ? 0 : 1));
				// Mixed classes fall back to string order, so Integer 10 against String "9"
				// compares "10" with "9" and puts 10 first.
				if (va instanceof Comparable && va.getClass() == vb.getClass())
					return sign * ((Comparable) va).compareTo(vb);
				return sign * va.toString().compareTo(vb.toString());
			}
		});
		fireTableDataChanged();
	}

	private void reset() {
		rows = new Integer[model.getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = Integer.valueOf(i);
	}

	public int modelIndex(int viewRow) {
		return rows[viewRow].intValue();
	}

	public void tableChanged(TableModelEvent e) {
		// With a sort active, a model change re-sorts and fires a full data change instead of
		// forwarding the event, whose row indices refer to model order.
		if (sortColumn >= 0)
			sortBy(sortColumn, ascending);
		else {
			reset();
			fireTableChanged(e);
		}
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		// Row arguments go through modelIndex first; column indices pass through unchanged.
		return model.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelIndex(row), column);
	}
}

/*
 * Backs the module classpath table with a Vector of ModuleClasspathData rows, in which column 0 is
 * the archive name and column 1 is the classpath. Every change to the rows fires a table event so
 * the view refreshes. Requests for rows out of range return empty strings or false rather than
 * failing.
 */
package jeus.tool.builder.ui.wizard;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

/**
 * ModuleClasspathTableModel
 * 
 * description: a table model class for the module classpath dialog.
 * 
 */
class ModuleClasspathTableModel extends AbstractTableModel {

	/**
	 * Titles, preferred widths and alignments, indexed by the column constants below.
	 */
	public static final ColumnData columns[] = {
			new ColumnData("Archive", 30, JLabel.LEFT), 
			new ColumnData("Classpath", 150, JLabel.LEFT) };

	public static final int COL_ARCHIVE = 0;
	public static final int COL_CLASSPATH = 1;

	/**
	 * getData returns this same vector, so ModuleClassPathDlg reads the live rows directly.
	 */
	public Vector vector;

	public ModuleClasspathTableModel() {
		vector = new Vector();
	}

	public Vector getData() {
		return vector;
	}

	/**
	 * Only the classpath column can be edited; the archive name is read-only.
	 */
	public boolean isCellEditable(int row, int col) {
		if (col == 0) {
			return false;
		} else {
			return true;
		}
	}

	// introduce information as input to corresponding data
	public void setValueAt(Object v, int row, int col) {
		// A bad row index or a null value throws inside the try; the error is printed and the cell
		// is left as it was.
		try {
			ModuleClasspathData data = (ModuleClasspathData) vector.elementAt(row);
			String sValue = v.toString();

			switch (col) {
			case COL_ARCHIVE:
				data.setArchive(sValue);
				break;
			case COL_CLASSPATH:
				data.setClasspath(sValue);
				break;
			}

			fireTableCellUpdated(row, col);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getRowCount() {
		return vector == null ? 0 : vector.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int column) {
		return columns[column].title;
	}

	/**
	 * Uses the type of the first row's value; with no rows getValueAt returns an empty string, so
	 * the class is String.
	 */
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	public Object getValueAt(int nRow, int nCol) {
		// Rows out of range read as an empty string instead of throwing.
		if (nRow < 0 || nRow >= getRowCount())
			return "";
		ModuleClasspathData data = (ModuleClasspathData) vector.elementAt(nRow);

		switch (nCol) {
		case COL_ARCHIVE:
			return data.getArchive();
		case COL_CLASSPATH:
			return data.getClasspath();
		}
		return "";
	}

	public void insert() {
		vector.add(new ModuleClasspathData());
		fireTableDataChanged();
	}

	/**
	 * Clamps the index: with 2 rows, insert(-3) inserts at 0 and insert(9) inserts at 2, which
	 * appends.
	 */
	public void insert(int nRow) {
		if (nRow < 0)
			nRow = 0;
		if (nRow > vector.size())
			nRow = vector.size();
		vector.insertElementAt(new ModuleClasspathData(), nRow);
		fireTableDataChanged();
	}

	public void insert(ModuleClasspathData data) {
		vector.add(data);
		fireTableDataChanged();
	}

	/**
	 * Returns false and changes nothing when nRow is out of range.
	 */
	public boolean delete(int nRow) {
		if (nRow < 0 || nRow >= vector.size())
			return false;
		vector.remove(nRow);
		fireTableDataChanged();
		return true;
	}

	// clear current data set of table model for updating the latest data
	protected void clear() {
		// Deletes from the last row backward, so the remaining indices stay valid during the loop.
		for (int k = getRowCount() - 1; k >= 0; k--) {
			delete(k);
		}
		fireTableDataChanged();
	}
}

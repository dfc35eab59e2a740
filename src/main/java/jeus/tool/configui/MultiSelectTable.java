/*
 * Lets the user check any number of values from a list. candidates and selected are parallel
 * Vectors holding one Boolean per candidate. The inner SelectModel reads and writes them directly
 * as a two-column table: column 0 is the editable check box and column 1 the value. The methods
 * that replace or change them call fireTableDataChanged so the JTable redraws.
 */
package jeus.tool.configui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jeus.tool.common.ConfigPane;

/**
 * A list of candidate values, each with a check box; its value is the Vector of the checked
 * ones, in list order.
 */
public class MultiSelectTable extends ConfigPane implements ConfigPanel {
	Vector candidates = new Vector();
	/**
	 * Must stay the same size as candidates, because the model takes its row count from candidates
	 * and its cells from both.
	 */
	Vector selected = new Vector();
	SelectModel selectModel = new SelectModel();
	JTable table = new JTable(selectModel);

	/** The candidates (Strings), none checked. */
	public MultiSelectTable(Collection candidateValues) {
		init();
		setCandidateValue(candidateValues);
	}

	/** The candidates are the keys, checked where the value is Boolean.TRUE. */
	public MultiSelectTable(Hashtable candidateTable) {
		init();
		Vector names = new Vector(candidateTable.keySet());
		// Sorting puts the rows in natural order, which requires the keys to be mutually
		// Comparable, e.g. Strings.
		java.util.Collections.sort(names);
		setCandidateValue(names);
		for (int i = 0; i < names.size(); i++) {
			Object mark = candidateTable.get(names.get(i));
			// Only Boolean.TRUE checks a row; any other mark, null included, leaves it unchecked.
			if (Boolean.TRUE.equals(mark))
				selected.set(i, Boolean.TRUE);
		}
	}

	private void init() {
		setLayout(new BorderLayout());
		// Column 0 holds the check boxes; capping its width leaves the rest to the names.
		table.getColumnModel().getColumn(0).setMaxWidth(40);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(300, 150));
		add(scroll, BorderLayout.CENTER);
	}

	public void setTitle(String title) {
		super.setTitle(title);
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/** New candidates; the ones checked before stay checked. */
	public void setCandidateValue(Collection candidateValues) {
		// The checked values are read before the Vectors are replaced, and each new candidate
		// equal to one of them is checked again. E.g. with b checked, new candidates a, b, c come
		// back with only b checked.
		Vector checked = (Vector) getValue();
		candidates = new Vector();
		selected = new Vector();
		if (candidateValues != null) {
			for (Iterator i = candidateValues.iterator(); i.hasNext();) {
				Object value = i.next();
				candidates.add(value);
				selected.add(Boolean.valueOf(checked.contains(value)));
			}
		}
		selectModel.fireTableDataChanged();
	}

	public void resetValue() {
		// The candidates stay; only the checks are cleared.
		for (int i = 0; i < selected.size(); i++)
			selected.set(i, Boolean.FALSE);
		selectModel.fireTableDataChanged();
	}

	public Vector getMessage() {
		return null;
	}

	public Object getValue() {
		Vector values = new Vector();
		for (int i = 0; i < candidates.size(); i++) {
			if (Boolean.TRUE.equals(selected.get(i)))
				values.add(candidates.get(i));
		}
		return values;
	}

	/** Checks the values of the Vector; a value that is no candidate is added as one. */
	public void setValue(Object value) {
		// All rows are unchecked first, so values missing from the Vector end up unchecked, and a
		// non-Vector just clears the checks.
		resetValue();
		if (!(value instanceof Vector))
			return;
		for (Enumeration e = ((Vector) value).elements(); e.hasMoreElements();) {
			Object one = e.nextElement();
			int i = candidates.indexOf(one);
			// An unknown value is appended as a new checked candidate, so getValue still returns
			// it.
			if (i < 0) {
				candidates.add(one);
				selected.add(Boolean.TRUE);
			} else {
				selected.set(i, Boolean.TRUE);
			}
		}
		selectModel.fireTableDataChanged();
	}

	/**
	 * Reads the current candidates and selected on each call, so replacing them shows after the
	 * next fire.
	 */
	class SelectModel extends AbstractTableModel {
		public int getRowCount() {
			return candidates.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			// The check-box column has an empty header.
			return column == 0 ? "" : "Name";
		}

		public Class getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}

		public Object getValueAt(int row, int column) {
			return column == 0 ? selected.get(row) : candidates.get(row);
		}

		public void setValueAt(Object value, int row, int column) {
			// Any value other than Boolean.TRUE, null included, stores FALSE; column 1 is never
			// written, matching isCellEditable.
			if (column == 0)
				selected.set(row, Boolean.valueOf(Boolean.TRUE.equals(value)));
		}
	}
}

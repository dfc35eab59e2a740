package jeus.util.console.render.table;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of console output: a title, columns, rows and a note printed under it. TablePrinter
 * prints it.
 */
public class ResultTable {
	private String title;

	private String addendum;

	private final List<Column> columns = new ArrayList<Column>();

	private final List<Fields> rows = new ArrayList<Fields>();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setAddendum(String addendum) {
		this.addendum = addendum;
	}

	public String getAddendum() {
		return addendum;
	}

	public void addColumn(Column column) {
		columns.add(column);
	}

	public List<Column> getColumns() {
		return columns;
	}

	public int getSizeOfColumns() {
		return columns.size();
	}

	public void addFields(Fields fields) {
		rows.add(fields);
	}

	public List<Fields> getRows() {
		return rows;
	}

	/**
	 * The width of each column: its widest heading or cell.
	 */
	public int[] getColumnWidths() {
		int[] widths = new int[columns.size()];
		for (int i = 0; i < widths.length; i++) {
			widths[i] = columns.get(i).getName().length();
			for (Fields row : rows) {
				Field field = row.getField(i);
				if (field != null)
					widths[i] = Math.max(widths[i], field.getText().length());
			}
		}
		return widths;
	}

	/**
	 * The length of a printed line of the table: "| a | b |".
	 */
	public int getLayoutLineLength() {
		int length = 1;
		int[] widths = getColumnWidths();
		for (int i = 0; i < widths.length; i++)
			length += widths[i] + 3;
		return length;
	}
}

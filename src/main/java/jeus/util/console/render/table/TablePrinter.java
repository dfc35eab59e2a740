/*
 * Prints a ResultTable as text. Each column is as wide as its widest heading or cell. Rows sit
 * between "=" borders, and a "-" line comes under the optional title and under the heading.
 */
package jeus.util.console.render.table;

import java.io.PrintStream;

/**
 * Prints a ResultTable with aligned columns between separator lines.
 */
public class TablePrinter {
	private TablePrinter() {
	}

	public static void print(ResultTable table, PrintStream out) {
		int[] widths = table.getColumnWidths();
		// The line length is 1 plus each width plus 3. Widths 4 and 6 give 17, exactly the length
		// of "| name | value  |".
		String line = repeat('-', table.getLayoutLineLength());
		String border = repeat('=', table.getLayoutLineLength());

		out.println(border);
		if (table.getTitle() != null) {
			out.println(table.getTitle());
			out.println(line);
		}
		StringBuffer head = new StringBuffer("|");
		for (int i = 0; i < widths.length; i++)
			head.append(' ').append(pad(table.getColumns().get(i).getName(), widths[i])).append(" |");
		out.println(head);
		out.println(line);
		for (Fields row : table.getRows()) {
			StringBuffer buf = new StringBuffer("|");
			for (int i = 0; i < widths.length; i++) {
				Field field = row.getField(i);
				// A row with fewer cells than columns shows the missing ones as blanks.
				buf.append(' ').append(pad(field == null ? "" : field.getText(), widths[i])).append(" |");
			}
			out.println(buf);
		}
		out.println(border);
		if (table.getAddendum() != null)
			out.println(table.getAddendum());
	}

	private static String pad(String text, int width) {
		// This never cuts text; getColumnWidths already covers every cell.
		return text.length() >= width ? text : text + repeat(' ', width - text.length());
	}

	private static String repeat(char c, int count) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < count; i++)
			buf.append(c);
		return buf.toString();
	}
}

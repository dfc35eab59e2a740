package jeus.tool.builder.ui.wizard;

/**
 * The title, width and alignment (a JLabel constant) of a table column.
 */
public class ColumnData {
	public String title;
	public int width;
	public int alignment;

	public ColumnData(String title, int width, int alignment) {
		this.title = title;
		this.width = width;
		this.alignment = alignment;
	}
}

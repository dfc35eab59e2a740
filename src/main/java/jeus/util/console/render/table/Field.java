package jeus.util.console.render.table;

/**
 * One cell of a ResultTable; any value, shown with String.valueOf.
 */
public class Field {
	private final String text;

	public Field(Object value) {
		this.text = String.valueOf(value);
	}

	public String getText() {
		return text;
	}
}

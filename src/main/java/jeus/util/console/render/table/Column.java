package jeus.util.console.render.table;

/**
 * A column heading of a ResultTable.
 */
public class Column {
	private final String name;

	public Column(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

package jeus.util.console.render.table;

/**
 * A column heading of a ResultTable.
 */
public class Column {
	private final String name;

	public Column(String name) {
		this.name = name;
	}

	/**
	 * A column of values in the unit, headed "name(unit)".
	 */
	public Column(String name, String unit) {
		this(name + "(" + unit + ")");
	}

	public String getName() {
		return name;
	}
}

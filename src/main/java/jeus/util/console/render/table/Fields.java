package jeus.util.console.render.table;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a ResultTable, filled column by column.
 */
public class Fields {
	private final List<Field> fields;

	public Fields(int size) {
		fields = new ArrayList<Field>(size);
	}

	public void addField(Field field) {
		fields.add(field);
	}

	public int size() {
		return fields.size();
	}

	public Field getField(int index) {
		return index < fields.size() ? fields.get(index) : null;
	}
}

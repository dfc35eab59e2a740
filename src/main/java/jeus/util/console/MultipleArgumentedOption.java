package jeus.util.console;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An option followed by one or more values, "-name v1 v2 ...". The values end at the next token
 * that starts with '-'.
 */
public class MultipleArgumentedOption extends ArgumentedOption {
	private final List<String> values = new ArrayList<String>();

	public MultipleArgumentedOption(String name, String argumentName, String comment) {
		super(name, argumentName, comment);
	}

	public Vector<String> getValues() {
		return new Vector<String>(values);
	}

	void addValue(String value) {
		values.add(value);
		setValue(value);
	}

	public void reset() {
		super.reset();
		values.clear();
	}

	public String getExpression() {
		return "[-" + name + " " + getArgumentName() + " ...]";
	}
}

package jeus.tool.configui;

import java.util.Vector;

/**
 * A part of a schema-built settings screen: it shows a value and gives it back (a String for an
 * item, an XMLTree for a container, a Vector of them for a list), and reports the errors found
 * while giving it back.
 */
public interface ConfigPanel {
	void resetValue();

	/** The errors found by the last getValue, or null. */
	Vector getMessage();

	Object getValue();

	void setValue(Object value);
}

package jeus.util.console;

/**
 * A value with a fixed meaning that an argument accepts, such as "all" for a container name. The
 * name is matched against the given value without regard to case.
 */
public class DefinedValue {
	private final String name;

	private final String comment;

	public DefinedValue(String name, String comment) {
		this.name = name;
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	/**
	 * The value itself, as typed.
	 */
	public String getDefinedValue() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public boolean matches(String value) {
		return value != null && name.equalsIgnoreCase(value);
	}

	public String toString() {
		return name;
	}
}

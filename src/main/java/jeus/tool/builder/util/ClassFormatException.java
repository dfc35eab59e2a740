package jeus.tool.builder.util;

/**
 * A file that is not a well-formed Java class file.
 */
public class ClassFormatException extends Exception {

	public ClassFormatException(String message) {
		super(message);
	}
}

package jeus.service.library;

/**
 * No registered library satisfies a library reference that must be resolved.
 */
public class LibraryNotFoundException extends Exception {
	public LibraryNotFoundException(String message) {
		super(message);
	}
}

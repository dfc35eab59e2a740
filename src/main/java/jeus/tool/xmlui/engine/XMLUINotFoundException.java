package jeus.tool.xmlui.engine;

/**
 * No editor can be made for a descriptor tree.
 */
public class XMLUINotFoundException extends Exception {
	public XMLUINotFoundException(String message) {
		super(message);
	}
}

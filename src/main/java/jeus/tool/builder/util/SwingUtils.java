package jeus.tool.builder.util;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

public class SwingUtils {
	static Class swingUtilsClass;

	/**
	 * Returns the <code>ImageIcon</code> for the given file path, or for the
	 * class path resource of that name if no such file exists.
	 */
	public static ImageIcon createIcon(String path) throws RuntimeException {
		URL imgURL = null;
		// A path with no leading slash is resolved against this class's package; with one, from
		// the class path root.
		if (new File(path).exists() == false) {
			imgURL = (swingUtilsClass == null ? swingUtilsClass = classForName("jeus.tool.builder.util.SwingUtils")
					: swingUtilsClass).getResource(path);
			if (imgURL == null) {
				System.out.println("'" + path + "' does not exist. Check the path.");
			}
		}
		return (imgURL == null) ? new ImageIcon(path) : new ImageIcon(imgURL);
	}

	/** Returns Class object */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			// Rethrown as an unchecked error, keeping the original exception as cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}

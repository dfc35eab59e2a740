/*
 * Default collections of blocked path patterns for the web engine, one set in encoded form and one
 * in decoded form.
 */
package jeus.descriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public interface WebEngineDescriptorConstants {
	public static final Collection<String> DEFAULT_BLOCKED_ENCODED_PATTERNS =
		new ArrayList<String>(Arrays.asList(new String[] {"%23", "%2e", "%2f", "%5c", "%00"}));

	public static final Collection<String> DEFAULT_BLOCKED_DECODED_PATTERNS =
		new ArrayList<String>(Arrays.asList(new String[] {"#", "\\"}));

}

/*
 * Replaces each occurrence of source in the input with target, scanning left to right.
 */
package jeus.tool.builder.util;

public class StringUtil {
	public static String replaceString(String in, String source, String target) {
		int ptr = 0;

		int diff = target.length();

		for (;;) {
			int len = source.length();

			if (in.indexOf(source, ptr) < 0)
				break;

			int loc = in.indexOf(source, ptr);

			in = new StringBuffer().append(in.substring(0, loc)).append(target)
					.append(in.substring(loc + len)).toString();

			// Resuming past the inserted target keeps a target that contains source from being
			// rescanned.
			ptr = loc + diff;
		}
		return in;
	}
}

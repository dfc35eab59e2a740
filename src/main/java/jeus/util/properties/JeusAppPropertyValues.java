/*
 * Splits the compiler option property once, at class initialization, into an argument array that
 * is empty when the option is unset.
 */
package jeus.util.properties;

import java.util.ArrayList;
import java.util.List;

import jeus.util.QuotedStringTokenizer;

/** The options of jeus.compiler.option split into arguments (quotes keep spaces). */
public class JeusAppPropertyValues {
	public static final String[] APP_COMPILE_ARGS;

	static {
		List args = new ArrayList();
		if (JeusAppProperties.APP_COMPILER_OPTION != null) {
			QuotedStringTokenizer tokenizer = new QuotedStringTokenizer(JeusAppProperties.APP_COMPILER_OPTION);
			while (tokenizer.hasMoreTokens())
				args.add(tokenizer.nextToken());
		}
		// Sizing the String[] to the list gives a typed array of exactly the tokens found,
		// possibly of length zero.
		APP_COMPILE_ARGS = (String[]) args.toArray(new String[args.size()]);
	}
}

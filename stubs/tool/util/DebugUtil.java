// Stand-in for the maker's small debugging library tool.util.DebugUtil (no registry serves it): only
// the member the tools call, the stack trace of a throwable as text.
package tool.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugUtil {
	/** The stack trace of the throwable, with its causes, as printStackTrace writes it. */
	public static String getStackTraceMessage(Throwable t) {
		if (t == null)
			return "";
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		t.printStackTrace(writer);
		writer.flush();
		return out.toString();
	}
}

// Stand-in for the Tmax WebT client library's tmax.webt.WebtSystem (no registry serves it): the library-wide settings,
// its version, the default character set and the field key table read from an FDL file.
package tmax.webt;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class WebtSystem {
	private static String defaultCharset = Charset.defaultCharset().name();
	private static Map fieldKeys = new HashMap();

	public static String version() {
		return "WebT client stand-in 1.0 (no Tmax server)";
	}

	/** Throws for a character set the JVM does not know. */
	public static void setDefaultCharset(String charset) {
		defaultCharset = Charset.forName(charset).name();
	}

	/**
	 * Reads the field definitions of an FDL file: one "name key type ..." line each; blank lines
	 * and lines starting with '#', '*' or '%' are skipped.
	 */
	public static void createDefaultFieldKeyTable(String fdlPath) throws IOException {
		Map table = new HashMap();
		BufferedReader in = new BufferedReader(new FileReader(fdlPath));
		try {
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.length() == 0 || "#*%".indexOf(line.charAt(0)) >= 0)
					continue;
				StringTokenizer st = new StringTokenizer(line);
				if (st.countTokens() < 3)
					throw new IOException(fdlPath + ":" + lineNo + ": expected name, key and type");
				String name = st.nextToken();
				try {
					table.put(name, Integer.valueOf(st.nextToken()));
				} catch (NumberFormatException e) {
					throw new IOException(fdlPath + ":" + lineNo + ": the key of " + name + " is not a number");
				}
			}
		} finally {
			in.close();
		}
		fieldKeys = table;
	}
}

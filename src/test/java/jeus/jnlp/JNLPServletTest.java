/*
 * Checks a JNLP servlet by calling doGet with dynamic-proxy request, response and config objects.
 * Each proxy answers from a map and records what the servlet writes, along with every setter
 * argument. The test puts an application, two jar versions and a JNLPMain.xml under the client and
 * config homes, then inits the servlet with that node's name. It then asks for the listing, the
 * .jnlp file, a version range, an exact version and an unlisted version. Because get clears the
 * shared captures first, header assertions see only the latest request.
 */
package jeus.jnlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.util.JeusProperties;
import jeus.util.file.FileUtils;

import org.junit.Test;

/**
 * The JNLP servlet lists the applications of the client home, sends a requested file, sends the
 * version a version-id asks for (as JNLPMain.xml lists it) and answers a version that is not
 * there with a JNLP error.
 */
public class JNLPServletTest {
	/**
	 * A two-argument setter such as setHeader(name, value) is stored under its first argument. A
	 * one-argument setter such as setContentType is stored under its method name. In both cases
	 * the value is the last argument.
	 */
	private final Map headers = new HashMap();
	private final StringWriter text = new StringWriter();
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	/**
	 * Answers are looked up by method name, or by "name:arg" when there is exactly one argument,
	 * so getInitParameter("engineGroupName") reads "getInitParameter:engineGroupName". A key with
	 * no answer yields null.
	 */
	private Object proxy(Class type, final Map answers) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) throws Throwable {
				String name = m.getName();
				// Every getWriter call returns a new autoflushing PrintWriter over the same
				// StringWriter, so all text written in one request piles up in text.
				if (name.equals("getWriter"))
					return new PrintWriter(text, true);
				if (name.equals("getOutputStream"))
					return new ServletOutputStream() {
						public void write(int b) {
							bytes.write(b);
						}
					};
				// Setters called with no arguments are not recorded. Recorded setters still fall
				// through to the answer lookup below.
				if (name.startsWith("set") && args != null && args.length > 0)
					headers.put(args.length == 2 ? args[0] : name, args[args.length - 1]);
				return answers.get(name + (args != null && args.length == 1 ? ":" + args[0] : ""));
			}
		});
	}

	/**
	 * The URI is the context "/jnlp" followed by path, so the servlet sees path as the part after
	 * its context. The query may be null. The result is the writer text followed by the stream
	 * bytes.
	 */
	private String get(JNLPServlet servlet, String path, String query) throws Exception {
		headers.clear();
		text.getBuffer().setLength(0);
		bytes.reset();
		Map request = new HashMap();
		request.put("getRequestURI", "/jnlp" + path);
		request.put("getContextPath", "/jnlp");
		request.put("getQueryString", query);
		servlet.doGet((HttpServletRequest) proxy(HttpServletRequest.class, request),
				(HttpServletResponse) proxy(HttpServletResponse.class, new HashMap()));
		return text.toString() + bytes.toString();
	}

	private static void write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(content);
		w.close();
	}

	/** The outermost directory of path that does not exist yet, to be removed afterwards. */
	private static File firstMissing(File path) {
		File missing = null;
		for (File f = path.getAbsoluteFile(); f != null && !f.exists(); f = f.getParentFile())
			missing = f;
		return missing;
	}

	@Test
	public void servesApplicationsAndVersions() throws Exception {
		File home = new File(JeusProperties.JEUS_CLIENT_HOME, "jnlptestapp");
		File configDir = new File(JeusProperties.JEUS_CONFIG_HOME, "jnlptestnode");
		// This is computed before any write, so it names the directories the writes below will
		// create.
		File[] created = { firstMissing(home), firstMissing(configDir) };
		try {
			write(new File(home, "jnlptestapp.jnlp"), "<jnlp/>");
			write(new File(home, "lib-1.0.jar"), "one");
			write(new File(home, "lib-2.0.jar"), "two");
			write(new File(configDir, "JNLPMain.xml"), "<jnlp-resource-config>"
					+ "<jnlp-resource><rsc-name>jnlptestapp/lib.jar</rsc-name><version>1.0</version>"
					+ "<rsc-path>jnlptestapp/lib-1.0.jar</rsc-path></jnlp-resource>"
					+ "<jnlp-resource><rsc-name>jnlptestapp/lib.jar</rsc-name><version>2.0</version>"
					+ "<rsc-path>jnlptestapp/lib-2.0.jar</rsc-path></jnlp-resource></jnlp-resource-config>");
			JNLPServlet servlet = new JNLPServlet();
			Map init = new HashMap();
			// The key uses the "name:arg" form the proxy looks up, and it names the config
			// directory that holds JNLPMain.xml.
			init.put("getInitParameter:engineGroupName", "jnlptestnode");
			servlet.init((ServletConfig) proxy(ServletConfig.class, init));

			assertTrue(get(servlet, "/", null).contains("jnlptestapp/jnlptestapp.jnlp"));
			assertEquals("<jnlp/>", get(servlet, "/jnlptestapp/jnlptestapp.jnlp", null));
			assertEquals("application/x-java-jnlp-file", headers.get("setContentType"));

			// "1.0%2B" is "1.0+" URL-encoded. Of the two listed versions, 2.0 is served, and its
			// id comes back through a two-argument setter keyed by the header name.
			assertEquals("two", get(servlet, "/jnlptestapp/lib.jar", "version-id=1.0%2B"));
			assertEquals("2.0", headers.get("x-java-jnlp-version-id"));
			assertEquals("one", get(servlet, "/jnlptestapp/lib.jar", "version-id=1.0"));

			// A version not listed in JNLPMain.xml gets a body that starts with the error code 11
			// and a space, sent with the JNLP error content type.
			assertTrue(get(servlet, "/jnlptestapp/lib.jar", "version-id=3.0").startsWith("11 "));
			assertEquals("application/x-java-jnlp-error", headers.get("setContentType"));
		} finally {
			// Only the outermost new directory of each tree is removed, which also removes
			// everything the test wrote beneath it.
			for (int i = 0; i < created.length; i++)
				FileUtils.deleteDirectoryRecursively(created[i]);
		}
	}
}

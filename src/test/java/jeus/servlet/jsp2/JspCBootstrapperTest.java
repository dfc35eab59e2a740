/*
 * Writes a minimal web application, an empty web-app descriptor and one page, to a temporary
 * directory. It runs JspCBootstrapper.main with an output directory and the webapp path, then
 * checks that hello.jsp's servlet source exists under org/apache/jsp and keeps the expression
 * text.
 */
package jeus.servlet.jsp2;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/** JspCBootstrapper starts Jasper's JspC through the client-mode bootstrapper: a page becomes its servlet source. */
public class JspCBootstrapperTest {

	@Test(timeout = 120000)
	public void aPageIsTranslatedToItsServlet() throws Exception {
		File web = Files.createTempDirectory("jspc").toFile();
		new File(web, "WEB-INF").mkdirs();
		write(new File(web, "WEB-INF/web.xml"), "<web-app/>");
		write(new File(web, "hello.jsp"), "<html><%= 1 + 2 %></html>");
		// The output directory is a sibling of the web application, not inside it.
		File out = new File(web.getParentFile(), web.getName() + "-out");
		JspCBootstrapper.main(new String[] { "-d", out.getPath(), "-webapp", web.getPath() });
		File servlet = new File(out, "org/apache/jsp/hello_jsp.java");
		assertTrue(servlet.isFile());
		assertTrue(new String(Files.readAllBytes(servlet.toPath()), "UTF-8").contains("1 + 2"));
	}

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}
}

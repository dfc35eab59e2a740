/*
 * Checks that when a page fails to parse, its generated Java file is not left open. The test
 * starts a context through ServletReloaderTest.startContext and builds a JspEngine whose work
 * directory lies under the application. It then gets the JspReloader for /bad.jsp and expects
 * parseAndCompile to throw. Finally it counts this process's descriptors whose /proc link points
 * at the reloader's Java file.
 */
package jeus.servlet.jspclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ServletConfigImpl;
import jeus.servlet.jsp.compiler.batch.CompileManager;
import jeus.servlet.loader.JspReloader;
import jeus.servlet.loader.ServletReloaderTest;
import jeus.servlet.util.ErrorLogger;

import org.junit.Test;

public class JspEngineTest {

	static {
		try {
			System.setProperty("jeus.home", Files.createTempDirectory("jeus-home-classic").toFile().getAbsolutePath());
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Open descriptors of this process on the given file (Linux /proc). */
	private static int openHandles(String file) throws IOException {
		int n = 0;
		// Each entry in /proc/self/fd is a link to what that descriptor has open. When the
		// directory can't be listed, the count is 0.
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; fds != null && i < fds.length; i++) {
			// A descriptor may close between listing and reading its link, so a failed read is
			// skipped.
			try {
				if (Files.readSymbolicLink(fds[i].toPath()).toString().equals(file))
					n++;
			} catch (IOException e) {
			}
		}
		return n;
	}

	/** A page with a syntax error fails to parse and leaves its generated source file closed. */
	@Test(timeout = 120000)
	public void brokenPageLeavesNoOpenSourceFile() throws Exception {
		// Canonical, so the directory matches the resolved paths that the /proc links point to.
		File app = Files.createTempDirectory("classic-app").toFile().getCanonicalFile();
		new File(app, "WEB-INF").mkdirs();
		FileWriter w = new FileWriter(new File(app, "bad.jsp"));
		w.write("value=<%= 1 + ");
		w.close();
		CompileManager manager = ServletReloaderTest.startContext("classic_servlet_engine1", app, null);
		try {
			Context context = manager.getContextGroup("G").getContextByName("C");
			ServletConfigImpl config = new ServletConfigImpl(context);
			Hashtable params = new Hashtable();
			params.put("JspWorkDir", new File(app, "work").getPath());
			config.setInitParams(params);
			ErrorLogger logger = new ErrorLogger(new File(app, "error.log"), 1024);
			JspEngine engine = new JspEngine(context, new JspConfig(config, context, logger), logger);
			JspReloader reloader = (JspReloader) context.getContextLoader()
					.createJsp("bad", "/bad.jsp", null, context.getServletManager(), false).getReloader();
			try {
				engine.parseAndCompile(reloader);
				fail("a broken page was compiled");
			} catch (Exception e) {
			}
			// Compared against the canonical path of the reloader's Java file, the same form as
			// the link targets.
			assertEquals(0, openHandles(new File(reloader.getJavaFileName()).getCanonicalPath()));
		} finally {
			manager.getClassLoadManager().destroy();
		}
	}
}

package jeus.servlet.jsp.compiler.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;

import org.junit.Test;

/**
 * The JSP batch compiler (BatchCompiler2's work once the licence check has passed): every page of
 * a web application directory is translated and compiled into the work directory; a page with a
 * broken expression is reported as failed, the others still compile, and the batch then fails.
 */
public class JspBatchCompileTest {

	static {
		try {
			System.setProperty("jeus.home", Files.createTempDirectory("jeus-home-jspc").toFile().getAbsolutePath());
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test(timeout = 120000)
	public void compilesEveryPageAndReportsTheBrokenOne() throws Exception {
		File app = Files.createTempDirectory("jspc-app").toFile();
		write(new File(app, "ok.jsp"), "<%@ page contentType=\"text/plain\" %>sum=<%= 1 + 2 %>");
		write(new File(app, "sub/list.jsp"), "<% for (int i = 0; i < 3; i++) { %><%= i %><% } %>");
		write(new File(app, "bad.jsp"), "value=<%= 1 + %>");
		new File(app, "WEB-INF").mkdirs();

		NormalCompileTarget target = new NormalCompileTarget(app.getAbsolutePath(), "/", null, null);
		target.initTarget();

		// the container BatchCompiler2.configure builds for the target
		CompileManager compiler = new CompileManager();
		compiler.initConstants("precompile_servlet_engine1", true, false);
		compiler.setConfigByXML(false);
		Hashtable jspConf = new Hashtable();
		jspConf.put("CompileOutputDir", target.getCompileOutputDir());
		jspConf.put("JspWorkDir", target.getJspWorkDir());
		ContextGroupDescriptor group = new ContextGroupDescriptor();
		group.setGroupName("PreCompileContextGroup");
		group.setJspConfig(jspConf);
		ContextDescriptor ctx = new ContextDescriptor();
		ctx.setContextName("PreCompileContext");
		ctx.setContextPath("/PreCompileContext");
		ctx.setDocBase(target.getContextRoot());
		ctx.setWebAppDescriptor(new WebAppDescriptor());
		group.getDefaultVirtualHostDescriptor().addContextDescriptor(ctx);
		WebMainDescriptorJB desc = new WebMainDescriptorJB();
		desc.addContextGroupDescriptor("PreCompileContextGroup", group);
		compiler.setWebContainerDescriptor(desc);
		compiler.startContainer(true);
		new File(target.getJspWorkDir(), "jeus_tagwork").mkdirs();
		try {
			target.start();
			compiler.startCompile(target);
			fail("the broken page must fail the batch");
		} catch (CompileFailedException e) {
			assertEquals("Failed count : 1", e.getMessage());
		} finally {
			target.finish();
			compiler.getClassLoadManager().destroy();
		}

		assertEquals(2, target.successList.size());
		assertTrue(target.successList.toString(), target.successList.contains("/ok.jsp"));
		assertTrue(target.successList.toString(), target.successList.contains("/sub/list.jsp"));
		assertEquals(1, target.failList.size());
		assertTrue(target.failList.toString(), target.failList.contains("/bad.jsp"));

		int classes = 0;
		for (java.util.Iterator it = Files.walk(new File(target.getCompileOutputDir()).toPath()).iterator(); it.hasNext();) {
			if (it.next().toString().endsWith(".class"))
				classes++;
		}
		assertEquals(2, classes);
	}
}

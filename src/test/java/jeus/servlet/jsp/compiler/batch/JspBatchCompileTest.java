/*
 * Runs the batch JSP compiler end to end on temporary web applications, then loads and runs some
 * of the compiled classes. compile wraps a target's directories in a context group and context
 * descriptor, starts the compile container, runs target.start and startCompile, and always calls
 * target.finish and destroys the class loaders afterwards. Tests then check the target's success
 * and fail lists or the generated Java source. Other tests load a tag handler from the tag work
 * directory and call doTag on a page context whose servlet objects are dynamic proxies backed by a
 * map and a StringWriter.
 */
package jeus.servlet.jsp.compiler.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTag;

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
		// Gives jeus.home a fresh temporary directory once, before any test starts the container.
		// A failure to create it stops the class from loading, so no test runs with the property
		// unset.
		try {
			System.setProperty("jeus.home", Files.createTempDirectory("jeus-home-jspc").toFile().getAbsolutePath());
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static void write(File f, String text) throws IOException {
		// Creates parent directories so nested paths such as sub/list.jsp and
		// WEB-INF/tags/hello.tag can be written; FileWriter uses the platform default encoding.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test(timeout = 120000)
	public void compilesEveryPageAndReportsTheBrokenOne() throws Exception {
		// Two valid pages, one of them in a subdirectory, and one page whose expression "1 + " is
		// incomplete.
		File app = Files.createTempDirectory("jspc-app").toFile();
		write(new File(app, "ok.jsp"), "<%@ page contentType=\"text/plain\" %>sum=<%= 1 + 2 %>");
		write(new File(app, "sub/list.jsp"), "<% for (int i = 0; i < 3; i++) { %><%= i %><% } %>");
		write(new File(app, "bad.jsp"), "value=<%= 1 + %>");
		new File(app, "WEB-INF").mkdirs();

		NormalCompileTarget target = new NormalCompileTarget(app.getAbsolutePath(), "/", null, null);
		try {
			compile(target);
			fail("the broken page must fail the batch");
		} catch (CompileFailedException e) {
			// The batch reports the number of failed pages, one here, in the exception message.
			assertEquals("Failed count : 1", e.getMessage());
		}

		// The other pages still compile; entries are context-relative paths starting with "/".
		assertEquals(2, target.successList.size());
		assertTrue(target.successList.toString(), target.successList.contains("/ok.jsp"));
		assertTrue(target.successList.toString(), target.successList.contains("/sub/list.jsp"));
		assertEquals(1, target.failList.size());
		assertTrue(target.failList.toString(), target.failList.contains("/bad.jsp"));

		// Counts class files anywhere under the output directory. The two compiled pages give two,
		// and the broken page adds none.
		int classes = 0;
		for (java.util.Iterator it = Files.walk(new File(target.getCompileOutputDir()).toPath()).iterator(); it.hasNext();) {
			if (it.next().toString().endsWith(".class"))
				classes++;
		}
		assertEquals(2, classes);
	}

	/** Compiles every page of app as the batch compiler does; a failing page throws. */
	private static NormalCompileTarget compileAll(File app) throws Exception {
		// compileAll lets the batch exception escape, so the tests that use it require every page
		// to compile.
		NormalCompileTarget target = new NormalCompileTarget(app.getAbsolutePath(), "/", null, null);
		compile(target);
		return target;
	}

	/** Compiles the target's pages in the container BatchCompiler2.configure builds for it. */
	private static void compile(NormalCompileTarget target) throws Exception {
		// initTarget runs first because the work, output and root directories read below come from
		// the target.
		target.initTarget();
		CompileManager compiler = new CompileManager();
		compiler.initConstants("precompile_servlet_engine1", true, false);
		compiler.setConfigByXML(false);
		// Passes the target's output and work directories to the group's JSP config, so the
		// compiled files land where the tests look for them.
		Hashtable jspConf = new Hashtable();
		jspConf.put("CompileOutputDir", target.getCompileOutputDir());
		jspConf.put("JspWorkDir", target.getJspWorkDir());
		ContextGroupDescriptor group = new ContextGroupDescriptor();
		group.setGroupName("PreCompileContextGroup");
		group.setJspConfig(jspConf);
		// One context on the target's root, added to the group's default virtual host.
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
		// The tag work directory is created before compiling; the tag tests later load tag handler
		// classes from it.
		new File(target.getJspWorkDir(), "jeus_tagwork").mkdirs();
		// The finally block runs finish and destroys the class loaders even when startCompile
		// throws CompileFailedException, as it does in the broken-page test.
		try {
			target.start();
			compiler.startCompile(target);
		} finally {
			target.finish();
			compiler.getClassLoadManager().destroy();
		}
	}

	/** A stand-in for the servlet objects a tag needs: attributes in attrs, output in out. */
	private static Object stub(Class type, final Map attrs, final StringWriter out) {
		// Each method is dispatched by name. The attribute calls read and write the shared map,
		// and getWriter wraps the shared StringWriter. getServletConfig returns another proxy on
		// the same map, while getServletContext gets a fresh empty map. setAttribute and
		// removeAttribute fall through to the default below after updating the map.
		return Proxy.newProxyInstance(JspBatchCompileTest.class.getClassLoader(), new Class[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						String n = m.getName();
						if (n.equals("getAttribute"))
							return attrs.get(args[0]);
						if (n.equals("setAttribute"))
							attrs.put(args[0], args[1]);
						if (n.equals("removeAttribute"))
							attrs.remove(args[0]);
						if (n.equals("getWriter"))
							return new PrintWriter(out);
						if (n.equals("getServletConfig"))
							return stub(ServletConfig.class, attrs, out);
						if (n.equals("getServletContext"))
							return stub(ServletContext.class, new HashMap(), out);
						Class r = m.getReturnType();
						// A null result can't be unboxed to a primitive return type, so boolean
						// methods get false and int methods get 0.
						return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
					}
				});
	}

	/**
	 * A page takes a tag file in through a taglib directive; the tag file captures its body with
	 * jsp:doBody into a request attribute, clears its own page-scope variable of the same name and
	 * prints the request attribute.
	 */
	@Test(timeout = 120000)
	public void tagFileCapturesItsBodyIntoTheGivenScope() throws Exception {
		File app = Files.createTempDirectory("jspc-tag").toFile();
		// The taglib directive maps prefix t to the tag files under WEB-INF/tags, so t:hello uses
		// hello.tag, and its body "x" is what jsp:doBody would capture.
		write(new File(app, "page.jsp"), "<%@ taglib prefix=\"t\" tagdir=\"/WEB-INF/tags\" %><t:hello>x</t:hello>");
		write(new File(app, "WEB-INF/tags/hello.tag"), "<jsp:doBody var=\"b\" scope=\"request\"/>"
				+ "<% jspContext.setAttribute(\"b\", null); %>[<%= request.getAttribute(\"b\") %>]");
		NormalCompileTarget target = compileAll(app);

		File tagWork = new File(target.getJspWorkDir(), "jeus_tagwork");
		String tagClass = null;
		// Finds the compiled tag class by the end of its file name in jeus_tagfile, then strips
		// ".class" and prefixes the package to get the class name.
		String[] names = new File(tagWork, "jeus_tagfile").list();
		for (int i = 0; i < names.length; i++)
			if (names[i].endsWith("hello_5ftag.class"))
				tagClass = "jeus_tagfile." + names[i].substring(0, names[i].length() - ".class".length());
		// The loader's parent is the test's class loader, so the tag class shares the servlet and
		// JSP API types the test uses.
		SimpleTag tag = (SimpleTag) new URLClassLoader(new URL[] { tagWork.toURI().toURL() },
				getClass().getClassLoader()).loadClass(tagClass).newInstance();
		StringWriter out = new StringWriter();
		Map requestAttrs = new HashMap();
		// The standard getPageContext arguments: servlet, request, response, no error page, no
		// session, an 8192-char buffer and autoflush. The three proxies share requestAttrs and
		// out.
		final PageContext pc = new jeus.servlet.jspclassic.JspFactoryImpl().getPageContext(
				(Servlet) stub(Servlet.class, requestAttrs, out),
				(HttpServletRequest) stub(HttpServletRequest.class, requestAttrs, out),
				(ServletResponse) stub(HttpServletResponse.class, requestAttrs, out), null, false, 8192, true);
		tag.setJspContext(pc);
		// Writes "body" to the writer it is given, or to the page's out when given null. With var
		// set, jsp:doBody supplies a capturing writer, so "body" becomes the request attribute b.
		tag.setJspBody(new JspFragment() {
			public void invoke(Writer w) throws IOException {
				(w != null ? w : pc.getOut()).write("body");
			}

			public JspContext getJspContext() {
				return pc;
			}
		});
		tag.doTag();
		pc.release();
		// "[body]" shows that the request attribute was printed, not the page-scope b the tag
		// cleared to null.
		assertEquals("[body]", out.toString());
	}

	/** jsp:element takes its name from an expression and an attribute from a jsp:attribute body. */
	@Test(timeout = 120000)
	public void elementWithComputedNameAndAttributeCompiles() throws Exception {
		File app = Files.createTempDirectory("jspc-element").toFile();
		// The element name comes from a scriptlet variable at request time, and the attribute id
		// comes from a jsp:attribute body holding an expression.
		write(new File(app, "element.jsp"), "<% String tag = \"p\"; %><jsp:element name=\"<%= tag %>\">"
				+ "<jsp:attribute name=\"id\"><%= 1 + 1 %></jsp:attribute><jsp:body>x</jsp:body></jsp:element>");
		NormalCompileTarget target = compileAll(app);
		assertEquals(1, target.successList.size());
	}

	/** An escaped expression at the start of the page is template text, not an evaluated one. */
	@Test(timeout = 120000)
	public void escapedExpressionAtPageStartStaysText() throws Exception {
		File app = Files.createTempDirectory("jspc-escape").toFile();
		// The page begins with a backslash before "${", which escapes the expression.
		write(new File(app, "esc.jsp"), "\\${1 + 2}<b>x</b>");
		NormalCompileTarget target = compileAll(app);
		// Reads the generated servlet source for esc.jsp from the work directory.
		String java = new String(Files.readAllBytes(new File(target.getJspWorkDir(), "jeus_jspwork/_500_esc_5fjsp.java").toPath()));
		// The text, without the backslash, must appear in one string literal, and no evaluate(
		// call may appear anywhere in the source.
		assertTrue(java, java.indexOf("\"${1 + 2}<b>x</b>\"") >= 0);
		assertTrue(java, java.indexOf("evaluate(") < 0);
	}

	/** A jsp:param of a jsp:plugin with an expression value compiles in both plug-in phases. */
	@Test(timeout = 120000)
	public void pluginParamWithExpressionCompiles() throws Exception {
		File app = Files.createTempDirectory("jspc-plugin").toFile();
		// The param's value is an EL expression, and it sits inside jsp:params within jsp:plugin.
		write(new File(app, "plugin.jsp"), "<jsp:plugin type=\"applet\" code=\"A.class\">"
				+ "<jsp:params><jsp:param name=\"p\" value=\"${1 + 2}\"/></jsp:params></jsp:plugin>");
		NormalCompileTarget target = compileAll(app);
		assertEquals(1, target.successList.size());
	}

	/**
	 * A tag file variable named by an attribute (name-from-attribute with an alias) reaches the
	 * caller under the attribute's value, both at jsp:invoke and at the end of the tag.
	 */
	@Test(timeout = 120000)
	public void tagFileVariableFromAttributeReachesTheCaller() throws Exception {
		File app = Files.createTempDirectory("jspc-tagvar").toFile();
		write(new File(app, "page.jsp"), "<%@ taglib prefix=\"t\" tagdir=\"/WEB-INF/tags\" %><t:setvar var=\"x\"/>");
		// The tag file takes a required static attribute var and a fragment attribute f. It
		// declares an AT_BEGIN variable named by var's value with the local alias v, sets v to
		// "in", invokes f, and then sets v to "done".
		write(new File(app, "WEB-INF/tags/setvar.tag"), "<%@ attribute name=\"var\" required=\"true\" rtexprvalue=\"false\" %>"
				+ "<%@ attribute name=\"f\" fragment=\"true\" %>"
				+ "<%@ variable name-from-attribute=\"var\" alias=\"v\" scope=\"AT_BEGIN\" %><% jspContext.setAttribute(\"v\", \"in\"); %>"
				+ "<jsp:invoke fragment=\"f\"/><% jspContext.setAttribute(\"v\", \"done\"); %>");
		NormalCompileTarget target = compileAll(app);

		File tagWork = new File(target.getJspWorkDir(), "jeus_tagwork");
		String tagClass = null;
		String[] names = new File(tagWork, "jeus_tagfile").list();
		for (int i = 0; i < names.length; i++)
			if (names[i].endsWith("setvar_5ftag.class"))
				tagClass = "jeus_tagfile." + names[i].substring(0, names[i].length() - ".class".length());
		SimpleTag tag = (SimpleTag) new URLClassLoader(new URL[] { tagWork.toURI().toURL() },
				getClass().getClassLoader()).loadClass(tagClass).newInstance();
		StringWriter out = new StringWriter();
		Map requestAttrs = new HashMap();
		final PageContext pc = new jeus.servlet.jspclassic.JspFactoryImpl().getPageContext(
				(Servlet) stub(Servlet.class, requestAttrs, out),
				(HttpServletRequest) stub(HttpServletRequest.class, requestAttrs, out),
				(ServletResponse) stub(HttpServletResponse.class, requestAttrs, out), null, false, 8192, true);
		tag.setJspContext(pc);
		// The setters are called through reflection because the generated class is only loaded at
		// runtime; var is set to "x", so x is the caller's name for v.
		tag.getClass().getMethod("setVar", new Class[] { String.class }).invoke(tag, new Object[] { "x" });
		// A one-element array lets the anonymous fragment record what it saw, since the local it
		// writes to must be final.
		final Object[] seen = new Object[1];
		tag.getClass().getMethod("setF", new Class[] { JspFragment.class }).invoke(tag, new Object[] { new JspFragment() {
			public void invoke(Writer w) {
				// Reads the caller's x at the moment the tag invokes the fragment.
				seen[0] = pc.getAttribute("x");
			}

			public JspContext getJspContext() {
				return pc;
			}
		} });
		tag.doTag();
		// "in" at jsp:invoke and "done" after doTag show that v is copied to the caller's x at
		// both points.
		assertEquals("in", seen[0]);
		assertEquals("done", pc.getAttribute("x"));
		pc.release();
	}
}

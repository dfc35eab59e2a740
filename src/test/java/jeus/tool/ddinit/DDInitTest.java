/*
 * Compiles tiny EJB 2, EJB 3 and servlet sources with the system Java compiler into temporary
 * directories, runs each initializer's main on them, and checks the descriptor text they write.
 * The static JeusBaseDDInit.SOURCE carries state from one main call to the next. It is therefore
 * cleared after every test and before each repeated call within a test, so no run picks up an
 * earlier run's source. compile builds the javac arguments and fails the test on any nonzero exit
 * code; read returns a file's text as UTF-8.
 */
package jeus.tool.ddinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Test;

/**
 * The DD init tools run as their mains are started: the EJB 2 (JeusDDInit, from a class
 * directory) and EJB 3 (EJBDDInit, into a module) initializers and the web one (WEBDDInit), on
 * classes compiled here.
 */
public class DDInitTest {
	/**
	 * The three sources of one EJB 2 session bean: the remote interface, its home and the bean
	 * class.
	 */
	static final String HELLO = "package demo;\n"
			+ "public interface Hello extends javax.ejb.EJBObject { String hello() throws java.rmi.RemoteException; }\n";
	static final String HOME = "package demo;\n"
			+ "public interface HelloHome extends javax.ejb.EJBHome { Hello create() throws javax.ejb.CreateException, java.rmi.RemoteException; }\n";
	static final String BEAN = "package demo;\n"
			+ "public class HelloBean implements javax.ejb.SessionBean {\n"
			+ " public String hello() { return \"hello\"; } public void ejbCreate() {}\n"
			+ " public void setSessionContext(javax.ejb.SessionContext c) {} public void ejbRemove() {}\n"
			+ " public void ejbActivate() {} public void ejbPassivate() {} }\n";
	/**
	 * An annotated EJB 3 bean whose name attribute differs from its class name, so the descriptor
	 * shows which of the two is used.
	 */
	static final String COUNTER = "package demo;\n@javax.ejb.Stateful(name=\"CounterEJB\") public class Counter { int n; }\n";
	static final String SERVLET = "package web;\npublic class HiServlet extends javax.servlet.http.HttpServlet {}\n";

	/**
	 * Runs after every test, so a SOURCE left by one main call cannot carry over into the next
	 * test.
	 */
	@After
	public void resetSource() {
		JeusBaseDDInit.SOURCE = null;
	}

	/**
	 * Writes each source under its relative name in a new source directory and compiles all of
	 * them into classes. The argument array has four option slots before the file paths, so two
	 * names give six entries. The test's own class path is passed so that the javax.ejb and
	 * javax.servlet types resolve.
	 */
	static File compile(File classes, String[] names, String[] sources) throws Exception {
		File src = Files.createTempDirectory("ddinit-src").toFile();
		String[] args = new String[names.length + 4];
		args[0] = "-d";
		args[1] = classes.getPath();
		args[2] = "-cp";
		args[3] = System.getProperty("java.class.path");
		for (int i = 0; i < names.length; i++) {
			File f = new File(src, names[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), sources[i].getBytes("UTF-8"));
			args[i + 4] = f.getPath();
		}
		// The output directory is created first, since it may be a nested path such as
		// WEB-INF/classes that does not exist yet.
		classes.mkdirs();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// getSystemJavaCompiler returns null on a runtime without a compiler, so these tests need
		// a JDK; a return code other than 0 means a compile error.
		assertEquals(0, javac.run(null, null, null, args));
		return classes;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void ejb2BeansOfAClassDirectoryGetBothDescriptors() throws Exception {
		File base = compile(Files.createTempDirectory("ddinit-base").toFile(),
				new String[] { "demo/Hello.java", "demo/HelloHome.java", "demo/HelloBean.java" },
				new String[] { HELLO, HOME, BEAN });
		File dest = Files.createTempDirectory("ddinit-dest").toFile();
		// with a log option of its usage text
		JeusDDInit.main(new String[] { "hello", "-base", "-inform", base.getPath(), dest.getPath() });
		// Both output file names carry the name given as the first argument, hello.
		String ejbJar = read(new File(dest, "ejb-jar_hello.xml"));
		assertTrue(ejbJar, ejbJar.contains("<home>demo.HelloHome</home>"));
		assertTrue(ejbJar, ejbJar.contains("<remote>demo.Hello</remote>"));
		assertTrue(ejbJar, ejbJar.contains("<session-type>Stateless</session-type>"));
		String jeusDD = read(new File(dest, "jeus-ejb-dd_hello.xml"));
		assertTrue(jeusDD, jeusDD.contains("<export-name>demo.HelloHome</export-name>"));
	}

	@Test
	public void ejbModuleGetsItsDescriptorsOnceAndAMissingSourceWritesNothing() throws Exception {
		File module = compile(Files.createTempDirectory("ddinit-ejb").toFile(),
				new String[] { "demo/Hello.java", "demo/HelloHome.java", "demo/HelloBean.java", "demo/Counter.java" },
				new String[] { HELLO, HOME, BEAN, COUNTER });
		// The module holds both the EJB 2 classes and the annotated Counter, so one run has to
		// describe both kinds of bean.
		EJBDDInit.main(new String[] { "-filearchive", module.getPath() });
		String ejbJar = read(new File(module, "META-INF/ejb-jar.xml"));
		assertTrue(ejbJar, ejbJar.contains("<ejb-name>CounterEJB</ejb-name>"));
		assertTrue(ejbJar, ejbJar.contains("<session-type>Stateful</session-type>"));
		assertTrue(ejbJar, ejbJar.contains("<home>demo.HelloHome</home>"));
		String jeusDD = read(new File(module, "META-INF/jeus-ejb-dd.xml"));
		// With no name given anywhere, the EJB 2 bean is expected under its simple class name.
		assertTrue(jeusDD, jeusDD.contains("<ejb-name>HelloBean</ejb-name>"));

		// existing descriptors are kept
		Files.write(new File(module, "META-INF/jeus-ejb-dd.xml").toPath(),
				"<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"/>".getBytes("UTF-8"));
		// SOURCE is cleared by hand here because @After runs only when the test ends, and this
		// test calls main again.
		JeusBaseDDInit.SOURCE = null;
		EJBDDInit.main(new String[] { "-filearchive", module.getPath() });
		// An existing descriptor is expected to survive the second run as written, so the
		// generated bean name must not reappear in it.
		assertFalse(read(new File(module, "META-INF/jeus-ejb-dd.xml")).contains("HelloBean"));

		// a module that is not there: reported, nothing made
		JeusBaseDDInit.SOURCE = null;
		File missing = new File(module, "missing");
		// main is expected to report the missing path without throwing and without creating
		// anything there.
		EJBDDInit.main(new String[] { "-filearchive", missing.getPath() });
		assertFalse(missing.exists());
	}

	@Test
	public void webModuleDirectoryGetsItsServletMapped() throws Exception {
		File war = Files.createTempDirectory("ddinit-war").toFile();
		// The servlet class goes under WEB-INF/classes of the module directory.
		compile(new File(war, "WEB-INF/classes"), new String[] { "web/HiServlet.java" }, new String[] { SERVLET });
		WEBDDInit.main(new String[] { "-webcontext", "hi", "-filearchive", war.getPath() });
		String webXml = read(new File(war, "WEB-INF/web.xml"));
		assertTrue(webXml, webXml.contains("<servlet-class>web.HiServlet</servlet-class>"));
		assertTrue(webXml, webXml.contains("<url-pattern>/HiServlet/*</url-pattern>"));
		// The -webcontext value hi becomes the context path /hi.
		assertTrue(read(new File(war, "WEB-INF/jeus-web-dd.xml")).contains("<context-path>/hi</context-path>"));
	}

	@Test
	public void aFilterOfAWebModuleIsMappedToItsRequests() throws Exception {
		File war = Files.createTempDirectory("ddinit-war").toFile();
		compile(new File(war, "WEB-INF/classes"), new String[] { "web/AuthFilter.java" },
				new String[] { "package web;\npublic class AuthFilter implements javax.servlet.Filter {\n"
						+ " public void init(javax.servlet.FilterConfig c) {} public void destroy() {}\n"
						+ " public void doFilter(javax.servlet.ServletRequest q, javax.servlet.ServletResponse r,"
						+ " javax.servlet.FilterChain c) {} }\n" });
		WEBDDInit.main(new String[] { "-webcontext", "auth", "-filearchive", war.getPath() });
		// Whitespace between tags is collapsed, so the whole filter mapping can be matched as one
		// string whatever the indentation.
		String webXml = read(new File(war, "WEB-INF/web.xml")).replaceAll(">\\s+<", "><");
		assertTrue(webXml, webXml.contains("<filter-mapping><filter-name>AuthFilter</filter-name><url-pattern>/*</url-pattern></filter-mapping>"));
	}

	@Test
	public void aTableNamePatternWithAnUnknownPlaceholderKeepsItAsText() throws Exception {
		File props = File.createTempFile("ddinit", ".properties");
		Files.write(props.toPath(), "table-name=T_<<table>>\n".getBytes("UTF-8"));
		// With a null argument the placeholder stays as written, so the table name is the pattern
		// text itself.
		assertEquals("T_<<table>>", new JeusDDAutoConst(props.getPath()).tableName(null));
	}
}

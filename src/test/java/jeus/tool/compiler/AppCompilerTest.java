/*
 * Compiles a remote interface, a remote home and a stateless session bean with the system Java
 * compiler. It packs their classes with an ejb-jar.xml into hello.jar inside a fresh jeus.home,
 * then runs AppCompiler.main with -client. Afterwards it expects the generated classes in a
 * hello-client_jar directory under that home, each named Hello_hello followed by the suffix of its
 * kind. The static block sets jeus.home and jeus.compiler.classpath once, before any test runs.
 * The compiler classpath is the test's own, so the generated sources can resolve the javax.ejb
 * types and the bean classes.
 */
package jeus.tool.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * The application compiler started as its main on an EJB 2 module jar with a client view: the
 * home and object implementations of its bean, with their skeletons and stubs, are generated and
 * compiled into the client view.
 */
public class AppCompilerTest {
	static final File HOME;
	static {
		try {
			HOME = Files.createTempDirectory("appc").toFile();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("jeus.home", HOME.getPath());
		// Handing over the test's own class path gives the generated code the same EJB API and
		// bean classes the sources were compiled against.
		System.setProperty("jeus.compiler.classpath", System.getProperty("java.class.path"));
	}

	static final String[][] SOURCES = {
		{ "a/Hello.java", "package a; public interface Hello extends javax.ejb.EJBObject { String hello() throws java.rmi.RemoteException; }" },
		{ "a/HelloHome.java", "package a; public interface HelloHome extends javax.ejb.EJBHome { Hello create() throws javax.ejb.CreateException, java.rmi.RemoteException; }" },
		{ "a/HelloBean.java", "package a; public class HelloBean implements javax.ejb.SessionBean { public String hello() { return \"hi\"; }"
				+ " public void ejbCreate() {} public void setSessionContext(javax.ejb.SessionContext c) {} public void ejbRemove() {}"
				+ " public void ejbActivate() {} public void ejbPassivate() {} }" } };

	@Test(timeout = 300000)
	public void theImplementationsOfAnEjbJarAreCompiledIntoItsClientView() throws Exception {
		File src = new File(HOME, "src");
		File classes = new File(HOME, "classes");
		classes.mkdirs();
		// The last three slots start as null and are filled below with the source paths, at index
		// 5 plus the SOURCES index. -proc:none stops any annotation processor on the class path
		// from running.
		String[] args = { "-proc:none", "-d", classes.getPath(), "-cp", System.getProperty("java.class.path"), null, null, null };
		for (int i = 0; i < SOURCES.length; i++) {
			File f = new File(src, SOURCES[i][0]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), SOURCES[i][1].getBytes("UTF-8"));
			args[5 + i] = f.getPath();
		}
		// JavaCompiler.run returns 0 only when every source compiled, so no jar is built from
		// missing classes.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));

		File jar = new File(HOME, "hello.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
		// The descriptor uses the 2.1 schema namespace and declares no DOCTYPE.
		zip.write(("<?xml version=\"1.0\"?><ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><enterprise-beans>"
				+ "<session><ejb-name>Hello</ejb-name><home>a.HelloHome</home><remote>a.Hello</remote><ejb-class>a.HelloBean</ejb-class>"
				+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type></session>"
				+ "</enterprise-beans></ejb-jar>").getBytes("UTF-8"));
		// Only the compiled classes and the descriptor go into the jar; the sources stay outside
		// it.
		for (String name : new String[] { "Hello", "HelloHome", "HelloBean" }) {
			zip.putNextEntry(new ZipEntry("a/" + name + ".class"));
			zip.write(Files.readAllBytes(new File(classes, "a/" + name + ".class").toPath()));
		}
		zip.close();

		AppCompiler.main(new String[] { "-client", "hello-client.jar", jar.getPath() });

		// The view directory is expected under jeus.home and named after the -client jar with its
		// dot turned into an underscore, so hello-client.jar gives hello-client_jar.
		File view = new File(HOME, "hello-client_jar/a");
		// Five generated kinds are checked, and a skeleton for ObjectImpl is not among them.
		for (String generated : new String[] { "HomeImpl", "HomeImpl_Stub", "HomeImpl_Skel", "ObjectImpl", "ObjectImpl_Stub" })
			assertTrue(generated, new File(view, "Hello_hello" + generated + ".class").isFile());
	}
}

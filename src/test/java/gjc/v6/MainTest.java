/*
 * Writes a remote interface and its implementation into a temp source directory, compiles them
 * with gjc, and checks the stub source and skeleton class in the output directory. The output is
 * then loaded in a new class loader, a stub is made for a local instance, and greet is called
 * through it. A final run ending in a bare -d must return false.
 */
package gjc.v6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

/**
 * gjc compiles a remote class and writes and compiles its KaRMI stub and skeleton; the stub of a
 * local server object calls it directly. A flag without its operand stops the compile.
 */
public class MainTest {

	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		// Creates the package directory, such as demo, before the file is written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test(timeout = 120000)
	public void compilesARemoteClassWithItsStubAndSkeleton() throws Exception {
		File src = Files.createTempDirectory("gjcsrc").toFile();
		File out = Files.createTempDirectory("gjcout").toFile();
		File api = write(src, "demo/Greeter.java", "package demo;\npublic interface Greeter extends java.rmi.Remote {\n"
				+ "  String greet(String name, int times) throws java.rmi.RemoteException;\n}\n");
		File impl = write(src, "demo/GreeterImpl.java", "package demo;\npublic class GreeterImpl implements Greeter {\n"
				+ "  public String greet(String name, int times) {\n    StringBuilder b = new StringBuilder();\n"
				+ "    for (int i = 0; i < times; i++) b.append(\"hi \").append(name);\n    return b.toString();\n  }\n}\n");

		assertTrue(Main.mainCompile(new String[] { "-d", out.getPath(), "-nowarn", api.getPath(), impl.getPath() }));
		assertTrue(new File(out, "demo/GreeterImpl_KStub.java").exists());
		assertTrue(new File(out, "demo/GreeterImpl_KSkel.class").exists());

		// The test's own loader is the parent, so the compiled classes link against the same
		// runtime classes the test uses.
		URLClassLoader loader = new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader());
		Class<?> implClass = loader.loadClass("demo.GreeterImpl");
		Class<?> stubClass = loader.loadClass("demo.GreeterImpl_KStub");
		// greet, the only method of Greeter, gets ID 0, in a field named from the method and its
		// parameter types.
		assertEquals(0, stubClass.getField("ID_greet$java_lang_String$int").getInt(null));
		Object stub = uka.rmi.ExportPoint.toStub((java.rmi.Remote) implClass.newInstance());
		assertTrue(stubClass.isInstance(stub));
		Method greet = loader.loadClass("demo.Greeter").getMethod("greet", String.class, int.class);
		// With times 2 the impl appends "hi " and "yo" twice, giving "hi yohi yo"; getting that
		// result shows the stub forwarded the call to the local object.
		assertEquals("hi yohi yo", greet.invoke(stub, "yo", 2));

		// The -d flag is last, with no directory after it, so the compile stops and mainCompile
		// reports failure.
		assertFalse(Main.mainCompile(new String[] { impl.getPath(), "-d" }));
	}
}

package jeus.ejb.compiler;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Generated sources compiled against the classes of a module's class loader, whose directory has a
 * space in its path.
 */
public class JavaCompilerInvokerTest {
	private static File write(File dir, String name, String text) throws Exception {
		File source = new File(dir, name);
		Files.write(source.toPath(), text.getBytes("UTF-8"));
		return source;
	}

	@Test
	public void aSourceCompilesAgainstALoaderDirectoryWithASpace() throws Exception {
		File home = Files.createTempDirectory("ejbgen").toFile();
		File lib = new File(home, "module classes");
		File out = new File(home, "out");
		lib.mkdirs();
		out.mkdirs();
		JavaCompilerInvoker libCompiler = new JavaCompilerInvoker("lib");
		libCompiler.init(null, lib.getPath(), false);
		libCompiler.compile(Arrays.asList(write(home, "Dep.java", "public class Dep { public static int one() { return 1; } }")));

		JavaCompilerInvoker compiler = new JavaCompilerInvoker("m1");
		compiler.init(null, out.getPath(), false);
		// a loader URL made from the path as it is (File.toURL), the space not encoded
		compiler.addClassPath(new URLClassLoader(new URL[] {new URL("file:" + lib.getPath() + "/")}, null));
		compiler.compile(Arrays.asList(write(home, "Use.java", "public class Use { int two() { return Dep.one() + 1; } }")));
		assertTrue(new File(out, "Use.class").isFile());
	}
}

/*
 * Exercises helpers of the EJB pools and tools: a root class loader delegating to a parent, and a
 * blocking recycler that frees its slot after a failed element. It also covers a thread pool whose
 * clear wakes waiting callers, a jar class loader that follows its manifest Class-Path, reading a
 * child process's output and error streams, and javac run as a separate process.
 */
package jeus.ejb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.Session;

import jeus.ejb.container.ContainerException;
import jeus.ejb.container.InstantRecyclerControlable;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;

import org.junit.Test;

/**
 * The slot pool of the message-driven server sessions, and the helpers the EJB tools run javac
 * with.
 */
public class EJBUtilTest {

	/** A standalone root loader over an ordinary parent finds classes and resources through it. */
	@Test
	public void aStandaloneRootLoaderLoadsThroughAnOrdinaryParent() throws Exception {
		// An empty URLClassLoader over the test loader, so every class and resource must come from
		// the parent.
		ClassLoader plain = new java.net.URLClassLoader(new URL[0], getClass().getClassLoader());
		EJBRootClassLoader loader = new EJBRootClassLoader(new URL[0], plain, "tool", true);
		assertEquals(EJBUtilTest.class, loader.loadClass(EJBUtilTest.class.getName()));
		assertNotNull(loader.getResource("jeus/ejb/util/EJBUtilTest.class"));
	}

	/** A server session pool of one whose first server session cannot be made. */
	@Test(timeout = 60000)
	public void aServerSessionThatCannotBeMadeGivesItsSlotBack() throws Exception {
		// A minimal server session; only its identity is checked.
		final ServerSession session = new ServerSession() {
			public Session getSession() throws JMSException {
				return null;
			}

			public void start() throws JMSException {
			}
		};
		final BlockingInstantRecycler recycler = new BlockingInstantRecycler(0, 1, 60000, new InstantRecyclerControlable() {
			private boolean failed;

			// Fails only the first call and returns the session afterwards. The second getObject
			// therefore succeeds only if the first failure released its slot.
			public Object createPoolElement() throws ContainerException {
				if (!failed) {
					failed = true;
					throw new ContainerException("the bean cannot be made");
				}
				return session;
			}

			public void beforeRemove(Object obj) {
			}

			public Object beforeShrink() {
				return null;
			}

			public void afterShrink(Object shrinkState) {
			}

			public void handleIncomingObjectAtCleared(Object obj) {
			}

			public Exception throwException(Throwable ex) {
				return new Exception(ex);
			}
		});
		try {
			// The creation error must reach the caller as a ContainerException.
			recycler.getObject();
			fail("made a server session that cannot be made");
		} catch (ContainerException expected) {
		}
		final Object[] got = new Object[1];
		// Runs on another thread so that a caller stuck waiting for the slot shows up as a live
		// thread after the bounded join, not as a hung test.
		Thread taker = new Thread() {
			public void run() {
				try {
					got[0] = recycler.getObject();
				} catch (ContainerException e) {
					got[0] = e;
				}
			}
		};
		taker.setDaemon(true);
		taker.start();
		taker.join(5000);
		assertFalse("the second caller still waits for a slot", taker.isAlive());
		// The second caller receives the session made by the second createPoolElement call.
		assertEquals(session, got[0]);
	}

	@Test(timeout = 60000)
	public void clearingThePoolWakesTheCallersWaitingForAPermit() throws Exception {
		// A pool of one permit, taken at once by this thread, so the waiter must block.
		final ThreadPool pool = new ThreadPool(1);
		pool.getThread();
		final Object[] got = new Object[1];
		Thread waiter = new Thread() {
			public void run() {
				try {
					pool.getThread();
					got[0] = "a permit";
				} catch (JeusRuntimeException e) {
					got[0] = e;
				}
			}
		};
		waiter.setDaemon(true);
		waiter.start();
		// Polls until the waiter is parked in WAITING, so that clear runs only after it waits.
		while (waiter.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		pool.clear();
		waiter.join(5000);
		assertFalse("the caller still waits on the cleared pool", waiter.isAlive());
		// clear wakes the waiter, which ends with a JeusRuntimeException instead of a permit.
		assertTrue(String.valueOf(got[0]), got[0] instanceof JeusRuntimeException);
	}

	/** A jar named in the EJB jar's Class-Path is on the loader's URLs, with jeus.home a local path. */
	@Test
	public void aClassPathJarOfTheEjbJarServesItsEntries() throws Exception {
		File dir = Files.createTempDirectory("ejbcp").toFile();
		JarOutputStream lib = new JarOutputStream(new FileOutputStream(new File(dir, "lib.jar")));
		lib.putNextEntry(new JarEntry("greeting.txt"));
		lib.write("hello".getBytes());
		lib.close();
		// The EJB jar has no entries, only a manifest whose Class-Path names lib.jar relative to
		// the same directory.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "lib.jar");
		File ejbJar = new File(dir, "ejb.jar");
		new JarOutputStream(new FileOutputStream(ejbJar), manifest).close();
		// No URLs are given, so greeting.txt can only be found through the Class-Path jar.
		EJBJarClassLoader loader = new EJBJarClassLoader(new URL[0], ejbJar.getPath(), null);
		try {
			// Reads without delegating to a parent, so the resource must come from the loader's
			// own URLs.
			InputStream in = loader.getResourceWithoutDelegation("greeting.txt").openStream();
			assertEquals('h', in.read());
			in.close();
		} finally {
			loader.close();
		}
	}

	/** A process that writes more to its error output than a pipe holds before its standard output. */
	@Test(timeout = 120000)
	public void theOutputOfAProcessIsReadWhateverItWritesFirst() throws Exception {
		File dir = Files.createTempDirectory("ejbutil").toFile();
		File source = new File(dir, "Noisy.java");
		// The child writes at least 200000 bytes of error text before any standard output. A
		// reader that waited on standard output alone would stall once the error pipe filled.
		write(source, "public class Noisy { public static void main(String[] a) {"
				+ " StringBuilder b = new StringBuilder(); while (b.length() < 200000) b.append(\"error \");"
				+ " System.err.print(b); System.err.flush(); System.out.print(\"output\"); } }");
		// The java launcher runs the source file directly; the two streams are left separate.
		final Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", source.getPath()).start();
		final Object[] got = new Object[1];
		Thread reader = new Thread() {
			public void run() {
				try {
					// Read on a separate thread so that the join below bounds the wait.
					got[0] = StringUtil.getStringFromInputStream(p);
				} catch (IOException e) {
					got[0] = e;
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		reader.join(60000);
		// Ends the child whether or not reading finished.
		p.destroy();
		source.delete();
		dir.delete();
		assertNotNull("the output was not read", got[0]);
		String text = String.valueOf(got[0]);
		// The result holds standard output first, then the error output.
		assertTrue(text, text.startsWith("outputerror "));
		// 6 characters of output plus 33334 copies of the 6-character error text: the loop stops
		// at 200004, the first multiple of 6 not below 200000.
		assertEquals(6 + 200004, text.length());
	}

	/** javac run as a process of its own (jeus.compiler.mode fork). */
	@Test(timeout = 120000)
	public void aForkedCompileFailsOnASourceWithErrors() throws Exception {
		File dir = Files.createTempDirectory("ejbutil").toFile();
		File good = new File(dir, "Good.java");
		File broken = new File(dir, "Broken.java");
		write(good, "public class Good { int x = 1; }");
		write(broken, "public class Broken { int x = ; }");
		// Selects the forked mode; it is cleared in finally so that other tests keep the default
		// mode.
		System.setProperty("jeus.compiler.mode", "fork");
		try {
			// A valid source must compile and leave Good.class in the output directory.
			JavaCompiler.compile(new String[] { "-d", dir.getPath(), good.getPath() });
			assertTrue(new File(dir, "Good.class").isFile());
			try {
				// The syntax error must surface as a JeusException, with no class file written.
				JavaCompiler.compile(new String[] { "-d", dir.getPath(), broken.getPath() });
				fail("a source with errors compiled");
			} catch (JeusException expected) {
			}
			assertFalse(new File(dir, "Broken.class").exists());
		} finally {
			System.clearProperty("jeus.compiler.mode");
			// Deletes the files first, since a non-empty directory cannot be deleted.
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			dir.delete();
		}
	}

	/**
	 * FileWriter uses the platform's default charset; the sources written here are plain ASCII.
	 */
	private static void write(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file);
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
}

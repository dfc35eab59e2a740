/*
 * Writes small shell scripts and has WebtobControlInJava run them. One floods its error stream
 * before finishing, and the call must still return. Another, placed at bin/wsboot under WEBTOBDIR,
 * exits with status 1, and the boot, run in a separate JVM through main, must report false.
 */
package jeus.webserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The WebtoB tools run as child processes.
 */
public class WebtobControlInJavaTest {

	@Test(timeout = 20000)
	public void toolWritingMuchToItsErrorStreamEnds() throws Exception {
		File tool = File.createTempFile("wsboot", ".sh");
		tool.deleteOnExit();
		FileWriter w = new FileWriter(tool);
		// Twenty thousand lines go to stderr before anything goes to stdout; the 20-second timeout
		// fails the test if the call blocks.
		w.write("#!/bin/sh\nyes warning | head -n 20000 >&2\necho booted\n");
		w.close();
		tool.setExecutable(true);

		// execProcess is private, so it is reached through reflection.
		Method exec = WebtobControlInJava.class.getDeclaredMethod("execProcess", String.class);
		exec.setAccessible(true);
		PrintStream err = System.err;
		// Whatever the call sends to System.err is kept out of the test's output, and the stream
		// is restored in finally.
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try {
			exec.invoke(new WebtobControlInJava(), tool.getPath());
		} finally {
			System.setErr(err);
		}
	}

	/** Boots the web server with the tools under WEBTOBDIR and prints what the boot answered. */
	public static void main(String[] args) {
		System.out.println("booted: " + new WebtobControlInJava().webServerBoot());
	}

	@Test(timeout = 20000)
	public void aToolEndingWithAnErrorStatusFailsTheBoot() throws Exception {
		File dir = Files.createTempDirectory("webtob").toFile();
		File tool = new File(dir, "bin/wsboot");
		tool.getParentFile().mkdir();
		for (File f : new File[] { dir, tool.getParentFile(), tool })
			f.deleteOnExit();
		FileWriter w = new FileWriter(tool);
		w.write("#!/bin/sh\necho invalid configuration\nexit 1\n");
		w.close();
		tool.setExecutable(true);
		// WEBTOBDIR comes from the environment: the boot runs in a JVM of its own
		ProcessBuilder boot = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), WebtobControlInJavaTest.class.getName());
		boot.environment().put("WEBTOBDIR", dir.getPath());
		boot.redirectErrorStream(true);
		// The merged output is read whole, since the \A delimiter makes the entire stream one
		// token.
		String out = new Scanner(boot.start().getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(out, out.contains("booted: false"));
	}
}

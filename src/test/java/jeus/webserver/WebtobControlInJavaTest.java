package jeus.webserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Method;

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
		w.write("#!/bin/sh\nyes warning | head -n 20000 >&2\necho booted\n");
		w.close();
		tool.setExecutable(true);

		Method exec = WebtobControlInJava.class.getDeclaredMethod("execProcess", String.class);
		exec.setAccessible(true);
		PrintStream err = System.err;
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try {
			exec.invoke(new WebtobControlInJava(), tool.getPath());
		} finally {
			System.setErr(err);
		}
	}
}

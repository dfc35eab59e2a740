package jeus.server;

import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The README's start: with no licence installed, main stops at the licence check and starts no
 * server (and does not end the process).
 */
public class JeusServerTest {

	@Test
	public void mainStopsAtTheLicenceCheck() {
		PrintStream out = System.out;
		PrintStream err = System.err;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			JeusServer.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertNull(JeusServer.server);
	}
}

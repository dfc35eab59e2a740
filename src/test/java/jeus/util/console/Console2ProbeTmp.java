package jeus.util.console;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** temporary probe of helper console2; removed before the report */
public class Console2ProbeTmp {
	@BeforeClass
	public static void start() throws Exception {
		JeusadminConsoleTest.startServer();
	}

	@AfterClass
	public static void stop() throws Exception {
		JeusadminConsoleTest.stopServer();
	}

	@Test(timeout = 2400000)
	public void probe() throws Exception {
		File dir = new File("/tmp/c2");
		for (int n = 0;; ) {
			File cmd = new File(dir, "cmd" + n + ".txt");
			if (new File(dir, "quit").exists())
				return;
			if (!cmd.exists()) {
				Thread.sleep(500);
				continue;
			}
			Thread.sleep(300);
			String c = new String(Files.readAllBytes(cmd.toPath()), "UTF-8");
			String out = JeusadminConsoleTest.jeusadmin(c, "node1", "-U", "administrator", "-P", "jeusadmin");
			Files.write(new File(dir, "out" + n + ".txt").toPath(), out.getBytes("UTF-8"));
			n++;
		}
	}
}

package jeus.servlet.session.p2p;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.servlet.util.ErrorLogger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The local session file store recovering what an engine left behind.
 */
public class FileDBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * With a negative startup-clear-to the store always recovers; file1, where a fresh store
	 * writes, holds a session that never expires and was last used an hour ago.
	 */
	@Test
	public void neverExpiringSessionInFirstFileIsRecovered() throws Exception {
		File dir = tmp.getRoot();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "e1_1.fdb")));
		out.writeInt(34);
		out.writeInt(2);
		out.write("s1".getBytes());
		out.writeInt(0);
		out.writeLong(System.currentTimeMillis() - 3600000L);
		out.writeLong(System.currentTimeMillis() - 7200000L);
		out.writeInt(-1);
		out.close();

		FileDBDescriptor desc = new FileDBDescriptor();
		desc.setStartupClearTo("-1");
		FileDB db = new FileDB(null, dir.getPath(), "e1", desc, false,
				new ErrorLogger(new File(dir, "error.log"), 1024));
		db.recover();

		assertEquals(1, db.size());
	}
}

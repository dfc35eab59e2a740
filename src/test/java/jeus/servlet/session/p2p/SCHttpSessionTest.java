package jeus.servlet.session.p2p;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.SerializedObjectTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sessions written back to back into one backup body, read back by the local session file store.
 */
public class SCHttpSessionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Declared serializable, but its field is not, so writing it fails midway. */
	static class Cart implements Serializable {
		Object lock = new Object();
	}

	private SCHttpSession session(final String id, final Object attribute, final ErrorLogger log) {
		return new SCHttpSession() {
			{
				internalId = id;
				logger = log;
				serValues = SerializedObjectTable.getSerializedObjectTable(true);
				values.put("cart", attribute);
			}
			int localValidationCheck(Iterator it, int passivationTO) { return 0; }
			public void postProcessSession(boolean success, RequestProcessor worker) { }
			public SCAddress getMigratedDest() { return null; }
			public SCPacket migrate(SCAddress dest, SCPacket pkt, JSVByteArrayOutputStream jbaos) { return pkt; }
		};
	}

	/**
	 * A session whose attribute fails to serialize still gets a record the reader can step over,
	 * so the session written after it is recovered too.
	 */
	@Test
	public void backupWithUnserializableAttributeKeepsNextRecordReadable() throws Exception {
		File dir = tmp.getRoot();
		ErrorLogger log = new ErrorLogger(new File(dir, "error.log"), 1024);
		JSVByteArrayOutputStream jbaos = new JSVByteArrayOutputStream(1024);
		session("s1", new Cart(), log).serialize(jbaos, true);
		session("s2", "apples", log).serialize(jbaos, true);
		FileOutputStream out = new FileOutputStream(new File(dir, "e1_1.fdb"));
		out.write(jbaos.getByteArray(), 0, jbaos.getCount());
		out.close();

		FileDBDescriptor desc = new FileDBDescriptor();
		desc.setStartupClearTo("-1");
		FileDB db = new FileDB(null, dir.getPath(), "e1", desc, false, log);
		db.recover();

		assertEquals(2, db.size());
	}
}

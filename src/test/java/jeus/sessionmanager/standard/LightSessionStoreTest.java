/*
 * Builds a LightSessionStore over a temporary directory and stores one record produced by the
 * session's own writeSession. It then checks that load gives the session back exactly once. The
 * store is destroyed in finally, so destroy runs even when an assertion fails.
 */
package jeus.sessionmanager.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import jeus.sessionmanager.distributed.FileDBConfig;
import jeus.sessionmanager.distributed.FileDBEntry;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;

import org.junit.Test;

/**
 * A session stored in a new store comes back from it once.
 */
public class LightSessionStoreTest {

	@Test
	public void aStoredSessionLoadsBack() throws Exception {
		final String path = Files.createTempDirectory("lightstore").toString();
		LightSessionStore store = new LightSessionStore("sm", new FileDBConfig() {
			public boolean useFile() { return true; }
			public String getFilePath() { return path; }
			public float getFilePackingRate() { return 0.5f; }
			public int getFileMinHole() { return 100; }
			public long getPassivationTimeout() { return 0; }
			public void setPassivationTimeout(long passivationTimeout) { }
		});
		try {
			ByteArraySessionImpl session = new ByteArraySessionImpl();
			session.initialize("s1");
			session.initialize(1000L, 2000L, 3000L, -1, 0);
			session.setBytesData(new byte[] { 7, 8, 9 });
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			session.writeSession(out);
			byte[] record = out.toByteArray();

			// The entry's offset 0 and length record.length cover the whole buffer, and the same
			// length is passed as the buffer's used size.
			store.storeEntries(Collections.singletonList(new FileDBEntry("s1", 0, record.length)), record, record.length);
			assertEquals(1, store.size());

			ByteArraySession back = store.load("s1");
			assertEquals("s1", back.getInternalId());
			assertEquals(3, back.getBytesData().length);
			// A second load of the same id gives null, so load takes the session out of the store.
			assertNull(store.load("s1"));
		} finally {
			store.destroy();
		}
	}
}

/*
 * Starts a transaction manager in this VM with its log in a fresh temporary directory. It then
 * checks three things about TransactionManager.beginTransaction on a thread that already has a
 * transaction: it refuses, it throws a NotSupportedException with a message, and it leaves the
 * caller's transaction bound. The outer transaction comes from a UserTransactionImpl and is rolled
 * back at the end.
 */
package jeus.jms.client.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.nio.file.Files;

import javax.transaction.NotSupportedException;
import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

import jeus.transaction.TMService;
import jeus.transaction.UserTransactionImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JMS client's way to the server transaction manager, over a transaction manager started in
 * this VM.
 */
public class TransactionManagerTest {
	@BeforeClass
	public static void startTransactionManager() throws Exception {
		// The property is set only when absent, so a value given on the command line wins, and it
		// is set before the manager starts.
		if (System.getProperty("jeus.category") == null)
			System.setProperty("jeus.category", "0");
		jeus.transaction.TransactionManagerTest.startTM(Files.createTempDirectory("jmstmlog").toFile());
	}

	@AfterClass
	public static void stopTransactionManager() {
		TMService.shutdown();
	}

	@Test
	public void aBeginInsideATransactionFailsAndLeavesTheCallersTransactionOnTheThread() throws Exception {
		UserTransaction ut = new UserTransactionImpl();
		ut.begin();
		// The transaction begun through ut, as seen by TransactionManager; it is compared again
		// after the refused begin.
		Transaction callers = TransactionManager.getTransaction();
		assertNotNull(callers);
		try {
			TransactionManager.beginTransaction();
			fail("nested transactions are not supported");
		} catch (NotSupportedException expected) {
			// the transaction manager's own refusal, not a bare one
			assertNotNull(expected.getMessage());
		}
		assertEquals(callers, TransactionManager.getTransaction());
		// Ends the outer transaction; this line is reached only when every assertion above passed.
		ut.rollback();
	}
}

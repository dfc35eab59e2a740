/*
 * Runs the client and server transaction managers in one VM. The test thread is the client, using
 * ClientUserTransactionImpl. A single-thread executor plays the server: it imports the client's
 * propagation context, enlists a test resource, and returns its own context. The client records
 * that context with specifyGTID before it commits or rolls back, so the end of the transaction
 * reaches the server's resource.
 */
package jeus.transaction.client;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.transaction.Status;

import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.TMService;
import jeus.transaction.TestResourceManager;
import jeus.transaction.TransactionManagerImpl;
import jeus.transaction.TransactionManagerTest;
import jeus.transaction.resources.XAResourceWrapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A client begins a transaction, a server joins it on a remote call and the client's commit goes
 * over the link between the client and the server transaction manager.
 */
public class TMClientTest {
    /**
     * A single separate thread, so each remote call runs off the client's thread; its transaction
     * association is cleared after every call.
     */
    private static final ExecutorService server = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void startServer() throws Exception {
        TransactionManagerTest.startTM(Files.createTempDirectory("tmlog").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
        TMService.shutdown();
    }

    /**
     * What a server does for one remote call: join the caller's transaction, use a resource in it
     * and answer with the transaction's propagation context.
     */
    private static byte[] remoteCall(final byte[] ctx, final TestResourceManager rm) throws Exception {
        return server.submit(new Callable<byte[]>() {
            public byte[] call() throws Exception {
                // Associates the server thread with the transaction the client's context
                // describes.
                ContextSenderReceiver.contextPropagated(ctx, null);
                try {
                    TransactionManagerImpl.txManager.getTransaction().enlistResource(new XAResourceWrapper(rm));
                    return ContextSenderReceiver.getPropagationContext();
                } finally {
                    // Dissociates in a finally, so that the reused executor thread carries no
                    // transaction into the next call.
                    TMService.associateNullTransaction();
                }
            }
        }).get();
    }

    @Test
    public void clientCommitsTheTransactionAServerRan() throws Exception {
        TestResourceManager rm = TestResourceManager.get("client-rm");
        ClientUserTransactionImpl ut = ClientUserTransactionImpl.userTx;
        ut.begin();
        assertEquals(Status.STATUS_ACTIVE, ut.getStatus());
        // The server's answer is handed back to the client, so the client's commit also covers the
        // branch the server enlisted.
        TMClient.specifyGTID(remoteCall(TMClient.getRemoteGTID().getPropagationContext(), rm));
        ut.commit();

        // One enlisted resource gets a one-phase commit, "commit1", with no prepare.
        assertEquals(Arrays.asList("start", "end", "commit1"), rm.calls);
        assertEquals(Status.STATUS_NO_TRANSACTION, ut.getStatus());
    }

    @Test
    public void clientRollsBackTheTransactionAServerRan() throws Exception {
        TestResourceManager rm = TestResourceManager.get("client-rb");
        ClientUserTransactionImpl ut = ClientUserTransactionImpl.userTx;
        ut.begin();
        TMClient.specifyGTID(remoteCall(TMClient.getRemoteGTID().getPropagationContext(), rm));
        ut.rollback();

        // A rollback from the client reaches the server's resource without a prepare.
        assertEquals(Arrays.asList("start", "end", "rollback"), rm.calls);
    }
}

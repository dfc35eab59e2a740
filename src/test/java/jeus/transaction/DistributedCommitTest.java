/*
 * Runs a root transaction in this JVM and a subordinate in a child JVM started with the same java
 * binary, arguments and class path. The two exchange text lines over the child's standard input
 * and output. CTX carries the root's propagation context, REPLY the child's context after it
 * enlisted and registered, REPORT asks for the child resource's call list, and CALLS returns it.
 * The root's commit must drive start, end, prepare and commit on the resources in both JVMs. A
 * separate test checks that a prepare answer arriving after the list was taken is not added to it.
 */
package jeus.transaction;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import javax.transaction.UserTransaction;

import jeus.transaction.collector.PrepareResponseCollector;
import jeus.transaction.resources.XAResourceWrapper;

import org.junit.After;
import org.junit.Test;

/**
 * A transaction that a call carries into the transaction manager of another JVM: the callee's
 * subordinate coordinator registers with the root, and the root's commit prepares and commits the
 * resources of both JVMs over the link between the two transaction managers.
 */
public class DistributedCommitTest {
    static {
        // Set only when absent, before any transaction manager class is used in this JVM.
        if (System.getProperty("jeus.category") == null)
            System.setProperty("jeus.category", "0");
    }

    @After
    public void stopTransactionManager() {
        // Stops the manager after each test so the next startTM begins afresh.
        TMService.shutdown();
    }

    /**
     * Base64 keeps the context bytes on a single text line, so they survive readLine.
     */
    private static String text(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] bytes(String text) {
        return Base64.getDecoder().decode(text);
    }

    /**
     * Reads lines until one starts with prefix and returns the rest of that line. Other lines,
     * such as the child's log output merged into the stream, are kept for the failure message. End
     * of stream before a match raises AssertionError listing every skipped line, as when the child
     * crashed.
     */
    private static String next(BufferedReader in, String prefix) throws Exception {
        StringBuilder shown = new StringBuilder();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith(prefix))
                return line.substring(prefix.length());
            shown.append(line).append('\n');
        }
        throw new AssertionError("the other JVM ended before " + prefix + ":\n" + shown);
    }

    /** The callee: joins the transaction of the context it reads, uses its resource, answers. */
    public static class Callee {
        /**
         * The manager starts before the context is read, and the resource is enlisted in the
         * propagated transaction before checkRegistration. The reply is sent only after that.
         */
        public static void main(String[] args) throws Exception {
            PrintStream out = System.out;
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            TransactionManagerTest.startTM(Files.createTempDirectory("tmlog").toFile());
            TestResourceManager rm = TestResourceManager.get("callee-rm");
            ContextSenderReceiver.contextPropagated(bytes(next(in, "CTX ")));
            TransactionManagerImpl.txManager.getTransaction().enlistResource(new XAResourceWrapper(rm));
            ContextSenderReceiver.checkRegistration();
            out.println("REPLY " + text(ContextSenderReceiver.getPropagationContext()));
            TMService.associateNullTransaction();
            // Waits for the caller's REPORT, which it sends after its commit, so the call list is
            // printed only once the root has finished with this resource.
            next(in, "REPORT");
            out.println("CALLS " + rm.calls);
            TMService.shutdown();
            // Exit code 0 is what the caller's waitFor checks.
            System.exit(0);
        }
    }

    @Test
    public void aPrepareAnswerAfterTheListIsTakenIsRolledBackAndNotListed() {
        // Expects one answer but takes the prepared list for 1L before any answer is in; the
        // answer received afterwards must leave that list empty.
        PrepareResponseCollector collector = new PrepareResponseCollector();
        collector.setTotalNum(1);
        Vector prepared = collector.getPreparedList(1L);
        collector.received(new TMInfo(new byte[] {127, 0, 0, 1}, 1, 0, -1), (byte) 0);
        assertEquals(0, prepared.size());
    }

    @Test
    public void commitReachesTheResourceOfTheOtherJvm() throws Exception {
        TransactionManagerTest.startTM(Files.createTempDirectory("tmlog").toFile());
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // The parent's JVM arguments are copied, so system properties given on its command line
        // reach the child too.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), Callee.class.getName()));
        // Merging stderr into stdout keeps the child from blocking on an unread error pipe, and
        // next() skips those lines.
        Process callee = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(callee.getInputStream()));
        // Autoflush, so each println reaches the child at once; without it the child would wait in
        // readLine.
        PrintStream out = new PrintStream(callee.getOutputStream(), true);
        try {
            TestResourceManager rm = TestResourceManager.get("caller-rm");
            UserTransaction ut = new UserTransactionImpl();
            ut.begin();
            TransactionManagerImpl.txManager.getTransaction().enlistResource(new XAResourceWrapper(rm));
            out.println("CTX " + text(ContextSenderReceiver.getPropagationContext()));
            // Handled before ut.commit(), so the commit starts only after the child has enlisted
            // and registered.
            ContextSenderReceiver.contextPropagated(bytes(next(in, "REPLY ")));
            ut.commit();

            out.println("REPORT");
            // The child's resource saw all four calls in order, so its prepare and commit came
            // from this JVM's commit.
            assertEquals("[start, end, prepare, commit]", next(in, "CALLS "));
            assertEquals(Arrays.asList("start", "end", "prepare", "commit"), rm.calls);
            assertEquals(0, callee.waitFor());
        } finally {
            // Runs even when an assertion fails, so the child does not outlive the test and a
            // transaction still on this thread is rolled back.
            callee.destroy();
            if (TransactionManagerImpl.txManager.getTransaction() != null)
                TransactionManagerImpl.txManager.rollback();
        }
    }
}

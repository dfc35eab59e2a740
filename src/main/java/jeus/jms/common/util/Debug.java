/*
 * Development logging switches and helpers. Every flag copies isDebug, which is false, so code
 * guarded by these flags stays off. The boolean overloads write only when passed true, to an
 * appending log file opened on first use or to standard output.
 */
package jeus.jms.common.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Debug {
	private static final String prefix = "[devlog] ";

	private static final boolean isDebug = false;

	public static final boolean SessionRecover = isDebug;

	public static final boolean MessageReceiveProcessing = isDebug;

	public static final boolean DurableAsychSubscriberCheck = isDebug;

	public static final boolean MessageAcknowledgeCheck = isDebug;

	public static final boolean DurableMessageSendingCloseSynch = isDebug;

	public static final boolean MessageDeliveryOrder = isDebug;

	public static final boolean MessageCloseDeliverySynch = isDebug;

	public static final boolean MDBDeployMemoryError = isDebug;

	public static final boolean DBTableChanged = isDebug;

	public static final boolean ClientMsgConcurrentCheck = isDebug;

	public static final boolean DurableSubClientIDNull = isDebug;

	public static final boolean DurableCloseSynchCheck = isDebug;

	static final String jmsLogFileName = "DevlogJMSLog.txt";

	/**
	 * Shared by getWriter and the fprintln methods; it is created lazily with autoflush and
	 * replaced by a System.out writer if the file cannot be opened.
	 */
	static PrintWriter log;

	public static PrintWriter getWriter() {
		if (log == null)
			try {
				log = new PrintWriter(
						new FileWriter(jmsLogFileName, true), true);
			} catch (IOException e) {
				log = new PrintWriter(System.out);
			}

		return log;
	}

	/**
	 * Discards its argument; the one-argument println does the same.
	 */
	public static void fprintln(String st) {
	}

	public static void fprintln(String st, boolean b) {
		if (!b)
			return;

		if (log == null)
			try {
				log = new PrintWriter(new FileWriter(jmsLogFileName,
						true), true);
			} catch (IOException e) {
				log = new PrintWriter(System.out);
			}

		log.println(st);
	}

	/**
	 * Writes the message and then the exception's stack trace to the same writer.
	 */
	public static void fprintln(String st, Exception ex, boolean b) {
		if (!b)
			return;

		if (log == null)
			try {
				log = new PrintWriter(new FileWriter(jmsLogFileName,
						true), true);
			} catch (IOException e) {
				log = new PrintWriter(System.out);
			}

		log.println(st);
		ex.printStackTrace(log);
	}

	public static void println(String string) {
	}

	/**
	 * Goes straight to standard output rather than the log file, tagged with the prefix and the
	 * calling thread.
	 */
	public static void println(String st, boolean b) {
		if (b)
			System.out.println(prefix + Thread.currentThread()
					+ " ===== " + st);
	}

}

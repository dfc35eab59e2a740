/*
 * Watchdog thread that sleeps for the timeout and then exits the JVM with status 1, printing a
 * localized message with the engine name unless shutdownFinished was called first.
 */
package jeus.servlet.common;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer0;

class ShutdownMonitor extends Thread {
	private String engineName;
	private long timeoutMsec = 10000L;
	private volatile boolean shutdowned = false;

	ShutdownMonitor(long timeout, String name) {
		engineName = name;
		timeoutMsec = timeout;
	}

	void shutdownFinished() {
		shutdowned = true;
	}

	public void run() {
		try	{
			sleep(timeoutMsec);
		} catch(InterruptedException ie) {}

		if(!shutdowned) System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1036, engineName));

		System.exit(1);
	}
}

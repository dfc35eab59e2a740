package jeus.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

/**
 * OS Usage
 * 
 * 1. getting pid to check java process
 * 2. Thread dump
 */
public class CUtility {
	/** Whether the native library is loaded; without it the native methods throw UnsatisfiedLinkError. */
	public static final boolean nativeLoaded;

	static {
		String libName = "CUtility";
		boolean loaded = false;
		try {
			System.loadLibrary(libName);
			loaded = true;
		} catch (UnsatisfiedLinkError e) {
			// not installed: the process id and the own thread dump are taken in Java
		}
		nativeLoaded = loaded;
	}

	/** The id of this process. */
	public static final int thisProcessPID = javaPID();

	public static native int getPID();

	/**
	 * A password typed at the terminal, without echo. The native reader is not shipped: the
	 * terminal of the process reads it, or, without one, the next line of the standard input.
	 */
	public static byte[] getInputBytes() {
		java.io.Console console = System.console();
		if (console != null) {
			char[] password = console.readPassword();
			return password == null ? new byte[0] : new String(password).getBytes();
		}
		java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
		try {
			for (int c = System.in.read(); c >= 0 && c != '\n'; c = System.in.read()) {
				if (c != '\r')
					line.write(c);
			}
		} catch (java.io.IOException e) {
			// what was read so far
		}
		return line.toByteArray();
	}

	public static native int dumpThreads(int pid);

	public static native int kill(int pid);

	/** An environment variable of this process; the native reader is not shipped. */
	public static String getenv(String envName) {
		return System.getenv(envName);
	}

	private static int javaPID() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		try {
			return Integer.parseInt(name.substring(0, name.indexOf('@')));
		} catch (RuntimeException e) {
			return nativeLoaded ? getPID() : -1;
		}
	}

	/**
	 * Dumps the threads of the process pid to its standard output: this process's own threads
	 * directly, another's through the native library.
	 */
	public static void dumpThreadStack(int pid) {
		if (pid == thisProcessPID) {
			java.util.Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
			for (java.util.Map.Entry<Thread, StackTraceElement[]> e : stacks.entrySet()) {
				Thread t = e.getKey();
				System.out.println("\"" + t.getName() + "\" " + (t.isDaemon() ? "daemon " : "") + "prio=" + t.getPriority()
						+ " tid=" + t.getId() + " " + t.getState());
				StackTraceElement[] frames = e.getValue();
				for (int i = 0; i < frames.length; i++)
					System.out.println("\tat " + frames[i]);
				System.out.println();
			}
			return;
		}
		if (DumpThread.dumpThreads(pid) != 0)
			throw new JeusRuntimeException("fail to dump the threads of the process " + pid);
	}

	/**
	 * Reads a password from the terminal without echoing it (a plain line without a terminal);
	 * null when nothing can be read.
	 */
	public static String getPasswordSecure() {
		Console console = System.console();
		if (console != null) {
			char[] password = console.readPassword();
			return password == null ? null : new String(password);
		}
		try {
			return new BufferedReader(new InputStreamReader(System.in)).readLine();
		} catch (IOException e) {
			return null;
		}
	}
}

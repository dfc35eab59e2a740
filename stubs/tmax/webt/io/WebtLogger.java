// Stand-in for the Tmax WebT client library's tmax.webt.io.WebtLogger (no registry serves it): the library's logs,
// one journal per context (export name) made by the factory registered for it.
package tmax.webt.io;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.util.logging.Journal;

import tmax.webt.util.JournalFactory;

public class WebtLogger {
	private static final Hashtable factories = new Hashtable();
	private static final Hashtable journals = new Hashtable();

	public static void addFactory(String contextName, JournalFactory factory) {
		factories.put(contextName, factory);
		journals.remove(contextName);
	}

	/** The level number of a level name: fatal 0, notice 1, info 2, debug 3; other names give info. */
	public static int getLogLevel(String name) {
		if (name == null)
			return 2;
		name = name.trim().toLowerCase();
		if (name.equals("fatal") || name.equals("severe"))
			return 0;
		if (name.equals("notice") || name.equals("warning"))
			return 1;
		if (name.equals("debug") || name.equals("fine") || name.equals("all"))
			return 3;
		return 2;
	}

	/** Logs a message of the context at info level, if a factory is registered for it. */
	public static void log(String contextName, String message) {
		if (contextName == null)
			return;
		JournalFactory factory = (JournalFactory) factories.get(contextName);
		if (factory == null)
			return;
		Journal journal;
		synchronized (journals) {
			journal = (Journal) journals.get(contextName);
			if (journal == null) {
				journal = factory.createLogger(contextName);
				journals.put(contextName, journal);
			}
		}
		if (journal instanceof Logger)
			((Logger) journal).log(Level.INFO, message);
	}
}

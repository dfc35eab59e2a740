// Stand-in for the Tmax WebT client library's tmax.webt.util.JournalFactory (no registry serves it): makes the journal a
// context of the library logs to.
package tmax.webt.util;

import jeus.util.logging.Journal;

public interface JournalFactory {
	Journal createLogger(String contextName);
}

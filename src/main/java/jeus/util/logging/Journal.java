package jeus.util.logging;

/**
 * The logger handed to the WebT client library (jeus.external.tmax.JournalFactory): a logger
 * whose threshold can be given as one of the numeric levels of jeus.util.Logger.
 */
public interface Journal {

	void setLogLevel(int level);
}

package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class Protocol extends AccessDefaultStorage {

	public Protocol(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

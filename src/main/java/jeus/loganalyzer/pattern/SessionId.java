package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class SessionId extends AccessDefaultStorage {

	public SessionId(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

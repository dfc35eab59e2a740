package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class ServerPort extends AccessDefaultStorage {

	public ServerPort(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

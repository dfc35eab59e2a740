package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class ServerName extends AccessDefaultStorage {

	public ServerName(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

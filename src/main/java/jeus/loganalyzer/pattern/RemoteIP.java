package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class RemoteIP extends AccessDefaultStorage {
		
	public RemoteIP(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

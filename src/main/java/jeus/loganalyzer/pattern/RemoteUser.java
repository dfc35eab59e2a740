package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class RemoteUser extends AccessDefaultStorage {
		
	public RemoteUser(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

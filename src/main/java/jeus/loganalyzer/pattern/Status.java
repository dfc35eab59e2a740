package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class Status extends AccessDefaultStorage {

	public Status(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}
}

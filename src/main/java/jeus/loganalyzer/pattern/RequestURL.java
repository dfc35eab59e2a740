package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class RequestURL extends AccessDefaultStorage {

	public RequestURL(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

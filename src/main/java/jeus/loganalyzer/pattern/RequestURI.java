package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class RequestURI extends AccessDefaultStorage {

	public RequestURI(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

package jeus.loganalyzer.pattern;

/**
 * Hit counter per key, using the AccessDefaultStorage record format.
 */
public class QueryString extends AccessDefaultStorage {

	public QueryString(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}
}

/*
 * Count store that keeps AccessDefaultStorage's record format and counting unchanged.
 */
package jeus.loganalyzer.pattern;

public class Millis extends AccessDefaultStorage {

	public Millis(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

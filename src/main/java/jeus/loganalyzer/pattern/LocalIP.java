/*
 * Count store that keeps AccessDefaultStorage's record format and counting unchanged.
 */
package jeus.loganalyzer.pattern;

public class LocalIP extends AccessDefaultStorage {
	
	public LocalIP(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

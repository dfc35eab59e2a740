/*
 * Count store that keeps AccessDefaultStorage's record format and counting unchanged.
 */
package jeus.loganalyzer.pattern;

public class Method extends AccessDefaultStorage {
	
	public Method(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

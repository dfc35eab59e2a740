/*
 * Count store that keeps AccessDefaultStorage's record format and counting unchanged.
 */
package jeus.loganalyzer.pattern;

public class ContentLength extends AccessDefaultStorage{
	
	public ContentLength(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

}

/*
 * Allows exactly one run after construction and after each reset.
 */
package jeus.util.console;

public class OnceRepeater implements Repeater { 
	private int count = 1;

	public boolean isRepeatable() {
		return count-- > 0; 
	}

	public void reset() {
		count = 1;	
	}
}

/*
 * Implements BlockEventListener with appended and overwritten callbacks that do nothing.
 */
package jeus.jms.server.persistent;

public class EmptyBlockEventListener implements BlockEventListener {
	public void appended() {
	}
	
	public void overwritten() {		
	}
}

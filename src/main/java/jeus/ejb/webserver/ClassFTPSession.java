/*
 * Receives each stream's content as a request URI string and hands it, with its stream handler, to
 * the managed thread pool as a ClassFTPOperation, so the operation runs on a pool thread instead
 * of the receiving one.
 */
package jeus.ejb.webserver;

import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.server.work.ManagedThreadPool;

public class ClassFTPSession implements StreamContentReceiver {
	
	private ManagedThreadPool workManager;

	

	public ClassFTPSession(ManagedThreadPool workManager) {
		
		this.workManager = workManager;
	}

	public void receiveContent(Object content, StreamHandler handler,
			byte[] associatedData) {
		// Content that is not a String fails here with a ClassCastException before anything is
		// scheduled.
		String requestURI = (String) content;
		ClassFTPOperation command = new ClassFTPOperation(handler, requestURI);
		workManager.schedule(command);
	}

	public void receiveException(Exception e, StreamHandler handler) {

	}

}

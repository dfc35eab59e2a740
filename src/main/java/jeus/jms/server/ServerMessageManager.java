/*
 * Adds server-side operations to MessageManager: identifying a client over a connection's input
 * and output streams given an entry ID, and setting a client ID.
 */
package jeus.jms.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;

import jeus.jms.common.message.MessageManager;

public interface ServerMessageManager extends MessageManager
{
	abstract public long identifyClient(
		InputStream is, 
		OutputStream os, 
		Long clientEntryID) 
			throws IOException, OptionalDataException, java.lang.ClassNotFoundException;	
			
	abstract public boolean setClientID(String clientId) throws Exception;			
}

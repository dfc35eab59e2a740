package jeus.jms.client.facility;

import javax.jms.JMSException;

import jeus.jms.common.util.MessageHandler;

/**
 * Lifecycle contract for a named client message handler that is created, recovered, started,
 * stopped, closed and checked for being closed.
 */
public interface ClientFacility extends MessageHandler {
	public String getFacilityName();

	public void createFacility() throws JMSException;
	
	public void recoverFacility() throws JMSException;
	public void startFacility();
	public void stopFacility();
	
	public void closeFacility();

	
	public boolean isClosed();
}

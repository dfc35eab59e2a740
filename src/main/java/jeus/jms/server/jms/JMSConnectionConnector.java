package jeus.jms.server.jms;

import jeus.jms.common.admin.AdminMessage;

/**
 * Implemented by both sessions and connection consumers. Both share their connection's index list,
 * and that index is the session ID.
 */
public interface JMSConnectionConnector {
	/**
	 * Set the JMSConnection to which this object belongs
	 * @param connection
	 */
    public void setConnection(JMSConnection connection);

    /**
     * Set sessionID of this JMSConnectionConnector
     * @param sessionID
     */
    public void setSessionID(int sessionID);
    
    /**
     * receive admin message. 
     * @param message
     */
    public void sendAdminMessage(AdminMessage message);

    /**
     * Close this object.
     */
    public void close();

    /**
     * Used to refresh the statistics of session.
     */
    public void refresh();
    
    public boolean isServerSession();
}

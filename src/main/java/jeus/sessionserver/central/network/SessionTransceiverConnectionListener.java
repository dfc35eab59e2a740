/*
 * Handles events for session transceiver sockets, sharing with its creator a table keyed by socket
 * ID. A readable byte-array message is parsed into a Packet. An unreadable message, any other
 * message type and a closed connection all lead to the socket's entry being removed from the
 * table. The connected, accepted and write-done events do nothing.
 */
package jeus.sessionserver.central.network;

import java.io.IOException;
import java.net.SocketException;

import jeus.net.ConnectionListener;
import jeus.net.SocketStream;
import java.util.concurrent.ConcurrentHashMap;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session1;

public class SessionTransceiverConnectionListener implements ConnectionListener
{
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.session");

    private ConcurrentHashMap localServerTable;

    public SessionTransceiverConnectionListener(ConcurrentHashMap localServerTable)
    {
        this.localServerTable = localServerTable;
    }

    public void connectionConnected(SocketStream sockStream) throws SocketException
    {
    }

    public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) throws Exception
    {
    }

    /**
     * Runs the processor on the calling thread; isReplyPacket and message are not used.
     */
    public void runDelegatedTask(java.lang.Runnable messageProcessor, boolean isReplyPacket, Object message)
    {
        messageProcessor.run();
    }

    public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData)
    {
        return piggybackedData;
    }

    public void writeDone(SocketStream sockStream)
    {
    }

    public void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) throws Exception
    {
    	// Only a byte array from a non-null stream is parsed; anything else goes to the else
    	// branch, which logs and drops the stream.
    	if (message != null && message instanceof byte[] && sockStream != null)
    	{
    		Packet rcvpkt = new Packet();
    		try
    		{
    			rcvpkt.receive((byte[]) message);
    		}
    		catch (IOException e)
    		{
    			if (logger.isLoggable(JeusMessage_Session1._2107_LEVEL))
    			{
    				logger.log(JeusMessage_Session1._2107_LEVEL, JeusMessage_Session1._2107, sockStream.getSocketID());
    			}
    			// A packet that cannot be read makes the stream be destroyed and its ID removed
    			// from localServerTable.
    			sockStream.destroy();
    			localServerTable.remove(sockStream.getSocketID());
    		}
    	}
    	else
    	{
    		if (logger.isLoggable(JeusMessage_Session1._2107_LEVEL))
    		{
    			// Logs "null" when there is no stream, since no socket ID can be read from it.
    			logger.log(JeusMessage_Session1._2107_LEVEL, JeusMessage_Session1._2107,
    					(sockStream == null ? "null" : String.valueOf(sockStream.getSocketID())));
    		}
    		if (sockStream != null)
    		{
    			sockStream.destroy();
    			localServerTable.remove(sockStream.getSocketID());
    		}
    	}
    }

    public void connectionClosed(Exception exception, SocketStream sockStream)
    {
        if (logger.isLoggable(JeusMessage_Session1._2106_LEVEL))
        {
            if (exception != null)
            {
                logger.log(JeusMessage_Session1._2106_LEVEL, JeusMessage_Session1._2106, sockStream, exception);
            }
            else
            {
                logger.log(JeusMessage_Session1._2106_LEVEL, JeusMessage_Session1._2106, sockStream);
            }
        }
        // The entry is removed whatever ended the connection; sockStream must be non-null, because
        // its ID is read here whether or not logging is on.
        localServerTable.remove(sockStream.getSocketID());
    }

}

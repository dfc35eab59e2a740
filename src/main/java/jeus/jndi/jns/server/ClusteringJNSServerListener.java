/*
 * Receives cluster messages addressed to the JNS server component, deserializes each into a
 * Message, and sorts it by type. SERVER messages from other members go to a
 * ServiceHandlerFromServer. Of RESPONSE messages, only FAIL responses are acted on, and they are
 * only logged. Any other type, or any failure along the way, is logged and answered with a FAIL
 * message wrapping a NamingException, sent back to the member that sent it.
 */
package jeus.jndi.jns.server;

import javax.naming.NamingException;

import jeus.gms.JeusGMS;
import jeus.gms.listener.MessageNotification;
import jeus.gms.listener.OrderedMessageListener;
import jeus.jndi.jns.common.Message;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSServer;

public class ClusteringJNSServerListener implements OrderedMessageListener
{
    private JeusGMS gms;
    private ServiceHandlerFromServer serviceHandler;
    private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jndi.cluster");


    /**
     * The handler is created once and reused for every message; gms is kept both to recognise this
     * member's own token and to send failure replies.
     */
    public ClusteringJNSServerListener(JeusGMS gms)
    {
        this.gms = gms;
        this.serviceHandler = new ServiceHandlerFromServer();
    }


    /**
     * This string must match the component name used when sending replies below, so that peers
     * route those replies to the same kind of listener.
     */
    public String getComponentName()
    {
        return "JNSServer-Message";
    }


    @Override
    public void processMessage(MessageNotification notification)
    {
        String member = notification.getMemberToken();
        byte[] msgByte = notification.getMessage();
        try
        {
            Serializer s = new Serializer();
            Message msg = (Message) s.deserialize(msgByte);
            
            if (logger.isLoggable(JeusMessage_JNSServer._90_LEVEL))
            {
                logger.log(JeusMessage_JNSServer._90_LEVEL, JeusMessage_JNSServer._90, member, msg.toString());
            }

            int msgType = msg.getType();

            if (msgType == Message.SERVER)
            {
                // messages sent by this member itself are not handled again
                if (!member.equals(gms.getMemberToken()))
                {
                    serviceHandler.handle(msg);
                }
            }
            else if (msgType == Message.RESPONSE)
            {           
                int code = msg.getCode();
                // Response codes other than FAIL are ignored; element 0 is cast to Exception, so
                // any other payload throws ClassCastException and falls into the catch block.
                if (code == Message.FAIL)
                {
                    Exception e = (Exception) msg.get(0);

                    if (logger.isLoggable(JeusMessage_JNSServer._93_LEVEL))
                    {
                        logger.log(JeusMessage_JNSServer._93_LEVEL, JeusMessage_JNSServer._93, member, e);
                    }
                }
            }
            else
            {
                // Unknown types are routed through the catch block, so the sender still receives a
                // FAIL reply.
                throw new RuntimeException();
            }
        }
        catch (Exception e)
        {
            if (logger.isLoggable(JeusMessage_JNSServer._91_LEVEL))
            {
                logger.log(JeusMessage_JNSServer._91_LEVEL, JeusMessage_JNSServer._91, new String[]{
                    member,
                    e.toString() }, e);
            }

            if (logger.isLoggable(JeusMessage_JNSServer._92_LEVEL))
            {
                logger.log(JeusMessage_JNSServer._92_LEVEL, JeusMessage_JNSServer._92, e);
            }
            
            try
            {
                // For the bare RuntimeException above, getMessage() is null, so the text becomes
                // "[JNSServer]null".
                NamingException ne = new NamingException("[JNSServer]" + e.getMessage());
                ne.setRootCause(e);
            
                Message replyMsg = new Message(Message.FAIL, null, ne, null);
                Serializer s = new Serializer();
                // The reply goes only to the originating member, not the whole cluster.
                gms.sendMessage("JNSServer-Message", member, s.serialize(replyMsg));
            }
            catch (Exception e1)
            {
                // A failed reply is only printed, never rethrown, so processMessage itself does
                // not throw from here.
                e1.printStackTrace();
            }
        }
    }
}

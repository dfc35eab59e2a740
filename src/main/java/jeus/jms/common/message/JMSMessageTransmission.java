/*
 * Serializes JMS messages onto a shared DataIO stream in the wire layout that the receiving side
 * reads back. The getMessage entry point picks a path by runtime type, and each path writes a
 * leading tag byte, then the header via sendHeader, then the body via sendMessage, then the
 * routing IDs via sendDelivable. That order is the frame format, so the reader must consume fields
 * in exactly this sequence. Every IOException from the stream is wrapped in a JMSException that
 * links the original cause.
 */
package jeus.jms.common.message;

import java.io.IOException;
import java.io.OutputStream;

import javax.jms.JMSException;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.message.BytesMessageImpl;
import jeus.jms.common.jms.message.MapMessageImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.message.ObjectMessageImpl;
import jeus.jms.common.jms.message.StreamMessageImpl;
import jeus.jms.common.jms.message.TextMessageImpl;
import jeus.util.ErrorMsgManager;

public class JMSMessageTransmission implements JMSMessageConstants {
    /**
     * Holds the message most recently written by either getMessage path; it is overwritten on
     * every call.
     */
    private DelivableMessage message;
    private byte msgType;
    OutputStream out;
    /**
     * Target of every write in this class; supplied by the constructor and shared with whoever
     * built it, such as MessageSender.
     */
    private DataIO dio = null;
    
    public JMSMessageTransmission(DataIO dio){
        this.dio = dio;
    }
       

    /**
     * Writes the one-byte frame tag that MessageReceiver reads first to choose a restoration path:
     * 2 for a package, 3 for a plain message.
     */
    public void sendType(byte type) throws JMSException{
        try{
            dio.writeByte(type);
        }catch(IOException ex){
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4550));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }
    
    /**
     * Writes four ints then a long; the reader expects this exact order after the body.
     */
    public void sendDelivable(DelivableMessage message) throws JMSException{
        try{
            dio.writeInt(message.getConsumerID());
            dio.writeInt(message.getSessionID()); 
            dio.writeInt(message.getConnectionID());
            dio.writeInt(message.getObserverID());
            dio.writeLong(message.getGConsumerID());
        }catch(IOException ex){
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4551));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }
    
    /**
     * Uses the same field order as the DelivableMessage overload, so both frame kinds end
     * identically; only the error text differs.
     */
    public void sendDelivable(DelivablePackage message) throws JMSException{
        try{
            dio.writeInt(message.getConsumerID());
            dio.writeInt(message.getSessionID());
            dio.writeInt(message.getConnectionID());
            dio.writeInt(message.getObserverID());
            dio.writeLong(message.getGConsumerID());
        }catch(IOException ex){
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4552));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }
    
    /**
     * Writes the header in fixed order, and each nullable part gets a marker byte so the reader
     * knows whether data follows: reply-to 1 or 2, destination 5 or 6, properties 8 or 9.
     */
    public void sendHeader(MessageImpl message, boolean redelivered) throws JMSException{
        try{
            // The class code written first also selects the body layout that sendMessage writes
            // later.
            dio.writeByte(message.typeMsgClass);
            dio.writeString(message.getJMSMessageID());
            dio.writeString(message.getJMSCorrelationID());
            
            // Assumes any reply-to destination is a DestinationImpl, since its JwriteExternal is
            // needed to serialize it.
            DestinationImpl dest = (DestinationImpl) message.getJMSReplyTo();
            if (dest != null){
                dio.writeByte((byte) 1);
                // 16 marks a QueueImpl and 17 any other destination, letting the reader pick the
                // concrete class before parsing the JwriteExternal bytes.
                if (dest instanceof QueueImpl)
                	dio.writeByte((byte) 16);
                else
                	dio.writeByte((byte) 17);               	
                                
                dest.JwriteExternal(dio);
            }else
            	dio.writeByte((byte) 2);
            
            dio.writeInt(message.getJMSDeliveryMode());
            
            // The redelivered flag comes from the caller, not from the message itself.
            dio.writeBoolean(redelivered);

            dio.writeString(message.getJMSType());
            dio.writeLong(message.getJMSExpiration());
            dio.writeInt(message.getJMSPriority());
            
            dest = (DestinationImpl) message.getJMSDestination();
            if (dest != null){
                dio.writeByte((byte) 5);
                if (dest instanceof QueueImpl)
                	dio.writeByte((byte) 16);
                else
                	dio.writeByte((byte) 17);               	
                                
                dest.JwriteExternal(dio);
            }else
            	dio.writeByte((byte) 6);
                                    
            dio.writeLong(message.getJMSTimestamp());
            
            // With a table the bytes are 8 followed by the serialized object; without one, only 9
            // is written.
            if (message.getPropertyTable() != null){
                dio.writeByte((byte) 8);
                dio.writeObject(message.getPropertyTable());
            }else{
            	dio.writeByte((byte) 9);
            }
        }catch(IOException ex){
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4553));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }
    
    /**
     * Chooses the body writer from typeMsgClass, 16 to 20 for text, bytes, object, stream and map.
     * Any other value writes no body, and because the header already carried the code the reader
     * can make the same choice. Exceptions of any kind are wrapped here, so a JMSException from a
     * setter is wrapped a second time.
     */
    public void sendMessage(MessageImpl message) throws JMSException{
        try{
            switch(message.typeMsgClass){
            case 16:
                setTextMessage((TextMessageImpl)message);
                break;
            case 17:
                setBytesMessage((BytesMessageImpl)message);
                break;
            case 18:
                setObjectMessage((ObjectMessageImpl) message);
                break;
            case 19:
                setStreamMessage((StreamMessageImpl) message);
                break;
            case 20:
                setMapMessage((MapMessageImpl) message);
                break;
            default:
                break;
            }
        }catch(Exception ex){
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4554));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }

	/**
	 * Package frame: tag 2, then the header carrying the package's redelivered flag, the wrapped
	 * message's body, and the package's own routing IDs.
	 */
	public synchronized void getMessageDelivablePackage(DelivablePackage obj) throws JMSException, IOException{
		
		sendType((byte) 2);	
		
		message = obj.getMessage();
		MessageImpl msgImpl = (MessageImpl) message;
		sendHeader(msgImpl, ((DelivablePackage)obj).redelivered);
		sendMessage(msgImpl);
		sendDelivable((DelivablePackage)obj);
		
	}

	/**
	 * Plain-message frame: tag 3, and the object itself is both the MessageImpl and the source of
	 * the routing IDs. Redelivered is always written as false.
	 */
	public synchronized void getMessageDelivableMessage(DelivableMessage obj) throws JMSException, IOException{
		   
		    msgType = 3;
		
			sendType((byte) 3);
			
			message = (DelivableMessage)obj;
			MessageImpl msgImpl = (MessageImpl) obj;
			sendHeader(msgImpl, false);
			sendMessage(msgImpl);
			sendDelivable((DelivableMessage)obj);
	}

    /**
     * DelivablePackage is tested first, and an object of neither type writes nothing.
     */
    public synchronized void getMessage(Object obj) throws JMSException, IOException{
        if (obj instanceof DelivablePackage) {
        	getMessageDelivablePackage((DelivablePackage)obj);
        } else if (obj instanceof DelivableMessage) {
        	getMessageDelivableMessage((DelivableMessage)obj);
		}
    }
    
    /**
     * Besides IOException, any other exception is also turned into a JMSException, but with a
     * fixed message and no linked cause.
     */
    public void setTextMessage(TextMessageImpl textMessage) throws JMSException{
        try{
            dio.writeString(textMessage.getText());
        }catch(IOException ex){
            ex.printStackTrace();
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4555));
            ex1.setLinkedException(ex);
            throw ex1;
        }catch(Exception ex){
            ex.printStackTrace();
            throw new JMSException("[JMS] JMSMessageTransmission error while setTextMessage");
            
        }
    }
    
    /**
     * Bytes, object and stream bodies are all written as the raw array from getData.
     */
    public void setBytesMessage(BytesMessageImpl bytesMessage) throws JMSException{
        try{
            dio.writeBytes(bytesMessage.getData());
        }catch(IOException ex){
            ex.printStackTrace();
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4556));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }
    
    public void setObjectMessage(ObjectMessageImpl objectMessage) throws JMSException{
        try{
            dio.writeBytes(objectMessage.getData());
        }catch(IOException ex){
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4557));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }
    
    public void setStreamMessage(StreamMessageImpl streamMessage) throws JMSException{
        try{
            dio.writeBytes(streamMessage.getData());
        }catch(IOException ex){
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4558));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }
    
    /**
     * Unlike the other bodies, the map is written as a serialized object.
     */
    public void setMapMessage(MapMessageImpl mapMessage) throws JMSException{
        try{
            dio.writeObject(mapMessage.getMap());
        }catch(IOException ex){
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4559));
            ex1.setLinkedException(ex);
            throw ex1;
        }
    }
}

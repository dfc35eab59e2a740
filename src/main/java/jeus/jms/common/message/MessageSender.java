/*
 * Writes outbound objects to a DataIO stream as tagged frames: admin messages go through
 * AdminMessageTransmission, and packages and plain messages through a fresh
 * JMSMessageTransmission. Each send is followed by a flush, and write failures are swallowed, so
 * callers are not told when a frame is lost. sendPing writes the bare tag 4 that MessageReceiver
 * skips. setOutputStream must be called first to create the DataIO.
 */
package jeus.jms.common.message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import javax.jms.JMSException;

import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.net.DataWriter;

public class MessageSender implements DataWriter{
    boolean willStop = false;

    Socket socket;
    OutputStream output;
    DataIO dio;



    public void setSocket(Socket socket){
        this.socket = socket;
    }

    public void setOutputStream(OutputStream out) throws IOException{
	    output = out;
	    dio = new DataIO(output);
	}

    /**
     * DelivablePackage is checked before DelivableMessage, matching
     * JMSMessageTransmission.getMessage; objects of any other type are dropped silently.
     */
    public void sendData(Object obj) throws SocketException{
        if(obj instanceof AdminMessage){
            sendDataAdminMessage((AdminMessage)obj);
        }else if(obj instanceof DelivablePackage){
            sendDataDelivablePackage((DelivablePackage)obj);
        }else if(obj instanceof DelivableMessage){
            sendDataDelivableMessage((DelivableMessage)obj);
        }
    }

    /**
     * Any failure is discarded, and the flush in finally still pushes out whatever part of the
     * frame was written.
     */
    private void sendDataAdminMessage(AdminMessage obj){
        try{
            AdminMessageTransmission adminMessage = new AdminMessageTransmission(dio);
            adminMessage.writeAdminMessage(obj);
        }catch(Exception ex){
        }finally{
        	try{
               	dio.flush();
        	}catch(JMSException ex){}
        }
    }

    /**
     * A new JMSMessageTransmission per call, but all of them write to this sender's single DataIO.
     */
    private void sendDataDelivablePackage(DelivablePackage obj){
        try{
            JMSMessageTransmission jmsMessage = new JMSMessageTransmission(dio);
            jmsMessage.getMessageDelivablePackage(obj);
        }catch(SocketException ex){
        }catch(Exception ex){
        }finally{
            try{
                dio.flush();
            }catch(JMSException ex){}

            // Runs in finally, so the elapsed time since sendStartTime is recorded even when the
            // write failed.
            if (obj.sendTimeStat != null) {
                obj.sendTimeStat.addData(System.currentTimeMillis()-obj.sendStartTime);
            }
        }
    }

    private void sendDataDelivableMessage(DelivableMessage obj){
        try{
            JMSMessageTransmission jmsMessage = new JMSMessageTransmission(dio);
            jmsMessage.getMessageDelivableMessage(obj);
        }catch(SocketException ex){
        }catch(Exception ex){
        }finally{
            try{
                dio.flush();
            }catch(JMSException ex){}

            if (obj.sendTimeStat != null) {
                obj.sendTimeStat.addData(System.currentTimeMillis()-obj.sendStartTime);
            }
        }
    }
    
    /**
     * Tag 4 is the one MessageReceiver logs and skips. Unlike the data paths, a flush failure here
     * is rethrown to the caller.
     */
    public void sendPing() throws Exception{
        dio.writeByte((byte) 4);
        
        //  must flush
        try{
            dio.flush();
        }catch(JMSException ex){
            throw ex;
        }
    }

    /**
     * An exception escaping one element skips the rest, and the final flush still runs.
     */
    public void sendData(Object[] obj){
		try{
        for(int i=0; i<obj.length; i++)
            sendData(obj[i]);
        }catch(SocketException ex){
        }catch(Exception ex){
        }finally{
            try{
                dio.flush();
            }catch(JMSException ex){}
        }
    }

}

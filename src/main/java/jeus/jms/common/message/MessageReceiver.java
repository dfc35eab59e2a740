/*
 * Reads tagged frames from an input stream and hands each decoded object to a DataDispatcher until
 * an error ends the loop. run reads one tag byte per frame: 1 decodes an admin message, 2 or 3 a
 * JMS message, 4 is a ping that is only logged, and any other value is an error. Every failure is
 * logged, stops the loop and reports the disconnection to the CommunicationEntry. setInputStream
 * must be called before run, since the DataIO it creates is the only source run reads from.
 */
package jeus.jms.common.message;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import javax.jms.JMSException;

import jeus.jms.common.dispatcher.DataDispatcher;
import jeus.jms.common.net.CommunicationEntry;
import jeus.jms.common.net.DataReader;
import jeus.jms.server.JMSServer;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;

public class MessageReceiver implements DataReader, JMSMessageConstants{
    /**
     * Checked before each frame read; set to true by each error handler in run, so one failure
     * ends reception for good.
     */
    boolean willStop = false;
    private CommunicationEntry comm;
    private DataDispatcher dispatcher;
    private BufferedInputStream bin;
    private DataInputStream dis;
    private InputStream in;
    private DataIO dio = null;

    /**
     * Tag of the frame currently being decoded.
     */
    byte type = 0;
    private boolean reOpen;

    public MessageReceiver(CommunicationEntry comm, DataDispatcher dispatcher){
        this.comm = comm;
        this.dispatcher = dispatcher;
    }
    
    public MessageReceiver(CommunicationEntry comm, DataDispatcher dispatcher, boolean reOpen){
        this.comm = comm;
        this.dispatcher = dispatcher;
        this.reOpen = reOpen;
    }

    /**
     * Each call replaces the DataIO, so a later call makes run read from the new stream.
     */
    public void setInputStream(InputStream input) throws IOException{
	    this.in = input; 
	    dio = new DataIO(in);
	}

    public void run(){
        while(!willStop){
            try{
                // Blocks until the next tag byte arrives.
                type = this.dio.getByte();
                Object out = null;
                if(type == 1){
                    AdminMessageRestoration adminMessage = new AdminMessageRestoration(dio);
                    out = adminMessage.getAdminMessage();
                }else if(type == 2 || type == 3){
                    JMSMessageRestoration jmsMessage = new JMSMessageRestoration(dio);
                    out = jmsMessage.getJMSMessage(type);
                }else if(type == 4){
                     JMSServer.log("[MessageReceiver] receives PING from " + comm);
                     // Skips dispatch, so pings never reach the dispatcher.
                     continue;
                }else{
                    // Thrown inside the try so the JMSException handler below stops the loop.
                    JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4500));
                    throw ex;
                }
                dispatcher.dispatch(out);
            }catch(JMSException ex){
                if(JMSServer.isServerProcess){
                    JMSServer.log("[JMS] MessageReceiver got JMSException with " + ex.getMessage(), 3);
                }else
                	Logger.directLog("[JMS] MessageReceiver got JMSException with " + ex.getMessage());
                willStop = true;
                try{
                	comm.notifyDisconnection(ex);
                }catch(Exception ex1){}
            }catch(SocketException ex){
                if(JMSServer.isServerProcess)
                    JMSServer.log("[JMS] MessageReceiver got SocketException with " + ex.getMessage(), 3);
                else
                	Logger.directLog("[JMS] MessageReceiver got SocketException with " + ex.getMessage());
                willStop = true;
                try{
                	comm.notifyDisconnection(ex);
                }catch(Exception ex1){}
            }catch(EOFException ex){
                if(JMSServer.isServerProcess)
                    JMSServer.log("[JMS] MessageReceiver got EOFException with " + ex.getMessage(), 3);
                else
                	Logger.directLog("[JMS] MessageReceiver got EOFException");
                willStop = true;
				try {
                	comm.notifyDisconnection(ex);
				} catch (Exception ex1) {}
            }catch(Exception ex){
                if(JMSServer.isServerProcess)
                	JMSServer.log("[JMS] MessageReceiver got Exception with " + ex.getMessage(), 3);
                else
                	Logger.directLog("[JMS] MessageReceiver got Exception with " + ex.getMessage());
                willStop = true;
				try {
					comm.notifyDisconnection(ex);
				} catch (Exception ex1) {}
            }
        }
    }

}

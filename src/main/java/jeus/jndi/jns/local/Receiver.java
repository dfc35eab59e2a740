/*
 * Runs on its own thread and reads messages from the domain's connection until running turns
 * false, passing each one to handle. Replies go to the DirService, control messages trigger
 * replication, cache drops or shutdown, and type 405 messages are dispatched as events. A null
 * message, a quit code, or a fatal read error destroys the connection and cancels the local
 * server. A generic IOException first tries to reconnect.
 */
package jeus.jndi.jns.local;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.util.SocketStream;
import jeus.jndi.jns.util.ThreadPool;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

public class Receiver
	implements Runnable
{
	JNSLocal localServer  = null;
	DirService dirService = null;
	ThreadPool threadPool = null;
    
	protected SocketStream    sockStream;
	protected RMIDeserializer is;
	protected RMISerializer   os;
	protected boolean         running;
	
	public Receiver( JNSLocal localServer) {
	    this.sockStream = null;
	    this.is         = null;
	    this.os         = null;
	    this.running    = true;
	    
	    this.localServer = localServer;
	    this.dirService  = localServer.getDirService();
	}

	/**
	 * Stops the read loop and tears down the domain's connection. Errors from the teardown are
	 * ignored.
	 */
	public void destroy(){
	    	running = false;
		try { ConnectionManager.destroy(localServer.getDomain()); }
		catch(Exception ex) {}
	}
    
    public void run() {
		dispatch();
	}

    /**
     * The streams are fetched once per run. After a reconnect the loop keeps reading through the
     * same fields.
     */
    protected void dispatch() {
        running     = true;
        threadPool  = localServer.getThreadPool();
        sockStream  = ConnectionManager.getSocketStream(localServer.getDomain());
        is          = ConnectionManager.getInputStream(localServer.getDomain());
        os          = ConnectionManager.getOutputStream(localServer.getDomain());
        
        while( running )
            dispatchMsg();
        destroy();
    }
    
	protected void dispatchMsg() {
		try{
		    Object msgObj = is.readObject();
		    if(msgObj == null) {
		        Logger.log("[JNSLocal] JNDI Message is null, close connection", 1);
	    		destroy();
            	localServer.cancel();
            	return;
		    }
		    
		    Message msg = (Message)msgObj ;
	
		    // name server quit
		    if ( 304 == msg.getCode()) {
		        try {
		            destroy();
		            localServer.cancel();
		            return ;
		        } catch (Exception e) {
		            return ;
		        }
		    }
	
		    handle(msg);
		} catch(ClassNotFoundException ce){
			Logger.log(7021, ce.toString(), ce, 3);			

			Logger.log(7202, new String[] { sockStream.toString(), ce.toString() }, 3);
			Logger.log(7203, 3);
			System.out.println(ErrorMsgManager.getLocalizedString(7201, ce.toString()));
			System.out.println(ErrorMsgManager.getLocalizedString(7203));

			destroy();
			localServer.cancel();
		}catch(SocketException se){
			Logger.log(7201, sockStream.toString(), 3);
			
			destroy();
			localServer.cancel();
		}catch(EOFException osf){
			Logger.log(7201, sockStream.toString(), 3);

			destroy();
			localServer.cancel();
		}catch(InterruptedIOException ioi){
			// just for timeout
		}catch(IOException ioe){
			Logger.log(7022, new String[] { sockStream.toString(), ioe.toString() }, ioe, 3);
			Logger.log(7201, sockStream.toString(), 3);

			// Only a failed reconnect ends the loop; a successful one lets reading continue.
			try {
				localServer.reconnect();
			}catch (NamingServerException nse) {
				destroy();
	        	localServer.cancel();
	        }
		}catch(Exception e){
			Logger.log(7023, new String[] { sockStream.toString(), e.toString() }, e, 0);
			Logger.log(7201, sockStream.toString(), 0);
			
			destroy();
        	localServer.cancel();
		}
	}
	/**
	 * Type 2 carries control codes (301 replicate, 303 drop, 304 shut down), type 3 carries
	 * replies to pending requests, and 405 carries events. Other types are ignored, and errors in
	 * the control and event actions are swallowed.
	 */
	public void handle(Message msg) {
		int       msgType = msg.getType();
		int       opcode  = msg.getCode() ;
		Object    first   = msg.getFirstObject();
		switch (msgType) {
			case 2:
		        switch (opcode) {
	        	case 301:
		            try { 
		            	dirService.replicate((String) first);
		            } catch (Exception e) {}
		            break;
		        case 303: 
		            try {
		                dirService.drop( (String) first);
		            } catch (Exception e) {}
		            break;
	            
		        case 304:
		            try { 
		            	destroy();
		            	localServer.cancel();
		            } catch (Exception e) {}
		       
		            break;
		        } 
		        break;
	        case 3:
				dirService.messageArrived(msg);
		        break;
	        case 405:
		        try {
		            dirService.dispatchEvent(msg);
		        } catch (Exception e) {}
		        break;
		}
	}
}

/*
 * Wraps a single received message as a Handler so it can be processed apart from the read loop. It
 * applies the same type 2 control codes and type 3 reply delivery as Receiver.handle, but has no
 * case for events. For code 304 it only cancels the local server, without destroying the
 * connection.
 */
package jeus.jndi.jns.local;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.server.Handler;

public class ServiceHandler extends Handler 
{
    JNSLocal localServer = null;
    DirService dirService = null;
    Message msg = null;
    
    public ServiceHandler(JNSLocal localServer, Message msg) {
        this.msg  = msg;
	    this.localServer = localServer;
	    this.dirService = localServer.getDirService();
    }

    public void handle() {
        handle(msg);
    }
    
    public void handle(Message msg) {
	    Object obj = null;
	    Integer ID = msg.getMsgID();
	    int msgType = msg.getType();
	    int opcode = msg.getCode() ;
	    Object obj1 = msg.getFirstObject();
	    Object obj2 = msg.getSecondObject();
	    
	    switch(msgType){ 
		case 2:
	        switch (opcode) {
        	case 301:
	            try { 
	            	dirService.replicate((String)obj1);
	            } catch (Exception e) {
	            	// A replication failure is printed; failures of the other control actions are
	            	// swallowed.
	            	e.printStackTrace();
	            }
	            break;
	        case 303:
	            try {
	                dirService.drop((String)obj1);
	            } catch (Exception e) {}
	            break;
	        
	        case 304:
	            try { 
	            	localServer.cancel();
	            } catch (Exception e) {}
	            break;
	        }
	        break;
       	case 3:
    		dirService.messageArrived(msg);
	    	break;
	    }
    }
    
}

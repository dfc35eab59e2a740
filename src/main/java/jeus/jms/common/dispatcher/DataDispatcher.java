/*
 * Declares how data is handed onward: direct dispatch, a plain send, or a send returning a
 * deliverable message.
 */
package jeus.jms.common.dispatcher;

import jeus.jms.common.message.DelivableMessage;

public interface DataDispatcher {

	public void dispatch(Object data) throws Exception ;
	public DelivableMessage sendDataWithObserver(DelivableMessage data) throws Exception; 
	public void sendData(Object data) throws Exception ;
}

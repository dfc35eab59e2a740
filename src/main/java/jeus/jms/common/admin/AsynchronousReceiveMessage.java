/*
 * Admin request with no payload, tagged with the ASYNCHRONOUS_RECEIVE code.
 */
package jeus.jms.common.admin;

public class AsynchronousReceiveMessage extends AdminMessage {

    /**
     * Constructor
     */
    public AsynchronousReceiveMessage(){
        switchID = ASYNCHRONOUS_RECEIVE;
    }

}

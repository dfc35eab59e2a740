/*
 * Admin request with no payload, tagged with the CLOSE_CONNECTION_CONSUMER code.
 */
package jeus.jms.common.admin;

public class CloseConnectionConsumerMessage extends AdminMessage {

    /**
     * Constructor
     */
    public CloseConnectionConsumerMessage(){
        switchID = CLOSE_CONNECTION_CONSUMER;
    }

}

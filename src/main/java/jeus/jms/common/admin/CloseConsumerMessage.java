/*
 * Admin request with no payload, tagged with the CLOSE_CONSUMER code.
 */
package jeus.jms.common.admin;

public class CloseConsumerMessage extends AdminMessage {

    /**
     * Constructor
     */
    public CloseConsumerMessage(){
        switchID = CLOSE_CONSUMER;
    }

}

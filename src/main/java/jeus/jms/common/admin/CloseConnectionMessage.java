/*
 * Admin request with no payload, tagged with the CLOSE_CONNECTION code.
 */
package jeus.jms.common.admin;

public class CloseConnectionMessage extends AdminMessage {

    /**
     * Constructor
     */
    public CloseConnectionMessage(){
        switchID = CLOSE_CONNECTION;
    }

}

/*
 * Admin request with no payload, tagged with the CLOSE_SESSION code.
 */
package jeus.jms.common.admin;

public class CloseSessionMessage extends AdminMessage {

    /**
     * Constructor
     */
    public CloseSessionMessage(){
        switchID = CLOSE_SESSION ;
    }

}

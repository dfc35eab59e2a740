/*
 * Admin message with no payload that only sets switchID 91.
 */
package jeus.jms.common.admin;

public class StopSessionMessage extends AdminMessage {
    public StopSessionMessage() {
        switchID = 91;
    }
}

/*
 * Admin message with no payload that only sets switchID 84.
 */
package jeus.jms.common.admin;

public class StopConnectionMessage extends AdminMessage {
    public StopConnectionMessage() {
        switchID = 84;
    }
}

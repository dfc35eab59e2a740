/*
 * Admin message with no payload that only sets switchID 101.
 */
package jeus.jms.common.admin;

public class StopConnectionConsumerMessage extends AdminMessage {
    public StopConnectionConsumerMessage() {
        switchID = 101;
    }
}

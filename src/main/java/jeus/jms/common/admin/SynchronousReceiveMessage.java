/*
 * Admin message with no payload that only sets switchID 94.
 */
package jeus.jms.common.admin;

public class SynchronousReceiveMessage extends AdminMessage {
    public SynchronousReceiveMessage() {
        switchID = 94;
    }
}

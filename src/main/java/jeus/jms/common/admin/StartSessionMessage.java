/*
 * Admin message with no payload that only sets switchID 90.
 */
package jeus.jms.common.admin;

public class StartSessionMessage extends AdminMessage {
    public StartSessionMessage() {
        switchID = 90;
    }
}

/*
 * Admin message with no payload that only sets switchID 83.
 */
package jeus.jms.common.admin;

public class StartConnectionMessage extends AdminMessage {
    public StartConnectionMessage() {
        switchID = 83;
    }
}

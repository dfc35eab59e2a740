/*
 * Admin message with switchID 110 carrying a single name, set once in the constructor.
 */
package jeus.jms.common.admin;

public class UnsubscribeMessage extends AdminMessage {
    private String name;

    public UnsubscribeMessage(String name) {
        switchID = 110;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

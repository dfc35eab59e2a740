/*
 * Contract for deciding whether a JMS message satisfies a selector.
 */
package jeus.jms.common.message.selector;

import javax.jms.Message;

public interface MessageSelectable {
	boolean isSelectMessage(Message message);
}

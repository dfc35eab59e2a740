/*
 * Implements a JMS text message whose body is one String, which may be null. setText refuses
 * changes while the inherited isReadOnlyBody flag is set. clone passes through setInnerData, which
 * copies the text and then the inherited state into a new instance. JwriteExternal and
 * JreadExternal handle the inherited fields before the text, in matching order.
 */
package jeus.jms.common.jms.message;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.TextMessage;

import jeus.jms.common.message.DataIO;
import jeus.util.ErrorMsgManager;

public class TextMessageImpl extends MessageImpl implements TextMessage,
		Cloneable {
	String text;

	public TextMessageImpl() {
	}

	public TextMessageImpl(String text) {
		this.text = text;
	}

	public Object clone() {
		TextMessageImpl msgClone = new TextMessageImpl();
		setInnerData(msgClone);
		return msgClone;
	}

	public void setInnerData(TextMessageImpl cloneObject) {
		cloneObject.text = text;
		super.setInnerData(cloneObject);
	}

	public void setText(String string) throws JMSException {
		if (isReadOnlyBody) {
			throw new MessageNotWriteableException(
					ErrorMsgManager
							.getLocalizedString(4226));
		}
		if (string == null) {
			text = null;
			return;
		}
		// Both setText and getText hand out a new String, so the field is never the caller's
		// instance.
		text = new String(string);
	}

	public String getText() throws JMSException {
		return (text == null) ? null : new String(text);
	}

	public void clearBody() throws JMSException {
		text = null;
		super.clearBody();
	}

	public String toString() {
		return new StringBuffer()
				.append("TextMessage {").append(text).append("} ").append(
						super.toString()).toString();
	}

	public void JreadExternal(DataIO dio) throws IOException {
		super.JreadExternal(dio);
		text = dio.getString();
	}

	public void JwriteExternal(DataIO dio) throws IOException {
		super.JwriteExternal(dio);
		// Written after the inherited fields, matching JreadExternal; a null text goes to DataIO
		// as null.
		dio.writeString(text);
	}
}

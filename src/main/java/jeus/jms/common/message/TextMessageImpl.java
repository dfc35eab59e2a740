/*
 * Holds a String body. setText is guarded by checkOutputStream, while the String constructor sets
 * the text without that check. clearBody saves the first text it removes and recoverBody restores
 * it. marshal and unmarshal use ProtocolUtil's long string form. toString shows the text length in
 * hex and at most the first 48 characters.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import jeus.jms.common.util.ProtocolUtil;

public class TextMessageImpl extends ClientMessage implements TextMessage,
		Cloneable {

	private String text;

	/**
	 * Text saved by the first clearBody since the last recoverBody.
	 */
	private String oldText;

	public TextMessageImpl() {
		super((byte) 84);
	}

	public TextMessageImpl(MetaHeader metaHeader) {
		super(metaHeader);
	}

	public TextMessageImpl(String text) {
		super((byte) 84);
		this.text = text;
	}

	public Object clone() {
		TextMessageImpl message = (TextMessageImpl) getMessageClone();
		message.text = this.text;
		return message;
	}

	void marshal(DataOutput out) throws IOException {
		ProtocolUtil.writeStringLong(text, out);
	}

	void unmarshal(DataInput in) throws IOException {
		text = ProtocolUtil.readStringLong(in);
	}

	public void setText(String string) throws JMSException {
		checkOutputStream();
		text = string;
	}

	public String getText() throws JMSException {
		return text;
	}

	public void clearBody() {
		// A null text is not saved, so clearing a null body leaves nothing to recover.
		if (oldText == null)
			oldText = text;
		text = null;
		super.clearBody();
	}

	protected void recoverBody() {
		if (oldText != null) {
			text = oldText;
			oldText = null;
		}
	}

	public long getEstimatedLength() {
		// Counts characters, not encoded bytes; a null text gives 0.
		return (text == null) ? 0 : text.length();
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(super.toString());
		b.append(",text={");
		// For a 100-character text this appends "(0x64b)", then the first 48 characters and
		// "....". Texts of 48 characters or fewer are shown whole.
		b.append((text == null) ? "null" : new StringBuffer().append("(0x")
				.append(Integer.toHexString(text.length())).append("b)")
				.append(
						(text.length() > 48) ? new StringBuffer().append(
								text.substring(0, 48)).append("....")
								.toString() : text).toString());
		b.append("}");
		return b.toString();
	}

}

/*
 * Holds the byte codes of the wire format: frame kinds 1 to 4, message body types 16 to 21,
 * presence markers for optional header parts, and destination type codes. Values repeat across
 * groups, such as 16 for TEXTMESSAGE and QUEUEIMPl, because each code is read at a different
 * stream position.
 */
package jeus.jms.common.message;

public interface JMSMessageConstants {
	public static final byte AdminMessage = ((byte) 1);
	public static final byte DelivablePackage = ((byte) 2);
	public static final byte DelivableMessage = ((byte) 3);
	public static final byte PINGCHECK = ((byte) 4);

	public static final byte TEXTMESSAGE = ((byte) 16);
	public static final byte BYTESMESSAGE = ((byte) 17);
	public static final byte OBJECTMESSAGE = ((byte) 18);
	public static final byte STREAMMESSAGE = ((byte) 19);
	public static final byte MAPMESSAGE = ((byte) 20);
	public static final byte MESSAGE = ((byte) 21);

	public static final byte HaveReplyTo = ((byte) 1);
	public static final byte NotHaveReplyTo = ((byte) 2);
	public static final byte HaveDestination = ((byte) 5);

	public static final byte NotHaveDestination = ((byte) 6);

	public static final byte HavePropertyTable = ((byte) 8);
	public static final byte NotHavePropertyTable = ((byte) 9);

	public static final byte QUEUEIMPl = ((byte) 16);
	public static final byte TOPICIMPL = ((byte) 17);
}

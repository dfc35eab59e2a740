/*
 * Holds the message type and recorded Content-Length that the memory and file messages share, and
 * reconciles the recorded length with a measured one.
 */
package jeus.servlet.connector.protocol;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer10;

public abstract class AbstractMessage implements Message {
    protected final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.connector");

    private int messageType = MESSAGE_TYPE_MEMORY;
    /**
     * Starts at -1, the same value as MESSAGE_NULL, which marks a message with no body.
     */
    private int contentLength = -1;

    public int getMessageType() {
        return this.messageType;
    }

    public void setMessageType(int type) {
        this.messageType = type;
    }

    /**
     * 메시지의 실제 길이를 반환한다.
     */
    public int getContentLength() {
        return this.contentLength;
    }

    /**
     * Message에 설정된 Content-Length를 설정한다.
     */
    public void setContentLength(int length) {
        this.contentLength = length;
    }

    public void destroy() {
        this.contentLength = MESSAGE_NULL;
    }

    /**
     * Returns true when the two lengths match. Otherwise it logs both values, adopts the measured
     * length and returns false: recorded 10 and measured 3 leaves the length at 3.
     */
    protected boolean checkContentLength(int calculatedLength) {
        int recordedLength = getContentLength();

        if (recordedLength == calculatedLength)
            return true;

        if (logger.isLoggable(JeusMessage_WebContainer10._10300_LEVEL))
            logger.log(JeusMessage_WebContainer10._10300_LEVEL, JeusMessage_WebContainer10._10300,
                new String[] {String.valueOf(recordedLength),
                              String.valueOf(calculatedLength),
                              String.valueOf(calculatedLength)});

        setContentLength(calculatedLength);
        return false;
    }
}

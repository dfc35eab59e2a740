package jeus.servlet.connector.protocol;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds one message body, in memory or in a file, together with its Content-Length.
 */
public interface Message {
    /**
     * Values returned by getMessageType.
     */
    static final int MESSAGE_TYPE_MEMORY = 0x1;
    static final int MESSAGE_TYPE_FILE = 0x2;
    /**
     * Content-Length value meaning the message has no body. getMessage and getInputStream return
     * null for it.
     */
    static final int MESSAGE_NULL = -1;

    /**
     * 메시지에 대한 자원을 할당한다.
     */
    public void initialize() throws Exception;

    /** 
     * 메시지를 더이상 사용하지 않을 때, 메시지 리소스를 회수한다.
     */
    public void destroy();

    /**
     * 메시지 타입을 반환한다.
     */
    public int getMessageType();

    /**
     * 메시지의 타입을 설정한다.
     */
    public void setMessageType(int type);

    /**
     * 메시지 바디를 얻는다.
     *
     * @return null 만약, Content-Length가 MESSAGE_NULL인 경우.
     */
    public byte[] getMessage();

    /**
     * 새로운 메시지 바디로 초기화한다. 메시지 기존의 메시지 바디는 회수된다.
     *
     * @param message 새로 설정할 메시지 바디. null일경우, Content-Lenght를 MESSAGE_NULL로 설정한다.
     */
    public void setMessage(byte[] message);

    /**
     * Message 필드에 존재한다면, 주어진 메시지를 뒤에 추가한다.
     *
     * @param message added message body
     */
    public void appendMessage(byte[] message);

    /**
     * Message 필드에 존재한다면, 주어진 메시지를 뒤에 추가한다.
     */
    public void appendMessage(byte[] message, int offset, int len);

    /**
     * 메시지의 실제 길이를 반환한다.
     */
    public int getContentLength();

    /**
     * Message에 설정된 Content-Length를 설정한다.
     * @param	len	Content-Length 설정값(byte단위)
     */
    public void setContentLength(int len);

    /**
     * Message의 실체를 Stream으로 얻을 수 있다.
     *
     * <p> This stream must be closed explicitly by putInputStream().
     * @return null 경우: 메시지의 크기가 없다(바디내용이 없다).
     */
    public InputStream getInputStream() throws IOException;

    /**
     * getInputStream 메서드에 대응하여, 얻어진 스트림을 닫는다.
     */
    public void putInputStream();
}

/*
 * Keeps a message body in a byte array that is either allocated from the Content-Length and filled
 * by appends, or replaced outright by setMessage. messageOffset counts the filled bytes, and
 * complete stops further appends once setMessage runs or the fill limit is reached. The overridden
 * setContentLength allocates the buffer the first time it receives a length other than
 * MESSAGE_NULL, including the call made from the constructor. The read methods align the
 * Content-Length to the filled count, then return either the whole array or a stream over its
 * filled part.
 */
package jeus.servlet.connector.protocol;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jeus.util.message.JeusMessage_WebContainer10;

public class SimpleMessage extends AbstractMessage {
    //
    // Attributes
    //
    private byte[] message;
    /**
     * Stream handed out by getInputStream and kept until putInputStream clears it.
     */
    private ByteArrayInputStream byteArrayInput;
    private int messageOffset;
    private boolean complete;

    //
    // Constructor
    //
    public SimpleMessage() {
        // With -1 no buffer is allocated, and the first one-argument appendMessage adopts the
        // given array through setMessage.
        this(-1);
    }

    /**
     * @param size 메시지의 시작 크기
     */
    public SimpleMessage(int size) {
        setMessageType(MESSAGE_TYPE_MEMORY);
        // Calls the overridden setContentLength below, so a non-negative size allocates the buffer
        // here: a size of 10 gives a 10-byte array.
        setContentLength(size);
    }

    //
    // Implement for Message.
    //

    public void initialize() throws Exception {
        this.complete = false;
        final int contentLength = getContentLength();
        if (contentLength == MESSAGE_NULL) {
            this.message = null;
            this.messageOffset = 0;
        }
        else if (this.message == null) {
            this.message = new byte[contentLength];
            this.messageOffset = 0;
        }
    }

    public void destroy() {
        // The parent sets the length field directly rather than through the override, so no new
        // buffer is allocated here.
        super.destroy();
        this.complete = false;
        this.message = null;
        this.messageOffset = 0;
    }

    public byte[] getMessage() {
        int contentLength = this.getContentLength();
        if (contentLength == MESSAGE_NULL || this.message == null)
            return null;

        // The Content-Length becomes the filled count, but the whole array is returned and can be
        // longer: a 10-byte buffer holding "abc" returns all 10 bytes while the length reads 3.
        checkContentLength(this.messageOffset);

        return this.message;
    }

    public void setMessage(byte[] message) {
        this.complete = true;
        if (message == null) {
            this.message = null;
            setContentLength(MESSAGE_NULL);
            this.messageOffset = 0;
        }
        else {
            // The given array itself becomes the buffer, already full, so the offset equals its
            // length.
            this.message = message;
            setContentLength(message.length);
            this.messageOffset = message.length;
        }
    }

    public void appendMessage(byte[] message) {
        // With no buffer, the array becomes the whole body through setMessage, which also marks it
        // complete.
        if (this.message == null) {
            setMessage(message);
            return;
        }
        if (message == null)
            return;
        appendMessage(message, 0, message.length);
    }

    public void appendMessage(byte[] message, int offset, int len) {
        if (this.message == null)
            return;
        if (message == null)
            return;
        if (this.complete)
            return;
        if (offset < 0 || offset >= message.length)
            return;
        if (offset + len > message.length)
            return;
        // Lowering the Content-Length never shrinks the buffer, so the fill limit is the smaller
        // of the two: length 3 in a 10-byte buffer allows 3 bytes.
        int send = Math.min(this.getContentLength(), this.message.length);
        int remaining = send - this.messageOffset;

        if (remaining <= 0)
            return;
        int writeSize = len;
        if (remaining < writeSize)
            writeSize = remaining;

        System.arraycopy(message, offset, this.message, this.messageOffset, writeSize);
        this.messageOffset += writeSize;
        // Reaching the limit marks the body complete, so later appends are ignored.
        if (this.messageOffset >= send)
            this.complete = true;
    }

    public void setContentLength(int length) {
        super.setContentLength(length);
        // Only the first length other than MESSAGE_NULL allocates. Later calls change the length
        // but keep the existing buffer and offset.
        if (length != MESSAGE_NULL && this.message == null) {
            this.message = new byte[length];
            this.messageOffset = 0;
        }
    }

    /**
     * Message의 실체를 Stream으로 얻을 수 있다.
     *
     * @return null 경우: 메시지의 크기가 없다(바디내용이 없다).
     */
    public synchronized InputStream getInputStream() throws FileNotFoundException {
        int contentLength =  this.getContentLength();
        if (contentLength == MESSAGE_NULL || this.message == null)
            return null;

        checkContentLength(this.messageOffset);

        if (byteArrayInput != null)
            return byteArrayInput;

        // The stream covers only the filled bytes, from 0 up to messageOffset.
        byteArrayInput = new ByteArrayInputStream(this.message, 0, this.messageOffset);
        return byteArrayInput;
    }

    /**
     * getInputStream 메서드에 대응하여, 얻어진 스트림을 닫는다.
     */
    public synchronized void putInputStream() {
        if (byteArrayInput != null) {
            try {
                byteArrayInput.close();
            }
            catch (IOException ioexc) {
                if (logger.isLoggable(JeusMessage_WebContainer10._10303_LEVEL))
                    logger.log(JeusMessage_WebContainer10._10303_LEVEL, JeusMessage_WebContainer10._10303,
                        this.toString(), ioexc);
            }
            byteArrayInput = null;
        }
    }

    /**
     * Sample run: a 10-byte buffer with the length lowered to 3 takes "ab" and then "c" of "cde",
     * so getMessage returns "abc" followed by seven zero bytes with length 3. setMessage then
     * adopts "1234511" with length 7, and "alpha" is ignored because the body is complete.
     */
    public static void main(String args[]) {
        Message myMsg = new SimpleMessage(10);

        try {
            myMsg.initialize();
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        myMsg.setContentLength(3);
        myMsg.appendMessage("ab".getBytes());
        myMsg.appendMessage("cde".getBytes());
        System.out.println("myMsg = " + new String(myMsg.getMessage()) + ",conLen = " + myMsg.getContentLength());

        myMsg.setMessage("098761".getBytes());
        myMsg.setMessage("1234511".getBytes());
        System.out.println("myMsg = " + new String(myMsg.getMessage()) + ",conLen = " + myMsg.getContentLength());
        System.out.println("myMsg = " + new String(myMsg.getMessage()) + ",conLen = " + myMsg.getContentLength());
        myMsg.appendMessage("alpha".getBytes());

        System.out.println("myMsg = " + new String(myMsg.getMessage()) + ",conLen = " + myMsg.getContentLength());
        myMsg.destroy();

        try {
            Thread.sleep(7000);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

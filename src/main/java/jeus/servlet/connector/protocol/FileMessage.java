/*
 * Stores a message body in a temporary file, writing through a lazily opened output stream and
 * reading it back as a stream or as a single byte array. initialize must run first because it
 * creates the file that every other method uses. setMessage replaces the whole body and blocks
 * later appends, while appendMessage adds bytes only up to the recorded Content-Length.
 * messageOffset counts the bytes written, and each read path first closes the writer and aligns
 * the Content-Length to that count. destroy closes both streams and deletes the file.
 */
package jeus.servlet.connector.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.util.message.JeusMessage_WebContainer10;

public class FileMessage extends AbstractMessage {
    //
    // Attributes
    //
    private FileInputStream fileInput;
    /**
     * Stays open only across consecutive writes. Once it is closed and set to null, the next write
     * opens the file again, which truncates it.
     */
    private FileOutputStream fileOutput;
    private String prefix, suffix, directory;
    /**
     * Created by initialize. It is null before that, so initialize must be called before any other
     * method.
     */
    private File messageFile;
    /**
     * Number of bytes written to the file so far. The read paths set the Content-Length to this
     * count.
     */
    private int messageOffset;
    /**
     * Set by setMessage so that later appends are ignored; cleared by initialize and destroy.
     */
    private boolean complete;

    //
    // Constructor
    //
    public FileMessage(String prefix, String suffix, String tmpDir) {
        // With a length of -1, appendMessage writes nothing until setContentLength supplies a
        // length, because remaining is then -1 minus the offset.
        this(-1, prefix, suffix, tmpDir);
    }

    public FileMessage(int size, String prefix, String suffix) {
        this(size, prefix, suffix, null);
    }

    /**
     * @param size 메시지의 시작 크기
     * @param prefix 임시파일 생성의 파일 prefix
     * @param suffix 임시파일 생성의 파일 suffix
     * @param tmpDir 임시 디렉터리
     */
    public FileMessage(int size, String prefix, String suffix, String tmpDir) {
        setMessageType(MESSAGE_TYPE_FILE);
        setContentLength(size);
        this.prefix = prefix;
        this.suffix = suffix;
        this.directory = tmpDir;
    }

    //
    // Implement for Message.
    //

    public synchronized void initialize() throws IOException {
        this.complete = false;
        this.messageOffset = 0;
        File tmpDir = null;

        if (directory != null) {
            try {
                tmpDir = new File(directory);
            }
            catch (Exception e) {
                tmpDir = null;
            }
        }

        // A path that is not an existing directory leaves tmpDir null, so File.createTempFile
        // falls back to the system default temporary directory.
        if (tmpDir != null
                && !tmpDir.isDirectory())
            tmpDir = null;

        // File.createTempFile throws IllegalArgumentException for a prefix shorter than three
        // characters.
        messageFile = File.createTempFile(prefix, suffix, tmpDir);
        if (logger.isLoggable(JeusMessage_WebContainer10._10301_LEVEL))
            logger.log(JeusMessage_WebContainer10._10301_LEVEL, JeusMessage_WebContainer10._10301,
                       new String[] {messageFile.toString(), String.valueOf(getContentLength())});

        // The file is also removed when the JVM exits, even if destroy is never called.
        messageFile.deleteOnExit();
    }

    /**
     * 메시지를 더이상 사용하지 않을 때, 메시지 리소스를 회수한다.
     */
    public synchronized void destroy() {
        // Sets the Content-Length to MESSAGE_NULL, so later reads return null until a new body is
        // set.
        super.destroy();
        this.complete = false;
        this.messageOffset = 0;
        putInputStream();
        putOutputStream();
        messageFile.delete();
    }

    public synchronized byte[] getMessage() {
        // Closing the writer first flushes any appended bytes into the file before it is read.
        putOutputStream();

        final int contentLength = getContentLength();
        if (contentLength == MESSAGE_NULL)
            return null;

        // The buffer is sized by the Content-Length that getInputStream sets to the bytes written.
        // checkContentLength afterwards sets the recorded length to the number of bytes actually read.
        byte[] message = null;
        int read = 0;
        try {
            // getInputStream also resets the Content-Length to messageOffset, so it is checked
            // again after this call.
            if (getInputStream() == null)
                return null;
            if (getContentLength() == MESSAGE_NULL)
                return null;
            message = new byte[getContentLength()];
            // A single read may return fewer bytes than requested. The buffer keeps its full size,
            // but checkContentLength below lowers the length to the count actually read.
            read = fileInput.read(message, 0, message.length);
        }
        catch (IOException ioexc) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10307_LEVEL))
                logger.log(JeusMessage_WebContainer10._10307_LEVEL, JeusMessage_WebContainer10._10307,
                    new String[] {this.toString(), this.messageFile.toString()}, ioexc);
            return null;
        }
        finally {
            // Releasing the stream here makes the next read reopen the file from its start.
            putInputStream();
        }
        checkContentLength(read);

        return message;
    }

    public synchronized void setMessage(byte[] message) {
        // The body is marked complete even for null, so appends after any setMessage call are
        // ignored.
        this.complete = true;
        if (message == null) {
            setContentLength(MESSAGE_NULL);
            this.messageOffset = 0;
            putInputStream();
            putOutputStream();
            return;
        }

        try {
            // When no stream is open, a new one truncates the file, so the old body is replaced:
            // setting six bytes and then seven leaves a seven-byte file.
            getOutputStream();
            fileOutput.write(message);
            fileOutput.flush();

            setContentLength(message.length);
            this.messageOffset = message.length;
        }
        catch (IOException ioexc) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10308_LEVEL))
                logger.log(JeusMessage_WebContainer10._10308_LEVEL, JeusMessage_WebContainer10._10308,
                    new String[] {this.toString(), this.messageFile.toString()}, ioexc);
            // A failed write leaves the message empty, with Content-Length MESSAGE_NULL and offset
            // 0.
            setContentLength(MESSAGE_NULL);
            this.messageOffset = 0;
        }
        finally {
            // Closing in finally releases the file, so the next setMessage starts a fresh,
            // truncated body.
            putOutputStream();
        }
    }

    public synchronized void appendMessage(byte[] message) {
        if (message == null)
            return;
        appendMessage(message, 0, message.length);
    }

    /**
     * Empty arrays, negative or out-of-range offsets, and lengths running past the array end are
     * all ignored without an error.
     */
    public void appendMessage(byte[] message, int offset, int len) {
        if (message == null)
            return;
        if (this.complete)
            return;
        if (offset < 0 || offset >= message.length)
            return;
        if (offset + len > message.length)
            return;
        int send = this.getContentLength();
        // remaining caps each write at the Content-Length: with length 3 and 2 bytes already
        // written, appending "cde" writes only "c".
        int remaining = send - this.messageOffset;

        // A length of MESSAGE_NULL, or a body that has reached its length, gives remaining <= 0,
        // so nothing is written.
        if (remaining <= 0)
            return;
        int writeSize = len;
        if (remaining < writeSize)
            writeSize = remaining;

        try {
            getOutputStream();
            fileOutput.write(message, offset, writeSize);
            fileOutput.flush();
            this.messageOffset += writeSize;
        }
        catch (IOException ioexc) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10309_LEVEL))
                logger.log(JeusMessage_WebContainer10._10309_LEVEL, JeusMessage_WebContainer10._10309,
                    new String[] {this.toString(), this.messageFile.toString()}, ioexc);
            // After a failed write the length is MESSAGE_NULL, so later appends stop at the
            // remaining check until a new length or body is set.
            setContentLength(MESSAGE_NULL);
            this.messageOffset = 0;
            putOutputStream();
        }
    }

    /**
     * Message의 실체를 Stream으로 얻을 수 있다.
     *
     * @return null 경우: 메시지의 크기가 없다(바디내용이 없다).
     */
    public synchronized InputStream getInputStream() throws FileNotFoundException {
        putOutputStream();

        final int messageLength = getContentLength();
        if (messageLength == MESSAGE_NULL)
            return null;

        // Aligns the recorded length to the bytes written, so a caller that sizes a buffer from
        // getContentLength gets the file's content size.
        checkContentLength(this.messageOffset);

        // An already open stream is returned at its current position. putInputStream must release
        // it before the body can be read again from the start.
        if (fileInput != null)
            return fileInput;

        fileInput = new FileInputStream(this.messageFile);
        return fileInput;
    }

    public synchronized void putInputStream() {
        if (fileInput != null) {
            try {
                fileInput.close();
            }
            catch (IOException ioexc) {
                if (logger.isLoggable(JeusMessage_WebContainer10._10305_LEVEL))
                    logger.log(JeusMessage_WebContainer10._10305_LEVEL, JeusMessage_WebContainer10._10305,
                        new String[] {this.toString(), this.messageFile.toString()}, ioexc);
            }
            fileInput = null;
        }
    }

    private OutputStream getOutputStream() throws FileNotFoundException {
        if (fileOutput != null)
            return fileOutput;

        // A FileOutputStream opened without append mode truncates the file, so each newly opened
        // stream starts the body over.
        fileOutput = new FileOutputStream(messageFile);
        return fileOutput;
    }

    private void putOutputStream() {
        if (fileOutput != null) {
            try {
                fileOutput.close();
            }
            catch (IOException ioexc) {
                if (logger.isLoggable(JeusMessage_WebContainer10._10306_LEVEL))
                    logger.log(JeusMessage_WebContainer10._10306_LEVEL, JeusMessage_WebContainer10._10306,
                        new String[] {this.toString(), this.messageFile.toString()}, ioexc);
            }
            fileOutput = null;
        }
    }

    /**
     * Sample run: the Content-Length is lowered to 3, so appending "ab" and "cde" stores "abc"
     * with length 3. Two setMessage calls leave "1234511" with length 7. "alpha" is ignored
     * because setMessage marked the body complete, and destroy then deletes the file.
     */
    public static void main(String args[]) {
        Message myMsg = new FileMessage(10, "mymessage", ".tmp");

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

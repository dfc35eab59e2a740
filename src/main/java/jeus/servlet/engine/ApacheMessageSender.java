/*
 * Answers each connection it is given with one fixed "server busy" reply, framed as a header block
 * followed by an HTML body. The constructor builds the reply bytes once, from the given HTML file,
 * else a default file under the configuration home, else a built-in page. run then keeps taking
 * sockets from the superclass. For each one it reads the incoming request's marker-delimited
 * fields up to an end marker, writes the prebuilt reply and closes the socket. After construction
 * the reply array is only read, and every job shares it.
 */
package jeus.servlet.engine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusProperties;
import jeus.util.message.JeusMessage_WebContainer2;

public class ApacheMessageSender extends MessageSender {

    public static final long sleepTime = 1000 * 120; // 2 minutes

    /**
     * The full reply, header lines followed by the body bytes, built once in makeMessage and
     * written unchanged to every connection.
     */
    private byte[] message;

    private String defaultFile;

    /**
     * Running count of replies sent, used only as the value in the log entry; it is incremented
     * only when that log level is enabled.
     */
    private long notifies = 0;

    public ApacheMessageSender(ContextGroup ctxGroup, String file) {
        super(ctxGroup);
        String jeusHome = jeus.util.JeusBootstrapProperties.JEUS_HOME;
        String fs = System.getProperty("file.separator");

        // Used when the given file is null or does not exist.
        defaultFile = JeusProperties.JEUS_CONFIG_HOME + fs + "ServerBusy.html";
        makeMessage(file);
    }


    private void makeMessage(String file) {
        byte[] contents = null;
        File htmlFile = null;

        // Choice order is the given file if it exists, then the default file, and if the chosen
        // file still does not exist the built-in page is used; e.g. a missing "busy.html" with no
        // default file leads to getDefaultMessage.
        if (file == null) {
            htmlFile = new File(defaultFile);
        }
        else {
            htmlFile = new File(file);

            if (!htmlFile.exists()) {
                htmlFile = new File(defaultFile);
            }
        }

        if (!htmlFile.exists()) {
            contents = getDefaultMessage();
        }
        else {
            try {
                // The whole file is read into one array of its length, cast to int.
                int flen = (int) htmlFile.length();
                contents = new byte[flen];

                FileInputStream fis = new FileInputStream(htmlFile);
                ServletInputStreamImpl in =
                        new ServletInputStreamImpl(
                                (InputStream) fis);
                // The finally closes the file even when readFully fails; that IOException reaches
                // the catch below, which replaces the partly filled contents with the built-in
                // page.
                try {
                    in.readFully(contents, 0, flen);
                }
                finally {
                    fis.close();
                }
            }
            catch (java.io.IOException ioe) {
                contents = getDefaultMessage();
            }
        }

        // Content-Length is the body byte count, so a 1000-byte file gives "Content-Length: 1000";
        // the empty line ends the header block.
        StringBuffer headerSB = new StringBuffer();
        headerSB.append("Status: 200\r\n");
        headerSB.append("Content-Type: text/html\r\n");
        headerSB.append("Content-Length: ").append(contents.length).append("\r\n");
        headerSB.append("\r\n");
        byte[] header = headerSB.toString().getBytes();

        // Header bytes come first and the body follows directly after them.
        message = new byte[header.length + contents.length];
        System.arraycopy(header, 0, message, 0, header.length);
        System.arraycopy(contents, 0, message, header.length, contents.length);
    }


    private byte[] getDefaultMessage() {
        StringBuffer msg = new StringBuffer();

        msg.append("<H1>Server Busy !!!</H1>\r\n");
        msg.append("<H3>Please try again a little later...</H3>\r\n");

        return msg.toString().getBytes();
    }


    public void run() {
        java.net.Socket socket;
        // The inner loop keeps calling getSocket until it returns a socket, so processJob is only
        // reached with a non-null socket.
        while (running) {
            while ((socket = getSocket()) == null) {
            }
            processJob(socket);
        }
    }


    private void processJob(java.net.Socket socket) {
        if (socket == null) { return; }

        // The request is consumed before the reply is written; an IOException at either step ends
        // the job without a reply being logged, and the finally closes the socket in every case.
        try {
            readRequest(socket);

            sendResponse(socket);

            if (logger.isLoggable(JeusMessage_WebContainer2._3300_LEVEL)) {
                logger.log(JeusMessage_WebContainer2._3300_LEVEL, JeusMessage_WebContainer2._3300, Long.toString(notifies++));
            }
        }
        catch (java.io.IOException ioe) {
        }
        finally {
            if (socket != null) try { socket.close(); } catch (java.io.IOException ioe) {}
        }
    }


    /**
     * Reads marker bytes in a loop: 0 is skipped, 1 is a block of 25 strings of which only the
     * 14th is kept, 3 is a header name/value pair, and 4 or 255 ends the request; end of stream
     * (-1) or any other marker throws IOException.
     */
    private void readRequest(java.net.Socket socket)
            throws java.io.IOException {
        boolean more = true;
        int marker;
        String name = null;
        String value = null;
        String dummy = null;
        String protocol = null;
        int contentLength = -1;

        java.io.InputStream is = socket.getInputStream();
        ServletInputStreamImpl in = new ServletInputStreamImpl((java.io.InputStream) new BufferedInputStream(is));

        while (more) {
            marker = in.read();
            switch (marker) {
                case -1 :
                    throw new java.io.IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3301, String.valueOf(marker)));
                case 0 :
                    break;
                case 1 : // request fields; only the protocol is kept
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    protocol = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    dummy = in.readString(null);
                    break;
                case 3 : // http header
                    name = in.readString(null);
                    value = in.readString(null);

                    // A non-numeric value leaves contentLength at -1.
                    if (name.equalsIgnoreCase("content-length")) {
                        try {
                            contentLength = Integer.parseInt(value);
                        }
                        catch (NumberFormatException nfe) {
                        }
                    }

                    break;
                case 4 : // end header
                case 255 :
                    more = false;
                    break;
                default :
                    throw new java.io.IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3301, String.valueOf(marker)));
            }
        }
    }


    /**
     * The socket is not closed here; processJob closes it afterwards.
     */
    private void sendResponse(java.net.Socket socket)
            throws java.io.IOException {
        java.io.BufferedOutputStream bos = new java.io.BufferedOutputStream(socket.getOutputStream());

        bos.write(message, 0, message.length);
        bos.flush();
    }
}

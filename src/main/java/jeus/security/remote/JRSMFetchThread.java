/*
 * Serves one client connection: it reads framed requests in a loop and passes each one to the
 * provider, which writes the replies on this connection's serializer. Each frame is a magic int, a
 * connection-type int, a request ID int and then a Message object. The loop stops at the first
 * frame whose header does not match, at end of stream or on a read timeout, and the socket is
 * closed on every exit.
 */
package jeus.security.remote;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.security.Message;
import jeus.util.RMISerializer;

public class JRSMFetchThread extends Handler {

    public static final int     SECURITY_MAGIC = 970380;

    /**
     * Size in bytes of both the input and the output buffer; because output is buffered, each
     * reply reaches the peer only when the provider flushes.
     */
    public static final int     BUFFER_SIZE    = 20480;

    public static final int     TIMEOUT        = 15000;

    private Socket              socket;

    private ObjectInputStream input;

    private RMISerializer output;

    private JeusRemoteSecurityProvider securityProvider;

    public JRSMFetchThread(JeusRemoteSecurityProvider securityProvider, Socket socket) throws IOException {
        this.securityProvider = securityProvider;
        this.socket = socket;
        initialize();
    }

    private void initialize() throws IOException {
        // Set before the object stream is built, because the ObjectInputStream constructor reads
        // the peer's stream header and would otherwise wait with no limit; every later read also
        // fails after 15 seconds of silence.
        socket.setSoTimeout(TIMEOUT);
        input = new ObjectInputStream(new BufferedInputStream(socket.getInputStream(), BUFFER_SIZE));
        // a request holds only the security messages' own classes and the JDK's basic types: no other class is read,
        // and none is loaded from a place that the peer names
        input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("jeus.security.**;jeus.descriptor.security.*;java.lang.*;java.util.*;!*"));
        output = new RMISerializer(new BufferedOutputStream(socket.getOutputStream(), BUFFER_SIZE));
    }

    /**
     * A read timeout (SocketTimeoutException is an InterruptedIOException) or a clean end of
     * stream ends the session without logging; any other failure, such as an object that is not a
     * Message, is logged as a warning.
     */
    public final void execute() {

        try {
            while (isVaildMagic()) {
                int requestID = input.readInt();
                Message message = (Message) input.readObject();

                securityProvider.serviceMessage(requestID, message, output);
            }

        } catch (InterruptedIOException te) {

        } catch (EOFException te) {

        } catch (Throwable e) {
            Logger.getLogger(JRSMFetchThread.class.getName()).log(Level.WARNING, "failed to process security request", e);
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Consumes one int, and a second only when the first equals SECURITY_MAGIC; it returns true
     * only for the magic followed by type 3, after which the caller reads the request ID.
     */
    private boolean isVaildMagic() throws Exception {

        int magic = input.readInt();

        if (magic == SECURITY_MAGIC) {
            int connectionType = input.readInt();
            // connection type of the security manager
            if (connectionType == 3) {
                return true;
            }
        }
        return false;
    }
}

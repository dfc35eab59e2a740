/*
 * Serves one framed request over a socket. setSocket wraps the socket streams; readRequest reads
 * an int opcode, an int length and that many bytes as the request path; writeResponse sends a
 * response opcode, the file length and the file bytes; finish closes both streams. setSocket must
 * run before the other methods, because they use the in and out fields it sets.
 */
package jeus.ejb.webserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import jeus.util.cnet.classftp.ClassFTPProtocol;
import jeus.util.message.JeusMessage_EJB10;

public class CustomRequestHandler  extends RequestHandler
        implements ClassFTPProtocol {

    private DataInputStream in;
    private DataOutputStream out;
    private String classPath;
    
    public CustomRequestHandler() {
    }
    
    public void setSocket(Socket soc) throws WebServerException {
    	try {
    		InputStream is = soc.getInputStream();
            in = new DataInputStream(new BufferedInputStream(is));
            OutputStream os = soc.getOutputStream();
            out = new DataOutputStream(new BufferedOutputStream(os));
    	} catch(IOException ex) {
            if(logger.isLoggable(JeusMessage_EJB10._6351_LEVEL))
                logger.logp(JeusMessage_EJB10._6351_LEVEL, "HttpRequestHandler", "setSocket", JeusMessage_EJB10._6351, ex);
            throw new WebServerException(JeusMessage_EJB10._6351, ex);
    	}
    }
    
    protected String readRequest() throws WebServerException {
        try {
            int opcode = in.readInt();
            // request opcode
            if (opcode != 0x04230001)
                throw new WebServerException("invalid opcode : 0x"+Integer.toHexString(opcode));
            
            int len = in.readInt();
            // The opcode must equal the constant above exactly, and the length must be from 1 up
            // to ClassFTPMessageCreator.MAX_REQUEST_LENGTH. A zero, negative or oversized length
            // is therefore rejected before any buffer is allocated.
            if (len <= 0 || len > ClassFTPMessageCreator.MAX_REQUEST_LENGTH)
                throw new WebServerException("invalid payload length : "+len);
            
            byte buf[] = new byte[len];
            // readFully blocks until len bytes arrive and throws EOFException if the stream ends
            // first. The bytes are decoded with the platform default charset.
            in.readFully(buf);
            String line = new String(buf);
            if(logger.isLoggable(JeusMessage_EJB10._6352_LEVEL))
                 logger.logp(JeusMessage_EJB10._6352_LEVEL, "HttpRequestHandler", "processRequest", JeusMessage_EJB10._6352, line);
            return line;
        } catch (WebServerException we) {
            throw we;
        } catch (Throwable ex) {
            finish();
            if(logger.isLoggable(JeusMessage_EJB10._6353_LEVEL))
                logger.logp(JeusMessage_EJB10._6353_LEVEL, "HttpRequestHandler", "processRequest", JeusMessage_EJB10._6353, ex);
            throw new WebServerException("");
        }
    }
    
    protected void writeResponse(File file) throws WebServerException {
        try {
            // response opcode
            out.writeInt(0x04230101);
            // The header carries the length as an int so the reader knows how many bytes follow.
            // The body is then copied in chunks of up to 4096 bytes.
            out.writeInt((int)file.length());
            FileInputStream fin = new FileInputStream(file);
            try {
                byte[] buf = new byte[4096];
                int read = 0;
                while( (read = fin.read(buf)) != -1 ) {
                    out.write(buf, 0 ,read);
                }
            } finally {
                fin.close();
            }
            // Output is buffered, so the bytes may not reach the client until this flush or the
            // close in finish.
            out.flush();
        } catch(Exception ex) {
            if(logger.isLoggable(JeusMessage_EJB10._6354_LEVEL))
                logger.logp(JeusMessage_EJB10._6354_LEVEL, "HttpRequestHandler", "innerProcessRequest", JeusMessage_EJB10._6354, ex);
        }
    }
    
    /**
     * Each stream is closed in its own try, so a failure closing one still lets the other close.
     * Setting each field to null makes a second call do nothing.
     */
    protected void finish() throws WebServerException {
        try{
            if(in != null) { in.close(); in = null; }
        } catch(Exception e) {/* ignore it */}
        try{
            if(out != null) { out.close(); out = null;}
        } catch(Exception e) {/* ignore it */}
    }
}

/*
 * Answers one class transfer request on a worker thread. It maps the requested path to a file
 * under an EJB home, then writes a response opcode, the file length and the memory-mapped contents
 * to the connection.
 */
package jeus.ejb.webserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jeus.io.handler.StreamHandler;
import jeus.server.work.Work;
import jeus.util.cnet.classftp.ClassFTPProtocol;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;

public class ClassFTPOperation implements Work, ClassFTPProtocol {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.webserver");

    private StreamHandler          streamHandler;
    private String                       requestURI;

    public ClassFTPOperation(StreamHandler streamHandler, String requestURI) {
        this.streamHandler = streamHandler;
        this.requestURI = requestURI;
    }

    @Override
    public void run() {

        FileChannel fileChannel = null;
        try {
            // The file is mapped read-only at its full size, so nothing is copied into the heap
            // before writing.
            fileChannel = new FileInputStream(getRealPath(requestURI)).getChannel();
            ByteBuffer byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());

            // FTP response opcode
            streamHandler.write(Integer.valueOf(0x04230101));
            // The length goes out as a 4-byte int ahead of the contents.
            streamHandler.write(Integer.valueOf((int) fileChannel.size()));
            streamHandler.write(byteBuffer);
            
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_EJB10._6354_LEVEL)) {
                logger.logp(JeusMessage_EJB10._6354_LEVEL, "HttpRequestHandler", "innerProcessRequest",
                        JeusMessage_EJB10._6354, e);
            }
            // the protocol has no error answer: ending the connection tells the client
            streamHandler.close(e);
        } finally {
            try {
                if (fileChannel != null)
                    fileChannel.close();
            } catch (IOException e) {}
        }
    }

    private File getRealPath(String requestURI) throws IOException {
    	String classPath = null;
        // Drops the first path segment, e.g. "/pfx/dir/app.jar" becomes "/dir/app.jar".
        requestURI = requestURI.substring(requestURI.indexOf('/', 1));

        boolean isJarFtp = requestURI.endsWith(".jar");
        // for jar classpath
        int pos = requestURI.lastIndexOf("___");
        // Example: "/dir/app___x/com/A.class" becomes "/dir/app/com/A.class", and
        // "/dir/lib___1.jar" becomes "/dir/lib.jar".
        if (pos != -1) {
        	if (!isJarFtp) {
                int classNameSeparator = requestURI.indexOf("/", pos);
                classPath = requestURI.substring(classNameSeparator + 1);
                requestURI = requestURI.substring(0, pos);
        	}
        	else {
        		requestURI = requestURI.substring(0, pos) + ".jar";
        	}
        }
        
        if (classPath != null) {
        	requestURI = requestURI + "/" + classPath;
        }
        
        File file = new File(requestURI);
        // FileNotFoundException is an IOException, so run logs it and closes the connection.
        if (!RequestHandler.isInEjbHome(file))
            throw new FileNotFoundException("not in an EJB home : " + requestURI);
        return file;
    }

    public String getName() {

        return "ClassFTPOperation";
    }

    public void release() {
    }

}

/*
 * Exposes native socket and pipe operations addressed by file descriptor. The JeusNIO library is
 * loaded and native setup runs once when the class is first loaded; a load failure fails class
 * initialisation. getfd turns socket, server socket, pipe and PipeReadSource objects into the
 * descriptor those native methods take.
 */
package jeus.util.nio;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import jeus.util.ErrorMsgManager;
import jeus.util.net.PipeServerSocket;
import jeus.util.net.PipeSocket;

public class IOUtil {
	/**
	 * Set after the first initNative attempt even if it threw, so initNative2 never calls it
	 * again.
	 */
	private static boolean isInitiated = false;

	static {
		System.loadLibrary("JeusNIO");
		
		initNative2();
	}

	private static native void initNative();
	
	public static native int getFd(Socket socket);
	public static native int getFd2(ServerSocket serverSocket);

	public static native void makeNonBlocking(int fd);
	public static native void makeBlocking(int fd);
	
	public static native int write1  (int fd, byte b) throws SocketException;
	public static native int write   (int fd, byte[] buf, int off, int len) throws SocketException;
	public static native int blockWrite1(int fd, byte b, int timeout) throws SocketException;
	public static native int blockWrite (int fd, byte[] buf, int off, int len, int timeout) throws SocketException;

	public static int read (int fd) throws SocketException
	{
		return blockRead1(fd, -1);
	}
	public static native int read    (int fd, byte[] buf, int off, int len) throws SocketException;
	
	public static native int blockRead1 (int fd, int timeout) throws SocketException;
	public static native int blockRead  (int fd, byte[] buf, int off, int len, int timeout) throws SocketException;

	public static native void initPipe(int[] fds, boolean nonBlocking);

	
	public static void initNative2() {
		if (!isInitiated) {
			try {	
				initNative();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			isInitiated = true;
		}
	}		
	
	/**
	 * Pipe types are tested before ServerSocket and Socket, so a pipe type that is also one of
	 * those uses its own getfd. Other types throw IllegalArgumentException with message 15202 and
	 * the class name. A null argument fails at obj.getClass() with NullPointerException.
	 */
	public static int getfd(Object obj)
	{
	    int fd = -1;
	    if (obj instanceof PipeServerSocket) {
	        fd = ((PipeServerSocket)obj).getfd();
	    }
	    else if (obj instanceof PipeSocket) {
	    	fd = ((PipeSocket)obj).getfd();
	    }
	    else if (obj instanceof ServerSocket) {
	        fd = IOUtil.getFd2((ServerSocket)obj);
	    }
	    else if (obj instanceof Socket) {
	        fd = IOUtil.getFd((Socket)obj);
	    }
	    else if (obj instanceof PipeReadSource) {
	        fd = ((PipeReadSource)obj).getFDNumber();
	    }
	    else {
	    	throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(15202, obj.getClass().getName()));
	    }
	    
	    return fd;
	}
	
	 /**
	  * Manual check: connects to the given host and port, prints the socket's descriptor and makes
	  * it non-blocking, then does the same for a server socket on port 43203. It calls initNative
	  * again directly.
	  */
	 public static void main (String args[]) {
	        int fd, fd2;

			if (args.length != 2) {
				System.out.println("DDD:java SocketFDTest ipAddress port");
				System.exit (1);
			}

			 try {
	            Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
	            initNative();
	            fd = getFd(socket);

	            System.out.println("DDD: fd -> "+fd);

	            makeNonBlocking(fd);

	            ServerSocket server = new ServerSocket(43203);
	            fd2 = getFd2(server);

	            System.out.println("DDD: fd2 -> "+fd2);
	            
	            makeNonBlocking(fd2);

	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
			 catch(NumberFormatException ex){
				 ex.printStackTrace();
			 }
	    }
}

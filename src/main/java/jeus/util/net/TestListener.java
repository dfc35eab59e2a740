/*
 * Accepts connections on one port and reads a single framed message from each. Opcode 2 registers
 * that connection as a handler under the id it sends, and opcode 1 passes the connection itself to
 * the handler whose id it names. Registered connections stay open inside their SocketTransceiver
 * for later hand-offs. Connections are read one at a time on this thread.
 */
package jeus.util.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import jeus.util.CUtility;

/**
 * Test listener that accepts sockets and passes them on to the
 * registered handlers.
 */
public class TestListener extends Thread implements TestConstant {
	private int port;
	private boolean running;
	
	/**
	 * Maps handler id to SocketTransceiver; it is used only from handle() on the listener thread.
	 */
	private Hashtable handlerList;
	private int mypid;
	
	public TestListener(int lport) {
		super();
		mypid = CUtility.getPID();
		port = lport;
		running = true;
		handlerList = new Hashtable();
	}
	
	/**
	 * Reads the five-int header and one length-prefixed fragment; the total length and fragment
	 * count are only printed. On success the socket is left open for the transceiver or the
	 * handler. Any failure, including an unregistered handler id, closes it.
	 */
	private void handle(Socket socket) {
		int magic, opcode, tlen, fcount, flen;
		String handlerId;
		SocketTransceiver st;
		int peer_pid;
		
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());

			// read magic
			magic = in.readInt();

			if (magic != 66595) {
				throw new Exception("magic error : "+Integer.toHexString(magic));
			}

			// read opcode
			opcode = in.readInt(); 
			
			// read origin pid
			peer_pid = in.readInt();

			// read total length
			tlen = in.readInt();
			// read fragment count
			fcount = in.readInt();

			System.out.println(socket + "tlen = " + tlen 
					+ ", fragcount = " + fcount);

			byte[] buf = null;

			switch(opcode) {
			case 2:		// handler registration
				flen = in.readInt();
				buf = readFragment(in, flen);
				handlerId = new String(buf);

				// Registering an id that is already present replaces the earlier transceiver and closes its socket.
				st = new SocketTransceiver(socket,peer_pid);
				SocketTransceiver old = (SocketTransceiver)handlerList.put(handlerId, st);
				if (old != null) {
					try {
						old.close();
					}
					catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}

				break;

			case 1:		// pass the received socket to the handler
				// read handler id
				flen = in.readInt();
				buf = readFragment(in, flen);
				handlerId = new String(buf);


				st = (SocketTransceiver)handlerList.get(handlerId);
				if (st != null) {
					st.sendSocket(socket);
				}
				else {
					throw new Exception("no such handler : " + handlerId);
				}

				break;

			default:
				throw new Exception("unknown opcode : " + opcode);
			}
		}
		catch( Exception e){
			e.printStackTrace();

			try {
				socket.close();
			}
			catch( Exception e2){
				e2.printStackTrace();
			}
		}

	}

	/**
	 * Same reader as the handler's: it reads exactly flen bytes in chunks of up to 8192.
	 */
	private static byte[] readFragment(DataInputStream in, int flen) throws IOException {
		if (flen < 0) {
			throw new IOException("invalid fragment length : " + flen);
		}
		int chunkSize = Math.min(flen, 8192);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = flen;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Keeps accepting while running is true. If accept or handling throws, the server socket is
	 * closed and bound again on the same port. A failed rebind leaves the loop through the outer
	 * catch and ends the thread.
	 */
	public void run() {
		System.out.println("[TestListener] started");

		Socket socket = null;
		ServerSocket serverSocket = null;

		try {
			serverSocket = new ServerSocket(port);

			while (running) {
				try {
					socket = serverSocket.accept();
					
					if (running) {
						handle(socket);
					}
					else {
						break;
					}
				}
				catch (Throwable t) {
					t.printStackTrace();
					try {
						serverSocket.close();
					}
					catch (Throwable t2) {
					}

					// try again ....
					serverSocket = new ServerSocket(port);
				}
			}
			
			serverSocket.close();
		}
		catch( Exception e){
			e.printStackTrace();
		}

		System.out.println("[TestListener] shutdowned");
	}

	
	public static void main(String[] argv) throws Exception {
        int port = 8888;
        if( argv!=null && argv.length > 0 ) {
            try {
                // An unparsable argument is ignored, leaving 8888.
                port = Integer.parseInt( argv[0] );
            } catch (Exception e) {
            }
        }
		TestListener listener = new TestListener(port);
		listener.start();
	}
}

/*
 * Registers as a handler with a listener on localhost, naming itself after its process id, then on
 * its own thread receives client sockets through a SocketTransceiver and echoes their messages.
 * The constructor writes the registration, so it is sent before run() starts. Each message starts
 * with five ints: magic value, opcode, pid, total length and fragment count. Registration and
 * client messages then carry one int-length-prefixed fragment, while echo replies carry the raw
 * bytes.
 */
package jeus.util.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import jeus.util.CUtility;

/**
 * Test handler that registers itself with a TestListener and echoes
 * the messages of the client sockets passed to it.
 */
public class TestHandler extends Thread implements TestConstant {
	private int serverPort;

	private Socket socket;
	private SocketTransceiver strans;
	private String handlerId;
	private int mypid;
	
	/**
	 * Sets handlerId, e.g. "handler-4711" for pid 4711, before connect() sends it. Any IOException
	 * propagates, so no handler is built unless the registration was flushed.
	 */
	public TestHandler(int serverPort) throws IOException {
		this.serverPort = serverPort;
		socket = new Socket("localhost", serverPort);
		strans = new SocketTransceiver(socket, -1);
		mypid = CUtility.getPID();

		handlerId = "handler-"+mypid;
		System.out.println("HANDLER: id = " + handlerId);

		// connect to the TestListener:
		connect();

	}

	private void connect() throws IOException {
		// register with the TestListener:
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());

		int tlen = 0;
		
		// send magic & opcode (handler registration)
		out.writeInt(66595);
		out.writeInt(2);
		out.writeInt(mypid);	// write pid

		int fcount = 1; // fragment count

		// send handler id
		byte[] frag = handlerId.getBytes();
		int flen = frag.length;
		// For a 12-byte id such as "handler-4711" this gives 24.
		tlen = 12 + flen;
		out.writeInt(tlen);
		out.writeInt(fcount);

		out.writeInt(flen);
		out.write(frag);
		out.flush();
	}

	/**
	 * Loops over one client's messages. Opcode 3 is echoed back as an opcode 5 reply with pid 0
	 * and one fragment, and opcode 4 closes the client and returns. EOF, a bad magic value or an
	 * unknown opcode is printed and closes the client without reaching run().
	 */
	private void handle(Socket client) {

		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			DataOutputStream out = new DataOutputStream(client.getOutputStream());

			int magic, opcode, tlen, fcount, flen;
			int peer_pid; 

			while (true) {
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

				System.out.println(socket + "tlen = " + tlen + ", fragcount = " + fcount
						+ ", peer_pid = " + peer_pid);

				byte[] buf = null;
				String msg = null;
				SocketTransceiver st = null;

				switch (opcode) {
				case 3:
					// read fragment length
					flen = in.readInt();
					buf = readFragment(in, flen);
					msg = new String(buf);
					System.out.println("CLIMSG : " + msg);

					// echo the message back
					out.writeInt(66595);
					out.writeInt(5);

					out.writeInt(0); // pid
					// Counts the bytes of msg.getBytes(), the payload written below.
					out.writeInt(msg.getBytes().length); // total length
					out.writeInt(1); // fragment count = 1

					out.write(msg.getBytes());
					out.flush();

					break;

				case 4:
					System.out.println("CLIMSG : close request");

					try {
						client.close();
						client = null;
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					
					return;

				default:
					throw new Exception("unknown opcode : " + opcode);

				}

			}
		}
		catch(Exception e) {
			e.printStackTrace();

			try { 
				if (client != null ) client.close(); }
			catch(Exception e2){e2.printStackTrace();}
		 }
	}

	/**
	 * Reads exactly flen bytes, looping because read may return fewer, through a chunk of at most
	 * 8192 bytes. For example, flen 20000 needs at least three reads and flen 0 returns an empty
	 * array. A stream that ends early throws EOFException.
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
	 * Clients are handled one at a time. The loop stops when recvSocket throws, since handle
	 * catches its own exceptions.
	 */
	public void run() {
		try {
			while (true) {
				Socket client = strans.recvSocket(9745);
				handle(client);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] argv) throws Exception {
        int port = 8888;
        // An unparsable argument is ignored, leaving 8888.
        if( argv!=null && argv.length > 0 ) {
            try {
                port = Integer.parseInt( argv[0] );
            } catch (Exception e) {
            }
        }
		TestHandler handler = new TestHandler(port);
		handler.start();
	}
}

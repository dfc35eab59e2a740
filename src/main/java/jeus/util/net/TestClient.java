/*
 * Command-line client that tests a handler over TCP on localhost. It sends one registration
 * message naming a handler id, then ten request messages, printing each reply. Every message is a
 * header of big-endian ints (magic, opcode, pid, total length, fragment count, fragment length)
 * followed by one fragment of bytes.
 */
package jeus.util.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import jeus.util.CUtility;

public class TestClient implements TestConstant {
	private int port;
	private String hid;
	private Socket socket;
	private DataOutputStream out;
	private DataInputStream in;
	private int mypid;
	
	public TestClient(int port, String hid) {
		this.port = port;
		this.hid = hid;
		mypid = CUtility.getPID();
	}
	public void connect() throws Exception {
		socket = new Socket("localhost", port);
		out = new DataOutputStream(socket.getOutputStream());
		in = new DataInputStream(socket.getInputStream());
		out.writeInt(66595);
		out.writeInt(1);
		out.writeInt(mypid);
		int tlen = 0;
		int fcount = 1;
		// getBytes uses the platform default charset; for the id "abc", flen is 3 and tlen is 15.
		byte[] frag = hid.getBytes();
		int flen = frag.length;
		tlen = 12 + flen; 
		out.writeInt(tlen);
		out.writeInt(fcount);
		out.writeInt(flen);
		out.write(frag);
		out.flush();
	}
	public void doRequest(String msg) throws IOException {
		out.writeInt(66595);
		// Uses the same layout as connect but with opcode 3; the reply must start with the same
		// magic and carry opcode 5.
		out.writeInt(3);
		out.writeInt(mypid);
		int tlen = 0;
		int fcount = 1;
		byte[] frag = msg.getBytes();
		int flen = frag.length;
		tlen = 12 + flen; 
		out.writeInt(tlen);
		out.writeInt(fcount);
		out.writeInt(flen);
		out.write(frag);
		out.flush();
		int magic = in.readInt();
		if(magic != 66595) {
			close();
			throw new IOException("magic error : " + magic);
		}
		int opcode = in.readInt();
		if(opcode != 5) {
			close();
			throw new IOException("unknown opcode : " + opcode);
		}
		// The first int read is replaced by the second, which is the payload length; the third int
		// is read and ignored.
		int len = in.readInt();
		len = in.readInt();
		in.readInt();
		// A length of zero or less closes the connection and fails before any buffer is allocated.
		if(len <= 0) {
			close();
			throw new IOException("invalid length : " + len);
		}
		byte[] buf = new byte[len];
		in.readFully(buf);
		System.out.println("SVRRPLY : " + new String(buf));
	}
	public void close() throws IOException {
		in.close();
		out.close();
		socket.close();
	}
	public static void main(String[] argv) throws Exception {
		if(argv.length < 1) {
			System.out.println("Usage : TestClient [port] handlerId");
			System.exit(1);
		}
		int port = 8888;
		String hid = null;
		// With two arguments the first is the port, which stays 8888 if it does not parse; with
		// one argument it is the handler id.
		if(argv.length > 1)  {
			try{ port = Integer.parseInt(argv[0]); } catch(Exception e) {}
			hid = argv[1];
		} else
			hid = argv[0];
		TestClient client = new TestClient(port, hid);
		client.connect();
		// Waits 30 seconds after registering, then sends ten requests one second apart.
		System.out.println("waiting 30 sec");
		Thread.sleep(30000);
		for(int i=0; i<10; i++) {
			client.doRequest("test message " + i);
			Thread.sleep(1000);
		}
		client.close();
	}
}

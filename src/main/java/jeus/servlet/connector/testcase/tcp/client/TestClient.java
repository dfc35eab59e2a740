/*
 * Opens one socket to a test server and exchanges length-framed messages over it. main starts
 * TestThreads, each with its own client, and waits until all of them report finished. connect must
 * come before sendInt or test. destroy closes and nulls the streams and socket, so later calls
 * fail with "already destroyed".
 */
package jeus.servlet.connector.testcase.tcp.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class TestClient {
	private String address;
	private int port;
	private Socket socket;
	private DataOutputStream out;
	private DataInputStream in;

	public TestClient(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public void connect() throws IOException {
		socket = new Socket(address, port);
		// Both streams are buffered, so each write path ends in flush before anything waits on the
		// server.
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	}

	public void destroy() throws IOException {
		if (out != null) {
			out.close();
			out = null;
		}
		if (in != null) {
			in.close();
			in = null;
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public void sendInt(int data) throws IOException {
		if (out == null) {
			throw new IOException("already destroyed");
		}
		out.writeInt(data);
		out.flush();
	}

	public void test(TestPacket reqPkt, String name) throws IOException, UnsupportedEncodingException {
		if (out == null || in == null || socket == null) {
			throw new IOException("already destroyed");
		}

		if (reqPkt == null) {
			throw new IOException("packet is null");
		}

		// send request
		if (reqPkt.getHeader() != null) {
			// Header and body go first and the 4-byte big-endian length after them; a 280-byte
			// packet takes 130 + 150 + 4 = 284 bytes.
			out.write(reqPkt.getHeader());
		}
		if (reqPkt.getBody() != null) {
			out.write(reqPkt.getBody());
		}

		// total length write
		out.writeInt(reqPkt.getTotalLen());
		out.flush();

		// get response
		int totalLen = in.readInt();
		byte[] message = new byte[totalLen];
		in.readFully(message);

		// The request packet is cleared and reused to hold the parsed reply, so after return it no
		// longer holds the request.
		reqPkt.reset();
		reqPkt.initMessage(message);

		// for test
		System.out.println(name + reqPkt);
		System.out.println("");
	}

	public static void main(String[] argv) throws Exception {
		String ip = "";
		int port = 0;
		int threadNum = 0;
		int tryCount = 0;
		int sleep = 0;

		// Exactly five arguments are required: ip, port, thread count, tries per thread and sleep
		// in ms.
		if (argv.length != 5) {
			usage();
			return;
		}

		try {
			ip = argv[0];
			port = Integer.parseInt(argv[1]);
			threadNum = Integer.parseInt(argv[2]);
			tryCount = Integer.parseInt(argv[3]);
			sleep = Integer.parseInt(argv[4]);
		} catch (Exception e) {
			usage();
			return;
		}

		TestThread[] threads = null;
		// With zero or fewer threads the array stays null, but the loops below then never run.
		if (threadNum > 0) {
			threads = new TestThread[threadNum];
		}

		long startTime = System.currentTimeMillis();
		System.out.println("### test start!!!(" + startTime + ")");
		// start thread
		for (int i = 0; i < threadNum; i++) {
			threads[i] = new TestThread("thread" + i, ip, port, sleep, tryCount);
			threads[i].start();
		}

		boolean allFinish = false;
		// wait
		while (allFinish == false) {
			allFinish = true;
			for (int i = 0; i < threadNum; i++) {
				if (threads[i].isFinished() == false) {
					allFinish = false;
				}
			}
		}
		long endTime = System.currentTimeMillis();
		System.out.println("### test end!!!(" + endTime + "), total gap = " + (endTime - startTime));
	}

	public static void usage() {
		System.out.println("TCPServletClient ip port thread_cnt send_sleep");
	}
}

/*
 * One client session per thread: connect, send the message size once, then send a fixed message
 * tryCount times with a pause, and close. The volatile finished flag is set on every exit path, so
 * the polling loop in TestClient.main can end.
 */
package jeus.servlet.connector.testcase.tcp.client;

import java.io.IOException;

import jeus.servlet.connector.testcase.tcp.Constants;

public class TestThread extends Thread {
	String ip;
	int port;
	int sleep;
	volatile boolean finished = false;
	int tryCount;

	public TestThread(String name, String ip, int port, int sleep, int tryCount) {
		super(name);
		this.ip = ip;
		this.port = port;
		this.sleep = sleep;
		this.tryCount = tryCount;
	}

	public void run() {
		// Sent as-is on every try; its default-charset bytes become the packet's header and body.
		final String KCB_TEST_MSG = "KCBSEV   A00001000100100C00000000001200506131520300000002200506131520320000000000000000                                           123456789012001700000123456711\ufffd\ufffd\ufffd\ufffd                                              v\u0238\ufffd\ufffda\ufffd\ufffd          \ufffd\ufffd\ufffd\ufffd\ufffdID       00099000990009900099000990009900099";
		TestClient client = null;

		client = new TestClient(ip, port);

		int cnt;
		boolean connected = false;
		try {
			client.connect();
			connected = true;
			// The 280-byte size goes out once as a 4-byte int, before any message.
			client.sendInt(Constants.ONLY_MESSAGE_SIZE);
			cnt = 0;
		} catch (IOException e) {
			e.printStackTrace();
			// connected is true here only when connect worked and sendInt failed, so only then is
			// there a socket to close.
			if (connected) {
				try {
					client.destroy();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			finished = true;
			return;
		}

		// Any exception, such as a failed exchange or an interrupted sleep, ends the loop early;
		// the client is still closed below.
		while (cnt < tryCount) {
			try {
				TestPacket reqPkt = new TestPacket(KCB_TEST_MSG);

				client.test(reqPkt, "(" + this.getName() + ")");

				Thread.sleep(sleep);
				cnt++;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

		if (client != null) {
			try {
				client.destroy();
				client = null;
			} catch (IOException e) {
				e.printStackTrace();
				finished = true;
				return;
			}
		}

		System.out.println("Thread " + this.getName() + " is finished.");
		// Set whenever the thread ends. The main thread polls this flag.
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}
}

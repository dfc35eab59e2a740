package jeus.io.helper;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jeus.io.Acceptor;
import jeus.io.Selector;
import jeus.io.SocketListener;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.protocol.message.ContentHandlerCreator;

import org.junit.Test;

/**
 * Objects written to a connection of the object protocol come out whole on the other side, over
 * a NIO server and a blocking client, as jeus.net's endpoints wire them.
 */
public class IOComponentCreatorTest {

	@Test
	public void objectRoundTripBetweenNioServerAndBlockingClient() throws Exception {
		final IOComponentCreator server = new IOComponentCreator(1, "test-server");
		final Selector serverSelector = server.createSelector("test-server", 1, true);
		final StreamContentReceiver echo = new StreamContentReceiver() {
			public void receiveContent(Object content, StreamHandler handler, byte[] piggyback) {
				try {
					handler.write("echo:" + content);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			public void receiveException(Exception e, StreamHandler handler) {
			}
		};
		Acceptor acceptor = server.createAcceptor(0, new SocketListener() {
			public void onSocket(Socket socket) {
				try {
					serverSelector.addSelectItem(server.createStreamHandler(socket, echo, new ContentHandlerCreator()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, null, 10, InetAddress.getLoopbackAddress(), true);
		Thread acceptorThread = new Thread(acceptor);
		acceptorThread.setDaemon(true);
		acceptorThread.start();

		IOComponentCreator client = new IOComponentCreator(2, "test-client");
		Selector clientSelector = client.createSelector("test-client", 1, true);
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		Socket socket = client.createConnector(null, null).connect("127.0.0.1", acceptor.getRealListenPort(), null, 5000, 0);
		StreamHandlerImpl handler = client.createStreamHandler(socket, new StreamContentReceiver() {
			public void receiveContent(Object content, StreamHandler h, byte[] piggyback) {
				received.add(content);
			}

			public void receiveException(Exception e, StreamHandler h) {
				received.add(e);
			}
		}, new ContentHandlerCreator());
		clientSelector.addSelectItem(handler);
		try {
			StringBuilder big = new StringBuilder();
			while (big.length() < 300000)
				big.append("0123456789");
			handler.write("hello");
			handler.write(big.toString());
			assertEquals("echo:hello", received.poll(10, TimeUnit.SECONDS));
			assertEquals("echo:" + big, received.poll(10, TimeUnit.SECONDS));
		} finally {
			handler.close(null);
			acceptor.stop();
			clientSelector.destroySelector();
			serverSelector.destroySelector();
		}
	}
}

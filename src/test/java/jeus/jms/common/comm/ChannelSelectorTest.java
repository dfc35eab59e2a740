package jeus.jms.common.comm;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.junit.Test;

public class ChannelSelectorTest {
	/** A key handled in one round is not handed out again in the next when nothing new came. */
	@Test(timeout = 30000)
	public void aHandledKeyIsNotDispatchedAgain() throws Exception {
		ChannelSelector selector = new ChannelSelector("selectortest");
		final Pipe pipe = Pipe.open();
		final int[] events = new int[1];
		try {
			selector.handler.addSelectItemDirect(pipe.source(), SelectionKey.OP_READ, new SelectionEventHandler() {
				public int getInterestedEvent() { return SelectionKey.OP_READ; }
				public SocketChannel getAssociatedChannel() { return null; }
				public void actionEvent(SelectionHandler handler, SelectionKey key) {
					events[0]++;
					try {
						pipe.source().read(ByteBuffer.allocate(16));
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
				public void actionStarted(EventAction action) {}
				public void actionFinished(EventAction action) {}
				public void channelClosed() {}
			});
			pipe.sink().write(ByteBuffer.wrap(new byte[] { 1 }));
			selector.handleSelection();
			assertEquals(1, events[0]);

			// nothing more to read; the update's wake-up ends the next round's select at once
			selector.handler.updateSelectItem(pipe.source(), SelectionKey.OP_READ);
			selector.handleSelection();
			assertEquals(1, events[0]);
		} finally {
			pipe.sink().close();
			pipe.source().close();
			selector.handler.shutdown();
		}
	}
}

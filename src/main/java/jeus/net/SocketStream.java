package jeus.net;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * One connection of an endpoint. What is written arrives whole at the other side's listener: an
 * object, or the bytes of a byte[] or ByteBuffer (whose bytes are those up to its position when
 * it was filled without a flip, else its remaining ones), which arrive as a byte[]. A message
 * written with a ReplyListener is a request; the other side answers it with writeReply while it
 * handles it.
 */
public interface SocketStream {

	SocketID getSocketID();

	ConnectionListener getListener();

	Socket getSocket();

	String getHostName();

	void write(Object message) throws IOException;

	void write(Object message, ReplyListener replyListener) throws IOException;

	void write(NetworkControlPacket packet) throws IOException;

	void writeReply(Object message) throws IOException;

	/**
	 * A reply that is itself a request, when replyListener is not null.
	 */
	void writeReply(Object message, ReplyListener replyListener) throws IOException;

	ByteBuffer getByteBuffer(int size);

	ByteBuffer getReqeustByteBuffer(int size);

	ByteBuffer getReplyByteBuffer(int size);

	boolean isClosed();

	void destroy();
}

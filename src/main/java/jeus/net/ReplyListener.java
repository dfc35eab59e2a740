package jeus.net;

/**
 * Is given the reply to a request written with SocketStream.write(message, replyListener), or
 * the exception that means none will come.
 */
public interface ReplyListener {

	void replyReceived(Object reply);

	void replyFailed(Exception e);
}

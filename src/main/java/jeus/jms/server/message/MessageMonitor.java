package jeus.jms.server.message;

/**
 * The destination a server message belongs to, as the message sees it: it reports its events and
 * the memory it holds, and asks whether the destination is over its memory marks.
 */
public interface MessageMonitor {
	public void messageEvent(ServerMessage message, byte event);

	public void changeMemoryUsage(int delta);

	public boolean exceedLowMark();

	public boolean exceedHighMark();
}

/*
 * Callback pair for received packets and error messages.
 */
package jeus.servlet.session.p2p;

public interface EventMessageHandler {
    public void onMessage(SCPacket pkt);
    public void onError(String message);
}

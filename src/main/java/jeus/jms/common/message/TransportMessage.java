/*
 * Declares accessors for an observer ID, an observed flag, request, notify and reply kinds, and
 * separate server and client routing flags, on top of ISerializable.
 */
package jeus.jms.common.message;

public interface TransportMessage extends ISerializable {

	int getObserverID();

	void setObserverID(int observerID);

	void setRequestFlag(boolean requestFlag);

	void setObserved(boolean observed);

	boolean isNotifyMessage();

	boolean isRequestMessage();

	boolean isReplyMessage();

	boolean isRouting();

	boolean isServerRouting();

	void setServerRouting(boolean serverRouting);

	boolean isClientRouting();

	void setClientRouting(boolean clientRouting);
}

package jeus.net;

public abstract class AcceptorConnectionListenerSupport {
}

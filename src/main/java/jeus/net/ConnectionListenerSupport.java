package jeus.net;

public abstract class ConnectionListenerSupport {
}

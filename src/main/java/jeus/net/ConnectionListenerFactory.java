package jeus.net;

public interface ConnectionListenerFactory {
}

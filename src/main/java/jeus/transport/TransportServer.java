package jeus.transport;

public interface TransportServer {
}

package jeus.net;

public interface SocketStream {
}

package jeus.net;

public interface SocketID {
}

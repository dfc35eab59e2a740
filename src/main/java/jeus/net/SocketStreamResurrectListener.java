package jeus.net;

public interface SocketStreamResurrectListener {
}

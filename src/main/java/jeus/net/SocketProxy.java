package jeus.net;

public class SocketProxy {
}

package jeus.net.impl;

public class SocketStreamImpl {
}

package jeus.net.impl;

public class SocketStream14 {
}

package jeus.transport.jeus;

public class JEUSTransportServer {
}

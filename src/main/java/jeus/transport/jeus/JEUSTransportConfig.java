package jeus.transport.jeus;

public class JEUSTransportConfig {
}

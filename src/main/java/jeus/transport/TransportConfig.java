package jeus.transport;

public class TransportConfig {
}

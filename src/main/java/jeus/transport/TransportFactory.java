package jeus.transport;

public class TransportFactory {
}

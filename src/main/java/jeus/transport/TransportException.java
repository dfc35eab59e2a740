package jeus.transport;

public class TransportException extends Exception {
}

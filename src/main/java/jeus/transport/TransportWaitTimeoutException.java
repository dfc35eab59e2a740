package jeus.transport;

public class TransportWaitTimeoutException extends Exception {
}

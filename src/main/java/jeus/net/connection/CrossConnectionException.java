package jeus.net.connection;

public class CrossConnectionException extends Exception {
}

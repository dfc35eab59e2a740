package jeus.net;

public class ConnectorException extends Exception {
}

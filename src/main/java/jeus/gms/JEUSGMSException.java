package jeus.gms;

public class JEUSGMSException extends Exception {
}

package jeus.net.impl;

public class CrossConnectionException extends Exception {
}

package jeus.servlet.util;

public class SerializationException extends Exception {
}

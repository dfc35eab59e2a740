package jeus.servlet.util;

public class SecureSessionIdGenerator {
}

package jeus.servlet.util;

public class SecureIdGenerator {
}

package jeus.servlet.util;

public class JSVByteArrayOutputStream extends java.io.ByteArrayOutputStream {
}

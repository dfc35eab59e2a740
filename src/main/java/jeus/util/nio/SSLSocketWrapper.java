package jeus.util.nio;

public class SSLSocketWrapper {
}

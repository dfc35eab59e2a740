package jeus.util.net;

public class HTTPInputStream {
}

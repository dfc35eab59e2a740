package jeus.net;

public class Endpoint {
}

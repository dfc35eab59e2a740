package jeus.net;

public class JeusSSLConfiguration {
}

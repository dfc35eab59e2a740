package jeus.util.net;

public class JeusFileDescriptor {
}

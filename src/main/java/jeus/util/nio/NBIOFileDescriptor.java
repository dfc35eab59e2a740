package jeus.util.nio;

public class NBIOFileDescriptor {
}

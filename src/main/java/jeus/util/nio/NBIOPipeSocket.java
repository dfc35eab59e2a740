package jeus.util.nio;

public class NBIOPipeSocket {
}

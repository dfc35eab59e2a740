package jeus.net;

public class NetworkControlPacket {
}

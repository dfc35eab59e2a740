/*
 * Defines the one-byte codes of the cluster beacon protocol, each paired with a one-element array
 * ready to write to a socket stream; NodeEntry.sendBeacon writes beacon_byte.
 */
package jeus.server.cluster;

public class ClusterPacket {

    public ClusterPacket() {
    }

    /**
     * Codes run from 1 to 5, so each kind is a distinct byte value.
     */
    public static byte beacon = 1;
    public static byte[] beacon_byte = new byte[] { beacon };
    public static byte beaconReply = 2;
    public static byte[] beaconReply_byte = new byte[] { beaconReply };
    public static byte firstBeacon = 3;
    public static byte[] firstBeacon_byte = new byte[] { firstBeacon };
    public static byte firstBeaconReply = 4;
    public static byte[] firstBeaconReply_byte = new byte[] { firstBeaconReply };

    /** An engine container's beacon to its manager; the piggyback data marks its connection. */
    public static byte containerBeacon = 5;
    public static byte[] CONTAINER_BEACON_BYTE = new byte[] { containerBeacon };
    public static final String CONTAINER_PIGGYBACK_DATA = "ContainerBeacon";
}

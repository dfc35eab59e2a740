/*
 * Holds shared constants for transaction packets: byte sizes and offsets, result codes, and codes
 * for the local prepare, commit, rollback and one-phase commit steps.
 */
package jeus.transaction;

public final class TMConstants {
    public static final int NUM_BITS_OF_BYTE = 8;
    public static final int BQBASE_LENGTH = 8;

    public static final int SIZE_PACKET_NO_PARAM = 9;
    public static final int SIZE_PACKET_PARAM = 10;
    public static final int SIZE_PACKET_OPCODE = 1;
    /**
     * Equals SIZE_PACKET_NO_PARAM, so the parameter byte follows the 9 bytes of a parameterless
     * packet, which gives SIZE_PACKET_PARAM its value of 10.
     */
    public static final int PACKET_PARAM_INDEX = 9;

    public static final byte SUCCESS = (byte) 1;
    public static final byte FAIL = (byte) 0;

    public static final byte ON_PREPARE_LOCAL = (byte) 0;
    public static final byte ON_COMMIT_LOCAL = (byte) 1;
    public static final byte ON_ROLLBACK_LOCAL = (byte) 2;
    public static final byte ON_ONEPHASE_COMMIT_LOCAL = (byte) 3;
}

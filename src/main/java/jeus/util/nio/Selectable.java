package jeus.util.nio;

/**
 * An object that can be multiplexed by a SelectSet.
 * Defines the event constants used by the SelectSet.
 */
public interface Selectable
{
    /* read events a socket can be monitored for */
    public static final short READ_READY = 0x0001;

    /* write events a socket can be monitored for */
    public static final short WRITE_READY = 0x0002;

    /**
     * Aliases. A pending accept shows as readable and a finished connect as writable, so the bits
     * alone cannot tell them apart.
     */
    public static final short ACCEPT_READY = READ_READY;
    public static final short CONNECT_READY = WRITE_READY;

    /* error events */
    public static final short SELECT_ERROR = 0x0080;

    /* wait forever in select() method */
    public static final int WAIT_FOREVER = -1;
}

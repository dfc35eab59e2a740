package jeus.util.nio;

/**
 * Marker for sockets that provide an NBIOInputStream and an NBIOOutputStream.
 */
interface NBIOStreamEnable
{
}

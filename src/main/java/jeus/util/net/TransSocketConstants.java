package jeus.util.net;

/**
 * Marks the classes that pass sockets between processes by descriptor.
 */
public interface TransSocketConstants {
}

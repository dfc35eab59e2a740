package jeus.io.handler;

/**
 * The byte arrays a StreamContentWriter makes of one object, sent in turn.
 */
public interface ByteArrayIterator {

	boolean hasNext();

	byte[] next();
}

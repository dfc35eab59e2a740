package jeus.server.config.util;

/**
 * Turns one value into another.
 */
public interface Transformer<S, T> {
	T transform(S source);
}

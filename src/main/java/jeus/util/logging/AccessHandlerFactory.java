/*
 * Supplies a shared factory whose createFileHandler casts the given Formatter to AccessFormatter
 * and wraps it in an AccessFileHandler, so any other formatter type fails the cast.
 */
package jeus.util.logging;

import java.util.logging.Formatter;

public class AccessHandlerFactory implements HandlerFactory {

    public static HandlerFactory handlerFactory = new AccessHandlerFactory();

    /* (non-Javadoc)
     * @see jeus.util.logging.HandlerFactory#createFileHandler(java.util.logging.Formatter)
     */
    public FileHandler createFileHandler(Formatter formatter) {
	return new AccessFileHandler((AccessFormatter)formatter);
    }

}

/*
 * Empty common supertype shared by the bytecode and runtime reflection readers.
 */
package jeus.util.reflect;

public interface ReflectionReader {
}

/*
 * Declares an empty class with no fields or methods.
 */
package jeus.tool.builder.module;

public class ResourceAdaptor {
}

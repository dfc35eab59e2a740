/*
 * Kinds of type a TypeInfo can have: array, primitive or void, or object.
 */
package jeus.util.reflect;

public enum TypeSort {
    ARRAY, 
    BOOLEAN, BYTE, CHAR, DOUBLE, FLOAT, INT, LONG, SHORT, VOID, 
    OBJECT;
}

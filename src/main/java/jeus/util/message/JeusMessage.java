/*
 * Holds one static message table that each subclass constructor replaces.
 */
package jeus.util.message;

public class JeusMessage {
    public static String messages[];    
}

/*
 * Declares MessageManager, an interface with no members to implement.
 */
package jeus.jms.common.message;

public interface MessageManager {
}

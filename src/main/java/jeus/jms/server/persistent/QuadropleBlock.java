/*
 * Declares an abstract class with no members or behaviour.
 */
package jeus.jms.server.persistent;

abstract class QuadropleBlock {
}

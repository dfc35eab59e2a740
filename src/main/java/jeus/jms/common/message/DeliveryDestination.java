/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package jeus.jms.common.message;

public interface DeliveryDestination {
}

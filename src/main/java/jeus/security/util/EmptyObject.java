/*
 * A serializable class with no fields or methods.
 */
package jeus.security.util;

import java.io.Serializable;

public class EmptyObject implements Serializable {

}

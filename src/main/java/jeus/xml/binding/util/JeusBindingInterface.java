package jeus.xml.binding.util;

import java.io.Serializable;

/**
 * Common type of the binding objects of the JEUS descriptors: the root objects that the
 * configuration services pass around, and the items of the lists that hold one of several element
 * kinds.
 */
public interface JeusBindingInterface extends Serializable {
}

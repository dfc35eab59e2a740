/*
 * Declares an empty serializable class with no fields or methods.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;

public class ClientContainerDescriptorRuntime implements Serializable {
}

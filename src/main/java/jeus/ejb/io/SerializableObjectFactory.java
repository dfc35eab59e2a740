package jeus.ejb.io;

import java.io.IOException;
import java.io.Serializable;

/**
 * What a non-serializable object of a bean's state is written as when the bean is passivated: a
 * serializable factory that makes the object again when the bean is activated.
 */
public interface SerializableObjectFactory extends Serializable {
	Object createObject() throws IOException;
}

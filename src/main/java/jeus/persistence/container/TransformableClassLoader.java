package jeus.persistence.container;

import javax.persistence.spi.ClassTransformer;

/**
 * A module class loader that can hand the classes it defines to the class transformers a
 * persistence provider registers, and give the provider a throw-away loader for introspection.
 */
public interface TransformableClassLoader {
	void addTransformer(ClassTransformer transformer);

	ClassLoader getNewTempClassLoader();
}

package jeus.servlet.deployment.descriptor.bind;

/**
 * Marks a descriptor that is built from a bound (JAXB) descriptor tree rather than set up field
 * by field.
 */
public interface BindedDescriptor {
}

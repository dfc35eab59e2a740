package jeus.util.properties;

/**
 * Initialized last by CommonProcessInitializer.checkSystemProperties, after every other property
 * class has read its keys. A deprecated key is read here with the getters of
 * JeusDeprecatedPropertyValues, which report it (and the key that replaces it) when it is set.
 */
public class JeusDeprecatedProperties extends JeusDeprecatedPropertyValues {
}

package jeus.security.resource;

/**
 * A certificate credential of a subject; a subject presenting one logs in with it.
 */
public abstract class Certificate extends java.security.cert.X509Certificate {
}

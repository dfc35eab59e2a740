package jeus.util.protocol.ssl;

/**
 * The SSL settings under the package name of the older network code; the same as
 * jeus.io.protocol.ssl.SSLConfig.
 */
public class SSLConfig extends jeus.io.protocol.ssl.SSLConfig {
}

package jeus.jdbc.connectionpool;

/**
 * The pool initializer the server process installs: registers each pool's JDBC management beans.
 */
public class ServerSideConnectionPoolInitializer extends ServerConnectionPoolInitializer {
}

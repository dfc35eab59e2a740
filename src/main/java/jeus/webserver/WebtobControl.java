/*
 * Declares four boolean WebtoB operations: boot and shut down the whole server, or a named server.
 */
package jeus.webserver;

public interface WebtobControl {
    public abstract boolean webServerBoot();

    public abstract boolean webServerDown();

    public abstract boolean svrBoot(String svrName);

    public abstract boolean svrDown(String svrName);
}

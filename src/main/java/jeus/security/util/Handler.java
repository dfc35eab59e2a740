/*
 * Makes any subclass runnable: run() simply calls execute().
 */
package jeus.security.util;

public abstract class Handler implements Runnable {
    abstract public void execute();

    public void run() {
        execute();
    }
}

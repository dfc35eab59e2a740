/*
 * Runnable base class whose run does nothing but call the subclass's execute.
 */
package jeus.security.remote;

public abstract class Handler implements Runnable {

    public abstract void execute();

    public void run() {
        execute();
    }

}

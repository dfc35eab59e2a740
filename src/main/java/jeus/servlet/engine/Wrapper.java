package jeus.servlet.engine;

/**
 * execReload reports whether the implementer should be reloaded.
 */
public interface Wrapper {
    /**
     * Method to check reload.
     *
     * @return true if it should be reloaded
     */
    boolean execReload();

}

package jeus.servlet.jsp2.runtime;

import java.util.List;

/**
 * Exposes the other sources this one depends on, as context-root relative paths.
 */
public interface JspSourceDependent {

    /**
     * @return a List of Strings representing the context-root relative paths
     *         of other sources.
     */
    List getDependants();
}

/*
 * Factory that builds one pooled element from a caller-supplied info array.
 */
package jeus.jdbc.queue;

public interface ElementCreationService<E> {
    
    E createElement( Object[] info ) throws Exception;

}

package jeus.ejb;

/**
 * The kind of an enterprise bean.
 */
public enum EnterpriseBeanType {
    SESSION,
    STATELESS,
    STATEFUL,
    SINGLETON,
    ENTITY,
    MESSAGE_DRIVEN
}

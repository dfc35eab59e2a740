package jeus.ejb.bean.objectbase;

import jeus.ejb.container.CMEntityContainer;

/**
 * Field access of a CMP entity bean, implemented by the CMP base class that the EJB compiler
 * generates for the bean: the container-managed and relationship fields are numbered (CMP fields
 * first, then relations) and read or written by number, directly or through the bean's accessors
 * (direct false), with a modified flag per field for the store.
 */
public interface FieldAccessor {
    void _init(CMEntityContainer container, EJBLocalObjectImpl ejbLocalObject);

    void _initFields();

    boolean _getBoolean(int idx, boolean direct);
    void _setBoolean(int idx, boolean value, boolean direct);
    byte _getByte(int idx, boolean direct);
    void _setByte(int idx, byte value, boolean direct);
    char _getCharactor(int idx, boolean direct);
    void _setCharactor(int idx, char value, boolean direct);
    short _getShort(int idx, boolean direct);
    void _setShort(int idx, short value, boolean direct);
    int _getInt(int idx, boolean direct);
    void _setInt(int idx, int value, boolean direct);
    float _getFloat(int idx, boolean direct);
    void _setFloat(int idx, float value, boolean direct);
    double _getDouble(int idx, boolean direct);
    void _setDouble(int idx, double value, boolean direct);
    long _getLong(int idx, boolean direct);
    void _setLong(int idx, long value, boolean direct);
    Object _get(int idx, boolean direct);
    void _set(int idx, Object value, boolean direct);

    boolean[] _getModifiedInfo();

    void _clearModifiedInfo();

    void _setLoadInfo();

    /** Called after ejbPostCreate to put the relations set during creation in place. */
    void _postCreation();

    EJBLocalObjectImpl getEJBLocalObjectImpl();
}

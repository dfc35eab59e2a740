/*
 * Gives each thread its own Serializer: the first get on a thread builds one, and later gets on
 * that thread return the same instance.
 */
package jeus.util;

import jeus.util.message.JeusMessage_EJB11;

public class SerializerTable extends ThreadLocal
{
    public Object initialValue()
    {
        try
        {
            return new Serializer();
        }
        catch (Throwable t)
        {
            throw new JeusRuntimeException(JeusMessage_EJB11._7086, t);
        }
    }
}

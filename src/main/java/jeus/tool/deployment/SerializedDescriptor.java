/*
 * Wraps one serialized descriptor file. The constructor deserializes the file at source through
 * SerializeManager and classifies the object as an EJB module, a web module or an application
 * client, falling back to INVALID_DEPLOY_UNIT. setSerializedObject replaces the object and writes
 * it straight back to the same path, but the recorded type stays as it was classified at
 * construction.
 */
package jeus.tool.deployment;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.tool.ApplicationClientDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.util.SerializeManager;

public class SerializedDescriptor 
{
	public static final int INVALID_DEPLOY_UNIT = 0;
	public static final int EJB_MODULE = 1;
	public static final int WEB_MODULE = 2;
	public static final int APPLICATION_CLIENT = 3;

	private String source = null;

	private Object serializedObject = null;

	private int type=INVALID_DEPLOY_UNIT;

	public SerializedDescriptor(String source) throws Exception
	{
		this.source = source;
		serializedObject = SerializeManager.deserialize(source);
		if (serializedObject instanceof EJBModDescriptor)
			this.type = EJB_MODULE;
		else if (serializedObject instanceof WebAppDescriptor)
			this.type = WEB_MODULE;
		else if(serializedObject instanceof ApplicationClientDescriptor)
			this.type = APPLICATION_CLIENT;
		else 
			this.type = INVALID_DEPLOY_UNIT;
	}

	public int getType()
	{
		return type;
	}

	public Object getSerializedObject()
	{
		// Objects of unrecognised type are hidden, so callers get null unless the constructor
		// classified the file.
		if (type == INVALID_DEPLOY_UNIT)
			return null;
		return serializedObject;
	}

	public void setSerializedObject(Object object) throws Exception
	{
		this.serializedObject = object;
		SerializeManager.serialize(source, this.serializedObject);
	}

	public String getSource()
	{
		return this.source;
	}

	public String toString()
	{
		// Shows only the file name after the last platform separator, or the whole source when no
		// separator is present.
		return source.substring(source.lastIndexOf(
									System.getProperty("file.separator")) + 1);
	}
}

package jeus.tool.resource.xsd;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A map key made of several objects: equal when all its parts are equal, in order.
 */
public class MultiKey implements Serializable
{
	private final Object[] keys;
	private final int hashCode;

	/**
	 * @param keys the parts of the key
	 * @param makeClone whether to copy the array, so that later changes to it do not change the key
	 */
	public MultiKey(Object[] keys, boolean makeClone)
	{
		this.keys = makeClone ? keys.clone() : keys;
		this.hashCode = Arrays.hashCode(this.keys);
	}

	public Object getKey(int index)
	{
		return keys[index];
	}

	public int size()
	{
		return keys.length;
	}

	public boolean equals(Object other)
	{
		return other instanceof MultiKey && Arrays.equals(keys, ((MultiKey)other).keys);
	}

	public int hashCode()
	{
		return hashCode;
	}

	public String toString()
	{
		return "MultiKey" + Arrays.asList(keys);
	}
}

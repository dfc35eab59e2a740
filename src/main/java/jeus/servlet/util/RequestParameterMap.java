/*
 * Collects parsed request parameters in arrival order, keeping every value of a repeated name in
 * one array. Alongside the map it counts individual values, which put and combine check against an
 * optional limit before changing anything; going over logs a message and throws
 * NotAllowedPostRequestException. The limit only acts when positive, so the default of -1 means no
 * limit.
 */
package jeus.servlet.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * RequestParameterMap은 request에서 parsing된 parameter들을 저장한다.
 * 동일한 key에 대해 여러 개의 value를 사용할 수 있다.
 */
public class RequestParameterMap
{
	private static final JeusLogger logger =
		(JeusLogger) JeusLogger.getLogger("jeus.servlet.engine"); //NOT I18N

	private final LinkedHashMap<String, String[]> params; // key : name, value : String[]

	/**
	 * Zero or negative disables the check.
	 */
	private int maxParameterCount = -1;
	/**
	 * Counts values, not names: a name given three times adds 3 here but 1 to size().
	 */
	private int parameterCount = 0;

	public RequestParameterMap()
	{
		params = new LinkedHashMap<String, String[]>();
	}

	/**
	 * The arrays are shared with the original, and parameterCount starts at 0 whatever it holds.
	 */
	public RequestParameterMap(final Map<String, String[]> original)
	{
		params = new LinkedHashMap<String, String[]>(original);
	}

	public void put(final String name, final String value)
	{
		// not thread safe.
		if (maxParameterCount > 0 && parameterCount >= maxParameterCount)
		{
			if (logger.isLoggable(JeusMessage_WebContainer2._3812_LEVEL))
			{
				logger.log(JeusMessage_WebContainer2._3812_LEVEL, JeusMessage_WebContainer2._3812,
						new Object[]{maxParameterCount});
			}

			// With a limit of 2 the third put throws and the map keeps its two values.
			throw new NotAllowedPostRequestException( ErrorMsgManager.getLocalizedString(
					JeusMessage_WebContainer2._3811, Integer.valueOf(maxParameterCount)) );
		}
		
		String[] list = params.get(name);
		if (list == null)
		{
			list = new String[1];
			list[0] = value;
			params.put(name, list);
		}
		else
		{
			// An existing name gets a copy one longer, so [a] becomes [a, b] in arrival order.
			String[] newList = new String[list.length+1];
			System.arraycopy(list, 0, newList, 0, list.length);
			newList[list.length] = value;
			params.put(name, newList);
		}
		parameterCount++;
	}

	public String getFirstValue(final String name)
	{
		if (params.containsKey(name))
			return params.get(name)[0];
		else
			return null;
	}

	public String[] getValues(final String name)
	{
		if (!params.containsKey(name))
			return null;
		else
		{
			String[] list = params.get(name);
			// Callers get a copy, so changing it leaves the stored values alone.
			String[] returnList = new String[list.length];
			System.arraycopy(list, 0, returnList, 0, list.length);
			return returnList;
		}
	}

	public Set<String> keySet()
	{
		return params.keySet();
	}

	public Map<String, String[]> clonedMap()
	{
		// New map, but its value arrays are shared with this one.
		return new LinkedHashMap<String, String[]>(params);
	}

	public Map<String, String[]> unmodifiableMap()
	{
		return Collections.unmodifiableMap(params);
	}

	public int size()
	{
		return params.size();
	}

	public void combine(final RequestParameterMap otherMap)
	{
		if (otherMap.size() == 0)
			return;

		// Checked before merging, so 3 values plus 2 under a limit of 4 throws with nothing
		// changed.
		if (maxParameterCount > 0 && (parameterCount + otherMap.getParameterCount()) > maxParameterCount)
		{
			if (logger.isLoggable(JeusMessage_WebContainer2._3815_LEVEL))
			{
				logger.log(JeusMessage_WebContainer2._3815_LEVEL, JeusMessage_WebContainer2._3815,
						new Object[]{parameterCount + otherMap.getParameterCount(), maxParameterCount});
			}

			throw new NotAllowedPostRequestException( ErrorMsgManager.getLocalizedString(
					JeusMessage_WebContainer2._3815, new Object[]{parameterCount + otherMap.getParameterCount(), maxParameterCount}) );
		}

		if (this.params.isEmpty())
		{
			// Shares otherMap's arrays rather than copying them.
			this.params.putAll(otherMap.params);
			parameterCount += otherMap.getParameterCount();
			return;
		}

		for (String name : otherMap.keySet())
		{
			String[] thisValue = this.params.get(name);
			String[] otherValue = otherMap.params.get(name);
			String[] combinedValue;

			if (thisValue == null)
				combinedValue = otherValue;
			else
			{
				// This map's values come first: [a] and [b, c] give [a, b, c].
				combinedValue = new String[thisValue.length + otherValue.length];
				System.arraycopy(thisValue, 0, combinedValue, 0, thisValue.length);
				System.arraycopy(otherValue, 0, combinedValue, thisValue.length, otherValue.length);
			}

			this.params.put(name, combinedValue);
			// Only the added values count; this map's were counted already.
			parameterCount += otherValue.length;
		}
	}

	public void setMaxParameterCount(int limit)
	{
		this.maxParameterCount = limit;
	}

	public int getMaxParameterCount()
	{
		return maxParameterCount;
	}

	public int getParameterCount()
	{
		return parameterCount;
	}

	public void clear()
	{
		params.clear();
		parameterCount = 0;
	}
}

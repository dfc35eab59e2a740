/*
 * Wraps a request for an include. It keeps its own copy of the parameter table, and parameters
 * from an include query string are placed ahead of the existing values. It can also record the
 * five javax.servlet.include.* attributes and write them back later. saveAttributes must run
 * before restoreAttributes, otherwise all five attributes are written back as null.
 */
package jeus.servlet.engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpUtils;

public class HttpServletRequestWrapperInclude extends HttpServletRequestWrapper
{
	private Hashtable parameters = null;

	private Object old_request_uri;
	private Object old_context_path;
	private Object old_servlet_path;
	private Object old_path_info;
	private Object old_query_string;

	private String queryString = null;

	HttpServletRequestWrapperInclude(HttpServletRequest request)
	{
		super(request);

		super.setRequest(request);
		parameters = new Hashtable();
		parameters.putAll(getRequest().getParameterMap());

		queryString = request.getQueryString();
	}

	/**
	 * Merges the given query into the parameter table; for example, if a=[1] already exists,
	 * "a=2&b=3" yields a=[2,1] and b=[3]. Empty or blank queries change nothing.
	 */
	void addQueryString(String query)
	{
		if(query != null && query.trim().length() > 0)
		{
			queryString = super.getQueryString();

			Hashtable newParams = HttpUtils.parseQueryString(query);

			for(Enumeration e = newParams.keys(); e.hasMoreElements();)
			{
				String key = (String)e.nextElement();

				String newValues[] = (String [])newParams.get(key);
				String oldValues[] = (String [])parameters.get(key);
				if (oldValues != null)
				{
					// New values come first, so getParameter returns the included value while the
					// earlier ones remain visible through getParameterValues.
					String merged[] = new String[newValues.length + oldValues.length];
					System.arraycopy(newValues, 0, merged, 0, newValues.length);
					System.arraycopy(oldValues, 0, merged, newValues.length, oldValues.length);
					newValues = merged;
				}
				parameters.put(key, newValues);
			}
		}
	}

	void saveAttributes()
	{
		old_request_uri = getRequest().getAttribute("javax.servlet.include.request_uri");
		old_context_path = getRequest().getAttribute("javax.servlet.include.context_path");
		old_servlet_path = getRequest().getAttribute("javax.servlet.include.servlet_path");
		old_path_info = getRequest().getAttribute("javax.servlet.include.path_info");
		old_query_string = getRequest().getAttribute("javax.servlet.include.query_string");
	}

	/**
	 * Writes back the values recorded by saveAttributes; per the servlet API, setting an attribute
	 * to null removes it, so attributes absent at save time end up absent again.
	 */
	void restoreAttributes()
	{
		getRequest().setAttribute("javax.servlet.include.request_uri", old_request_uri);
        getRequest().setAttribute("javax.servlet.include.context_path",old_context_path);
        getRequest().setAttribute("javax.servlet.include.servlet_path",old_servlet_path);
        getRequest().setAttribute("javax.servlet.include.path_info", old_path_info);
        getRequest().setAttribute("javax.servlet.include.query_string",old_query_string);
	}

	public String getQueryString()
	{
		return queryString;
	}

	public String getParameter(String name)
	{
		String values[] = (String [])parameters.get(name);
		if (values != null)
			return values[0];

		return null;
	}

	public Map getParameterMap()
	{
		// Hashtable.clone is shallow: callers can add or remove keys without touching this table,
		// but the value arrays are shared.
		return (Map)parameters.clone();
	}

	public Enumeration getParameterNames()
	{
		return parameters.keys();
	}

	public String[] getParameterValues(String name)
	{
		return (String [])parameters.get(name);
	}
}

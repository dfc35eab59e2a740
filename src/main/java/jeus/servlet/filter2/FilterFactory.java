/*
 * Turns a context's filter mappings into the FilterChainImpl for one dispatch, or null when no
 * filter applies. It reads the dispatcher type and path from request attributes, adds URL-pattern
 * matches before servlet-name matches, and looks up each filter through the servlet's
 * ServletManager.
 */
package jeus.servlet.filter2;

import javax.servlet.http.HttpServletRequest;

import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.ServletManager;
import jeus.servlet.filter2.util.URLPattern;

/**
 * Builds the filter chain of a dispatch from the filter mappings of the servlet's context: first
 * the mappings whose URL pattern matches the request path, then those that name the servlet,
 * each for the dispatcher type of the request ("jeus.web.DISPATCHER_TYPE").
 */
public final class FilterFactory {
	/**
	 * Single bits, so FilterMap can OR several dispatcher types into one mask and test them with
	 * appliesTo.
	 */
	public static final int ERROR = 1;
	public static final int FORWARD = 2;
	public static final int INCLUDE = 4;
	public static final int REQUEST = 8;

	public static final Integer ERROR_INTEGER = new Integer(ERROR);
	public static final Integer FORWARD_INTEGER = new Integer(FORWARD);
	public static final Integer INCLUDE_INTEGER = new Integer(INCLUDE);
	public static final Integer REQUEST_INTEGER = new Integer(REQUEST);

	private static final FilterFactory instance = new FilterFactory();

	private FilterFactory() {
	}

	public static FilterFactory getInstance() {
		return instance;
	}

	/** Null when no filter applies, so the servlet is run directly. */
	public FilterChainImpl createFilterChain(HttpServletRequest request, ExecutionWrapper servlet) {
		if (servlet == null)
			return null;
		ServletManager manager = servlet.getServletManager();
		if (manager == null)
			return null;
		FilterMap[] maps = manager.findFilterMaps();
		if (maps == null || maps.length == 0)
			return null;

		// A missing type attribute means a plain request, counted as REQUEST.
		Integer type = (Integer) request.getAttribute("jeus.web.DISPATCHER_TYPE");
		int dispatcherType = type == null ? REQUEST : type.intValue();
		// Without a dispatcher path, the path is the servlet path plus the path info, so "/app"
		// and "/x.do" give "/app/x.do"; a null part counts as empty.
		String path = (String) request.getAttribute("jeus.web.DISPATCHER_REQUEST_PATH");
		if (path == null) {
			String servletPath = request.getServletPath();
			String pathInfo = request.getPathInfo();
			path = (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);
		}
		String servletName = servlet.getName();

		FilterChainImpl chain = new FilterChainImpl(servlet);
		for (int i = 0; i < maps.length; i++) {
			FilterMap map = maps[i];
			if (map.getURLPattern() != null && map.appliesTo(dispatcherType)
					&& URLPattern.matches(map.getURLPattern(), path))
				add(chain, manager, map);
		}
		// This pass runs second, so its filters follow the URL ones. "*" names every servlet, and
		// a filter already in the chain keeps its earlier place because addFilter skips
		// duplicates.
		for (int i = 0; i < maps.length; i++) {
			FilterMap map = maps[i];
			if (map.getServletName() != null && map.appliesTo(dispatcherType)
					&& (map.getServletName().equals("*") || map.getServletName().equals(servletName)))
				add(chain, manager, map);
		}
		return chain.size() == 0 ? null : chain;
	}

	private void add(FilterChainImpl chain, ServletManager manager, FilterMap map) {
		// A mapping whose filter has no config, or whose wrapper was released, adds nothing.
		FilterConfigImpl config = (FilterConfigImpl) manager.findFilterConfig(map.getFilterName());
		if (config != null && config.getFilterWrapper() != null)
			chain.addFilter(config.getFilterWrapper());
	}
}

package jeus.servlet.filter2;

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import jeus.servlet.engine.Context;
import jeus.servlet.filter.FilterWrapper;
import jeus.servlet.loader.FilterReloader;

/**
 * The FilterConfig of one filter of a context. Making it loads and initializes the filter
 * through a FilterReloader of the context's loader; release() destroys the filter.
 */
public final class FilterConfigImpl implements FilterConfig {
	private final Context context;
	private final FilterDef filterDef;
	private FilterWrapper filterWrapper;

	public FilterConfigImpl(Context context, FilterDef filterDef) {
		this.context = context;
		this.filterDef = filterDef;
		FilterReloader reloader = context.getContextLoader().createFilterReloader(filterDef.getFilterClass(), this);
		filterWrapper = new FilterWrapper(filterDef.getFilterName(), reloader);
	}

	public String getFilterName() {
		return filterDef.getFilterName();
	}

	public String getInitParameter(String name) {
		return (String) filterDef.getParameterMap().get(name);
	}

	public Enumeration getInitParameterNames() {
		return Collections.enumeration(filterDef.getParameterMap().keySet());
	}

	public ServletContext getServletContext() {
		return context;
	}

	FilterWrapper getFilterWrapper() {
		return filterWrapper;
	}

	public FilterDef getFilterDef() {
		return filterDef;
	}

	/** Destroys the filter instance and its class loader. */
	public void release() {
		if (filterWrapper != null) {
			filterWrapper.getReloader().destroyFilter();
			filterWrapper = null;
		}
	}
}

package jeus.servlet.filter2;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.filter.FilterWrapper;

/**
 * The filters that apply to one dispatch, in mapping order, ending in the servlet. Each doFilter
 * call passes the request to the next filter; after the last filter the servlet runs.
 */
public final class FilterChainImpl implements FilterChain {
	private final ArrayList filters = new ArrayList();
	private ExecutionWrapper servlet;
	private int pos = 0;

	FilterChainImpl(ExecutionWrapper servlet) {
		this.servlet = servlet;
	}

	void addFilter(FilterWrapper filter) {
		if (!filters.contains(filter))
			filters.add(filter);
	}

	int size() {
		return filters.size();
	}

	public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		if (pos < filters.size()) {
			FilterWrapper filter = (FilterWrapper) filters.get(pos++);
			filter.doFilter(request, response, this);
		} else if (servlet != null) {
			servlet.executeServlet(request, response);
		}
	}

	public void release() {
		filters.clear();
		servlet = null;
		pos = 0;
	}
}

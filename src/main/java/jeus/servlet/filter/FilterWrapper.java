/*
 * Runs a filter obtained through a FilterReloader inside its web application's context. Each
 * doFilter call fetches the current instance from the reloader, switches context before
 * delegating, and switches back in a finally block even if the filter throws.
 */
package jeus.servlet.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jeus.servlet.loader.FilterReloader;
import jeus.servlet.loader.WebAppContextSwitch;

public final class FilterWrapper {
	private String filterName;
	private FilterReloader reloader;

	public FilterWrapper(String filterName, FilterReloader reloader) {
		this.filterName = filterName;
		this.reloader = reloader;

		// Fetches the instance once at construction so a load failure is printed at that point;
		// the returned instance is not kept.
		try {
			reloader.getInstance();
		} catch (ServletException e) {
			e.printStackTrace();
		}
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws ServletException, IOException {
		Filter filter = (Filter) reloader.getInstance();

		WebAppContextSwitch.preContextSwitch(reloader);
		try {
			filter.doFilter(req, res, chain);
		} finally {
			WebAppContextSwitch.postContextSwitch();
		}
	}

	public String getName() {
		return filterName;
	}

	public FilterReloader getReloader() {
		return reloader;
	}
}

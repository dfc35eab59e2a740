package jeus.servlet.filter2;

import java.io.Serializable;

/**
 * One &lt;filter-mapping&gt; of web.xml: a filter name with either a URL pattern or a servlet
 * name, and the dispatcher types it applies to (REQUEST when none is given).
 */
public class FilterMap implements Serializable {
	private String filterName;
	private String urlPattern;
	private String servletName;
	private int dispatcherMask = 0;

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getURLPattern() {
		return urlPattern;
	}

	public void setURLPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}

	public String getServletName() {
		return servletName;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	/** REQUEST, FORWARD, INCLUDE or ERROR; an unknown value is ignored. */
	public void setDispatcher(String dispatcher) {
		if (dispatcher == null)
			return;
		dispatcher = dispatcher.trim().toUpperCase();
		if (dispatcher.equals("REQUEST"))
			dispatcherMask |= FilterFactory.REQUEST;
		else if (dispatcher.equals("FORWARD"))
			dispatcherMask |= FilterFactory.FORWARD;
		else if (dispatcher.equals("INCLUDE"))
			dispatcherMask |= FilterFactory.INCLUDE;
		else if (dispatcher.equals("ERROR"))
			dispatcherMask |= FilterFactory.ERROR;
	}

	/** True when this mapping applies to the dispatcher type (one of the FilterFactory bits). */
	public boolean appliesTo(int dispatcherType) {
		int mask = dispatcherMask == 0 ? FilterFactory.REQUEST : dispatcherMask;
		return (mask & dispatcherType) != 0;
	}

	public String toString() {
		return "FilterMap[" + filterName + ", " + (urlPattern != null ? urlPattern : servletName) + "]";
	}
}

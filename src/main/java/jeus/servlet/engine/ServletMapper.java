package jeus.servlet.engine;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.jsp.JspServletWrapper;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;

/**
 * Maps a request path to a servlet by exact path, prefix or extension.
 *
 */
public class ServletMapper {
	private Hashtable prefixMaps = null;
	private Hashtable extensionMaps = null;
	private Hashtable pathMaps = null;
	private String servletPath = null;
	private String pathInfo = null;
	private ExecutionWrapper servletWrapper = null;
	
	ServletMapper() {}
	
	ServletMapper(ExecutionWrapper wrapper, String servletPath, String pathInfo) {
		this.servletWrapper = wrapper;
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
	}
	
	public void setMapTables(Hashtable pathMaps, Hashtable prefixMaps, Hashtable extensionMaps) {
		this.pathMaps = pathMaps;
		this.prefixMaps = prefixMaps;
		this.extensionMaps = extensionMaps;
	}
	
	public void setDefaultServlet(ExecutionWrapper wrapper, String servletPath, String pathInfo) {
		this.servletWrapper = wrapper;
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
	}
	
	public String getServletPath() {
		return servletPath;
	}
	
	public String getPathInfo() {
		return pathInfo;
	}
	
	public ExecutionWrapper getExecutionWrapper() {
		return servletWrapper;
	}
	
	public ExecutionWrapper lookupServlet(String path) {	
		WebProperties props = PropertyUtil.getContextProperties();
		
		// Strips extra leading slashes, so "//a" becomes "/a" and "//" becomes "/".
		if (props.IGNORE_DOUBLE_PATH.value) {
			while((path.length() > 1) && path.startsWith("//")) { 
				path = path.substring(1);
			}
		}
		
		servletWrapper = getPathMatch(path);
		if (servletWrapper == null)
			servletWrapper = getPrefixMatch(path);
		if (servletWrapper == null)
			servletWrapper = getExtensionMatch(path);
		
		if(servletWrapper instanceof JspServletWrapper)
			((JspServletWrapper) servletWrapper).setUsedFlag();
		
		return servletWrapper; 
	}
	
	private ExecutionWrapper getPathMatch(String path) {
		ExecutionWrapper wrapper = null;
		
		wrapper = (ExecutionWrapper) pathMaps.get(path);
		if (wrapper != null) {
			// pathInfo keeps whatever value it had before.
			servletPath = path;
		}
		return wrapper;
	}
	
	private ExecutionWrapper getPrefixMatch(String path) {
		ExecutionWrapper wrapper = null;
		String s = path;
		String t = null;
		
		for (int i = -1; s.length() > 0;) {
			String suffix = s.endsWith("/") ? "*" : "/*";
			wrapper = (ExecutionWrapper) prefixMaps.get(s + suffix);
			if (wrapper != null) {
				// A root match gives an empty servlet path and the whole path as path info, so
				// "/x/y" gives "" and "/x/y".
				if (s.equals("/")) {
					servletPath = ""; 
					pathInfo = path;
				} else if (s.endsWith("/")) {
					t = s.substring(0, s.length() - 1);
					servletPath = t.trim().length() == 0 ? null : t;
					t = s.substring(s.length() - 1);
					pathInfo = t.trim().length() == 0 ? null : t;
				} else {
					t = s;
					servletPath = t.trim().length() == 0 ? null : t;
					t = path.substring(s.length(), path.length());
					pathInfo = t.trim().length() == 0 ? null : t;
				}
				
				// An empty s ends the loop after a hit.
				s = "";
			} else {
				i = s.lastIndexOf("/");
				if (i > 0) { 
					s = s.substring(0, i);
				} else if (i == 0 && !s.equals("/")) {
					s = "/";
				} else {
					s = "";
				}
			}
		}
		
		return wrapper;
	}
	
	private ExecutionWrapper getExtensionMatch(String path) {
		ExecutionWrapper wrapper = null;
		// Takes everything from the last dot onward, so "/x/page.jsp" looks up "*.jsp".
		int i = path.lastIndexOf(".");
		if (i >= 0) {
			String ext = path.substring(i);
			wrapper = (ExecutionWrapper) extensionMaps.get("*" + ext);
		}
		
		if (wrapper != null) {
			servletPath = path; 
		}
		return wrapper;
	}
	
	/**
	 * Prints every entry of each table that has been set to standard output.
	 */
	public void printMappingTables() {
		Enumeration keys = null;
		if (pathMaps != null) {
			keys = pathMaps.keys();
			while (keys.hasMoreElements()) {
				String path = (String) keys.nextElement();
				ExecutionWrapper wrapper = (ExecutionWrapper) pathMaps.get(path);
				System.out.println("Path : " + "path = " + path + ", servlet = " + wrapper.getName());
			}
		}
		if (prefixMaps != null) {
			keys = prefixMaps.keys();
			while (keys.hasMoreElements()) {
				String path = (String) keys.nextElement();
				ExecutionWrapper wrapper = (ExecutionWrapper) prefixMaps.get(path);
				System.out.println("Prefix : " + "path = " + path + ", servlet = " + wrapper.getName());
			}
		}
		if (extensionMaps != null) {
			keys = extensionMaps.keys();
			while (keys.hasMoreElements()) {
				String path = (String) keys.nextElement();
				ExecutionWrapper wrapper = (ExecutionWrapper) extensionMaps.get(path);
				System.out.println("Extension : " + "path = " + path + ", servlet = " + wrapper.getName());
			}
		}
	}
}

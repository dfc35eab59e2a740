package jeus.servlet.security;

import javax.servlet.http.HttpServletRequest;

/**
 * Redirect strategy used when the <code>sendRedirect</code> method of
 * <code>HttpServletResponse</code> is called.
 *
 *
 */
public interface RedirectStrategy
{
	/**
	 * Returns a valid redirect URL (an absolute URL).<br/>
	 * After making a valid redirect URL for the parameter <code>location</code>,
	 * return the made valid redirect URL.
	 *
	 * @param request
	 *            {@link HttpServletRequest}
	 * @param location
	 *            redirect target of the <code>sendRedirect</code> method of
	 *            <code>HttpServletResponse</code> class
	 * @return valid redirect URL
	 * @throws IllegalArgumentException
	 *             when redirect URL includes illegal letters and must banned
	 */
	public String makeRedirectURL(HttpServletRequest request, String location) throws IllegalArgumentException;
}

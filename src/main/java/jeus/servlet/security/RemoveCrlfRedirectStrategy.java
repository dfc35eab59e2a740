package jeus.servlet.security;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.util.ExecutionContext;

/**
 * Implementation of {@link RedirectStrategy}.
 * <code>RemoveCrlfRedirectStrategy</code> removes CR(= carriage return, %0D in
 * URL encoding) pattern and LF(= %0A in URL encoding) line feed strategy.
 */
public class RemoveCrlfRedirectStrategy implements RedirectStrategy
{
	private static final Pattern CR_OR_LF = Pattern.compile("\\r|\\n");

	/**
	 * Sanitizes a location by deleting line breaks instead of rejecting it.
	 */
	@Override
	public String makeRedirectURL(HttpServletRequest request, String location) throws IllegalArgumentException
	{
		HttpServletResponseImpl responseImpl = (HttpServletResponseImpl) ExecutionContext
				.getFromContextStacks("jeus.servlet.engine.response_instance");
		// Deletes every CR and LF. For example, "/a\r\nb" becomes "/ab" before it is made
		// absolute.
		location = CR_OR_LF.matcher(location).replaceAll("");
		return responseImpl.makeAbsolute(location);
	}
}

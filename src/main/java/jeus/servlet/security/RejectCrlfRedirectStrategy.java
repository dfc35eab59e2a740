package jeus.servlet.security;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.util.ExecutionContext;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_WebContainer10;

/**
 * Implementation of {@link RedirectStrategy}.<br/>
 * <code>RejectCrlfRedirectStrategy</code> rejects CRLF(when redirect URL
 * includes illegal letters, they are CR(= carriage return, %0D in URL encoding)
 * or LF(= line feed, %0A in URL encoding)).
 *
 *
 */
public class RejectCrlfRedirectStrategy implements RedirectStrategy
{
	/** Pattern of CR or LF */
	private static final Pattern CR_OR_LF = Pattern.compile("\\r|\\n");

	/**
	 * Rejects a location that contains a line break, instead of altering it.
	 */
	@Override
	public String makeRedirectURL(HttpServletRequest request, String location) throws IllegalArgumentException
	{
		// The response comes from the execution context stack, not from the request argument.
		HttpServletResponseImpl responseImpl = (HttpServletResponseImpl) ExecutionContext
				.getFromContextStacks("jeus.servlet.engine.response_instance");

		// A single CR or LF anywhere rejects the whole location. A null location throws
		// NullPointerException from the matcher.
		if (CR_OR_LF.matcher(location).find())
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_WebContainer10._10601));
		else
			return responseImpl.makeAbsolute(location);
	}
}

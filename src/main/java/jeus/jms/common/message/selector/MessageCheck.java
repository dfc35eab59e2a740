/*
 * Decides whether a message passes a consumer's selector and whether an expiration time has
 * passed. The constructor chooses one of three modes: no filtering for a null, blank or "true"
 * string; an Evaluator when the string names a loadable Evaluator class; otherwise a parsed
 * MessageSelector. Verdicts are cached by message ID.
 */
package jeus.jms.common.message.selector;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.jms.InvalidSelectorException;

import jeus.jms.common.event.Evaluator;
import jeus.jms.common.event.ParamSet;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.UserMessage;

public class MessageCheck {
	private MessageSelector selector;
	private Evaluator evaluator;
	/**
	 * Raw offset of the default time zone in milliseconds, read once at class load, without
	 * daylight saving.
	 */
	private static long GMTCompensated;
	private Map cache;

	static {
		TimeZone time = TimeZone.getDefault();
		GMTCompensated = time.getRawOffset();
	}

	public MessageCheck(String messageSelector) throws InvalidSelectorException {
		if (messageSelector == null || messageSelector.equalsIgnoreCase("true") || messageSelector.trim().equals(""))
			selector = null;
		else {
			try {
				// Any load failure, or a class that is not an Evaluator, leaves evaluator null, so
				// the string is parsed as an expression instead.
				Class evaluatorClass = Class.forName(messageSelector, false,
					MessageCheck.class.getClassLoader());
				if (Evaluator.class.isAssignableFrom(evaluatorClass))
					evaluator = (Evaluator) evaluatorClass.newInstance();
			} catch (Exception e) {
			}
			if (evaluator == null)
				selector = new MessageSelector(messageSelector);
		}

		initCache();
	}

	private void initCache() {
		cache = new Cache(2, 10);
	}


	/**
	 * Zero never expires. Otherwise now is shifted back by the offset, so with an offset of
	 * 3,600,000 an expiration 1,000 ms ago is not yet expired.
	 */
	public static boolean isExpired(long expiration) {
		return expiration != 0L
			&& expiration < System.currentTimeMillis() - GMTCompensated;
	}


	public boolean isSelectedMessage(UserMessage message) {
		if (evaluator == null && selector == null)
			return true;

		MessageID messageID = message.getMessageID();

		Object cached = cache.get(messageID);
		if (cached != null)
			return (Boolean) cached;

		boolean result;
		if (evaluator != null)
			result = evaluator.evaluate(getParamSet(message));
		else
			result = selector.isSelectMessage(message);

		cache.put(messageID, result);

		return result;
	}


	private ParamSet getParamSet(UserMessage message) {
		HashMap msgProperties = message.getProperties();
		return new ParamSet(msgProperties);
	}

	private class Cache extends LinkedHashMap {
		private int fixed;

		public Cache(int size, int fixed) {
			super(size);

			this.fixed = fixed;
		}

		/**
		 * Drops the oldest inserted entry once size passes fixed, which caps the map at 10 entries
		 * here.
		 */
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > fixed;
		}

	}

}

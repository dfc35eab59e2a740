/*
 * Static helpers for reading converter settings from an XMLTree. getProperTypeFromString fetches
 * an element's text through XMLUtil, applies the required and empty rules, and turns the text into
 * an Integer, Float, Boolean or Long chosen by the int constants below. notEmptyString is its
 * emptiness test. The restrictChoice overloads map a value, ignoring case, onto one of a fixed set
 * of spellings.
 */
package jeus.tool.xmlconverter;

import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.util.Logger;

public class CommonMethod {
	/**
	 * Type codes for the type argument of getProperTypeFromString; any other code falls through
	 * the switch and yields null.
	 */
	public static final int INT = 0;
	public static final int FLOAT = 1;
	public static final int BOOLEAN = 2;
	public static final int LONG = 3;

	public static Object getProperTypeFromString(XMLTree tree, String element, int type, boolean required,
			String defaultValue) throws XMLConverterException {
		/*
		 * 1) required & empty, or a value of the wrong type => exception
		 * 2) not required & empty => return null
		 */
		String strvalue = null;

		// A non-null default is passed to getSubtreeValueDefault; otherwise the plain lookup is
		// used.
		if (defaultValue != null)
			strvalue = XMLUtil.getSubtreeValueDefault(tree, element, defaultValue);
		else
			strvalue = XMLUtil.getSubtreeValue(tree, element);

		// Whitespace-only text counts as empty, so a required element holding "  " logs and throws
		// error 5100.
		if (required && !notEmptyString(strvalue)) {
			Logger.log(5100, new String[] { element, "setting required" }, 3);
			throw new XMLConverterException(5100, new String[] { element, "setting required" });
		}
		if (!notEmptyString(strvalue)) {
			return null;
		}

		try {
			// Boolean.valueOf never throws: any text other than "true" in any case gives FALSE,
			// e.g. "yes" gives false. Text is not trimmed, so " 5" fails as INT or LONG and
			// becomes the wrong-type error.
			switch (type) {
			case INT:
				return Integer.valueOf(strvalue);
			case FLOAT:
				return Float.valueOf(strvalue);
			case BOOLEAN:
				return Boolean.valueOf(strvalue);
			case LONG:
				return Long.valueOf(strvalue);
			}
		} catch (NumberFormatException e) {
			Logger.log(5100, new String[] { element, "wrong type of value" }, 3);
			throw new XMLConverterException(5100,
					new String[] { element, "wrong type of value" });
		}
		return null;
	}

	/**
	 * Returns true only for a non-null string with at least one character left after trim.
	 */
	public static boolean notEmptyString(String key) {
		if (key == null || key.trim().equals(""))
			return false;
		else
			return true;
	}

	/**
	 * Returns the matching choice's own spelling, e.g. ("TRUE", "true", "false") gives "true", and
	 * null if nothing matches. Choices are tested in order, so the first equal one wins. value
	 * must be non-null because equalsIgnoreCase is called on it.
	 */
	public static String restrictChoice(String value, String choice1, String choice2) {
		if (value.equalsIgnoreCase(choice1)) {
			return choice1;
		} else if (value.equalsIgnoreCase(choice2)) {
			return choice2;
		} else
			return null;
	}

	/**
	 * Same first-match rule, with three choices.
	 */
	public static String restrictChoice(String value, String choice1, String choice2, String choice3) {
		if (value.equalsIgnoreCase(choice1)) {
			return choice1;
		} else if (value.equalsIgnoreCase(choice2)) {
			return choice2;
		} else if (value.equalsIgnoreCase(choice3)) {
			return choice3;
		} else {
			return null;
		}
	}

	/**
	 * Same first-match rule, with four choices.
	 */
	public static String restrictChoice(String value, String choice1, String choice2, String choice3, String choice4) {
		if (value.equalsIgnoreCase(choice1)) {
			return choice1;
		} else if (value.equalsIgnoreCase(choice2)) {
			return choice2;
		} else if (value.equalsIgnoreCase(choice3)) {
			return choice3;
		} else if (value.equalsIgnoreCase(choice4)) {
			return choice4;
		} else {
			return null;
		}
	}

	/**
	 * Same first-match rule, with five choices.
	 */
	public static String restrictChoice(String value, String choice1, String choice2, String choice3, String choice4,
			String choice5) {
		if (value.equalsIgnoreCase(choice1)) {
			return choice1;
		} else if (value.equalsIgnoreCase(choice2)) {
			return choice2;
		} else if (value.equalsIgnoreCase(choice3)) {
			return choice3;
		} else if (value.equalsIgnoreCase(choice4)) {
			return choice4;
		} else if (value.equalsIgnoreCase(choice5)) {
			return choice5;
		} else {
			return null;
		}
	}

	/**
	 * Same first-match rule, with seven choices.
	 */
	public static String restrictChoice(String value, String choice1, String choice2, String choice3, String choice4,
			String choice5, String choice6, String choice7) {
		if (value.equalsIgnoreCase(choice1)) {
			return choice1;
		} else if (value.equalsIgnoreCase(choice2)) {
			return choice2;
		} else if (value.equalsIgnoreCase(choice3)) {
			return choice3;
		} else if (value.equalsIgnoreCase(choice4)) {
			return choice4;
		} else if (value.equalsIgnoreCase(choice5)) {
			return choice5;
		} else if (value.equalsIgnoreCase(choice6)) {
			return choice6;
		} else if (value.equalsIgnoreCase(choice7)) {
			return choice7;
		} else {
			return null;
		}
	}
}

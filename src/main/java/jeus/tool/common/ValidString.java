/*
 * Turns XML element text into typed values and case-insensitive keyword choices, raising
 * XMLConverterException for values that are missing or invalid. getProperTypeFromString reads an
 * element through XMLUtil, enforces presence, then parses the text according to one of the type
 * codes below. convertString gives the readable type name used in the parse error. The
 * restrictChoice overloads take two, three, four, five or seven allowed words and return the
 * matching allowed word.
 */
package jeus.tool.common;

import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.util.message.JeusMessage_Converter;

public class ValidString {

    /**
     * Type codes passed to getProperTypeFromString. convertString maps each one to the name shown
     * in the error message.
     */
    public final static int INT = 0;

    public final static int FLOAT = 1;

    public final static int BOOLEAN = 2;

    public final static int LONG = 3;

    public final static int DOUBLE = 4;

    public static Object getProperTypeFromString(XMLTree xmlTree, String elementName, int type, boolean required,
            String defaultValue) throws XMLConverterException {
        String value = null;
        if (defaultValue != null) {
            value = XMLUtil.getSubtreeValueDefault(xmlTree, elementName, defaultValue);
        } else {
            value = XMLUtil.getSubtreeValue(xmlTree, elementName);
        }

        // Presence is tested on the trimmed text, so a required element that holds only spaces is
        // rejected with message 6001.
        if (required == true) {
            if (!notEmptyString(value)) {
                throw new XMLConverterException(JeusMessage_Converter._6001, elementName);
            }
        }

        // This check does not trim, so an optional value of only spaces goes on to parsing.
        // Integer.valueOf and Long.valueOf reject it with NumberFormatException, which ends in
        // message 6002. Float.valueOf and Double.valueOf trim it first, so " 5.0" parses but " 5"
        // fails as INT.
        if (value == null || value.equals("")) {
            return null;
        }

        try {
            switch (type) {
            case ValidString.INT:
                return Integer.valueOf(value);

            case ValidString.FLOAT:
                return Float.valueOf(value);

            // Boolean.valueOf never throws. Any text other than "true" in any case, such as "yes",
            // becomes false rather than an error.
            case ValidString.BOOLEAN:
                return Boolean.valueOf(value);

            case ValidString.LONG:
                return Long.valueOf(value);

            case ValidString.DOUBLE:
                return Double.valueOf(value);

            }
        } catch (NumberFormatException ex) {
            // Out-of-range numbers also land here. For example, "9999999999" with type INT is
            // reported with the element name and "int".
            throw new XMLConverterException(JeusMessage_Converter._6002,
                    new String[] { elementName, convertString(type) });
        }

        // An unknown type code with a non-empty value returns null without any error.
        return null;
    }

    /**
     * Returns null for an unknown code. It is called only from the catch above, which is reached
     * only for the numeric codes.
     */
    private static String convertString(int type) {
        switch (type) {
        case ValidString.INT:
            return "int";

        case ValidString.FLOAT:
            return "float";

        case ValidString.BOOLEAN:
            return "boolean";

        case ValidString.LONG:
            return "long";

        case ValidString.DOUBLE:
            return "double";

        }

        return null;
    }

    /**
     * Whitespace-only text counts as empty.
     */
    public static boolean notEmptyString(String string) {
        if (string == null || string.trim().equals("")) {
            return false;
        }

        return true;
    }

    /**
     * Choices are tried in order and the first case-insensitive match wins. The returned string is
     * the choice as written, so target "TRUE" with choices "true"/"false" returns "true". A null
     * target throws NullPointerException, while a null choice simply never matches. With no match,
     * message 6002 lists the choices joined by "|".
     */
    public static String restrictChoice(String tagName, String target, String choice1, String choice2)
            throws XMLConverterException {
        if (target.equalsIgnoreCase(choice1)) {
            return choice1;
        } else if (target.equalsIgnoreCase(choice2)) {
            return choice2;
        }

        throw new XMLConverterException(JeusMessage_Converter._6002, new String[] { tagName,
                choice1 + "|" + choice2 });
    }

    public static String restrictChoice(String tagName, String target, String choice1, String choice2, String choice3)
            throws XMLConverterException {
        if (target.equalsIgnoreCase(choice1)) {
            return choice1;
        } else if (target.equalsIgnoreCase(choice2)) {
            return choice2;
        } else if (target.equalsIgnoreCase(choice3)) {
            return choice3;
        }

        throw new XMLConverterException(JeusMessage_Converter._6002, new String[] { tagName,
                choice1 + "|" + choice2 + "|" + choice3 });
    }

    public static String restrictChoice(String tagName, String target, String choice1, String choice2, String choice3,
            String choice4) throws XMLConverterException {
        if (target.equalsIgnoreCase(choice1)) {
            return choice1;
        } else if (target.equalsIgnoreCase(choice2)) {
            return choice2;
        } else if (target.equalsIgnoreCase(choice3)) {
            return choice3;
        } else if (target.equalsIgnoreCase(choice4)) {
            return choice4;
        }

        throw new XMLConverterException(JeusMessage_Converter._6002, new String[] { tagName,
                choice1 + "|" + choice2 + "|" + choice3 + "|" + choice4 });
    }

    public static String restrictChoice(String tagName, String target, String choice1, String choice2, String choice3,
            String choice4, String choice5) throws XMLConverterException {
        if (target.equalsIgnoreCase(choice1)) {
            return choice1;
        } else if (target.equalsIgnoreCase(choice2)) {
            return choice2;
        } else if (target.equalsIgnoreCase(choice3)) {
            return choice3;
        } else if (target.equalsIgnoreCase(choice4)) {
            return choice4;
        } else if (target.equalsIgnoreCase(choice5)) {
            return choice5;
        }

        throw new XMLConverterException(JeusMessage_Converter._6002, new String[] { tagName,
                choice1 + "|" + choice2 + "|" + choice3 + "|" + choice4 + "|" + choice5 });
    }

    public static String restrictChoice(String tagName, String target, String choice1, String choice2, String choice3,
            String choice4, String choice5, String choice6, String choice7) throws XMLConverterException {
        if (target.equalsIgnoreCase(choice1)) {
            return choice1;
        } else if (target.equalsIgnoreCase(choice2)) {
            return choice2;
        } else if (target.equalsIgnoreCase(choice3)) {
            return choice3;
        } else if (target.equalsIgnoreCase(choice4)) {
            return choice4;
        } else if (target.equalsIgnoreCase(choice5)) {
            return choice5;
        } else if (target.equalsIgnoreCase(choice6)) {
            return choice6;
        } else if (target.equalsIgnoreCase(choice7)) {
            return choice7;
        }

        throw new XMLConverterException(JeusMessage_Converter._6002, new String[] {
                tagName,
                choice1 + "|" + choice2 + "|" + choice3 + "|" + choice4 + "|" + choice5 + "|" + choice6 + "|"
                        + choice7 });
    }

}

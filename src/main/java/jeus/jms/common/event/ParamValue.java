/*
 * Wraps one raw value and converts it on each read. Numbers narrow or widen through the Number
 * methods; anything else goes through toString and the matching parse method. Nothing is cached,
 * so each read converts again.
 */
package jeus.jms.common.event;

/**
 * One value of a ParamSet, read as the type the caller asks for. Numbers convert between their
 * widths, and strings are parsed.
 */
public class ParamValue {
	private final Object value;

	public ParamValue(Object value) {
		this.value = value;
	}

	public boolean isNull() {
		return value == null;
	}

	public Object getObjectValue() {
		return value;
	}

	public String getStringValue() {
		return value == null ? null : value.toString();
	}

	public boolean getBooleanValue() {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		// A value that is not a Boolean gives true only if its text is "true", ignoring case.
		// Null, "yes" or 1 give false.
		return Boolean.valueOf(getStringValue()).booleanValue();
	}

	public short getShortValue() {
		// A Number narrows silently: a Long of 70000 gives the short 4464. A null value or
		// unparsable text throws NumberFormatException.
		return value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(getStringValue());
	}

	public int getIntValue() {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(getStringValue());
	}

	public long getLongValue() {
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(getStringValue());
	}

	public float getFloatValue() {
		return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(getStringValue());
	}

	public double getDoubleValue() {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(getStringValue());
	}

	public String toString() {
		return String.valueOf(value);
	}
}

/*
 * Three-valued truth value used for selector results; each operation returns a new object rather
 * than changing this one.
 */
package jeus.jms.common.message.selector;

class ResultValue {
	static final int TRUE = 1;
	static final int FALSE = 2;
	static final int UNKNOWN = 3;

	int value;

	public ResultValue(final int type) {
		this.value = type;
	}

	public boolean isTrue() {
		return this.value == TRUE;
	}

	public boolean isFalse() {
		return this.value == FALSE;
	}

	public boolean isUnknown() {
		return this.value == UNKNOWN;
	}

	public String getResultAsString() {
		return getValue(this.value);
	}

	static String getValue(int value) {
		switch (value) {
			case TRUE :
				return "true";
			case FALSE :
				return "false";
			case UNKNOWN :
				return "unknown";
			default :
				// Reached only if value is none of the three constants.
				return "BUG";
		}
	}

	/**
	 * FALSE wins over UNKNOWN: FALSE and UNKNOWN gives FALSE, while TRUE and UNKNOWN gives
	 * UNKNOWN.
	 */
	public ResultValue and(final ResultValue temp) {
		if (this.value == TRUE && temp.value == TRUE) {
			return new ResultValue(TRUE);
		}

		if (this.value == FALSE || temp.value == FALSE)
			return new ResultValue(FALSE);

		return new ResultValue(UNKNOWN);
	}

	/**
	 * TRUE wins over UNKNOWN: TRUE or UNKNOWN gives TRUE, while FALSE or UNKNOWN gives UNKNOWN.
	 */
	public ResultValue or(final ResultValue temp) {
		if (this.value == TRUE || temp.value == TRUE)
			return new ResultValue(TRUE);

		if (this.value == FALSE && temp.value == FALSE)
			return new ResultValue(FALSE);

		return new ResultValue(UNKNOWN);
	}

	public ResultValue not() {
		if (this.value == TRUE)
			return new ResultValue(FALSE);

		if (this.value == FALSE)
			return new ResultValue(TRUE);

		return new ResultValue(UNKNOWN);
	}

	/**
	 * Any UNKNOWN side yields UNKNOWN, even when both sides are UNKNOWN.
	 */
	public ResultValue isEqualsTo(final ResultValue target) {
		if (this.value == UNKNOWN || target.value == UNKNOWN)
			return new ResultValue(UNKNOWN);

		if (this.value == target.value)
			return new ResultValue(TRUE);

		return new ResultValue(FALSE);
	}
}
